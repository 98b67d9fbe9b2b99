/*
 * Stores and reads event listeners as rows of CERT_EVENT_LISTENER through the inherited JDBC
 * template. Every read shares one SELECT and one row mapper, so a column added to the SELECT must
 * also be mapped in ROW. The flag is written as 1 or 0 and read back as true only for 1. Single
 * lookups keep the first row found, and the paged search builds its filter and sort from the
 * attribute-to-column pairs in ATTRIBUTES.
 */
package oracle.iam.certification.manager.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.jpa.JdbcDao;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/** Event listeners: rows of CERT_EVENT_LISTENER. */
public class EventListenerManagerImpl extends JdbcDao implements EventListenerManager {

	private static final String SELECT = "SELECT NAME, CERT_DEFINITION_NAME, RULE_SET_NAME, ACTIVE FROM CERT_EVENT_LISTENER";

	/**
	 * Pairs of attribute name, then column. Both "name" and "listenerName" map to NAME. The paged
	 * search hands the array to where and page to turn attribute names into columns.
	 */
	private static final String[] ATTRIBUTES = { "name", "NAME", "listenerName", "NAME", "certificationDefinitionName",
			"CERT_DEFINITION_NAME", "ruleSetName", "RULE_SET_NAME" };

	private static final RowMapper<EventListener> ROW = new RowMapper<EventListener>() {
		@Override
		public EventListener mapRow(ResultSet rs, int rowNum) throws SQLException {
			EventListener listener = new EventListener();
			listener.setListenerName(rs.getString("NAME"));
			listener.setCertificationDefinitionName(rs.getString("CERT_DEFINITION_NAME"));
			listener.setRuleSetName(rs.getString("RULE_SET_NAME"));
			// Any ACTIVE value other than 1, including 0 and a NULL that getInt reads as 0, gives
			// an inactive listener.
			listener.setActive(rs.getInt("ACTIVE") == 1);
			return listener;
		}
	};

	@Override
	public void insertEventListener(EventListener l) {
		getJdbcTemplate().update("INSERT INTO CERT_EVENT_LISTENER (NAME, CERT_DEFINITION_NAME, RULE_SET_NAME, ACTIVE) VALUES (?, ?, ?, ?)",
				l.getListenerName(), l.getCertificationDefinitionName(), l.getRuleSetName(), l.isActive() ? 1 : 0);
	}

	@Override
	public void updateEventListener(EventListener l) {
		// NAME appears only in the WHERE clause, so this cannot rename a listener. An unknown name
		// updates no row and raises no error.
		getJdbcTemplate().update("UPDATE CERT_EVENT_LISTENER SET CERT_DEFINITION_NAME = ?, RULE_SET_NAME = ?, ACTIVE = ? WHERE NAME = ?",
				l.getCertificationDefinitionName(), l.getRuleSetName(), l.isActive() ? 1 : 0, l.getListenerName());
	}

	@Override
	public void deleteEventListener(String listenerName) {
		getJdbcTemplate().update("DELETE FROM CERT_EVENT_LISTENER WHERE NAME = ?", listenerName);
	}

	@Override
	public EventListener getEventListener(String listenerName) {
		return first(getJdbcTemplate().query(SELECT + " WHERE NAME = ?", ROW, listenerName));
	}

	@Override
	public EventListener getEventListenerByRuleSetName(String ruleSetName) {
		// Several listeners may share a rule set. With no ORDER BY, which one comes first is up to
		// the database.
		return first(getJdbcTemplate().query(SELECT + " WHERE RULE_SET_NAME = ?", ROW, ruleSetName));
	}

	@Override
	public List<EventListener> getActiveEventListeners() {
		return getJdbcTemplate().query(SELECT + " WHERE ACTIVE = 1 ORDER BY NAME", ROW);
	}

	@Override
	public List<EventListener> getAllEventListeners() {
		return getJdbcTemplate().query(SELECT + " ORDER BY NAME", ROW);
	}

	@Override
	public List<EventListener> getAllEventListeners(SearchCriteria searchCriteria, PaginationContext context) {
		List<Object> params = new ArrayList<Object>();
		// where and page each add their bind values to params as they add placeholders. The list
		// therefore has to stay shared and in that order for params.toArray to line up with the
		// SQL.
		String sql = SELECT + " WHERE " + where(searchCriteria, ATTRIBUTES, params) + page(context, ATTRIBUTES, params);
		return getJdbcTemplate().query(sql, ROW, params.toArray());
	}

	@Override
	public Long getEventListenerCount() {
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_EVENT_LISTENER", Long.class);
	}

	@Override
	public boolean eventListenerExist(String listenerName) {
		// Runs the full row query and then checks only whether a row came back.
		return getEventListener(listenerName) != null;
	}

	@Override
	public List<String> getEventListenerNamesByCertificationDefinition(String certificationDefinitionName) {
		return getJdbcTemplate().queryForList("SELECT NAME FROM CERT_EVENT_LISTENER WHERE CERT_DEFINITION_NAME = ? ORDER BY NAME",
				String.class, certificationDefinitionName);
	}
}
