/*
 * Checks each user change against the rule sets of the active event listeners and stores one
 * trigger row per match. It also lets callers count, list, name and delete those rows by rule set.
 * processModifiedUser gets the listeners from the injected EventListenerManager, loads the rule
 * dictionary and inserts rows through the inherited JDBC template. The query methods read the same
 * table. setEventListenerManager must run before processModifiedUser, since the listener manager
 * is used directly.
 */
package oracle.iam.certification.manager.impl;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.certification.dao.jpa.JdbcDao;
import oracle.iam.certification.impl.BaseMDSRuleDictionaryFinder;
import oracle.iam.certification.manager.EventListenerManager;
import oracle.iam.certification.manager.OBRManager;
import oracle.iam.certification.vo.EventListener;
import oracle.iam.certification.vo.EventTriggerData;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.rules.sdk2.decisionpoint.DecisionPointDictionaryFinder;
import oracle.rules.sdk2.dictionary.RuleDictionary;
import oracle.rules.sdk2.repository.DictionaryFQN;

import org.springframework.jdbc.core.RowMapper;

/**
 * Event-driven certification: a user change is evaluated against the rule set of each active event
 * listener in the rule dictionary EventListenerBase (the metadata-store document
 * /certification/EventListenerBase.rules); each match is kept as trigger data
 * (CERT_EVENT_TRIGGER_DATA) for the listener's certification.
 */
public class OBRManagerImpl extends JdbcDao implements OBRManager {

	private static final String CLASSNAME = OBRManagerImpl.class.getName();

	private static final DictionaryFQN DICTIONARY = new DictionaryFQN("certification", "EventListenerBase");

	/**
	 * Turns one trigger row into EventTriggerData, reading only the three columns that
	 * getTriggerDataByRuleSetName selects.
	 */
	private static final RowMapper<EventTriggerData> ROW = new RowMapper<EventTriggerData>() {
		@Override
		public EventTriggerData mapRow(ResultSet rs, int rowNum) throws SQLException {
			EventTriggerData data = new EventTriggerData();
			data.setRuleSetName(rs.getString("RULE_SET_NAME"));
			data.setUserKey(lng(rs, "USR_KEY"));
			data.setEventDate(rs.getTimestamp("EVENT_DATE"));
			return data;
		}
	};

	/**
	 * Source of the active listeners, set through setEventListenerManager.
	 */
	private EventListenerManager eventListenerManager;

	@Override
	public void processModifiedUser(ModifiedUser modUser) {
		final String METHODNAME = "processModifiedUser";
		List<EventListener> listeners = eventListenerManager.getActiveEventListeners();
		// With no active listener nothing can match, so the dictionary is not even loaded.
		if (listeners.isEmpty()) {
			return;
		}
		// a finder of its own for each change, so that a changed dictionary is read again
		RuleDictionary dictionary = new BaseMDSRuleDictionaryFinder(new DecisionPointDictionaryFinder()).findDictionary(DICTIONARY);
		// Without the dictionary no rule set can be evaluated, so the change is logged as a
		// warning and dropped rather than failed.
		if (dictionary == null) {
			Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "No rule dictionary " + DICTIONARY.getName());
			return;
		}
		// The key comes from the current values and is shared by every row of this change. It is
		// converted through its string form, so a key of 42 held as an Integer or as a String is
		// stored as 42L.
		Object userKey = modUser.getCurrentValue().getValue(UserManagerConstants.AttributeName.USER_KEY.getId());
		for (EventListener listener : listeners) {
			// Each rule set is evaluated on the values before and after the change, so a user who
			// matches two rule sets gets two rows.
			if (dictionary.evaluate(listener.getRuleSetName(), modUser.getPreviousValue().getValues(), modUser.getCurrentValue()
					.getValues())) {
				// The row is stamped with the time of the insert.
				getJdbcTemplate().update("INSERT INTO CERT_EVENT_TRIGGER_DATA (RULE_SET_NAME, USR_KEY, EVENT_DATE) VALUES (?, ?, ?)",
						listener.getRuleSetName(), userKey == null ? null : Long.valueOf(userKey.toString()),
						new Timestamp(System.currentTimeMillis()));
			}
		}
	}

	@Override
	public Integer getTriggerDataCountByRuleSetName(String ruleSetName) {
		// COUNT(*) returns one row even when nothing matches, so a rule set without triggers gives
		// 0.
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_EVENT_TRIGGER_DATA WHERE RULE_SET_NAME = ?", Integer.class,
				ruleSetName);
	}

	@Override
	public List<EventTriggerData> getTriggerDataByRuleSetName(String ruleSetName) {
		return getJdbcTemplate().query("SELECT RULE_SET_NAME, USR_KEY, EVENT_DATE FROM CERT_EVENT_TRIGGER_DATA WHERE RULE_SET_NAME = ? "
				+ "ORDER BY ID", ROW, ruleSetName);
	}

	@Override
	public List<String> getRuleSetNamesFromTriggerData() {
		// DISTINCT gives each rule set that has stored triggers once, sorted by name.
		return getJdbcTemplate().queryForList("SELECT DISTINCT RULE_SET_NAME FROM CERT_EVENT_TRIGGER_DATA ORDER BY RULE_SET_NAME",
				String.class);
	}

	@Override
	public void deleteTriggerDataByRuleSetName(String ruleSetName) {
		getJdbcTemplate().update("DELETE FROM CERT_EVENT_TRIGGER_DATA WHERE RULE_SET_NAME = ?", ruleSetName);
	}

	public void setEventListenerManager(EventListenerManager eventListenerManager) {
		this.eventListenerManager = eventListenerManager;
	}
}
