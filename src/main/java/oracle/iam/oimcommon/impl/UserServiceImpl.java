/*
 * Reads and writes user rows in USR with Spring JDBC templates over the operational data source,
 * mapping every read through the USER mapper over the SELECT column list. Key-based reads go
 * through the private users helper, which hands the keys to ListBatcher in batches of a thousand
 * and runs one query per batch. The high-risk filters build on that helper through keys, adding a
 * column condition. Role grants are read from USG with ROLE_ASSIGNMENTS and ROLE_ASSIGNMENT, which
 * RoleServiceImpl also uses. Risk results are written back in one JDBC batch, and attribute names
 * come from the platform's ConfigManager.
 */
package oracle.iam.oimcommon.impl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.Platform;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/** Users (USR) with their risk columns (the high-risk flags are 1 or 0) and their role grants. */
public class UserServiceImpl implements UserService {

	/**
	 * The text ends in WHERE, so every caller must append a condition; users and getUserByUsername
	 * both do.
	 */
	private static final String SELECT = "SELECT USR_KEY, USR_LOGIN, USR_SUMMARY_RISK, USR_RISK_UPDATE_DATE, USR_STATUS, USR_FIRST_NAME,"
			+ " USR_MIDDLE_NAME, USR_LAST_NAME, USR_EMAIL, USR_MANAGER_KEY, ACT_KEY FROM USR WHERE ";

	/**
	 * Nullable numeric columns are read with getObject so that SQL NULL stays null instead of
	 * becoming 0. USR_STATUS must spell a UserStatus constant exactly; any other text, or null,
	 * makes valueOf throw and fails the whole query.
	 */
	private static final RowMapper<User> USER = (rs, i) -> {
		User user = new User();
		user.setId(rs.getLong("USR_KEY"));
		user.setUserName(rs.getString("USR_LOGIN"));
		user.setSummaryRisk(rs.getObject("USR_SUMMARY_RISK", Integer.class));
		user.setRiskUpdateDate(rs.getTimestamp("USR_RISK_UPDATE_DATE"));
		user.setStatus(User.UserStatus.valueOf(rs.getString("USR_STATUS")));
		user.setFirstName(rs.getString("USR_FIRST_NAME"));
		user.setMiddleName(rs.getString("USR_MIDDLE_NAME"));
		user.setLastName(rs.getString("USR_LAST_NAME"));
		user.setEmail(rs.getString("USR_EMAIL"));
		user.setManagerId(rs.getObject("USR_MANAGER_KEY", Long.class));
		user.setOrganizationId(rs.getObject("ACT_KEY", Long.class));
		return user;
	};

	/** The role grants (USG) with their risks, by a condition that follows. */
	static final String ROLE_ASSIGNMENTS = "SELECT UGP_KEY, USR_KEY, USG_ITEM_RISK, USG_SUMMARY_RISK,"
				+ " USG_LAST_CERT_DECISION, USG_LAST_CERT_RISK, USG_PROV_MECHANISM, USG_PROV_MECH_RISK, USG_PROV_BY FROM USG WHERE ";

	/**
	 * RiskUtils turns the provisioning mechanism text into an integer code. The other risk columns
	 * keep SQL NULL as null.
	 */
	static final RowMapper<UserRoleAssignment> ROLE_ASSIGNMENT = (rs, i) -> {
			UserRoleAssignment assignment = new UserRoleAssignment();
			assignment.setRoleId(rs.getLong("UGP_KEY"));
			assignment.setUserId(rs.getLong("USR_KEY"));
			assignment.setItemRisk(rs.getObject("USG_ITEM_RISK", Integer.class));
			assignment.setSummaryRisk(rs.getObject("USG_SUMMARY_RISK", Integer.class));
			assignment.setLastCertificationDecision(rs.getObject("USG_LAST_CERT_DECISION", Integer.class));
			assignment.setLastCertRisk(rs.getObject("USG_LAST_CERT_RISK", Integer.class));
			assignment.setProvisioningMethod(RiskUtils.provMethToInteger(rs.getString("USG_PROV_MECHANISM")));
			assignment.setProvMechRisk(rs.getObject("USG_PROV_MECH_RISK", Integer.class));
			assignment.setProvisionedBy(rs.getObject("USG_PROV_BY", Long.class));
			return assignment;
		};

	@Override
	public List<User> getUsers(List<Long> userIds) {
		return users(userIds, "USR_KEY IN ( :keys )");
	}

	@Override
	public User getUser(Long userId) {
		// This returns null when no row has the key.
		List<User> users = getUsers(List.of(userId));
		return users.isEmpty() ? null : users.get(0);
	}

	@Override
	public User getUserByUsername(String userLogin) {
		if (userLogin == null) {
			return null;
		}
		// Both sides are upper-cased, so the match ignores case and 'JDoe' finds 'jdoe'. If
		// several logins differ only in case, the first row returned wins.
		List<User> users = new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(SELECT + "UPPER(USR_LOGIN) = UPPER(:login)",
				Map.of("login", userLogin), USER);
		return users.isEmpty() ? null : users.get(0);
	}

	/** The user's role grants (USG), with their risks. */
	@Override
	public List<UserRoleAssignment> getUserRoleAssignments(User user) {
		return new JdbcTemplate(Platform.getOperationalDS()).query(ROLE_ASSIGNMENTS + "USR_KEY = ?", ROLE_ASSIGNMENT, user.getId());
	}

	/** Each account with its user. */
	@Override
	public Map<Account, User> getAccountGlobalUserMap(List<Account> accounts) {
		Map<Long, User> users = new HashMap<Long, User>();
		// Each distinct user key is loaded once, then every account is mapped to its user. An
		// account whose user key matches no row maps to null.
		for (User user : getUsers(accounts.stream().map(Account::getUserId).distinct().toList())) {
			users.put(user.getId(), user);
		}
		Map<Account, User> map = new HashMap<Account, User>();
		for (Account account : accounts) {
			// Accounts are map keys, so Account's equals and hashCode decide whether two accounts
			// share one entry.
			map.put(account, users.get(account.getUserId()));
		}
		return map;
	}

	/** Those of the users whose summary risk is high. */
	@Override
	public Set<Long> filterHighRiskSummaryUserIds(Set<Long> userIds) {
		// The high level is joined into the SQL text as a constant, not bound as a parameter.
		return keys(userIds, "USR_KEY IN ( :keys ) AND USR_SUMMARY_RISK = " + RiskConstants.RISK_LEVEL_HIGH);
	}

	/** Those of the users who have a high-risk role. */
	@Override
	public Set<Long> filterHighRiskRoleUserIds(Set<Long> userIds) {
		// These flag columns hold 1 or 0, which is how updateUserRiskAttributes writes them.
		return keys(userIds, "USR_KEY IN ( :keys ) AND USR_HAS_HIGH_RISK_ROLE = 1");
	}

	@Override
	public Set<Long> filterHighRiskResourceUserIds(Set<Long> userIds) {
		return keys(userIds, "USR_KEY IN ( :keys ) AND USR_HAS_HIGH_RISK_RESOURCE = 1");
	}

	@Override
	public Set<Long> filterHighRiskEntitlementUserIds(Set<Long> userIds) {
		return keys(userIds, "USR_KEY IN ( :keys ) AND USR_HAS_HIGH_RISK_ENTITLEMENT = 1");
	}

	/**
	 * Full user rows are loaded only to collect their keys, so the result holds just those input
	 * keys whose row meets the condition.
	 */
	private static Set<Long> keys(Set<Long> userIds, String condition) {
		Set<Long> keys = new HashSet<Long>();
		for (User user : users(userIds, condition)) {
			keys.add(user.getId());
		}
		return keys;
	}

	/** The users of the keys that meet the condition on USR (the keys named :keys), a thousand keys a query. */
	private static List<User> users(Collection<Long> userKeys, String condition) {
		List<User> users = new ArrayList<User>();
		// Some databases, Oracle among them, cap an IN list at 1000 items. The condition must
		// therefore name :keys, which each batch rebinds.
		ListBatcher<Long> batcher = new ListBatcher<Long>(userKeys, 1000);
		while (batcher.hasValues()) {
			users.addAll(new NamedParameterJdbcTemplate(Platform.getOperationalDS()).query(SELECT + condition,
					Map.of("keys", batcher.getValues()), USER));
			batcher.next();
		}
		return users;
	}

	@Override
	public void updateUserRiskAttributes(final List<User> users) {
		// One statement is run per list element, with parameters set in the order of the SET list
		// and the key last.
		new JdbcTemplate(Platform.getOperationalDS()).batchUpdate("UPDATE USR SET USR_SUMMARY_RISK = ?, USR_RISK_UPDATE_DATE = ?,"
				+ " USR_HAS_HIGH_RISK_ENTITLEMENT = ?, USR_HAS_HIGH_RISK_RESOURCE = ?, USR_HAS_HIGH_RISK_PROV_METH = ?,"
				+ " USR_HAS_HIGH_RISK_ROLE = ?, USR_ACCOUNT_SUMMARY_RISK = ?, USR_ENTITLEMENT_SUMMARY_RISK = ?,"
				+ " USR_ROLE_SUMMARY_RISK = ? WHERE USR_KEY = ?", new BatchPreparedStatementSetter() {
					@Override
					public void setValues(PreparedStatement ps, int i) throws SQLException {
						User user = users.get(i);
						ps.setObject(1, user.getSummaryRisk());
						// The date is copied into a java.sql.Timestamp; a null date writes SQL
						// NULL.
						ps.setTimestamp(2, user.getRiskUpdateDate() == null ? null : new Timestamp(user.getRiskUpdateDate().getTime()));
						// A flag is written as 1 only when it is exactly TRUE; null and FALSE both
						// write 0. The "= 1" filters above match on this.
						ps.setInt(3, Boolean.TRUE.equals(user.getHasHighRiskEntitlement()) ? 1 : 0);
						ps.setInt(4, Boolean.TRUE.equals(user.getHasHighRiskResource()) ? 1 : 0);
						ps.setInt(5, Boolean.TRUE.equals(user.getHasHighRiskProvMeth()) ? 1 : 0);
						ps.setInt(6, Boolean.TRUE.equals(user.getHasHighRiskRole()) ? 1 : 0);
						ps.setObject(7, user.getAccountSummaryRisk());
						ps.setObject(8, user.getEntitlementSummaryRisk());
						ps.setObject(9, user.getRoleSummaryRisk());
						ps.setLong(10, user.getId());
					}

					@Override
					public int getBatchSize() {
						// The batch size equals the list size, so setValues runs once per user,
						// for indexes 0 to size − 1.
						return users.size();
					}
				});
	}

	@Override
	public Set<String> getAllUserAttributes() {
		Set<String> names = new HashSet<String>();
		// The set starts with the id of each AttributeName constant; the retainAll below then
		// narrows it.
		for (UserManagerConstants.AttributeName name : UserManagerConstants.AttributeName.values()) {
			names.add(name.getId());
		}
		// only those that the user entity defines: a lookup of another one is refused
		names.retainAll(Platform.getService(ConfigManager.class).getAttributes(Constants.Entity.USER).keySet());
		return names;
	}

	@Override
	public Set<AttributeDefinition> getUserUDFAttributes() {
		Set<AttributeDefinition> udfs = new HashSet<AttributeDefinition>();
		// Only definitions flagged as custom are kept, read from the same configured user entity
		// that getAllUserAttributes checks against.
		for (AttributeDefinition attribute : Platform.getService(ConfigManager.class).getAttributes(Constants.Entity.USER).values()) {
			if (attribute.isCustomAttribute()) {
				udfs.add(attribute);
			}
		}
		return udfs;
	}
}
