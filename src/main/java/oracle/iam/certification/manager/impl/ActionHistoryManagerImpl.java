/*
 * Writes and reads the action history with JDBC. insertActionHistory batch-writes the events and
 * then their scope rows. Both readers build their SQL from the same two pieces: EVENTS, which
 * selects the event columns and stops inside an unclosed IN subquery, then optional extra scope
 * conditions, then ORDER, which closes the subquery and sorts. ROW turns each result row into an
 * IDCActionHistory.
 */
package oracle.iam.certification.manager.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.jpa.DaoQueriesJDBC;
import oracle.iam.certification.dao.jpa.JdbcDao;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCActionHistory;

import org.springframework.jdbc.core.RowMapper;

/**
 * The action history: events (CERT_ACTION_HISTORY) and their scope (CERT_ACTION_HISTORY_SCOPE). A
 * scope row names a line item or, as ACTION_HISTORY_ID_TYPE_ALL, all of the certification's line
 * items; its detail id a detail, all details (ALL) or none (NONE, the line item itself).
 */
public class ActionHistoryManagerImpl extends JdbcDao implements ActionHistoryManager {

	/**
	 * The three placeholders take the certification id, the line item entity id and the
	 * ACTION_HISTORY_ID_TYPE_ALL marker, in that order. The subquery is left open so that callers
	 * can add conditions on S; ORDER must always follow.
	 */
	private static final String EVENTS = "SELECT H.EVENT_ID, H.EVENT_TIMESTAMP, H.ACTOR_ID, H.ACTOR_TASK_UID, H.RECIPIENT_ID, "
			+ "H.RECIPIENT_TASK_UID, H.ACTION, H.COMMENTS, H.CERT_STATE, H.RELATED_CERT_ID, H.ACTOR_DISPLAY_NAME, "
			+ "H.RECIPIENT_DISPLAY_NAME FROM CERT_ACTION_HISTORY H WHERE H.EVENT_ID IN (SELECT S.EVENT_ID FROM "
			+ "CERT_ACTION_HISTORY_SCOPE S WHERE S.CERT_ID = ? AND S.LINE_ITEM_EID IN (?, ?)";

	/**
	 * Events with the same timestamp are sorted by EVENT_ID, so the order stays the same between
	 * calls.
	 */
	private static final String ORDER = ") ORDER BY H.EVENT_TIMESTAMP, H.EVENT_ID";

	/**
	 * The column names read here must be among those that EVENTS selects. The nullable numeric
	 * columns are read through the inherited lng and integer helpers rather than getLong or
	 * getInt.
	 */
	private static final RowMapper<IDCActionHistory> ROW = new RowMapper<IDCActionHistory>() {
		@Override
		public IDCActionHistory mapRow(ResultSet rs, int rowNum) throws SQLException {
			IDCActionHistory h = new IDCActionHistory();
			h.setEventId(rs.getLong("EVENT_ID"));
			h.setEventTimestamp(rs.getTimestamp("EVENT_TIMESTAMP"));
			h.setActorId(lng(rs, "ACTOR_ID"));
			h.setActorTaskUID(rs.getString("ACTOR_TASK_UID"));
			h.setRecipientId(lng(rs, "RECIPIENT_ID"));
			h.setRecipientTaskUID(rs.getString("RECIPIENT_TASK_UID"));
			h.setAction(integer(rs, "ACTION"));
			h.setComments(rs.getString("COMMENTS"));
			h.setCertState(integer(rs, "CERT_STATE"));
			h.setRelatedCertId(lng(rs, "RELATED_CERT_ID"));
			h.setActorDisplayName(rs.getString("ACTOR_DISPLAY_NAME"));
			h.setRecipientDisplayName(rs.getString("RECIPIENT_DISPLAY_NAME"));
			return h;
		}
	};

	@Override
	public void insertActionHistory(List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList) {
		// The values in each array must follow the placeholder order of
		// DaoQueriesJDBC.INSERT_ACTION_HISTORY.
		List<Object[]> events = new ArrayList<Object[]>();
		for (IDCActionHistory h : actionHistoryList) {
			events.add(new Object[] { h.getEventId(), ts(h.getEventTimestamp()), h.getActorId(), h.getActorTaskUID(),
					h.getRecipientId(), h.getRecipientTaskUID(), h.getAction(), h.getComments(), h.getCertState(),
					h.getRelatedCertId(), h.getActorDisplayName(), h.getRecipientDisplayName() });
		}
		List<Object[]> scopes = new ArrayList<Object[]>();
		for (IDCActionHistoryScope s : actionHistoryScopeList) {
			// The detail type is stored as its enum ordinal, with null kept as null. Reordering
			// the EntityType constants would change what the stored numbers mean, including for
			// getLineItemDetailActionHistory, which filters on the ordinal.
			scopes.add(new Object[] { s.getId(), s.getEventId(), s.getCertId(), s.getLineItemEId(), s.getLineItemDetailEId(),
					s.getLineItemDetailType() == null ? null : s.getLineItemDetailType().ordinal(), s.getCertType() });
		}
		// The events are written before the scope rows, which refer to them by EVENT_ID.
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_ACTION_HISTORY, events);
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_ACTION_HISTORY_SCOPE, scopes);
	}

	/** The events on the line item, its details or the whole certification, in order. */
	@Override
	public List<IDCActionHistory> getLineItemActionHistory(Long certificationId, Long lineItemEId) {
		// No detail condition is added, so events scoped to any detail of the line item match, as
		// do events whose scope row names the whole certification through the ALL marker.
		return getJdbcTemplate().query(EVENTS + ORDER, ROW, certificationId, lineItemEId, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
	}

	/** The events on the detail of the line item, or on all details of it or of the certification, in order. */
	@Override
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, Long lineItemEId, Long lineItemDetailEId,
			EntityType lineItemDetailType) {
		// AND binds tighter than OR, so this reads (detail id = given AND type = given) OR detail
		// id = ALL. The six parameters are, in order: certification, line item, ALL, detail id,
		// type ordinal, ALL. For example, with detail 7 of type ACCOUNT, this returns events
		// scoped to detail 7 as an ACCOUNT and events scoped to all details.
		return getJdbcTemplate().query(EVENTS + " AND (S.LINE_ITEM_DETAIL_EID = ? AND S.LINE_ITEM_DETAIL_TYPE = ? OR "
				+ "S.LINE_ITEM_DETAIL_EID = ?)" + ORDER, ROW, certificationId, lineItemEId, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				lineItemDetailEId, lineItemDetailType.ordinal(), CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL);
	}
}
