/*
 * Reads and writes user certifications in SQL through JdbcTemplate: each user line item in
 * CERTD_USER joins its CERTS_USER snapshot, and its roles, accounts and entitlements sit in three
 * detail tables that point back to it by PARENT_ENTITY_ID. Row mappers read result columns by
 * name, so each query that feeds one must select the columns and aliases it reads. Filtering
 * combines SQL conditions built by condition, userWhere, ofUser and inTask with in-memory matching
 * (matches, matchesUDF) and paging (page), and bind values are collected in the order of the
 * placeholders they fill. Review tasks are tracked in CERT_TASK_ACTION rows keyed by entity id,
 * EntityType ordinal and task uid, which initializeUserCertTask seeds from the detail tables' last
 * reviewer columns; phase-end methods write decisions back into CERTIFIED and flag conflicts
 * between phases.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.RowMapper;

/**
 * User certifications over JDBC: the line items (CERTD_USER over the snapshots CERTS_USER) and their
 * details, the users' roles (CERTDS_USER_ROLE_ASGN), accounts (CERTD_USER_ACCT) and entitlements
 * (CERTD_ACCT_ENT_ASGN), with the review tasks' actions (CERT_TASK_ACTION).
 */
public class UserCertificationDaoImpl extends JdbcDao implements UserCertificationDao, CertificationConstants {

	/** User attributes (filters, sorting) and their columns; d is CERTD_USER, s CERTS_USER. */
	static final String[] USER_ATTRIBUTES = { "userName", "s.USERNAME", "firstName", "s.FIRSTNAME", "lastName", "s.LASTNAME",
			"middleName", "s.MIDDLENAME", "email", "s.PRIMARYEMAIL", "primaryEmail", "s.PRIMARYEMAIL", "title", "s.TITLE",
			"department", "s.DEPARTMENT", "organizationName", "s.ORGANIZATION_NAME", "employeeId", "s.EMPLOYEEID",
			"employeeType", "s.EMPLOYEETYPE", "manager", "s.MANAGER", "location", "s.USER_LOCATION", "city", "s.CITY",
			"jobCodes", "s.JOBCODES", "summaryRisk", "s.SUMMARY_RISK", "worksForMe", "d.WORKS_FOR_ME",
			"lastAction", "d.LAST_ACTION", "entityId", "d.ENTITY_ID", "id", "s.ID", "iamUserId", "s.IAM_USER_ID" };

	/**
	 * Selects the whole snapshot plus the line item's columns; d.COMMENTS and d.CERTIFICATION_DATE
	 * are renamed D_COMMENTS and D_DATE because user() reads them under those names.
	 */
	private static final String USER_COLUMNS = "s.*, d.ENTITY_ID, d.CERT_ID, d.COMMENTS AS D_COMMENTS, d.WORKS_FOR_ME, d.REPORTS_TO, "
			+ "d.LAST_ACTION, d.LAST_REVIEWER_ID, d.LAST_REVIEWER_TASK_UID, d.CERTIFIED_BY, d.CERTIFICATION_DATE AS D_DATE";

	/**
	 * Maps one USER_COLUMNS row to a new IDCUser; the listing methods here and in UDFUserDaoImpl
	 * pass it to usersByBatch.
	 */
	static final RowMapper<IDCUser> USER = new RowMapper<IDCUser>() {
		@Override
		public IDCUser mapRow(ResultSet rs, int rowNum) throws SQLException {
			return user(rs, new IDCUser());
		}
	};

	/**
	 * Fills the given user by column name, so the row must carry the CERTS_USER columns plus
	 * ENTITY_ID, CERT_ID, D_COMMENTS, WORKS_FOR_ME, REPORTS_TO, LAST_ACTION, LAST_REVIEWER_ID,
	 * LAST_REVIEWER_TASK_UID, CERTIFIED_BY and D_DATE; USER_COLUMNS and pg2Users both supply them.
	 * Nullable numbers go through lng and integer so a SQL NULL stays null and does not become 0.
	 */
	static <T extends IDCUser> T user(ResultSet rs, T u) throws SQLException {
		u.setId(lng(rs, "ID"));
		u.setIamUserId(lng(rs, "IAM_USER_ID"));
		u.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
		u.setRoleSummaryRisk(integer(rs, "ROLE_SUMMARY_RISK"));
		u.setAccountSummaryRisk(integer(rs, "ACCOUNT_SUMMARY_RISK"));
		u.setEntitlementSummaryRisk(integer(rs, "ENTITLEMENT_SUMMARY_RISK"));
		u.setUserName(rs.getString("USERNAME"));
		u.setFirstName(rs.getString("FIRSTNAME"));
		u.setLastName(rs.getString("LASTNAME"));
		u.setMiddleName(rs.getString("MIDDLENAME"));
		u.setPrimaryEmail(rs.getString("PRIMARYEMAIL"));
		u.setPhone(rs.getString("PHONE"));
		u.setEmployeeId(rs.getString("EMPLOYEEID"));
		u.setEmployeeType(rs.getString("EMPLOYEETYPE"));
		u.setCountryOrRegion(rs.getString("COUNTRYORREGION"));
		u.setStateOrProvince(rs.getString("STATEORPROVINCE"));
		u.setCity(rs.getString("CITY"));
		u.setStreet(rs.getString("STREET"));
		u.setZipOrPostalCode(rs.getString("ZIPORPOSTALCODE"));
		u.setLocation(rs.getString("USER_LOCATION"));
		u.setTitle(rs.getString("TITLE"));
		u.setOfficeName(rs.getString("OFFICENAME"));
		u.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
		u.setDepartment(rs.getString("DEPARTMENT"));
		u.setGenerationQualifier(rs.getString("GENERATION_QUALIFIER"));
		// The status text is matched to a UserStatus name without regard to case; null or an
		// unknown text leaves the identity status unset.
		String status = rs.getString("ID_STATUS");
		for (User.UserStatus s : User.UserStatus.values()) {
			if (s.name().equalsIgnoreCase(status)) {
				u.setIdentityStatus(s);
			}
		}
		u.setCommonName(rs.getString("COMMON_NAME"));
		u.setStartDate(rs.getTimestamp("STARTDATE"));
		// NULL stays null, 1 becomes true and any other number false.
		u.setAccountLocked(rs.getObject("ACCOUNT_LOCKED") == null ? null : rs.getInt("ACCOUNT_LOCKED") == 1);
		u.setManager(rs.getString("MANAGER"));
		u.setJobCodes(rs.getString("JOBCODES"));
		u.setCreateDate(rs.getTimestamp("CREATEDATE"));
		u.setUpdateDate(rs.getTimestamp("UPDATEDATE"));
		u.setCreateUser(rs.getString("CREATEUSER"));
		u.setUpdateUser(rs.getString("UPDATEUSER"));
		u.setEntityId(lng(rs, "ENTITY_ID"));
		u.setCertificationId(lng(rs, "CERT_ID"));
		u.setCertificationComments(rs.getString("D_COMMENTS"));
		u.setWorksForMe(integer(rs, "WORKS_FOR_ME"));
		u.setReportsToUserId(lng(rs, "REPORTS_TO"));
		u.setLastAction(integer(rs, "LAST_ACTION"));
		u.setLastReviewerId(lng(rs, "LAST_REVIEWER_ID"));
		u.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
		u.setCertifiedBy(rs.getString("CERTIFIED_BY"));
		u.setCertificationDate(rs.getTimestamp("D_DATE"));
		// First and last name are joined by a space: Ann and Lee give "Ann Lee", only Lee gives
		// "Lee", only Ann gives "Ann " with its trailing space.
		String first = u.getFirstName() == null ? "" : u.getFirstName() + " ";
		u.setFullName(first + (u.getLastName() == null ? "" : u.getLastName()));
		return u;
	}

	// ---------------------------------------------------------------- users of a certification

	@Override
	public List<IDCUser> getIDCUsersByBatch(Map<String, Object> filters, PaginationContext context, boolean excludeReassignedLineItems) {
		// Without UDF filters only the certification, the task and the user attributes in the
		// filters narrow the list; other keys are ignored by userWhere.
		return usersByBatch(filters, context, excludeReassignedLineItems, null, USER);
	}

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems,
			List<String> udfNames, PaginationContext context) {
		// The criteria are split in two: names listed in udfNames become UDF conditions, every
		// other key a user-attribute filter, with the certification and task added.
		return usersByBatch(filters(certificationId, taskUid, sc, udfNames), context, excludeReassignedLineItems, udfs(sc, udfNames), USER);
	}

	@Override
	public Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems,
			List<String> udfNames, Object unused) {
		List<Object> params = new ArrayList<Object>();
		// The same WHERE clause as usersByBatch but with no ordering or paging, so the count
		// equals the size of the unpaged list.
		String where = userWhere(filters(certificationId, taskUid, sc, udfNames), excludeReassignedLineItems, udfs(sc, udfNames), params);
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID WHERE " + where,
				Long.class, params.toArray());
	}

	@Override
	public List<Long> getUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems,
			List<String> udfNames) {
		List<Object> params = new ArrayList<Object>();
		String where = userWhere(filters(certificationId, taskUid, sc, udfNames), excludeReassignedLineItems, udfs(sc, udfNames), params);
		// Entity ids come back ascending and unpaged.
		return getJdbcTemplate().queryForList("SELECT d.ENTITY_ID FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID WHERE " + where
				+ " ORDER BY d.ENTITY_ID", Long.class, params.toArray());
	}

	/** The users of the filters (certificationId, taskUid, user attributes), those with the user-defined values, a page of them. */
	<T extends IDCUser> List<T> usersByBatch(Map<String, Object> filters, PaginationContext context, boolean excludeReassigned,
			Map<String, Object> udfFilters, RowMapper<T> mapper) {
		// Bind values accumulate in the order of the placeholders: first those that userWhere
		// adds, then the offset and the row count.
		List<Object> params = new ArrayList<Object>();
		String sql = "SELECT " + USER_COLUMNS + " FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID WHERE "
				+ userWhere(filters, excludeReassigned, udfFilters, params);
		// A null or unknown sort attribute falls back to ordering by user name; a sort order of 1
		// means descending, any other value ascending.
		String sort = context == null ? null : column(context.getSortAttribute(), USER_ATTRIBUTES);
		sql += " ORDER BY " + (sort == null ? "s.USERNAME" : sort + (context.getSortOrder() == 1 ? " DESC" : ""));
		// Paging applies only when rowsToFetch is positive; zero or less returns every matching
		// row. Skip 20 and fetch 10 return rows 21 to 30.
		if (context != null && context.getRowsToFetch() > 0) {
			sql += " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY";
			params.add(context.getRowsToSkip());
			params.add(context.getRowsToFetch());
		}
		return getJdbcTemplate().query(sql, mapper, params.toArray());
	}

	private static String userWhere(Map<String, Object> filters, boolean excludeReassigned, Map<String, Object> udfFilters,
			List<Object> params) {
		// Every WHERE starts with the certification, so its id is always the first bind value; a
		// null id binds NULL, and "= NULL" matches no row.
		StringBuilder where = new StringBuilder("d.CERT_ID = ?");
		params.add(filters.get("certificationId"));
		// With a task uid, only line items that have a CERT_TASK_ACTION row in that task pass; the
		// USER ordinal is written into the SQL text as a literal.
		if (filters.get("taskUid") != null) {
			where.append(" AND EXISTS (SELECT 1 FROM CERT_TASK_ACTION a WHERE a.ENTITY_ID = d.ENTITY_ID AND a.ENTITY_TYPE = ")
					.append(EntityType.USER.ordinal()).append(" AND a.TASK_UID = ?)");
			params.add(filters.get("taskUid"));
		}
		// The IS NULL branch is needed because a <> test against a NULL WORKS_FOR_ME is never true
		// and would also drop those rows.
		if (excludeReassigned) {
			where.append(" AND (d.WORKS_FOR_ME IS NULL OR d.WORKS_FOR_ME <> ").append(LINE_ITEM_REASSIGNED).append(")");
		}
		// Keys that name no user attribute, certificationId and taskUid among them, find no column
		// and are skipped, as are null values.
		for (Map.Entry<String, Object> f : filters.entrySet()) {
			String column = column(f.getKey(), USER_ATTRIBUTES);
			if (column != null && f.getValue() != null) {
				where.append(" AND ").append(condition(column, f.getValue(), params));
			}
		}
		// Each UDF filter needs its own matching CERTS_USR_UDF row for the snapshot; the attribute
		// name is bound before the value that condition adds, in the order of the placeholders.
		if (udfFilters != null) {
			for (Map.Entry<String, Object> f : udfFilters.entrySet()) {
				params.add(f.getKey());
				where.append(" AND EXISTS (SELECT 1 FROM CERTS_USR_UDF u WHERE u.IDC_USR_KEY = s.ID AND u.MDS_ATTR = ? AND ")
						.append(condition("u.UDF_VALUE", f.getValue(), params)).append(")");
			}
		}
		return where.toString();
	}

	/** Column equal to the value; a text value matches without regard to case, '*' standing for any characters. */
	static String condition(String column, Object value, List<Object> params) {
		// Text is upper-cased and compared with LIKE after each '*' becomes '%': "jo*" binds "JO%"
		// and matches John or JOE. Any other value is compared with '='.
		if (value instanceof String) {
			params.add(((String) value).replace('*', '%').toUpperCase());
			return "UPPER(" + column + ") LIKE ?";
		}
		params.add(value);
		return column + " = ?";
	}

	private static Map<String, Object> filters(Long certificationId, String taskUid, SearchCriteria sc, List<String> udfNames) {
		// The UDF names are removed here so they do not also become user-attribute conditions;
		// udfs() keeps just those names. The map from convertSearchCriteria is changed in place.
		Map<String, Object> filters = CertificationUtil.convertSearchCriteria(sc);
		if (udfNames != null) {
			filters.keySet().removeAll(udfNames);
		}
		// Put in after the removal, so both keys are always present; userWhere reads them by name.
		filters.put("certificationId", certificationId);
		filters.put("taskUid", taskUid);
		return filters;
	}

	private static Map<String, Object> udfs(SearchCriteria sc, List<String> udfNames) {
		Map<String, Object> udfs = CertificationUtil.convertSearchCriteria(sc);
		// A null udfNames keeps nothing, so no UDF conditions result.
		udfs.keySet().retainAll(udfNames == null ? new ArrayList<String>() : udfNames);
		return udfs;
	}

	@Override
	public IDCUser getIDCertUserByEntityId(Long userEntityId) {
		// Null when no line item has the entity id.
		return first(getJdbcTemplate().query("SELECT " + USER_COLUMNS + " FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID "
				+ "WHERE d.ENTITY_ID = ?", USER, userEntityId));
	}

	@Override
	public IDCUser getIDCertUserByEntityIdAndTaskId(Long entityId, String taskUid) {
		// Like getIDCertUserByEntityId, but also null when the line item has no action row in the
		// given task.
		return first(getJdbcTemplate().query("SELECT " + USER_COLUMNS + " FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID "
				+ "WHERE d.ENTITY_ID = ? AND EXISTS (SELECT 1 FROM CERT_TASK_ACTION a WHERE a.ENTITY_ID = d.ENTITY_ID AND a.ENTITY_TYPE = ? "
				+ "AND a.TASK_UID = ?)", USER, entityId, EntityType.USER.ordinal(), taskUid));
	}

	@Override
	public List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long certId) {
		return getJdbcTemplate().query(DaoQueriesJDBC.GET_IDCUSERS_FOR_LASTCERTDECISION, new RowMapper<IDCUser>() {
			@Override
			public IDCUser mapRow(ResultSet rs, int rowNum) throws SQLException {
				// Only ID, IAM_USER_ID and WORKS_FOR_ME are read; the rest of the user stays
				// unset.
				IDCUser u = new IDCUser();
				u.setId(lng(rs, "ID"));
				u.setIamUserId(lng(rs, "IAM_USER_ID"));
				u.setWorksForMe(integer(rs, "WORKS_FOR_ME"));
				return u;
			}
		}, certId);
	}

	@Override
	public Map<Long, Long> getIDCUserIdToEntityIdMap(Long certificationId) {
		Map<Long, Long> map = new HashMap<Long, Long>();
		for (Map<String, Object> row : getJdbcTemplate().queryForList("SELECT USER_ID, ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?",
				certificationId)) {
			// queryForList returns driver-chosen Number types, hence toLong; a user id that
			// appears twice keeps the entity id of the later row.
			map.put(toLong(row.get("USER_ID")), toLong(row.get("ENTITY_ID")));
		}
		return map;
	}

	@Override
	public boolean isUserWithinUsers(Long reviewerId, Set<Long> userEntityIds) {
		// An empty or null set gives false without a query.
		if (userEntityIds == null || userEntityIds.isEmpty()) {
			return false;
		}
		// Bind order follows the SQL: each entity id of the IN list, then the reviewer, compared
		// with the snapshot's IAM_USER_ID. The result is true when any of those line items belongs
		// to the reviewer's own user.
		List<Object> params = new ArrayList<Object>(userEntityIds);
		params.add(reviewerId);
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTD_USER d JOIN CERTS_USER s ON s.ID = d.USER_ID WHERE d.ENTITY_ID IN ("
				+ DaoUtils.getQuestionMarks(new ArrayList<Long>(userEntityIds)) + ") AND s.IAM_USER_ID = ?", Long.class, params.toArray()) > 0;
	}

	// ---------------------------------------------------------------- creation

	@Override
	public void insertIDCCertUsersJDBC(List<IDCUser> certUsers) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCUser u : certUsers) {
			// A missing entity id, null or -1, is drawn from CERTD_USER_SEQ with one query per
			// user and written back onto the object, so the caller sees the id that was inserted.
			if (u.getEntityId() == null || u.getEntityId() == -1L) {
				u.setEntityId(getJdbcTemplate().queryForObject("SELECT CERTD_USER_SEQ.NEXTVAL FROM DUAL", Long.class));
			}
			// The array order must follow the placeholders of INSERT_IDCERTUSER; dates go in as
			// Timestamps and the last value is always null.
			rows.add(new Object[] { u.getCertificationId(), u.getId(), u.getCertificationComments(), u.getWorksForMe(),
					u.getReportsToUserId(), u.getEntityId(), u.getLastAction(), u.getLastReviewerId(), u.getLastReviewerTaskUid(),
					u.getCertifiedBy(), ts(u.getCertificationDate()), null });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCERTUSER, rows);
	}

	@Override
	public void insertIDCUserRolesJDBC(List<IDCUserRole> userRoles) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCUserRole r : userRoles) {
			// flag turns the Boolean open-SoD value into 1, 0 or null and ts turns dates into
			// Timestamps; the order must follow INSERT_IDCUSERROLE.
			rows.add(new Object[] { r.getCertificationId(), r.getUserId(), r.getId(), r.getCertified(), r.getCertificationComments(),
					ts(r.getCertificationDate()), r.getSummaryRisk(), flag(r.getOpenSodViolations()), r.getLastCertificationDecision(),
					r.getProvisioningMethod(), r.getProvisionedBy(), r.getRequesterLogin(), r.getRequestKey(), ts(r.getRequestDate()),
					r.getUserRoleItemRisk(), r.getLastCertRisk(), r.getProvMechRisk(), r.getLastAction(), r.getLastReviewerId(),
					r.getLastReviewerTaskUid(), r.getParentEntityId(), r.getCertifiedBy() });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSERROLE, rows);
	}

	@Override
	public void insertIDCUserAccountsJDBC(List<IDCAccount> allAccounts) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCAccount a : allAccounts) {
			// One row per account, in the placeholder order of INSERT_IDCUSERACCOUNT.
			rows.add(new Object[] { a.getCertificationId(), a.getUserId(), a.getId(), a.getCertified(), a.getCertificationComments(),
					ts(a.getCertificationDate()), a.getState(), a.getCertifiedBy(), a.getLastAction(), a.getLastReviewerId(),
					a.getLastReviewerTaskUid(), a.getParentEntityId() });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSERACCOUNT, rows);
	}

	@Override
	public void insertIDCUserAccountAttributesJDBC(List<IDCAccountAttribute> attributes) {
		List<Object[]> rows = new ArrayList<Object[]>();
		for (IDCAccountAttribute aa : attributes) {
			// changedSinceLast is stored as 1 or 0.
			rows.add(new Object[] { aa.getCertificationId(), aa.getUserId(), aa.getAccountId(), aa.getId(), aa.getCertified(),
					aa.getCertificationComments(), aa.getCertifiedBy(), aa.isChangedSinceLast() ? 1 : 0, ts(aa.getCertificationDate()),
					aa.getLastAction(), aa.getLastReviewerId(), aa.getLastReviewerTaskUid(), aa.getParentEntityId() });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSERACCOUNTATTRIBUTE, rows);
	}

	@Override
	public void updateCertUserTaskInformation(Long certificationId, String taskUid, Long reviewerId) {
		// Stamps the reviewer and task on every line item and detail of the certification, one
		// update per table of DETAILS.
		for (EntityType type : DETAILS) {
			getJdbcTemplate().update("UPDATE " + table(type) + " SET LAST_REVIEWER_ID = ?, LAST_REVIEWER_TASK_UID = ? WHERE CERT_ID = ?",
					reviewerId, taskUid, certificationId);
		}
	}

	/** The task actions of the certification's line items and details, in the task that its users name, phase one. */
	@Override
	public void initializeUserCertTask(Long id) {
		// For each table one INSERT ... SELECT creates an action row per item that has a last
		// reviewer task, taking its LAST_ACTION as the action and the type's ordinal as entity
		// type; details get the USER ordinal as parent type, line items none. The NOT EXISTS test
		// skips items that already have a row for that task, so running it again adds no
		// duplicates.
		for (EntityType type : DETAILS) {
			getJdbcTemplate().update("INSERT INTO CERT_TASK_ACTION (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID, REVIEWER_TYPE, "
					+ "ACTION, PARENT_ENTITY_ID, PARENT_ENTITY_TYPE) SELECT ENTITY_ID, ?, LAST_REVIEWER_TASK_UID, ?, LAST_REVIEWER_ID, 1, "
					+ "LAST_ACTION, " + (type == EntityType.USER ? "NULL, NULL" : "PARENT_ENTITY_ID, " + EntityType.USER.ordinal())
					+ " FROM " + table(type) + " t WHERE CERT_ID = ? AND LAST_REVIEWER_TASK_UID IS NOT NULL AND NOT EXISTS (SELECT 1 FROM "
					+ "CERT_TASK_ACTION a WHERE a.ENTITY_ID = t.ENTITY_ID AND a.ENTITY_TYPE = ? AND a.TASK_UID = t.LAST_REVIEWER_TASK_UID)",
					type.ordinal(), STATE_PHASE_1, id, type.ordinal());
		}
	}

	/**
	 * The four types whose tables hold a user certification's line items and details, visited in
	 * this order by the loops that use it.
	 */
	private static final EntityType[] DETAILS = { EntityType.USER, EntityType.USER_ROLE, EntityType.ACCOUNT,
			EntityType.ACCOUNT_ATTRIBUTE_VALUE };

	/** The decision table of a user certification's line items and details. */
	static String table(EntityType type) {
		// Any other type throws before any SQL runs.
		switch (type) {
		case USER:
			return "CERTD_USER";
		case USER_ROLE:
			return "CERTDS_USER_ROLE_ASGN";
		case ACCOUNT:
			return "CERTD_USER_ACCT";
		case ACCOUNT_ATTRIBUTE_VALUE:
			return "CERTD_ACCT_ENT_ASGN";
		default:
			throw new IllegalArgumentException("No user certification table of " + type);
		}
	}

	// ---------------------------------------------------------------- decisions on users

	@Override
	public void certifyUser(IDCUser user) {
		// The same update as certifyUserJDBC.
		certifyUserJDBC(user);
	}

	@Override
	public void certifyUserJDBC(IDCUser user) {
		// Binds, in order, worksForMe, lastAction, comments, certifiedBy, the certification date
		// as a Timestamp and the entity id; UPDATE_CERT_USER's placeholders give them their
		// meaning.
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_CERT_USER, user.getWorksForMe(), user.getLastAction(), user.getCertificationComments(),
				user.getCertifiedBy(), ts(user.getCertificationDate()), user.getEntityId());
	}

	@Override
	public void certifyRemainingUserRolesJDBC(IDCUser user) {
		// Role and entitlement updates get no state value; only the account update takes
		// STATE_COMPLETE.
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_USERROLEASGN, remaining(user, false));
	}

	@Override
	public void certifyRemainingUserAccountsJDBC(IDCUser user) {
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_USER_ACCT, remaining(user, true));
	}

	@Override
	public void certifyRemainingUserAccountAttributesJDBC(IDCUser user) {
		getJdbcTemplate().update(DaoQueriesJDBC.UPDATE_ACCT_ENTASGN, remaining(user, false));
	}

	/** The binds of the undecided-children updates: certified, with the user's comments, under the user's line item. */
	private static Object[] remaining(IDCUser user, boolean state) {
		// Binds are positional: STATUS_CERTIFIED twice, a null, the user's comments, date and
		// certifier, then STATE_COMPLETE when state is set, and last the user's entity id. Each
		// statement that takes this list needs its placeholders in that order.
		List<Object> p = new ArrayList<Object>(java.util.Arrays.asList(STATUS_CERTIFIED, STATUS_CERTIFIED, null,
				user.getCertificationComments(), ts(user.getCertificationDate()), user.getCertifiedBy()));
		if (state) {
			p.add(STATE_COMPLETE);
		}
		p.add(user.getEntityId());
		return p.toArray();
	}

	@Override
	public void updateUserRoleTaskActionJDBC(IDCUser user, boolean certifyRemainingItems) {
		childActions(DaoQueriesJDBC.UPDATE_CERTTASKACTION_ROLE, EntityType.USER_ROLE, user, certifyRemainingItems);
	}

	@Override
	public void updateUserAccountTaskActionJDBC(IDCUser user, boolean certifyRemainingItems) {
		childActions(DaoQueriesJDBC.UPDATE_CERTTASKACTION_ACCT, EntityType.ACCOUNT, user, certifyRemainingItems);
	}

	@Override
	public void updateUserAccountAttributeTaskActionJDBC(IDCUser user, boolean certifyRemainingItems) {
		childActions(DaoQueriesJDBC.UPDATE_CERTTASKACTION_ACCT_ATTR, EntityType.ACCOUNT_ATTRIBUTE_VALUE, user, certifyRemainingItems);
	}

	/**
	 * The task's actions on the user's children of the type: the user's decision; with the remaining
	 * items, certified, on those not yet acted on.
	 */
	private void childActions(String sql, EntityType type, IDCUser user, boolean remainingOnly) {
		// The statement text is finished by appending the type's ordinal and, with remainingOnly,
		// " AND ACTION IS NULL", so the given SQL must end where an entity type value fits. With
		// remainingOnly the action bound is STATUS_CERTIFIED, otherwise the user's last action;
		// then come the comments, the two dates, the task uid and the user's entity id.
		getJdbcTemplate().update(sql + type.ordinal() + (remainingOnly ? " AND ACTION IS NULL" : ""),
				remainingOnly ? STATUS_CERTIFIED : user.getLastAction(), user.getCertificationComments(), ts(user.getCertificationDate()),
				ts(user.getStatusEndDate()), user.getLastReviewerTaskUid(), user.getEntityId());
	}

	@Override
	public void updateUserCertificationComments(Long certId, List<Long> userEntityIds, String comments) {
		// One update per entity id, each limited to the certification; an empty list changes
		// nothing.
		for (Long entityId : userEntityIds) {
			getJdbcTemplate().update("UPDATE CERTD_USER SET COMMENTS = ? WHERE CERT_ID = ? AND ENTITY_ID = ?", comments, certId, entityId);
		}
	}

	@Override
	public void updateTaskInfoForUsers(Integer action, String comments, Date actionDate, List<Long> userEntityIds) {
		for (Long entityId : userEntityIds) {
			// The same action goes into both WORKS_FOR_ME and LAST_ACTION.
			getJdbcTemplate().update("UPDATE CERTD_USER SET WORKS_FOR_ME = ?, LAST_ACTION = ?, COMMENTS = ?, CERTIFICATION_DATE = ? "
					+ "WHERE ENTITY_ID = ?", action, action, comments, ts(actionDate), entityId);
		}
	}

	@Override
	public void updateTaskInfoForUserChildrenEntities(Object action, String comments, Date actionDate, List<Long> entityIds, EntityType entityType) {
		// The cast throws ClassCastException for an action that is neither an Integer nor null.
		updateTaskInfoForUserChildrenEntities((Integer) action, comments, actionDate, entityIds, entityType);
	}

	/** The last action of the children of the type under the users' line items. */
	@Override
	public void updateTaskInfoForUserChildrenEntities(Integer action, String comments, Date actionDate, List<Long> userEntityIds,
			EntityType entityType) {
		for (Long entityId : userEntityIds) {
			// Children are found in the type's table by PARENT_ENTITY_ID, the user line item's
			// entity id; only LAST_ACTION is set.
			getJdbcTemplate().update("UPDATE " + table(entityType) + " SET LAST_ACTION = ? WHERE PARENT_ENTITY_ID = ?", action, entityId);
		}
	}

	// ---------------------------------------------------------------- roles, accounts, entitlements of users

	private static final String ROLE_COLUMNS = "r.*, s.ROLENAME, s.ROLEDESCRIPTION, s.IAM_ROLE_ID, s.ITEM_RISK, s.AUDIT_OBJECTIVE, "
			+ "s.ENTITY_DISPLAY_NAME, s.CATEGORY, s.DATA_OWNER, s.ROLE_CATEGORY_NAME";

	/**
	 * Maps a ROLE_COLUMNS row over ROLES: the shared decision columns through decision(), then the
	 * assignment's and the role snapshot's own. ITEM_RISK comes from the snapshot, URA_ITEM_RISK
	 * from the assignment.
	 */
	private static final RowMapper<IDCUserRole> ROLE = new RowMapper<IDCUserRole>() {
		@Override
		public IDCUserRole mapRow(ResultSet rs, int rowNum) throws SQLException {
			IDCUserRole r = decision(rs, new IDCUserRole());
			r.setId(lng(rs, "ROLE_ID"));
			r.setUserId(lng(rs, "USER_ID"));
			r.setRoleName(rs.getString("ROLENAME"));
			r.setRoleDescription(rs.getString("ROLEDESCRIPTION"));
			r.setIAMRoleId(lng(rs, "IAM_ROLE_ID"));
			r.setItemRisk(integer(rs, "ITEM_RISK"));
			r.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
			r.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
			r.setCategory(rs.getString("CATEGORY"));
			r.setDataOwner(lng(rs, "DATA_OWNER"));
			r.setRoleCategoryName(rs.getString("ROLE_CATEGORY_NAME"));
			r.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
			r.setUserRoleItemRisk(integer(rs, "URA_ITEM_RISK"));
			r.setLastCertificationDecision(integer(rs, "LAST_CERTIFICATION_DECISION"));
			r.setProvisioningMethod(integer(rs, "PROVISIONED_BY_MECH"));
			r.setProvisionedBy(lng(rs, "PROV_BY"));
			r.setRequesterLogin(rs.getString("REQUESTER_LOGIN"));
			r.setRequestKey(lng(rs, "REQUEST_KEY"));
			r.setRequestDate(rs.getTimestamp("REQUEST_DATE"));
			r.setStatusEndDate(rs.getTimestamp("STATUS_END_DATE"));
			return r;
		}
	};

	/**
	 * Assignment columns come from a.* and snapshot columns from s, so a row carries both
	 * ACCOUNT_ID and the snapshot's IAM_ACCOUNT_ID.
	 */
	private static final String ACCOUNT_COLUMNS = "a.*, s.IAM_ACCOUNT_ID, s.ACCOUNT_NAME, s.DESCRIPTION, s.ENDPOINT_NAME, s.ENDPOINT_ID, "
			+ "s.ITEM_RISK, s.SUMMARY_RISK, s.AUDIT_OBJECTIVE, s.CATEGORY, s.DATA_OWNER, s.ENTITY_DISPLAY_NAME, s.ENTITY_TYPE, "
			+ "s.ACCOUNTTYPE_ID, s.CERTS_APP_INST_ID, s.PROVISIONED_BY_MECH, s.PROV_BY, s.LAST_CERTIFICATION_DECISION";

	/**
	 * ENDPOINT_NAME and ENDPOINT_ID become the application instance's display name and id, and
	 * CERTS_APP_INST_ID its snapshot id, which matchesUDF and the phase-two queries use.
	 */
	private static final RowMapper<IDCUserAccount> ACCOUNT = new RowMapper<IDCUserAccount>() {
		@Override
		public IDCUserAccount mapRow(ResultSet rs, int rowNum) throws SQLException {
			IDCUserAccount a = decision(rs, new IDCUserAccount());
			a.setId(lng(rs, "ACCOUNT_ID"));
			a.setUserId(lng(rs, "USER_ID"));
			a.setState(integer(rs, "STATE"));
			a.setIamAccountId(lng(rs, "IAM_ACCOUNT_ID"));
			a.setName(rs.getString("ACCOUNT_NAME"));
			a.setDescription(rs.getString("DESCRIPTION"));
			a.setAppInstanceDisplayName(rs.getString("ENDPOINT_NAME"));
			a.setAppInstanceId(lng(rs, "ENDPOINT_ID"));
			a.setItemRisk(integer(rs, "ITEM_RISK"));
			a.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
			a.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
			a.setCategory(rs.getString("CATEGORY"));
			a.setDataOwner(lng(rs, "DATA_OWNER"));
			a.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
			a.setEntityType(rs.getString("ENTITY_TYPE"));
			a.setAccountType(integer(rs, "ACCOUNTTYPE_ID"));
			a.setAppInstanceSnapshotId(lng(rs, "CERTS_APP_INST_ID"));
			a.setProvisioningMethod(integer(rs, "PROVISIONED_BY_MECH"));
			a.setProvisionedBy(lng(rs, "PROV_BY"));
			a.setLastCertificationDecision(integer(rs, "LAST_CERTIFICATION_DECISION"));
			a.setStatusEndDate(rs.getTimestamp("STATUS_END_DATE"));
			return a;
		}
	};

	private static final String ATTRIBUTE_COLUMNS = "e.*, s.PARENT_ID, s.ATTRIBUTE_ID, s.ATTRIBUTE_VALUE, s.IAM_ATTR_VAL_ID, s.HIGH_PRIVILEGED, "
			+ "s.ITEM_RISK, s.SUMMARY_RISK, s.SHORT_DESCRIPTION, s.GLOSSARY_DEF, s.AUDIT_OBJECTIVE, s.DATA_OWNER, s.CATEGORY, s.ENTITY_TYPE, "
			+ "s.ENT_DEFN_ID, s.ATTRIBUTE_NAME, s.ATTRIBUTE_LABEL, s.ACCESS_POLICY_NAME, s.REQUEST_KEY, s.REQUESTER_LOGIN, s.REQUEST_DATE, "
			+ "s.PROVISIONED_BY_MECH, s.PROV_BY";

	private static final RowMapper<IDCUserAccountAttribute> ATTRIBUTE = new RowMapper<IDCUserAccountAttribute>() {
		@Override
		public IDCUserAccountAttribute mapRow(ResultSet rs, int rowNum) throws SQLException {
			IDCUserAccountAttribute aa = decision(rs, new IDCUserAccountAttribute());
			aa.setId(lng(rs, "ACCOUNT_ATTRIBUTE_ID"));
			aa.setUserId(lng(rs, "USER_ID"));
			aa.setAccountId(lng(rs, "ACCOUNT_ID"));
			aa.setParentId(lng(rs, "PARENT_ID"));
			aa.setAttributeId(lng(rs, "ATTRIBUTE_ID"));
			aa.setAttributeValue(rs.getString("ATTRIBUTE_VALUE"));
			aa.setIamAttributeValueId(lng(rs, "IAM_ATTR_VAL_ID"));
			aa.setHighPrivileged(rs.getString("HIGH_PRIVILEGED"));
			aa.setItemRisk(integer(rs, "ITEM_RISK"));
			aa.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
			aa.setGlossaryShortDescription(rs.getString("SHORT_DESCRIPTION"));
			aa.setGlossaryDefinition(rs.getString("GLOSSARY_DEF"));
			aa.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
			aa.setDataOwner(lng(rs, "DATA_OWNER"));
			aa.setCategory(rs.getString("CATEGORY"));
			aa.setEntityType(rs.getString("ENTITY_TYPE"));
			aa.setEntitlementDefinitionId(lng(rs, "ENT_DEFN_ID"));
			aa.setAttributeName(rs.getString("ATTRIBUTE_NAME"));
			aa.setAttributeLabel(rs.getString("ATTRIBUTE_LABEL"));
			aa.setAccessPolicyName(rs.getString("ACCESS_POLICY_NAME"));
			aa.setRequestKey(lng(rs, "REQUEST_KEY"));
			aa.setRequesterLogin(rs.getString("REQUESTER_LOGIN"));
			aa.setRequestDate(rs.getTimestamp("REQUEST_DATE"));
			aa.setProvisioningMethod(integer(rs, "PROVISIONED_BY_MECH"));
			aa.setProvisionedBy(lng(rs, "PROV_BY"));
			// A NULL CHANGED_SINCE_LAST reads as 0 and so as false.
			aa.setChangedSinceLast(rs.getInt("CHANGED_SINCE_LAST") == 1);
			aa.setStatusEndDate(rs.getTimestamp("STATUS_END_DATE"));
			return aa;
		}
	};

	/** The decision columns that the details share. */
	private static <T extends oracle.iam.certification.vo.base.AbstractDomainObject> T decision(ResultSet rs, T o) throws SQLException {
		// Reads, by unprefixed name, the decision columns that rows of CERTDS_USER_ROLE_ASGN,
		// CERTD_USER_ACCT and CERTD_ACCT_ENT_ASGN share.
		o.setEntityId(lng(rs, "ENTITY_ID"));
		o.setCertificationId(lng(rs, "CERT_ID"));
		o.setParentEntityId(lng(rs, "PARENT_ENTITY_ID"));
		o.setCertified(integer(rs, "CERTIFIED"));
		o.setCertificationComments(rs.getString("COMMENTS"));
		o.setCertificationDate(rs.getTimestamp("CERTIFICATION_DATE"));
		o.setCertifiedBy(rs.getString("CERTIFIED_BY"));
		o.setLastAction(integer(rs, "LAST_ACTION"));
		o.setLastReviewerId(lng(rs, "LAST_REVIEWER_ID"));
		o.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
		return o;
	}

	/**
	 * Detail-to-snapshot joins; the column lists and conditions written against them rely on the
	 * aliases r, a, e and s.
	 */
	private static final String ROLES = "CERTDS_USER_ROLE_ASGN r JOIN CERTS_ROLE s ON s.ID = r.ROLE_ID";
	private static final String ACCOUNTS = "CERTD_USER_ACCT a JOIN CERTS_ACCOUNT s ON s.ID = a.ACCOUNT_ID";
	private static final String ATTRIBUTES = "CERTD_ACCT_ENT_ASGN e JOIN CERTS_ACCT_ENT_ASGN s ON s.ID = e.ACCOUNT_ATTRIBUTE_ID";

	@Override
	public IDCUserRole getUserRoleByEntityId(Long roleEntityId) {
		// Null when no role assignment has the entity id.
		return first(getJdbcTemplate().query("SELECT " + ROLE_COLUMNS + " FROM " + ROLES + " WHERE r.ENTITY_ID = ?", ROLE, roleEntityId));
	}

	@Override
	public IDCUserAccount getUserAccountByEntityId(Long accountEntityId) {
		return first(getJdbcTemplate().query("SELECT " + ACCOUNT_COLUMNS + " FROM " + ACCOUNTS + " WHERE a.ENTITY_ID = ?", ACCOUNT,
				accountEntityId));
	}

	@Override
	public IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long accountAttributeEntityId) {
		return first(getJdbcTemplate().query("SELECT " + ATTRIBUTE_COLUMNS + " FROM " + ATTRIBUTES + " WHERE e.ENTITY_ID = ?", ATTRIBUTE,
				accountAttributeEntityId));
	}

	@Override
	public void certifyUserRole(IDCUserRole role) {
		getJdbcTemplate().update("UPDATE CERTDS_USER_ROLE_ASGN SET CERTIFIED = ?, LAST_ACTION = ?, STATUS_END_DATE = ?, COMMENTS = ?, "
				+ "CERTIFICATION_DATE = ?, CERTIFIED_BY = ? WHERE ENTITY_ID = ?", role.getCertified(), role.getLastAction(),
				ts(role.getStatusEndDate()), role.getCertificationComments(), ts(role.getCertificationDate()), role.getCertifiedBy(),
				role.getEntityId());
	}

	@Override
	public void certifyUserAccount(IDCAccount account) {
		// NVL keeps the stored STATE when the account carries none.
		getJdbcTemplate().update("UPDATE CERTD_USER_ACCT SET CERTIFIED = ?, LAST_ACTION = ?, STATUS_END_DATE = ?, COMMENTS = ?, "
				+ "CERTIFICATION_DATE = ?, CERTIFIED_BY = ?, STATE = NVL(?, STATE) WHERE ENTITY_ID = ?", account.getCertified(),
				account.getLastAction(), ts(account.getStatusEndDate()), account.getCertificationComments(), ts(account.getCertificationDate()),
				account.getCertifiedBy(), account.getState(), account.getEntityId());
	}

	@Override
	public void certifyUserAccount(IDCUserAccount account) {
		// The cast makes the call pick the IDCAccount overload; without it this method would call
		// itself.
		certifyUserAccount((IDCAccount) account);
	}

	@Override
	public void certifyUserAccountAttribute(IDCAccountAttribute aa) {
		getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET CERTIFIED = ?, LAST_ACTION = ?, STATUS_END_DATE = ?, COMMENTS = ?, "
				+ "CERTIFICATION_DATE = ?, CERTIFIED_BY = ? WHERE ENTITY_ID = ?", aa.getCertified(), aa.getLastAction(),
				ts(aa.getStatusEndDate()), aa.getCertificationComments(), ts(aa.getCertificationDate()), aa.getCertifiedBy(), aa.getEntityId());
	}

	/** The entitlement line items of the account of the certification's user. */
	@Override
	public List<Long> getUserAccountAttributeEntityIds(IDCAccount account) {
		// Entitlement line items are found by certification, user and account snapshot, not by
		// parent entity id.
		return getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ? AND USER_ID = ? AND ACCOUNT_ID = ?",
				Long.class, account.getCertificationId(), account.getUserId(), account.getId());
	}

	/** The account's decision given to its entitlements. */
	@Override
	public void certifyUserAccountAttributes(IDCAccount account) {
		// Copies the account's decision, comments, dates and certifier onto every entitlement of
		// that account and user in the certification.
		getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET CERTIFIED = ?, LAST_ACTION = ?, STATUS_END_DATE = ?, COMMENTS = ?, "
				+ "CERTIFICATION_DATE = ?, CERTIFIED_BY = ? WHERE CERT_ID = ? AND USER_ID = ? AND ACCOUNT_ID = ?", account.getCertified(),
				account.getLastAction(), ts(account.getStatusEndDate()), account.getCertificationComments(),
				ts(account.getCertificationDate()), account.getCertifiedBy(), account.getCertificationId(), account.getUserId(), account.getId());
	}

	/** The account's decision as the action of its entitlements in the account's task. */
	@Override
	public void updateUserAccountAttributeTaskAction(IDCAccount account) {
		// Sets the action of those entitlements' rows in the account's last reviewer task to the
		// account's CERTIFIED value, dated now; rows of other tasks are left alone.
		getJdbcTemplate().update("UPDATE CERT_TASK_ACTION SET ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE = ?, ACTION_STATUS_END_DATE = ? "
				+ "WHERE TASK_UID = ? AND ENTITY_TYPE = ? AND ENTITY_ID IN (SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ? "
				+ "AND USER_ID = ? AND ACCOUNT_ID = ?)", account.getCertified(), account.getCertificationComments(), ts(new Date()),
				ts(account.getStatusEndDate()), account.getLastReviewerTaskUid(), EntityType.ACCOUNT_ATTRIBUTE_VALUE.ordinal(),
				account.getCertificationId(), account.getUserId(), account.getId());
	}

	@Override
	public void updateUserRoleComments(IDCRole idcRole) {
		getJdbcTemplate().update("UPDATE CERTDS_USER_ROLE_ASGN SET COMMENTS = ? WHERE ENTITY_ID = ?", idcRole.getCertificationComments(),
				idcRole.getEntityId());
	}

	@Override
	public void updateUserAccountComments(IDCAccount account) {
		getJdbcTemplate().update("UPDATE CERTD_USER_ACCT SET COMMENTS = ? WHERE ENTITY_ID = ?", account.getCertificationComments(),
				account.getEntityId());
	}

	@Override
	public void updateUserAccountAttributeComments(IDCAccountAttribute aa) {
		getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET COMMENTS = ? WHERE ENTITY_ID = ?", aa.getCertificationComments(),
				aa.getEntityId());
	}

	/** The decision of the item in phase one (its phase-one task action); null for none. */
	@Override
	public Integer getPhaseOneDecision(Long entityId, EntityType entityType, Long certId) {
		// The newest non-null phase-one action by ACTION_DATE wins; no such row gives null.
		return first(getJdbcTemplate().queryForList("SELECT ACTION FROM CERT_TASK_ACTION WHERE ENTITY_ID = ? AND ENTITY_TYPE = ? "
				+ "AND CERT_STATE = ? AND ACTION IS NOT NULL ORDER BY ACTION_DATE DESC", Integer.class, entityId, entityType.ordinal(),
				STATE_PHASE_1));
	}

	/** A user's roles, accounts and entitlements in the certification (task), one flat list, a page of it. */
	@Override
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId, Long userId,
			String taskUid, PaginationContext context, Map<String, Object> params, Map<String, Object> udfMap) {
		// Collects every role, then every account, then every entitlement, each query sorted by
		// its own name; filtering and paging follow in memory, so a page counts only items that
		// pass both filters.
		List<IDCAccountAttributeAndRoleWrapper> all = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
		// ofUser and inTask add a condition only for a non-null value and args drops the same
		// nulls, so placeholders and binds stay aligned: with no user and task T1 the SQL has
		// CERT_ID = ? and TASK_UID = ?, and args(cert, null, "T1") yields [cert, "T1"].
		for (IDCUserRole r : getJdbcTemplate().query("SELECT " + ROLE_COLUMNS + " FROM " + ROLES + " WHERE r.CERT_ID = ?" + ofUser("r", userId)
				+ inTask("r", EntityType.USER_ROLE, taskUid) + " ORDER BY s.ROLENAME", ROLE, args(certificationId, userId, taskUid))) {
			IDCAccountAttributeAndRoleWrapper w = wrapper(r, EntityType.USER_ROLE, r.getRoleName(), r.getIAMRoleId(), r.getDataOwner(),
					r.getRoleDescription());
			w.setRoleId(r.getId());
			all.add(w);
		}
		for (IDCUserAccount a : getJdbcTemplate().query("SELECT " + ACCOUNT_COLUMNS + " FROM " + ACCOUNTS + " WHERE a.CERT_ID = ?" + ofUser("a", userId)
				+ inTask("a", EntityType.ACCOUNT, taskUid) + " ORDER BY s.ACCOUNT_NAME", ACCOUNT, args(certificationId, userId, taskUid))) {
			IDCAccountAttributeAndRoleWrapper w = wrapper(a, EntityType.ACCOUNT, a.getName(), a.getIamAccountId(), a.getDataOwner(),
					a.getDescription());
			w.setAccountId(a.getId());
			// Accounts carry their application instance snapshot id, which matchesUDF uses in
			// place of the account's own id.
			w.setAppInstanceSnapshotId(a.getAppInstanceSnapshotId());
			all.add(w);
		}
		for (IDCUserAccountAttribute aa : getJdbcTemplate().query("SELECT " + ATTRIBUTE_COLUMNS + " FROM " + ATTRIBUTES
				+ " WHERE e.CERT_ID = ?" + ofUser("e", userId) + inTask("e", EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid) + " ORDER BY s.ATTRIBUTE_VALUE",
				ATTRIBUTE, args(certificationId, userId, taskUid))) {
			IDCAccountAttributeAndRoleWrapper w = wrapper(aa, EntityType.ACCOUNT_ATTRIBUTE_VALUE, aa.getAttributeValue(),
					aa.getIamAttributeValueId(), aa.getDataOwner(), aa.getGlossaryDefinition());
			w.setAccountId(aa.getAccountId());
			w.setAttributeValueId(aa.getId());
			all.add(w);
		}
		List<IDCAccountAttributeAndRoleWrapper> page = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
		for (IDCAccountAttributeAndRoleWrapper w : all) {
			// An item must pass the name filter and every UDF filter; matchesUDF runs one count
			// query per UDF filter for each item.
			if (matches(w.getName(), params) && matchesUDF(w.getId(), w.getAppInstanceSnapshotId(), w.getEntityType(), udfMap)) {
				page.add(w);
			}
		}
		return page(page, context);
	}

	@Override
	public List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId, Long userId,
			String taskUid, SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap) {
		// The criteria become a map whose "name" key drives the name filter.
		return getIDCAccountAttributesFlatByCertificationAndUser(certificationId, userId, taskUid, context,
				CertificationUtil.convertSearchCriteria(sc), udfMap);
	}

	private static IDCAccountAttributeAndRoleWrapper wrapper(oracle.iam.certification.vo.base.AbstractDomainObject o, EntityType type,
			String name, Long iamId, Long dataOwner, String definition) {
		IDCAccountAttributeAndRoleWrapper w = new IDCAccountAttributeAndRoleWrapper();
		// Copies the detail's common properties except entityType, which is set from the type
		// argument right after.
		org.springframework.beans.BeanUtils.copyProperties(o, w, "entityType");
		w.setEntityType(type);
		w.setName(name);
		w.setIamId(iamId);
		w.setDataOwner(dataOwner);
		w.setDefinition(definition);
		w.setComments(o.getCertificationComments());
		return w;
	}

	/** Whether the item's name matches a "name" filter (no filter: yes). */
	private static boolean matches(String name, Map<String, Object> params) {
		// Only a String under "name" filters; no map, no key or another kind of value lets every
		// item through.
		Object wanted = params == null ? null : params.get("name");
		if (!(wanted instanceof String)) {
			return true;
		}
		// Pattern.quote keeps the text literal and each '*' closes the quote for a '.*': "adm*"
		// becomes \QADM\E.*\Q\E and matches ADMIN. The whole upper-cased name must match, and a
		// null name fails.
		return name != null && name.toUpperCase().matches(java.util.regex.Pattern.quote(((String) wanted).toUpperCase()).replace("*", "\\E.*\\Q"));
	}

	/**
	 * Whether the item's snapshot holds the catalog user-defined values: a role's its role snapshot, an
	 * account's its application instance's, an entitlement definition's one of its grants'.
	 */
	private boolean matchesUDF(Long id, Long appInstanceId, EntityType type, Map<String, Object> udfMap) {
		// A null or empty UDF map means no test and true; otherwise every entry must find a
		// matching row.
		for (Map.Entry<String, Object> f : udfMap == null ? new HashMap<String, Object>().entrySet() : udfMap.entrySet()) {
			String key = "IDC_ENTITY_KEY = ?";
			EntityType catalogType = type;
			// A role assignment is looked up as its ROLE snapshot, an account as its application
			// instance, whose id replaces the account's; an entitlement definition matches through
			// any grant snapshot that has that ENT_DEFN_ID.
			if (type == EntityType.USER_ROLE) {
				catalogType = EntityType.ROLE;
			} else if (type == EntityType.ACCOUNT) {
				catalogType = EntityType.APPLICATION_INSTANCE;
				id = appInstanceId;
			} else if (type == EntityType.ENTITLEMENT_DEFINITION) {
				catalogType = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
				key = "IDC_ENTITY_KEY IN (SELECT ID FROM CERTS_ACCT_ENT_ASGN WHERE ENT_DEFN_ID = ?)";
			}
			// Bind order: the key's id, the catalog type's name, the UDF attribute name, then the
			// value that condition adds.
			List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(id, catalogType.name(), f.getKey()));
			String c = condition("UDF_VALUE", f.getValue(), params);
			// A count of 0 for any entry returns false without checking the rest.
			if (getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERTS_CATALOG_UDF WHERE " + key + " AND ENTITY_TYPE = ? "
					+ "AND UDF_ATTR_NAME = ? AND " + c, Long.class, params.toArray()) == 0) {
				return false;
			}
		}
		return true;
	}

	/** The rows of the context's page. */
	static <T> List<T> page(List<T> rows, PaginationContext context) {
		// No context or a non-positive rowsToFetch returns the list itself, unpaged.
		if (context == null || context.getRowsToFetch() <= 0) {
			return rows;
		}
		// Both bounds are clamped: 10 rows with skip 8 and fetch 5 give the ninth and tenth rows,
		// skip 12 gives an empty list. The sublist is copied, so the result does not follow later
		// changes to the source list.
		int from = Math.min(context.getRowsToSkip(), rows.size());
		return new ArrayList<T>(rows.subList(from, Math.min(from + context.getRowsToFetch(), rows.size())));
	}

	/** The condition that the line item (alias) is the user's; none without a user. */
	private static String ofUser(String alias, Long userId) {
		// A placeholder is added only when there is a user, so args must drop a null userId in
		// step.
		return userId == null ? "" : " AND " + alias + ".USER_ID = ?";
	}

	/** The condition that the line item (alias) is in the task; none without a task. */
	private static String inTask(String alias, EntityType type, String taskUid) {
		// The type's ordinal is written into the SQL text; only the task uid is bound.
		return taskUid == null ? "" : " AND EXISTS (SELECT 1 FROM CERT_TASK_ACTION ta WHERE ta.ENTITY_ID = " + alias + ".ENTITY_ID AND "
				+ "ta.ENTITY_TYPE = " + type.ordinal() + " AND ta.TASK_UID = ?)";
	}

	/**
	 * Keeps the non-null values in order, to line up with the optional placeholders of ofUser and
	 * inTask.
	 */
	private static Object[] args(Object... values) {
		List<Object> args = new ArrayList<Object>();
		for (Object v : values) {
			if (v != null) {
				args.add(v);
			}
		}
		return args.toArray();
	}

	@Override
	public Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long certificationId, Long userId, String taskUid,
			SearchCriteria sc, Object unused, Map<String, Object> udfMap) {
		// Groups the entity ids of the unpaged flat list by type; a type with no items gets no
		// key.
		Map<EntityType, Set<Long>> map = new HashMap<EntityType, Set<Long>>();
		for (IDCAccountAttributeAndRoleWrapper w : getIDCAccountAttributesFlatByCertificationAndUser(certificationId, userId, taskUid, null,
				CertificationUtil.convertSearchCriteria(sc), udfMap)) {
			if (!map.containsKey(w.getEntityType())) {
				map.put(w.getEntityType(), new HashSet<Long>());
			}
			map.get(w.getEntityType()).add(w.getEntityId());
		}
		return map;
	}

	// ---------------------------------------------------------------- phase two

	/** The roles, application instances and entitlement definitions (catalog keys) of the task's details (phase two's first page). */
	@Override
	public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria sc, Map<String, Object> udfMap) {
		// Candidate items come from three queries, roles, application instances and entitlement
		// definitions, each sorted by name in items(); the kinds stay in that order, then
		// filtering and paging run in memory.
		List<CatalogItemWrapper> items = new ArrayList<CatalogItemWrapper>();
		// DISTINCT gives one row per role snapshot however many users hold it.
		items.addAll(items("SELECT DISTINCT s.ID, s.IAM_ROLE_ID AS IAM_ID, s.ROLENAME AS NAME, s.ROLEDESCRIPTION AS DESCRIPTION, "
				+ "NULL AS APP_ID FROM " + ROLES + " WHERE r.CERT_ID = ?" + inTask("r", EntityType.USER_ROLE, taskUid), OIMType.Role,
				EntityType.ROLE, certificationId, taskUid));
		// Application instances are reached through the account snapshots, and APP_ID repeats the
		// instance's id.
		items.addAll(items("SELECT DISTINCT i.ID, i.IAM_ENDPOINT_ID AS IAM_ID, i.ENDPOINT_NAME AS NAME, i.DESCRIPTION, i.ID AS APP_ID FROM "
				+ ACCOUNTS + " JOIN CERTS_APP_INST i ON i.ID = s.CERTS_APP_INST_ID WHERE a.CERT_ID = ?" + inTask("a", EntityType.ACCOUNT, taskUid),
				OIMType.ApplicationInstance, EntityType.APPLICATION_INSTANCE, certificationId, taskUid));
		// a user certification's grants name their entitlement (definition) by its catalog key
		items.addAll(items("SELECT s.ENT_DEFN_ID AS ID, s.ENT_DEFN_ID AS IAM_ID, MIN(s.ATTRIBUTE_VALUE) AS NAME, MIN(s.SHORT_DESCRIPTION) "
				+ "AS DESCRIPTION, NULL AS APP_ID FROM " + ATTRIBUTES + " WHERE e.CERT_ID = ? AND s.ENT_DEFN_ID IS NOT NULL"
				+ inTask("e", EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid) + " GROUP BY s.ENT_DEFN_ID", OIMType.Entitlement,
				EntityType.ENTITLEMENT_DEFINITION, certificationId, taskUid));
		Map<String, Object> filters = CertificationUtil.convertSearchCriteria(sc);
		List<CatalogItemWrapper> matching = new ArrayList<CatalogItemWrapper>();
		for (CatalogItemWrapper item : items) {
			// An "entityType" filter is compared with the item's OIMType name without regard to
			// case, so "role" keeps only roles.
			Object type = filters.get("entityType");
			// The item's id serves as both id and application instance id for matchesUDF, and
			// ITEM_TYPES turns its OIMType name back into the EntityType that picks the lookup.
			if (matches(item.getEntityDisplayName(), filters) && (type == null || type.toString().equalsIgnoreCase(item.getEntityType()))
					&& matchesUDF(item.getId(), item.getId(), ITEM_TYPES.get(item.getEntityType()), udfMap)) {
				matching.add(item);
			}
		}
		return page(matching, context);
	}

	/**
	 * Keys are the OIMType names that items() stores as entity type; Map.of makes the map
	 * unmodifiable.
	 */
	private static final Map<String, EntityType> ITEM_TYPES = Map.of(OIMType.Role.name(), EntityType.ROLE,
			OIMType.ApplicationInstance.name(), EntityType.APPLICATION_INSTANCE, OIMType.Entitlement.name(), EntityType.ENTITLEMENT_DEFINITION);

	/**
	 * Each query passed here must select ID, IAM_ID, NAME, DESCRIPTION and APP_ID and end where an
	 * ORDER BY can follow; binds are the certification and, when present, the task uid.
	 */
	private List<CatalogItemWrapper> items(String sql, final OIMType catalogType, final EntityType type, Long certificationId, String taskUid) {
		return getJdbcTemplate().query(sql + " ORDER BY NAME", new RowMapper<CatalogItemWrapper>() {
			@Override
			public CatalogItemWrapper mapRow(ResultSet rs, int rowNum) throws SQLException {
				CatalogItemWrapper w = new CatalogItemWrapper();
				w.setId(lng(rs, "ID"));
				w.setIamId(lng(rs, "IAM_ID"));
				w.setEntityDisplayName(rs.getString("NAME"));
				w.setDescription(rs.getString("DESCRIPTION"));
				w.setAppInstanceSnapshotId(lng(rs, "APP_ID"));
				w.setCatalogEntityType(catalogType);
				w.setEntityType(catalogType.name());
				// The item's entity id is its own id, the snapshot or catalog key.
				w.setEntityId(w.getId());
				w.setCertificationId(certificationId);
				return w;
			}
		}, args(certificationId, taskUid));
	}

	/** The details of the type whose snapshot is one of the items, in the certification (task); with the undecided only. */
	@Override
	public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId, String taskUid, Set<Long> itemIds, EntityType itemEntityType,
			boolean onlyNonCertifiedEntities) {
		// No item ids gives an empty set without a query.
		if (itemIds == null || itemIds.isEmpty()) {
			return new HashSet<Long>();
		}
		String[] detail = rotated(itemEntityType);
		List<Object> params = new ArrayList<Object>();
		// Bind order follows the SQL: certification, the item ids of the IN list, the task uid for
		// inTask, and the task uid again for the test of undecided details.
		params.add(certificationId);
		params.addAll(itemIds);
		if (taskUid != null) {
			params.add(taskUid);
			if (onlyNonCertifiedEntities) {
				params.add(taskUid);
			}
		}
		// Returned as a set, so a detail id is listed once.
		return new HashSet<Long>(getJdbcTemplate().queryForList("SELECT x.ENTITY_ID FROM " + detail[0] + " WHERE x.CERT_ID = ? AND "
				+ detail[1] + " IN (" + DaoUtils.getQuestionMarks(new ArrayList<Long>(itemIds)) + ")"
				+ inTask("x", EntityType.valueOf(detail[2]), taskUid) + (!onlyNonCertifiedEntities ? ""
						// the task's undecided ones (in phase two the details still hold phase one's decision)
						: taskUid == null ? " AND x.CERTIFIED IS NULL" : " AND NOT EXISTS (SELECT 1 FROM CERT_TASK_ACTION td WHERE td.ENTITY_ID = "
								+ "x.ENTITY_ID AND td.ENTITY_TYPE = " + EntityType.valueOf(detail[2]).ordinal() + " AND td.TASK_UID = ? AND td.ACTION IS NOT NULL)"),
				Long.class, params.toArray()));
	}

	/** The detail table (alias x), the column of its item's snapshot and the detail type of an item type. */
	private static String[] rotated(EntityType itemType) {
		// Role types look up by ROLE_ID, application instance and account types by the account
		// snapshot's CERTS_APP_INST_ID, and every other type by the grant snapshot's ENT_DEFN_ID.
		// The third element must be an EntityType name because callers pass it to valueOf.
		switch (itemType) {
		case ROLE:
		case USER_ROLE:
			return new String[] { "CERTDS_USER_ROLE_ASGN x", "x.ROLE_ID", "USER_ROLE" };
		case APPLICATION_INSTANCE:
		case ACCOUNT:
			return new String[] { "CERTD_USER_ACCT x JOIN CERTS_ACCOUNT s ON s.ID = x.ACCOUNT_ID", "s.CERTS_APP_INST_ID", "ACCOUNT" };
		default:
			return new String[] { "CERTD_ACCT_ENT_ASGN x JOIN CERTS_ACCT_ENT_ASGN s ON s.ID = x.ACCOUNT_ATTRIBUTE_ID", "s.ENT_DEFN_ID",
					"ACCOUNT_ATTRIBUTE_VALUE" };
		}
	}

	/** The users of the role in the certification (task), as their role line items. */
	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, PaginationContext context,
			Map<String, Object> criteria) {
		// Builds all of the role's users, pages them in memory, then loads task phases only for
		// the rows on the page.
		return withActions(EntityType.USER_ROLE, page(pg2Users("CERTDS_USER_ROLE_ASGN x", "x.ROLE_ID", EntityType.USER_ROLE, certificationId, taskUid, roleId, criteria,
				new RowMapper<IDCRoleUser>() {
					@Override
					public IDCRoleUser mapRow(ResultSet rs, int rowNum) throws SQLException {
						return pg2User(rs, new IDCRoleUser());
					}
				}), context));
	}

	@Override
	public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, SearchCriteria sc,
			PaginationContext context, Map<String, Object> udfMap) {
		// The role itself is checked against the UDF filters first; when it fails, an empty list
		// comes back without querying its users.
		return matchesUDF(roleId, roleId, EntityType.USER_ROLE, udfMap)
				? getUserPh2Pg2UserItems(certificationId, taskUid, roleId, context, CertificationUtil.convertSearchCriteria(sc))
				: new ArrayList<IDCRoleUser>();
	}

	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, Map<String, Object> criteria) {
		// A null context leaves the list unpaged, so the count covers every matching user.
		return (long) getUserPh2Pg2UserItems(certificationId, taskUid, roleId, null, criteria).size();
	}

	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria sc, Map<String, Object> udfMap) {
		// An item that fails the UDF filters counts 0.
		return matchesUDF(roleId, roleId, EntityType.USER_ROLE, udfMap)
				? getUserCertPh2Pg2UserItemCount(certificationId, taskUid, roleId, CertificationUtil.convertSearchCriteria(sc)) : 0L;
	}

	/** The accounts of the application instance (snapshot) in the certification (task). */
	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId,
			PaginationContext context, Map<String, Object> criteria) {
		List<IDCAccount> accounts = new ArrayList<IDCAccount>();
		// Account rows join their users' snapshots so the user criteria and the user-name order
		// apply; userCriteria is called here only for its SQL text, and pg2Args builds the
		// matching binds.
		for (IDCUserAccount a : getJdbcTemplate().query("SELECT " + ACCOUNT_COLUMNS + " FROM " + ACCOUNTS + " JOIN CERTS_USER u ON "
				+ "u.ID = a.USER_ID WHERE a.CERT_ID = ? AND s.CERTS_APP_INST_ID = ?" + inTask("a", EntityType.ACCOUNT, taskUid)
				+ userCriteria(criteria, new ArrayList<Object>()) + " ORDER BY u.USERNAME", ACCOUNT, pg2Args(certificationId, appInstanceId, taskUid, criteria))) {
			accounts.add(a);
		}
		// Paging comes before withActions so only the page's rows get their phases loaded.
		return withActions(EntityType.ACCOUNT, page(accounts, context));
	}

	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId,
			SearchCriteria sc, PaginationContext context, Map<String, Object> udfMap) {
		return matchesUDF(appInstanceId, appInstanceId, EntityType.ACCOUNT, udfMap)
				? getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context,
				CertificationUtil.convertSearchCriteria(sc)) : new ArrayList<IDCAccount>();
	}

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, Map<String, Object> criteria) {
		// A null context counts every account of the instance that passes the criteria.
		return (long) getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, null, criteria).size();
	}

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria sc,
			Map<String, Object> udfMap) {
		return matchesUDF(appInstanceId, appInstanceId, EntityType.ACCOUNT, udfMap)
				? getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId, CertificationUtil.convertSearchCriteria(sc)) : 0L;
	}

	/** The users that hold the entitlement (definition snapshot) in the certification (task), as their grants' line items. */
	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, Map<String, Object> criteria) {
		// Grants are reached through CERTS_ACCT_ENT_ASGN g, whose ENT_DEFN_ID is the definition's
		// key; the mapper adds the account and grant snapshot ids that pg2Users selects as
		// X_ACCOUNT_ID and X_DETAIL_ID.
		return withActions(EntityType.ACCOUNT_ATTRIBUTE_VALUE, page(pg2Users("CERTD_ACCT_ENT_ASGN x JOIN CERTS_ACCT_ENT_ASGN g ON g.ID = x.ACCOUNT_ATTRIBUTE_ID", "g.ENT_DEFN_ID",
				EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId, taskUid, entDefinitionId, criteria, new RowMapper<IDCEndPointUser>() {
					@Override
					public IDCEndPointUser mapRow(ResultSet rs, int rowNum) throws SQLException {
						IDCEndPointUser u = pg2User(rs, new IDCEndPointUser());
						u.setAccountId(lng(rs, "X_ACCOUNT_ID"));
						u.setAttributeValueId(lng(rs, "X_DETAIL_ID"));
						return u;
					}
				}), context));
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId,
			PaginationContext context, SearchCriteria sc, Map<String, Object> udfMap) {
		// ENTITLEMENT_DEFINITION makes matchesUDF look the definition up through its grant
		// snapshots.
		return matchesUDF(entDefinitionId, entDefinitionId, EntityType.ENTITLEMENT_DEFINITION, udfMap)
				? getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context,
				CertificationUtil.convertSearchCriteria(sc)) : new ArrayList<IDCEndPointUser>();
	}

	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId,
			Map<String, Object> criteria) {
		return (long) getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, null, criteria).size();
	}

	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria sc,
			Map<String, Object> udfMap) {
		// An entitlement definition that fails the UDF filters counts 0.
		return matchesUDF(entDefinitionId, entDefinitionId, EntityType.ENTITLEMENT_DEFINITION, udfMap)
				? getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId,
				CertificationUtil.convertSearchCriteria(sc)) : 0L;
	}

	/** The details, each with one action a phase in which its task actions are (the phase's latest action is filled in later). */
	private <T extends oracle.iam.certification.vo.base.AbstractDomainObject> List<T> withActions(EntityType type, List<T> details) {
		// One query per detail; each distinct CERT_STATE of its task-action rows, ascending,
		// becomes one action holding only entity id, type and phase, and a detail with no rows
		// gets an empty list.
		for (T detail : details) {
			List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
			for (Integer phase : getJdbcTemplate().queryForList("SELECT DISTINCT CERT_STATE FROM CERT_TASK_ACTION WHERE ENTITY_ID = ? "
					+ "AND ENTITY_TYPE = ? ORDER BY CERT_STATE", Integer.class, detail.getEntityId(), type.ordinal())) {
				CertificationTaskAction action = new CertificationTaskAction();
				action.setEntityId(detail.getEntityId());
				action.setEntityType(type);
				action.setPhase(phase);
				actions.add(action);
			}
			detail.setTaskActions(actions);
		}
		return details;
	}

	/** The users (CERTS_USER u) of the details (alias x) of an item, each carrying its detail's decision. */
	private <T extends IDCUser> List<T> pg2Users(String details, String itemColumn, EntityType type, Long certificationId, String taskUid,
			Long itemId, Map<String, Object> criteria, RowMapper<T> mapper) {
		// Role rows report ROLE_ID as their detail id and NULL as account; entitlement rows report
		// ACCOUNT_ATTRIBUTE_ID and ACCOUNT_ID.
		String detailId = type == EntityType.USER_ROLE ? "x.ROLE_ID" : "x.ACCOUNT_ATTRIBUTE_ID";
		// The select list gives the detail's columns the names user() reads: x.CERTIFIED is
		// selected as WORKS_FOR_ME, REPORTS_TO is NULL, and comments and date become D_COMMENTS
		// and D_DATE. userCriteria is called here for the SQL only; pg2Args walks the same
		// criteria map again for the binds, and both walks see the entries in the same order.
		return getJdbcTemplate().query("SELECT u.*, x.ENTITY_ID, x.CERT_ID, x.COMMENTS AS D_COMMENTS, x.CERTIFIED AS WORKS_FOR_ME, "
				+ "NULL AS REPORTS_TO, x.LAST_ACTION, x.LAST_REVIEWER_ID, x.LAST_REVIEWER_TASK_UID, x.CERTIFIED_BY, "
				+ "x.CERTIFICATION_DATE AS D_DATE, x.PARENT_ENTITY_ID AS X_PARENT, x.CERTIFIED AS X_CERTIFIED, "
				+ (type == EntityType.USER_ROLE ? "NULL" : "x.ACCOUNT_ID") + " AS X_ACCOUNT_ID, " + detailId + " AS X_DETAIL_ID FROM " + details
				+ " JOIN CERTS_USER u ON u.ID = x.USER_ID WHERE x.CERT_ID = ? AND " + itemColumn + " = ?" + inTask("x", type, taskUid)
				+ userCriteria(criteria, new ArrayList<Object>()) + " ORDER BY u.USERNAME", mapper, pg2Args(certificationId, itemId, taskUid, criteria));
	}

	private static <T extends IDCUser> T pg2User(ResultSet rs, T u) throws SQLException {
		user(rs, u);
		// Parent entity and decision come from the aliases X_PARENT and X_CERTIFIED.
		u.setParentEntityId(lng(rs, "X_PARENT"));
		u.setCertified(integer(rs, "X_CERTIFIED"));
		return u;
	}

	/** Conditions on the user (u) of the criteria's user attributes, their values added to the parameters. */
	private static String userCriteria(Map<String, Object> criteria, List<Object> params) {
		StringBuilder where = new StringBuilder();
		for (Map.Entry<String, Object> c : criteria == null ? new HashMap<String, Object>().entrySet() : criteria.entrySet()) {
			String column = column(c.getKey(), USER_ATTRIBUTES);
			// Only attributes mapped to an s. column of the snapshot apply, rewritten to alias u:
			// userName maps to s.USERNAME and becomes u.USERNAME. Line-item attributes such as
			// worksForMe are ignored.
			if (column != null && column.startsWith("s.") && c.getValue() != null) {
				where.append(" AND ").append(condition("u." + column.substring(2), c.getValue(), params));
			}
		}
		return where.toString();
	}

	private static Object[] pg2Args(Long certificationId, Long itemId, String taskUid, Map<String, Object> criteria) {
		// Binds follow the SQL: certification, item id, the task uid when given, then the criteria
		// values in the order userCriteria adds them.
		List<Object> params = new ArrayList<Object>(java.util.Arrays.asList(certificationId, itemId));
		if (taskUid != null) {
			params.add(taskUid);
		}
		userCriteria(criteria, params);
		return params.toArray();
	}

	/** The snapshot of a user's grant of the entitlement definition (snapshot) in the certification. */
	@Override
	public Long getUserCertEntAsgnKeyByEntDefKey(Long certificationId, Long entityId) {
		// The lowest grant snapshot id wins; null when the definition has no grant in the
		// certification.
		return first(getJdbcTemplate().queryForList("SELECT s.ID FROM " + ATTRIBUTES + " WHERE e.CERT_ID = ? AND s.ENT_DEFN_ID = ? ORDER BY s.ID", Long.class,
				certificationId, entityId));
	}

	/** The phase-two reviewers of the type's details: their items' data owners. */
	@Override
	public List<Long> getCertifierIdsByCertification(Long id, EntityType entityType) {
		// owners() treats every type other than role and account as entitlements; NULL data owners
		// are left out.
		return getJdbcTemplate().queryForList("SELECT DISTINCT s.DATA_OWNER FROM " + owners(entityType) + " WHERE x.CERT_ID = ? AND "
				+ "s.DATA_OWNER IS NOT NULL", Long.class, id);
	}

	@Override
	public List<CertificationEntity> getPhase2EntitiesByCertifier(Long certificationId, Long certifierId, EntityType entityType,
			Integer certificationState) {
		// The type's details whose item snapshot the certifier owns, with their last decision,
		// reviewer, task and parent.
		return entities("SELECT x.ENTITY_ID, x.LAST_ACTION, x.LAST_REVIEWER_ID, x.LAST_REVIEWER_TASK_UID, x.PARENT_ENTITY_ID FROM "
				+ owners(entityType) + " WHERE x.CERT_ID = ? AND s.DATA_OWNER = ?", entityType, certificationId, certifierId);
	}

	/** The application-instance owners of the entitlements that have no owner of their own. */
	@Override
	public List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long id) {
		// Orphan entitlements are grants whose snapshot has no data owner; they go to the owner of
		// the application instance reached through the account snapshot.
		return getJdbcTemplate().queryForList("SELECT DISTINCT i.DATA_OWNER FROM " + ORPHANS + " WHERE x.CERT_ID = ? AND i.DATA_OWNER IS NOT NULL",
				Long.class, id);
	}

	@Override
	public List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certificationId, Long certifierId, Integer certificationState) {
		return entities("SELECT x.ENTITY_ID, x.LAST_ACTION, x.LAST_REVIEWER_ID, x.LAST_REVIEWER_TASK_UID, x.PARENT_ENTITY_ID FROM " + ORPHANS
				+ " WHERE x.CERT_ID = ? AND i.DATA_OWNER = ?", EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId, certifierId);
	}

	/**
	 * Callers rely on alias x for the grant line item and i for the application instance, whose
	 * DATA_OWNER they filter on.
	 */
	private static final String ORPHANS = "CERTD_ACCT_ENT_ASGN x JOIN CERTS_ACCT_ENT_ASGN s ON s.ID = x.ACCOUNT_ATTRIBUTE_ID AND "
			+ "s.DATA_OWNER IS NULL JOIN CERTS_ACCOUNT c ON c.ID = x.ACCOUNT_ID JOIN CERTS_APP_INST i ON i.ID = c.CERTS_APP_INST_ID";

	private static String owners(EntityType type) {
		// Like rotated, but any type other than role and account falls to the entitlement tables.
		switch (type) {
		case USER_ROLE:
			return "CERTDS_USER_ROLE_ASGN x JOIN CERTS_ROLE s ON s.ID = x.ROLE_ID";
		case ACCOUNT:
			return "CERTD_USER_ACCT x JOIN CERTS_ACCOUNT s ON s.ID = x.ACCOUNT_ID";
		default:
			return "CERTD_ACCT_ENT_ASGN x JOIN CERTS_ACCT_ENT_ASGN s ON s.ID = x.ACCOUNT_ATTRIBUTE_ID";
		}
	}

	/**
	 * Each query passed here must select ENTITY_ID, LAST_ACTION, LAST_REVIEWER_ID,
	 * LAST_REVIEWER_TASK_UID and PARENT_ENTITY_ID.
	 */
	private List<CertificationEntity> entities(String sql, final EntityType type, Object... params) {
		return getJdbcTemplate().query(sql, new RowMapper<CertificationEntity>() {
			@Override
			public CertificationEntity mapRow(ResultSet rs, int rowNum) throws SQLException {
				CertificationEntity e = new CertificationEntity();
				e.setEntityId(lng(rs, "ENTITY_ID"));
				e.setLastAction(integer(rs, "LAST_ACTION"));
				e.setLastReviewerId(lng(rs, "LAST_REVIEWER_ID"));
				e.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
				e.setEntityType(type);
				e.setParentEntityId(lng(rs, "PARENT_ENTITY_ID"));
				// Details get USER as parent type and user line items none; for users the query
				// selects PARENT_ENTITY_ID as NULL.
				e.setParentEntityType(type == EntityType.USER ? null : EntityType.USER);
				return e;
			}
		}, params);
	}

	@Override
	public List<CertificationEntity> getCertificationEntitiesByType(Long certificationId, Integer certificationState, List<Long> entityIds,
			EntityType entityType) {
		// An empty or null list returns an empty list without a query, so the IN list is never
		// empty.
		if (entityIds == null || entityIds.isEmpty()) {
			return new ArrayList<CertificationEntity>();
		}
		List<Object> params = new ArrayList<Object>();
		// Binds: certification, then each id of the IN list.
		params.add(certificationId);
		params.addAll(entityIds);
		// a user is matched on its line item, a detail on its item's own column (the phase-two page's role, application instance, entitlement)
		String[] detail = entityType == EntityType.USER ? new String[] { "CERTD_USER x", "x.ENTITY_ID" } : rotated(entityType);
		return entities("SELECT x.ENTITY_ID, x.LAST_ACTION, x.LAST_REVIEWER_ID, x.LAST_REVIEWER_TASK_UID, "
				+ (entityType == EntityType.USER ? "NULL AS " : "x.") + "PARENT_ENTITY_ID FROM " + detail[0] + " WHERE x.CERT_ID = ? AND "
				+ detail[1] + " IN (" + DaoUtils.getQuestionMarks(entityIds) + ")", entityType, params.toArray());
	}

	/** The details' last action (null: keep it), reviewer and task. */
	@Override
	public void updateEntityDecisionTables(List<Long> entityIds, EntityType entityType, Integer action, Long reviewerId, String taskUid) {
		for (Long entityId : entityIds) {
			// One update per entity; NVL keeps the current LAST_ACTION when action is null, while
			// reviewer and task are always overwritten, nulls included.
			getJdbcTemplate().update("UPDATE " + table(entityType) + " SET LAST_ACTION = NVL(?, LAST_ACTION), LAST_REVIEWER_ID = ?, "
					+ "LAST_REVIEWER_TASK_UID = ? WHERE ENTITY_ID = ?", action, reviewerId, taskUid, entityId);
		}
	}

	@Override
	public void updateEntityDecisionTables(List<Long> entityIds, EntityType entityType, Object action, Long reviewerId, String taskUid) {
		// A non-Integer action throws ClassCastException at the cast.
		updateEntityDecisionTables(entityIds, entityType, (Integer) action, reviewerId, taskUid);
	}

	@Override
	public void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate) {
		for (CertificationEntity e : entitiesToUpdate) {
			// Each entity's own type picks its table, so one set may mix users and details; values
			// overwrite, nulls included, and a type outside table() throws.
			getJdbcTemplate().update("UPDATE " + table(e.getEntityType()) + " SET LAST_ACTION = ?, LAST_REVIEWER_ID = ?, LAST_REVIEWER_TASK_UID = ? "
					+ "WHERE ENTITY_ID = ?", e.getLastAction(), e.getLastReviewerId(), e.getLastReviewerTaskUid(), e.getEntityId());
		}
	}

	@Override
	public void updateReviewerInfoByEntities(EntityType entityType, Set<Long> entityIds, Long reviewerId, String taskUid) {
		// The null action keeps each row's LAST_ACTION, so only reviewer and task change.
		updateEntityDecisionTables(new ArrayList<Long>(entityIds), entityType, (Integer) null, reviewerId, taskUid);
	}

	@Override
	public Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long certificationId) {
		// LinkedHashMap keeps roles, accounts and entitlements in that order; a type with no rows
		// in the certification gets no key.
		Map<EntityType, List<Long>> map = new LinkedHashMap<EntityType, List<Long>>();
		for (EntityType type : new EntityType[] { EntityType.USER_ROLE, EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE }) {
			List<Long> ids = getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM " + table(type) + " WHERE CERT_ID = ?", Long.class,
					certificationId);
			if (!ids.isEmpty()) {
				map.put(type, ids);
			}
		}
		return map;
	}

	@Override
	public Map<Long, Integer> getEntityIdDecisionMap(Long id, EntityType entityType) {
		Map<Long, Integer> map = new HashMap<Long, Integer>();
		// User line items keep their decision in WORKS_FOR_ME, details in CERTIFIED; both are read
		// as DECISION.
		String decision = entityType == EntityType.USER ? "WORKS_FOR_ME" : "CERTIFIED";
		for (Map<String, Object> row : getJdbcTemplate().queryForList("SELECT ENTITY_ID, " + decision + " AS DECISION FROM " + table(entityType)
				+ " WHERE CERT_ID = ?", id)) {
			// NULL stays null; other values are read as whatever Number the driver returns and cut
			// to int.
			map.put(toLong(row.get("ENTITY_ID")), row.get("DECISION") == null ? null : ((Number) row.get("DECISION")).intValue());
		}
		return map;
	}

	/** The phase's decisions (the actions of its tasks; -1: none) become the details' decisions. */
	@Override
	public void updatePhaseDecisionsJDBC(Map<Long, Integer> decMap, EntityType entityType, Long certificationId, Integer currentPhase) {
		for (Map.Entry<Long, Integer> d : decMap.entrySet()) {
			// A null or negative decision writes NULL: -1 clears CERTIFIED, 2 writes 2.
			Integer decision = d.getValue() == null || d.getValue() < 0 ? null : d.getValue();
			// One update per entry; an entity id outside the certification changes nothing.
			getJdbcTemplate().update("UPDATE " + table(entityType) + " SET CERTIFIED = ? WHERE CERT_ID = ? AND ENTITY_ID = ?", decision,
					certificationId, d.getKey());
		}
	}

	/** A user line item has a conflict when its details' phase-one and phase-two actions differ. */
	@Override
	public void updatePhaseConflictFlagOnUsers(Long certificationId) {
		StringBuilder conflicts = new StringBuilder();
		// Builds three EXISTS tests joined by OR, one per detail table, each pairing a child's
		// phase-one and phase-two action rows.
		for (EntityType type : new EntityType[] { EntityType.USER_ROLE, EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE }) {
			conflicts.append(conflicts.length() == 0 ? "" : " OR ").append("EXISTS (SELECT 1 FROM ").append(table(type)).append(" x JOIN ")
					.append("CERT_TASK_ACTION p1 ON p1.ENTITY_ID = x.ENTITY_ID AND p1.ENTITY_TYPE = ").append(type.ordinal())
					.append(" AND p1.CERT_STATE = ").append(STATE_PHASE_1).append(" JOIN CERT_TASK_ACTION p2 ON p2.ENTITY_ID = x.ENTITY_ID ")
					.append("AND p2.ENTITY_TYPE = ").append(type.ordinal()).append(" AND p2.CERT_STATE = ").append(STATE_PHASE_2)
					.append(" WHERE x.PARENT_ENTITY_ID = d.ENTITY_ID AND p1.ACTION <> p2.ACTION)");
		}
		// Sets every line item of the certification to 1 or 0; a pair where either ACTION is NULL
		// does not count as a conflict, since <> with NULL is never true.
		getJdbcTemplate().update("UPDATE CERTD_USER d SET PHASE_DECISION_CONFLICT = CASE WHEN " + conflicts + " THEN 1 ELSE 0 END "
				+ "WHERE CERT_ID = ?", certificationId);
	}

	/** The details of a user revoked in phase one are revoked, whatever phase two decided. */
	@Override
	public void fixDecisionsForPhase1RevokedUsers(Long id) {
		// Details whose parent line item has WORKS_FOR_ME equal to LINE_ITEM_REVOKED get CERTIFIED
		// set to STATUS_REVOKED; the certification id is bound twice, for the details and for the
		// subquery.
		for (EntityType type : new EntityType[] { EntityType.USER_ROLE, EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE }) {
			getJdbcTemplate().update("UPDATE " + table(type) + " SET CERTIFIED = ? WHERE CERT_ID = ? AND PARENT_ENTITY_ID IN (SELECT ENTITY_ID "
					+ "FROM CERTD_USER WHERE CERT_ID = ? AND WORKS_FOR_ME = ?)", STATUS_REVOKED, id, id, LINE_ITEM_REVOKED);
		}
	}

	// ---------------------------------------------------------------- copies into another certification

	@Override
	public void copyIDCUser(Long origCertId, Long newCertId, Long origUserEid, Long newUserEid, Integer worksForMe, Integer lastAction,
			Long userId) {
		// Copies one line item into the new certification under the new entity id, keeping
		// USER_ID, COMMENTS and REPORTS_TO and taking WORKS_FOR_ME and LAST_ACTION from the
		// arguments; unlisted columns are not copied. When no row matches, nothing is inserted.
		getJdbcTemplate().update("INSERT INTO CERTD_USER (ENTITY_ID, CERT_ID, USER_ID, COMMENTS, WORKS_FOR_ME, REPORTS_TO, LAST_ACTION) "
				+ "SELECT ?, ?, USER_ID, COMMENTS, ?, REPORTS_TO, ? FROM CERTD_USER WHERE CERT_ID = ? AND ENTITY_ID = ? AND USER_ID = ?",
				newUserEid, newCertId, worksForMe, lastAction, origCertId, origUserEid, userId);
	}

	@Override
	public void copyIDCUserRoles(Long origCertId, Long newCertId, Long userId, Long newUserEid) {
		// Copies every role row of the user in the old certification, each with a new id from
		// CERTDS_USER_ROLE_ASGN_SEQ and PARENT_ENTITY_ID set to the new user line item; last
		// action, reviewer, certifier and certification date are not copied.
		getJdbcTemplate().update("INSERT INTO CERTDS_USER_ROLE_ASGN (ENTITY_ID, CERT_ID, USER_ID, ROLE_ID, CERTIFIED, COMMENTS, SUMMARY_RISK, "
				+ "OPEN_SOD_VIOLATION, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, REQUESTER_LOGIN, REQUEST_KEY, REQUEST_DATE, "
				+ "URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, STATUS_END_DATE, PARENT_ENTITY_ID) SELECT CERTDS_USER_ROLE_ASGN_SEQ.NEXTVAL, ?, "
				+ "USER_ID, ROLE_ID, CERTIFIED, COMMENTS, SUMMARY_RISK, OPEN_SOD_VIOLATION, LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, "
				+ "PROV_BY, REQUESTER_LOGIN, REQUEST_KEY, REQUEST_DATE, URA_ITEM_RISK, LAST_CERT_RISK, PROV_MECH_RISK, STATUS_END_DATE, ? "
				+ "FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ? AND USER_ID = ?", newCertId, newUserEid, origCertId, userId);
	}

	@Override
	public void copyIDCUserAccounts(Long origCertId, Long newCertId, Long userId, Long newUserEid) {
		// The same copy for accounts, keeping STATE and STATUS_END_DATE.
		getJdbcTemplate().update("INSERT INTO CERTD_USER_ACCT (ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, CERTIFIED, COMMENTS, STATE, "
				+ "STATUS_END_DATE, PARENT_ENTITY_ID) SELECT CERTD_USER_ACCT_SEQ.NEXTVAL, ?, USER_ID, ACCOUNT_ID, CERTIFIED, COMMENTS, STATE, "
				+ "STATUS_END_DATE, ? FROM CERTD_USER_ACCT WHERE CERT_ID = ? AND USER_ID = ?", newCertId, newUserEid, origCertId, userId);
	}

	@Override
	public void copyIDCUserAccountAttributes(Long origCertId, Long newCertId, Long userId, Long newUserEid) {
		// The same copy for entitlement grants, keeping ACCOUNT_ATTRIBUTE_ID and
		// CHANGED_SINCE_LAST.
		getJdbcTemplate().update("INSERT INTO CERTD_ACCT_ENT_ASGN (ENTITY_ID, CERT_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED, "
				+ "COMMENTS, CHANGED_SINCE_LAST, STATUS_END_DATE, PARENT_ENTITY_ID) SELECT CERTD_ACCT_ENT_ASGN_SEQ.NEXTVAL, ?, USER_ID, "
				+ "ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED, COMMENTS, CHANGED_SINCE_LAST, STATUS_END_DATE, ? FROM CERTD_ACCT_ENT_ASGN "
				+ "WHERE CERT_ID = ? AND USER_ID = ?", newCertId, newUserEid, origCertId, userId);
	}

	// ---------------------------------------------------------------- values

	static Long toLong(Object value) {
		// Rows from queryForList hold whatever Number subtype the driver returns; null stays null.
		return value == null ? null : ((Number) value).longValue();
	}
}
