/*
 * Reads and writes certifications and their snapshot items through the inherited JDBC template.
 * Each item query joins a snapshot table S to its decision table D on the snapshot id and filters
 * by D.CERT_ID. Items are mapped and bound by the inherited rows and bind helpers from pairs of
 * column and property names (DECISION, USER, ACCOUNT, GRANT, ROLE_GRANT), so a column added to a
 * query needs its pair here. The CERTIFICATION mapper and values() convert a CERT_CERTS row in
 * both directions. The certify methods write decisions by putting the user's decision fields ahead
 * of the key values.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Certifications (CERT_CERTS) and the snapshots of their users, accounts and entitlement grants
 * (CERTS_USER, CERTS_ACCOUNT, CERTS_ACCT_ENT_ASGN) with the decisions on them (CERTD_USER,
 * CERTDS_USER_ROLE_ASGN, CERTD_USER_ACCT, CERTD_ACCT_ENT_ASGN). A user's, account's or grant's id is
 * its snapshot's; its entity id its decision row's.
 */
public class IdentityCertificationDaoImpl extends JdbcDao implements IdentityCertificationDao, CertificationConstants {

	/**
	 * The order of these 20 columns must match the 20 values returned by values(), so an insert or
	 * update built from both lines up.
	 */
	public static final String CERTIFICATION_COLUMNS = "ID, NAME, CERT_TYPE, STATE, CERT_STATE, CERTIFIER_ID, BUSINESS_UNIT_ID, "
			+ "BUSINESS_UNIT_NAME, PERIOD, CREATEDATE, ENDDATE, UPDATEDATE, CREATEUSER, UPDATEUSER, INCREMENTAL, "
			+ "INCREMENTAL_BASE_DATE, INCREMENTAL_PREV_STATUS, TOTAL_PHASES, REMEDIATION_STATUS, CONFIGURATION";

	/** A CERT_CERTS row; its certifier a user of that key alone. */
	public static final RowMapper<IdentityCertification> CERTIFICATION = new RowMapper<IdentityCertification>() {
		@Override
		public IdentityCertification mapRow(ResultSet rs, int rowNum) throws SQLException {
			IdentityCertification c = new IdentityCertification();
			c.setId(rs.getLong("ID"));
			c.setName(rs.getString("NAME"));
			// getObject with Integer.class keeps a SQL NULL as null; getInt would turn it into 0.
			c.setType(rs.getObject("CERT_TYPE", Integer.class));
			c.setState(rs.getObject("STATE", Integer.class));
			c.setCertificationState(rs.getObject("CERT_STATE", Integer.class));
			// The certifier is set only when the column is non-null, because getLong returns 0 for
			// NULL and would produce a certifier with key 0.
			if (rs.getObject("CERTIFIER_ID") != null) {
				User certifier = new User();
				certifier.setId(rs.getLong("CERTIFIER_ID"));
				c.setCertifier(certifier);
			}
			c.setBusinessUnitId(rs.getObject("BUSINESS_UNIT_ID", Long.class));
			c.setBusinessUnitName(rs.getString("BUSINESS_UNIT_NAME"));
			c.setPeriod(rs.getTimestamp("PERIOD"));
			c.setCreateDate(rs.getTimestamp("CREATEDATE"));
			c.setEndDate(rs.getTimestamp("ENDDATE"));
			c.setUpdateDate(rs.getTimestamp("UPDATEDATE"));
			c.setCreateUser(rs.getString("CREATEUSER"));
			c.setUpdateUser(rs.getString("UPDATEUSER"));
			// Only 1 means true; 0, any other number and NULL (which getInt reads as 0) give
			// false.
			c.setIncremental(rs.getInt("INCREMENTAL") == 1);
			c.setIncrementalBaseDate(rs.getTimestamp("INCREMENTAL_BASE_DATE"));
			c.setIncrementalWithPreviousStatus(rs.getInt("INCREMENTAL_PREV_STATUS") == 1);
			// TOTAL_PHASES stores the enum ordinal, so a value of 1 becomes
			// TotalPhases.values()[1]. Reordering the enum changes what stored rows mean, and an
			// ordinal past the end throws.
			c.setTotalPhases(rs.getObject("TOTAL_PHASES") == null ? null : TotalPhases.values()[rs.getInt("TOTAL_PHASES")]);
			c.setRemediationStatus(rs.getString("REMEDIATION_STATUS"));
			// fromXml returns null for a NULL column, so a certification without configuration
			// maps to a null configuration.
			c.setConfiguration(DaoUtils.fromXml(rs.getString("CONFIGURATION"), IDCConfiguration.class));
			return c;
		}
	};

	/** The values of CERTIFICATION_COLUMNS of a certification. */
	public static Object[] values(IdentityCertification c) {
		// Mirrors the mapper: flags are written as 1 or 0, the phase count as its ordinal, and the
		// configuration as JAXB XML or null.
		return new Object[] { c.getId(), c.getName(), c.getType(), c.getState(), c.getCertificationState(),
				c.getCertifier() == null ? null : c.getCertifier().getId(), c.getBusinessUnitId(), c.getBusinessUnitName(),
				ts(c.getPeriod()), ts(c.getCreateDate()), ts(c.getEndDate()), ts(c.getUpdateDate()), c.getCreateUser(),
				c.getUpdateUser(), c.isIncremental() ? 1 : 0, ts(c.getIncrementalBaseDate()),
				c.isIncrementalWithPreviousStatus() ? 1 : 0, c.getTotalPhases() == null ? null : c.getTotalPhases().ordinal(),
				c.getRemediationStatus(), c.getConfiguration() == null ? null : DaoUtils.toXml(c.getConfiguration()) };
	}

	/** Decision columns and the properties of the line items that hold them. */
	public static final String[] DECISION = { "CERT_ID", "certificationId", "COMMENTS", "certificationComments",
			"REMEDIATION_REQUEST_ID", "requestId", "OPEN_SOD_VIOLATION", "openSodViolations",
			"PROVISIONED_BY_MECH", "provisioningMethod", "PROV_BY", "provisionedBy" };

	/**
	 * CERTD_COMMENTS is the alias that USERS gives D.COMMENTS, so the decision's comments stay
	 * apart from any COMMENTS column that S.* brings.
	 */
	public static final String[] USER = { "USER_LOCATION", "location", "ID_STATUS", "identityStatus", "REPORTS_TO", "reportsToUserId",
			"CERT_ID", "certificationId", "CERTD_COMMENTS", "certificationComments" };

	/**
	 * The DECISION pairs come first. ACCOUNT_ID maps to id, so an account item's id is the
	 * snapshot id taken from the decision row.
	 */
	public static final String[] ACCOUNT = concat(DECISION, "ACCOUNT_NAME", "name", "ACCOUNTTYPE_ID", "accountType", "ENDPOINT_NAME",
			"appInstanceDisplayName", "ENDPOINT_ID", "appInstanceId", "NAMESPACEKEY", "itResourceTypeId", "NAMESPACE_NAME",
			"itResourceTypeName", "CERTS_APP_INST_ID", "appInstanceSnapshotId", "ACCOUNT_ID", "id");

	/**
	 * ACCOUNT_ATTRIBUTE_ID maps to id, so a grant item's id is its CERTS_ACCT_ENT_ASGN snapshot
	 * id.
	 */
	public static final String[] GRANT = concat(DECISION, "IAM_ATTR_VAL_ID", "iamAttributeValueId", "SHORT_DESCRIPTION",
			"glossaryShortDescription", "GLOSSARY_DEF", "glossaryDefinition", "ENT_DEFN_ID", "entitlementDefinitionId",
			"ACCOUNT_ATTRIBUTE_ID", "id");

	/**
	 * ROLE_ID maps to id, so a role grant's id is its CERTS_ROLE snapshot id.
	 */
	public static final String[] ROLE_GRANT = concat(DECISION, "URA_ITEM_RISK", "userRoleItemRisk", "ROLE_ID", "id");

	/**
	 * This query and the three below end with the certification filter, so callers append " AND
	 * ..." conditions and ORDER BY. The certification id is always the first bound value.
	 */
	public static final String USERS = "SELECT S.*, D.ENTITY_ID, D.CERT_ID, D.WORKS_FOR_ME, D.REPORTS_TO, D.LAST_ACTION, "
			+ "D.LAST_REVIEWER_ID, D.LAST_REVIEWER_TASK_UID, D.CERTIFIED_BY, D.CERTIFICATION_DATE, D.COMMENTS AS CERTD_COMMENTS "
			+ "FROM CERTD_USER D JOIN CERTS_USER S ON S.ID = D.USER_ID WHERE D.CERT_ID = ?";

	private static final String ACCOUNTS = "SELECT S.*, D.ENTITY_ID, D.CERT_ID, D.USER_ID, D.ACCOUNT_ID, D.CERTIFIED, D.COMMENTS, "
			+ "D.CERTIFICATION_DATE, D.STATE, D.CERTIFIED_BY, D.LAST_ACTION, D.LAST_REVIEWER_ID, D.LAST_REVIEWER_TASK_UID, "
			+ "D.PARENT_ENTITY_ID, D.STATUS_END_DATE, D.REMEDIATION_REQUEST_ID FROM CERTD_USER_ACCT D "
			+ "JOIN CERTS_ACCOUNT S ON S.ID = D.ACCOUNT_ID WHERE D.CERT_ID = ?";

	private static final String GRANTS = "SELECT S.*, D.ENTITY_ID, D.CERT_ID, D.USER_ID, D.ACCOUNT_ATTRIBUTE_ID, D.CERTIFIED, "
			+ "D.COMMENTS, D.CERTIFIED_BY, D.CHANGED_SINCE_LAST, D.CERTIFICATION_DATE, D.LAST_ACTION, D.LAST_REVIEWER_ID, "
			+ "D.LAST_REVIEWER_TASK_UID, D.PARENT_ENTITY_ID, D.STATUS_END_DATE, D.REMEDIATION_REQUEST_ID FROM CERTD_ACCT_ENT_ASGN D "
			+ "JOIN CERTS_ACCT_ENT_ASGN S ON S.ID = D.ACCOUNT_ATTRIBUTE_ID WHERE D.CERT_ID = ?";

	public static final String ROLE_GRANTS = "SELECT S.*, D.ENTITY_ID, D.CERT_ID, D.USER_ID, D.ROLE_ID, D.CERTIFIED, D.COMMENTS, "
			+ "D.CERTIFICATION_DATE, D.SUMMARY_RISK, D.OPEN_SOD_VIOLATION, D.LAST_CERTIFICATION_DECISION, D.PROVISIONED_BY_MECH, "
			+ "D.PROV_BY, D.REQUESTER_LOGIN, D.REQUEST_KEY, D.REQUEST_DATE, D.URA_ITEM_RISK, D.LAST_CERT_RISK, D.PROV_MECH_RISK, "
			+ "D.LAST_ACTION, D.LAST_REVIEWER_ID, D.LAST_REVIEWER_TASK_UID, D.PARENT_ENTITY_ID, D.CERTIFIED_BY, D.STATUS_END_DATE, "
			+ "D.REMEDIATION_REQUEST_ID FROM CERTDS_USER_ROLE_ASGN D JOIN CERTS_ROLE S ON S.ID = D.ROLE_ID WHERE D.CERT_ID = ?";

	/**
	 * Appends the extra names after the first array; for example, DECISION's 12 entries plus 14
	 * more give 26.
	 */
	public static String[] concat(String[] first, String... more) {
		String[] all = new String[first.length + more.length];
		System.arraycopy(first, 0, all, 0, first.length);
		System.arraycopy(more, 0, all, first.length, more.length);
		return all;
	}

	@Override
	public IdentityCertification read(Long certificationId) {
		// The query yields at most one row per id, and first picks from the mapped list.
		return first(getJdbcTemplate().query(
				"SELECT " + CERTIFICATION_COLUMNS + " FROM CERT_CERTS WHERE ID = ?", CERTIFICATION, certificationId));
	}

	/** Per kind (roleRiskCount, accountRiskCount, entitlementRiskCount), the user's items by summary risk. */
	@Override
	public Map<String, Map<Integer, Integer>> getRiskCountMap(Long certificationId, Long userId) {
		Map<String, Map<Integer, Integer>> counts = new HashMap<String, Map<Integer, Integer>>();
		// Role risk is read from the decision table. Account and grant risk live on the snapshot,
		// which is why those two sources join S.
		counts.put("roleRiskCount", riskCounts("D.SUMMARY_RISK", "CERTDS_USER_ROLE_ASGN D", certificationId, userId));
		counts.put("accountRiskCount", riskCounts("S.SUMMARY_RISK", "CERTD_USER_ACCT D JOIN CERTS_ACCOUNT S ON S.ID = D.ACCOUNT_ID",
				certificationId, userId));
		counts.put("entitlementRiskCount", riskCounts("S.SUMMARY_RISK",
				"CERTD_ACCT_ENT_ASGN D JOIN CERTS_ACCT_ENT_ASGN S ON S.ID = D.ACCOUNT_ATTRIBUTE_ID", certificationId, userId));
		return counts;
	}

	private Map<Integer, Integer> riskCounts(String risk, String from, Long certificationId, Long userId) {
		final Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		// risk and from are concatenated into the SQL; both come from the constants above, and
		// from must alias the decision table as D for the WHERE clause. NULL risks are excluded,
		// and each level maps to its item count. For example, risks 1, 1, 3 give {1=2, 3=1}, and
		// levels with no items are absent.
		getJdbcTemplate().query("SELECT " + risk + ", COUNT(*) FROM " + from + " WHERE D.CERT_ID = ? AND D.USER_ID = ? AND "
				+ risk + " IS NOT NULL GROUP BY " + risk, (ResultSet rs) -> {
					counts.put(rs.getInt(1), rs.getInt(2));
				}, certificationId, userId);
		return counts;
	}

	@Override
	public IDCAccount getIDCAccount(Long accountId) {
		return first(getJdbcTemplate().query("SELECT * FROM CERTS_ACCOUNT WHERE ID = ?", rows(IDCAccount.class, ACCOUNT), accountId));
	}

	/** Per catalog entity key, whether its item has a hierarchical attribute. */
	@Override
	public Map<Long, Boolean> getEntitlementHierarchicalList(Collection<Long> keys, OIMType oimType) {
		final Map<Long, Boolean> hierarchical = new HashMap<Long, Boolean>();
		// The early return avoids building an IN list with no markers.
		if (keys.isEmpty()) {
			return hierarchical;
		}
		List<Object> params = new ArrayList<Object>();
		for (Long key : keys) {
			// Keys are bound as strings, and ENTITY_KEY is read back as a string and parsed; a
			// non-numeric key there would throw NumberFormatException.
			params.add(String.valueOf(key));
		}
		// Appends one marker per key in parentheses, for example "(?, ?, ?)" for three keys,
		// matching the parameter array.
		getJdbcTemplate().query(DaoQueriesJDBC.CATALOG_HIERARCHICAL + "(" + String.join(", ", Collections.nCopies(keys.size(), "?")) + ")",
				(ResultSet rs) -> {
					// A key maps to true when its row has a CATALOG_ID. A key with no row is
					// missing from the map, and if a key appears in several rows the last row
					// wins.
					hierarchical.put(Long.valueOf(rs.getString("ENTITY_KEY")), rs.getObject("CATALOG_ID") != null);
				}, params.toArray());
		return hierarchical;
	}

	@Override
	public void certifyUserRoles(IDCUser user, Integer certified) {
		// The trailing null is dropped by decision(), so seven values are bound: six decision
		// fields and the entity id.
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_USERROLEASGN, decision(user, certified, user.getEntityId(), null));
	}

	@Override
	public void certifyUserAccounts(IDCUser user, Integer certified, Long accountId) {
		// Without an account id neither the clause nor the value is added, so the marker count
		// still matches. The seventh value is always null and the eighth the entity id.
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_USER_ACCT + (accountId == null ? "" : " AND ACCOUNT_ID = ?"),
				decision(user, certified, null, user.getEntityId(), accountId));
	}

	@Override
	public void certifyUserAccountAttributes(IDCUser user, Integer certified, Long accountId) {
		// Binds seven values, or eight when the account clause is appended.
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_ACCT_ENTASGN + (accountId == null ? "" : " AND ACCOUNT_ID = ?"),
				decision(user, certified, user.getEntityId(), accountId));
	}

	/** The user's action, the decision, its end, comments, date and maker, then the other values (a last null left out). */
	private static Object[] decision(IDCUser user, Integer certified, Object... more) {
		// Only the last extra value is checked; an earlier null stays in place. more must not be
		// empty, or the index is -1 and the access throws. For example, (entityId, null) gives n =
		// 1 and an array of 7.
		int n = more[more.length - 1] == null ? more.length - 1 : more.length;
		Object[] params = new Object[6 + n];
		params[0] = user.getLastAction();
		params[1] = certified;
		params[2] = ts(user.getStatusEndDate());
		params[3] = user.getCertificationComments();
		params[4] = ts(user.getCertificationDate());
		params[5] = user.getCertifiedBy();
		System.arraycopy(more, 0, params, 6, n);
		return params;
	}

	@Override
	public List<IDCUser> getLatestIDCUserSnapshotsJDBC(List<String> userNames) {
		// An empty list returns early; NamedParameterJdbcTemplate expands a collection into one
		// marker per element and cannot do so for an empty one.
		if (userNames.isEmpty()) {
			return new ArrayList<IDCUser>();
		}
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(DaoQueriesJDBC.GET_IDCUSERS, Map.of("usernames", userNames),
				rows(IDCUser.class, USER));
	}

	@Override
	public List<IDCRole> getLatestIDCRoleSnapshotsJDBC(List<String> roleNames) {
		if (roleNames.isEmpty()) {
			return new ArrayList<IDCRole>();
		}
		return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(DaoQueriesJDBC.GET_IDCROLES, Map.of("rolenames", roleNames),
				rows(IDCRole.class));
	}

	@Override
	public List<IDCUser> getIDCUsersByCertification(Long certificationId) {
		// ORDER BY comes after the certification filter, and USER maps the joined decision
		// columns.
		return getJdbcTemplate().query(USERS + " ORDER BY S.USERNAME", rows(IDCUser.class, USER), certificationId);
	}

	@Override
	public List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer worksForMe) {
		// The works-for-me filter is bound after the certification id, in the order of the
		// markers.
		return getJdbcTemplate().query(USERS + " AND D.WORKS_FOR_ME = ? ORDER BY S.USERNAME", rows(IDCUser.class, USER),
				certificationId, worksForMe);
	}

	@Override
	public void insertIDCUsersJDBC(List<IDCUser> users) {
		// Issues one update per user rather than a batch; bind receives the SQL and the USER pairs
		// to build each parameter array.
		for (IDCUser user : users) {
			getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCUSER, bind(DaoQueriesJDBC.INSERT_IDCUSER, user, USER));
		}
	}

	@Override
	public void insertIDCAccountsJDBC(List<IDCAccount> accounts) {
		for (IDCAccount account : accounts) {
			getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCACCOUNT, bind(DaoQueriesJDBC.INSERT_IDCACCOUNT, account, ACCOUNT));
		}
	}

	@Override
	public void insertIDCAccountAttributesJDBC(List<IDCAccountAttribute> attributes) {
		for (IDCAccountAttribute attribute : attributes) {
			getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCACCOUNTATTRIBUTE,
					bind(DaoQueriesJDBC.INSERT_IDCACCOUNTATTRIBUTE, attribute, GRANT));
		}
	}

	@Override
	public Date getLastCertificationCreateDateForUserJDBC(String userName) {
		// queryForObject expects exactly one row and Spring throws for none or several; a NULL
		// value comes back as null. Timestamp is a subclass of Date.
		return getJdbcTemplate().queryForObject(DaoQueriesJDBC.GET_LASTCERTDATE_FORUSER, java.sql.Timestamp.class, userName);
	}

	@Override
	public IDCUser getIDCUserByCertificationAndIAMUserId(Long certificationId, Long iamUserId) {
		// Every snapshot row of that IAM user in the certification can match, and first picks from
		// the result.
		return first(getJdbcTemplate().query(USERS + " AND S.IAM_USER_ID = ?", rows(IDCUser.class, USER), certificationId, iamUserId));
	}

	@Override
	public List<IDCUserRole> getIDCUserRolesByUser(Long certificationId, Long userId) {
		return getJdbcTemplate().query(ROLE_GRANTS + " AND D.USER_ID = ? ORDER BY S.ROLENAME", rows(IDCUserRole.class, ROLE_GRANT),
				certificationId, userId);
	}

	@Override
	public List<IDCAccount> getIDCAccountsByIamUser(Long certificationId, Long iamUserId) {
		// Matches decision rows whose user snapshot carries the IAM user id, so accounts of every
		// snapshot of that user in the certification are returned.
		return getJdbcTemplate().query(ACCOUNTS + " AND D.USER_ID IN (SELECT ID FROM CERTS_USER WHERE IAM_USER_ID = ?) ORDER BY S.ACCOUNT_NAME",
				rows(IDCAccount.class, ACCOUNT), certificationId, iamUserId);
	}

	@Override
	public List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationIncr(Long certificationId, Long accountId) {
		// Filters on the snapshot's account id; the results are sorted by name, then value.
		return getJdbcTemplate().query(GRANTS + " AND S.ACCOUNT_ID = ? ORDER BY S.ATTRIBUTE_NAME, S.ATTRIBUTE_VALUE",
				rows(IDCUserAccountAttribute.class, GRANT), certificationId, accountId);
	}

	/** The account's grants under the parent grant (0: the top ones) or under one of the parents. */
	@Override
	public List<IDCUserAccountAttribute> getIDCAccountAttributesByCertificationAndParentAttributesIncr(Long certificationId,
			Long accountId, long parentAttributeId, Set<Long> parentAttributeIds) {
		// Values follow the marker order: certification id, account id, parent id, then each extra
		// parent. The string and the list are built in the same loop, so the set's iteration order
		// doesn't matter.
		List<Object> params = new ArrayList<Object>(List.of(certificationId, accountId, parentAttributeId));
		// Parent 0 also matches top-level grants with a NULL PARENT_ID. The parenthesis closed
		// below keeps the OR terms from escaping the preceding AND conditions. For example, 0 with
		// {5, 7} gives (S.PARENT_ID IS NULL OR S.PARENT_ID = ? OR S.PARENT_ID = ? OR S.PARENT_ID =
		// ?) bound to 0, 5, 7.
		String parents = parentAttributeId == 0 ? "(S.PARENT_ID IS NULL OR S.PARENT_ID = ?" : "(S.PARENT_ID = ?";
		if (parentAttributeIds != null) {
			for (Long parent : parentAttributeIds) {
				parents += " OR S.PARENT_ID = ?";
				params.add(parent);
			}
		}
		return getJdbcTemplate().query(GRANTS + " AND S.ACCOUNT_ID = ? AND " + parents + ") ORDER BY S.ATTRIBUTE_NAME, S.ATTRIBUTE_VALUE",
				rows(IDCUserAccountAttribute.class, GRANT), params.toArray());
	}

	@Override
	public Long getNonVerifiedAccountAttributesByAccount(Long certificationId, Long userId, Long accountId) {
		// Counts the account's grants in the certification that have no decision yet.
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ? AND USER_ID = ? "
				+ "AND ACCOUNT_ID = ? AND CERTIFIED IS NULL", Long.class, certificationId, userId, accountId);
	}

	@Override
	public IDCAccount getIDCAccountByUser(Long certificationId, Long userId, Long accountId) {
		return first(getJdbcTemplate().query(ACCOUNTS + " AND D.USER_ID = ? AND D.ACCOUNT_ID = ?", rows(IDCAccount.class, ACCOUNT),
				certificationId, userId, accountId));
	}

	/** The user's accounts that are revoked or hold revoked grants, each with its grants as attributes. */
	@Override
	public List<IDCAccount> getIDCAccountsByUserWithRevokes(Long certificationId, Long userId) {
		// STATUS_REVOKED is bound twice: once for the account's own decision and once for its
		// grants' decisions in the EXISTS subquery.
		List<IDCAccount> accounts = getJdbcTemplate().query(ACCOUNTS + " AND D.USER_ID = ? AND (D.CERTIFIED = ? OR EXISTS "
				+ "(SELECT 1 FROM CERTD_ACCT_ENT_ASGN G WHERE G.CERT_ID = D.CERT_ID AND G.USER_ID = D.USER_ID "
				+ "AND G.ACCOUNT_ID = D.ACCOUNT_ID AND G.CERTIFIED = ?)) ORDER BY S.ACCOUNT_NAME", rows(IDCAccount.class, ACCOUNT),
				certificationId, userId, STATUS_REVOKED, STATUS_REVOKED);
		// Built once and reused for every grant row; the extra pair fills the value from
		// ATTRIBUTE_VALUE.
		final RowMapper<IDCAttributeValue> values = rows(IDCAttributeValue.class, concat(GRANT, "ATTRIBUTE_VALUE", "value"));
		for (IDCAccount account : accounts) {
			final IDCAttributes attributes = new IDCAttributes();
			// Runs one query per account, using its id (the snapshot id) as S.ACCOUNT_ID. Each
			// grant row becomes an attribute holding that single value, added in snapshot-id
			// order.
			getJdbcTemplate().query(GRANTS + " AND D.USER_ID = ? AND S.ACCOUNT_ID = ? ORDER BY S.ID", (ResultSet rs) -> {
				IDCAttribute attribute = new IDCAttribute(rs.getString("ATTRIBUTE_NAME"));
				attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>(List.of(values.mapRow(rs, 0))));
				attributes.put(attribute);
			}, certificationId, userId, account.getId());
			account.setIDCAttributes(attributes);
		}
		return accounts;
	}

	@Override
	public List<IDCAccountAttribute> getIDCAccountAttributesByAccount(Long accountId) {
		// No decision table is joined, so the result is not limited to a certification and carries
		// no decision columns.
		return getJdbcTemplate().query("SELECT * FROM CERTS_ACCT_ENT_ASGN WHERE ACCOUNT_ID = ? ORDER BY ATTRIBUTE_NAME, ATTRIBUTE_VALUE",
				rows(IDCAccountAttribute.class, GRANT), accountId);
	}
}
