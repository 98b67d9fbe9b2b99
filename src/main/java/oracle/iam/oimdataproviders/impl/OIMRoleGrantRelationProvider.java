package oracle.iam.oimdataproviders.impl;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.relation.NavigatableWithCriteria;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.eclipse.persistence.queries.StoredProcedureCall;
import org.eclipse.persistence.sessions.DatabaseRecord;

/**
 * Provider of the grants of roles to users (relation RoleUser) over their table, named by the
 * parameters "table", "parent_id_column" (the role) and "child_id_column" (the user). Grants are
 * made, changed and revoked by the role procedures (OIM_ROLE_MGMT); a grant's start and end dates
 * and request come from the first grant's attributes of a call, its rule key from each grant's.
 * Navigated with criteria (where the directory serves the users), a role's members and a user's
 * roles also count the memberships that the roles' rules make.
 */
public class OIMRoleGrantRelationProvider extends OIMRelationProvider implements NavigatableWithCriteria {

	private static final String RETURN_CODE = "p_intReturnCode_out";
	private static final String ERROR_MESSAGE = "p_strErrMessage_out";
	private static final String RULE_COLUMN = "ugp_membership_rule";

	@Override
	public void initialize(Repository repository, DataProvider containingDataProvider,
			DataProvider containedDataProvider, HashMap<String, Object> parameters) {
		super.initialize(repository, containingDataProvider, containedDataProvider, parameters);
		repos = repository;
		params = parameters;
		TABLE = (String) parameters.get("table");
		PARENT_ID_COLUMN = (String) parameters.get("parent_id_column");
		CHILD_ID_COLUMN = (String) parameters.get("child_id_column");
		capabilities.add(NavigatableWithCriteria.class);
	}

	protected String getStartDateAttr() {
		return RoleManagerConstants.ROLE_GRANT_START_DATE;
	}

	protected String getEndDateAttr() {
		return RoleManagerConstants.ROLE_GRANT_END_DATE;
	}

	/** The grants of the role (Entity1) or of the user (Entity2): the other side's keys, with the columns named. */
	public RelationshipNavigateResult navigate(String id, EntityType entityType, Set<String> attrs, int depth,
			long start, long end, String sortAttrName, SortOrder order) {
		String column = entityType == EntityType.Entity1 ? PARENT_ID_COLUMN : CHILD_ID_COLUMN;
		return search(new SearchCriteria(column, id, SearchCriteria.Operator.EQUAL),
				attrs == null ? null : new HashSet<String>(attrs), start, end);
	}

	/**
	 * The users of the role (Entity1) or the roles of the user (Entity2) of the membership type, as the role
	 * provider's members lookup finds them from the grants (indirect: through the roles below the role, or
	 * above the user's), the memberships that the roles' rules make counted as grants (where the directory
	 * serves the users, a rule makes none); those that match the criteria on the other side's columns, rows
	 * start to end sorted as asked, with the other side's columns named as the relation data.
	 */
	public RelationshipNavigateResult navigateWithCriteria(String id, EntityType entityType, Set<String> attrs,
			int depth, long start, long end, String sortAttrName, SortOrder order, MemberShipType type,
			SearchCriteria criteria) {
		OIMRoleDataProvider roles = (OIMRoleDataProvider) containingEntityDataProvider;
		boolean direct = type != MemberShipType.INDIRECT;
		boolean indirect = type == MemberShipType.INDIRECT || type == MemberShipType.DIRECT_AND_INDIRECT;
		try {
			Set<String> keys = new LinkedHashSet<String>();
			DataProviderSearchResult found;
			if (entityType == EntityType.Entity1) {
				Set<String> granting = new LinkedHashSet<String>();
				if (direct) {
					granting.add(id);
				}
				if (indirect) {
					granting.addAll(roles.closure(id, "SELECT UGP_KEY FROM GPG WHERE GPG_UGP_KEY = ?"));
				}
				Map<String, SearchRule> rules = rules(roles);
				for (String role : granting) {
					keys.addAll(roles.keys("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?", role));
					keys.addAll(ruleMembers(role, rules.get(role)));
				}
				if (type == MemberShipType.UNASSIGNED) {
					Set<String> members = keys;
					keys = roles.keys("SELECT USR_KEY FROM USR WHERE USR_KEY NOT IN (SELECT USR_KEY FROM USG WHERE UGP_KEY = ?)", id);
					keys.removeAll(members);
				}
				found = ((Searchable) containedEntityDataProvider).search(OIMRoleDataProvider.inKeys(CHILD_ID_COLUMN, keys, criteria),
						attrs, start, end, sortAttrName, getEntityOrder(order), null);
			} else {
				Set<String> held = roles.keys("SELECT UGP_KEY FROM USG WHERE USR_KEY = ?", id);
				for (Map.Entry<String, SearchRule> rule : rules(roles).entrySet()) {
					if (ruleMembers(rule.getKey(), rule.getValue()).contains(id)) {
						held.add(rule.getKey());
					}
				}
				if (direct) {
					keys.addAll(held);
				}
				if (indirect) {
					for (String role : held) {
						keys.addAll(roles.closure(role, "SELECT GPG_UGP_KEY FROM GPG WHERE UGP_KEY = ?"));
					}
				}
				if (type == MemberShipType.UNASSIGNED) {
					keys = roles.keys("SELECT UGP_KEY FROM UGP WHERE UGP_KEY NOT IN (SELECT UGP_KEY FROM USG WHERE USR_KEY = ?)", id);
					keys.removeAll(held);
				}
				found = roles.search(OIMRoleDataProvider.inKeys(PARENT_ID_COLUMN, keys, criteria), attrs, start, end, sortAttrName,
						getEntityOrder(order), null);
			}
			if (found.getStatus() != DataProviderResult.Status.SUCCESS) {
				throw new Exception(found.getError(), found.getCause());
			}
			List<String> ids = new ArrayList<String>();
			HashMap<String, HashMap<String, Object>> data = new HashMap<String, HashMap<String, Object>>();
			for (DataProviderResult row : found.getResultSet()) {
				DataProviderLookupResult other = (DataProviderLookupResult) row;
				ids.add(other.getId());
				data.put(other.getId(), other.getResult());
			}
			return new RelationshipNavigateResult(ProviderResult.Status.SUCCESS, ids, data, null);
		} catch (Exception e) {
			RelationshipNavigateResult failure = new RelationshipNavigateResult(ProviderResult.Status.FAILURE, null, null, null, e);
			failure.setError(e.getMessage());
			return failure;
		}
	}

	/** The roles that have a membership rule, each with its rule, as the roles' rows hold them. */
	private static Map<String, SearchRule> rules(OIMRoleDataProvider roles) throws Exception {
		Map<String, SearchRule> rules = new HashMap<String, SearchRule>();
		SearchCriteria ruled = new SearchCriteria(RULE_COLUMN, null, SearchCriteria.Operator.NOT_EQUAL);
		for (DataProviderResult row : roles.search(ruled, new HashSet<String>(Set.of(RULE_COLUMN)), 1, -1, null,
				Searchable.SortOrder.ASCENDING, null).getResultSet()) {
			DataProviderLookupResult role = (DataProviderLookupResult) row;
			rules.put(role.getId(), SearchRuleUtils.getSearchRule((String) role.getResult().get(RULE_COLUMN), "User"));
		}
		return rules;
	}

	/**
	 * The active users that the role's membership rule matches (none without a rule), evaluated as the rule
	 * engine does, whatever the signed-in user may view.
	 */
	private static Set<String> ruleMembers(String roleKey, SearchRule rule) throws Exception {
		Set<String> users = new LinkedHashSet<String>();
		if (rule != null) {
			rule = SearchRuleUtils.addSearchCriteria(SearchRuleUtils.convertRuleForEntityAttrs(rule, "User"),
					RoleManagerUtils.appendActiveUsersCriteria(null), SearchCriteria.Operator.AND);
			for (User user : Platform.getService(RoleManagerInternal.class).previewDynamicUserMembership(roleKey, rule,
					new HashSet<String>(Set.of("usr_key")), Map.of("fromRuleEngine", "true"))) {
				users.add(user.getEntityId());
			}
		}
		return users;
	}

	/** Grants role ids1[i] to user ids2[i]; the dates and request of attrs[0], the rule key of attrs[i]. */
	public ProviderResult create(List<String> ids1, List<String> ids2, List<HashMap<String, Object>> attrs) {
		Map<String, Object> first = attrs == null || attrs.isEmpty() ? new HashMap<String, Object>() : attrs.get(0);
		Object[] rules = new Object[ids1.size()];
		for (int i = 0; i < rules.length; i++) {
			Object rule = attrs == null || attrs.size() <= i ? null : attrs.get(i).get(RoleManagerConstants.ROLE_GRANT_RULE_KEY);
			rules[i] = rule == null ? null : Long.valueOf(rule.toString());
		}
		try (Connection conn = getConnection()) {
			return run(getBulkRolesMemCreate(loggedUserKey(), numbers(conn, ids1), numbers(conn, ids2),
					new ARRAY(new ArrayDescriptor("OIM_TYP_NUMARR", conn), conn, rules),
					text(first.get(RoleManagerConstants.ROLE_GRANT_REQUEST_ID)),
					text(first.get(RoleManagerConstants.ROLE_GRANT_REQUEST_KEY)), (Date) first.get(getStartDateAttr()),
					(Date) first.get(getEndDateAttr()), RETURN_CODE, ERROR_MESSAGE));
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** Revokes role ids1[i] from user ids2[i]. */
	public ProviderResult remove(List<String> ids1, List<String> ids2, List<Date> timestamps) {
		try (Connection conn = getConnection()) {
			return run(getBulkRolesMemDelete(loggedUserKey(), numbers(conn, ids1), numbers(conn, ids2), RETURN_CODE,
					ERROR_MESSAGE));
		} catch (Exception e) {
			return failure(e);
		}
	}

	/** Sets the columns of attrs on the grant of role id1 to user id2 (the values as texts, dates in timestamp form). */
	public ProviderResult modify(String id1, String id2, HashMap<String, Object> attrs) {
		List<String> columns = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		for (Map.Entry<String, Object> e : attrs.entrySet()) {
			columns.add(e.getKey());
			Object value = e.getValue() instanceof Date ? new java.sql.Timestamp(((Date) e.getValue()).getTime()) : e.getValue();
			values.add(value == null ? null : value.toString());
		}
		try (Connection conn = getConnection()) {
			ArrayDescriptor chars = new ArrayDescriptor("OIM_TYP_CHARARR", conn);
			return run(getSingleRoleMemModify(loggedUserKey(), id1, id2, new ARRAY(chars, conn, columns.toArray()),
					new ARRAY(chars, conn, values.toArray()), RETURN_CODE, ERROR_MESSAGE));
		} catch (Exception e) {
			return failure(e);
		}
	}

	StoredProcedureCall getBulkRolesMemCreate(final String loggedUserKey, final ARRAY roleKeysArray,
			final ARRAY userKeysArray, final ARRAY ruleKeysArray, final String requestId, final String requestKey,
			final Date startDate, final Date endDate, final String returnCodeOutParam, final String errorMessageOutParam) {
		final StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRolesMemCreate");
		spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
		spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
		spCall.addNamedArgumentValue("p_arRuleKeys", ruleKeysArray);
		spCall.addNamedArgumentValue("p_requestKey", requestKey == null || requestKey.isEmpty() ? null : Long.valueOf(requestKey));
		spCall.addNamedArgumentValue("p_requestId", requestId);
		spCall.addNamedArgumentValue("p_startDate", startDate == null ? null : new java.sql.Timestamp(startDate.getTime()));
		spCall.addNamedArgumentValue("p_endDate", endDate == null ? null : new java.sql.Timestamp(endDate.getTime()));
		spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	StoredProcedureCall getBulkRolesMemDelete(final String loggedUserKey, final ARRAY roleKeysArray,
			final ARRAY userKeysArray, final String returnCodeOutParam, final String errorMessageOutParam) {
		final StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.BulkRolesMemDelete");
		spCall.addNamedArgumentValue("p_arRoleKey", roleKeysArray);
		spCall.addNamedArgumentValue("p_arUserKeys", userKeysArray);
		spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	StoredProcedureCall getSingleRoleMemModify(final String loggedUserKey, final String roleKey, final String userKey,
			final ARRAY attrColumnArray, final ARRAY attrValueArray, final String returnCodeOutParam,
			final String errorMessageOutParam) {
		final StoredProcedureCall spCall = new StoredProcedureCall();
		spCall.setProcedureName("OIM_ROLE_MGMT.SingleRoleMemModify");
		spCall.addNamedArgumentValue("p_intParentRoleKey", Long.valueOf(roleKey));
		spCall.addNamedArgumentValue("p_intChildUserKey", Long.valueOf(userKey));
		spCall.addNamedArgumentValue("p_arColumnlist", attrColumnArray);
		spCall.addNamedArgumentValue("p_arColumnValue", attrValueArray);
		spCall.addNamedArgumentValue("p_intUserKey", Long.valueOf(loggedUserKey));
		spCall.addNamedArgumentValue("p_isCommit", "0");
		spCall.addNamedOutputArgument(returnCodeOutParam, returnCodeOutParam, Long.class);
		spCall.addNamedOutputArgument(errorMessageOutParam, errorMessageOutParam, String.class);
		spCall.setUsesBinding(true);
		return spCall;
	}

	/** The input arguments of the create procedures, in their order; a call may leave the optional ones out. */
	private static final String[] CREATE_ARGUMENTS = { "p_arRoleKey", "p_arUserKeys", "p_requestKey", "p_requestId",
			"p_startDate", "p_endDate", "p_intUserKey", "p_isCommit" };

	/** Runs the call; a return code other than 0 is a failure with the procedure's message. */
	@SuppressWarnings("unchecked")
	private ProviderResult run(StoredProcedureCall call) {
		if (call.getProcedureName().endsWith("PendingRolesMemCreate")) {
			call = complete(call, CREATE_ARGUMENTS);
		}
		Vector<DatabaseRecord> rows = Platform.getToplinkSession().executeSelectingCall(call);
		DatabaseRecord row = rows.get(0);
		long code = Long.parseLong(String.valueOf(row.get(RETURN_CODE)));
		if (code != 0) {
			ProviderResult failure = new ProviderResult(ProviderResult.Status.FAILURE, null);
			failure.setError(code + ": " + row.get(ERROR_MESSAGE));
			return failure;
		}
		return new ProviderResult(ProviderResult.Status.SUCCESS, null);
	}

	/**
	 * The call with every input argument of the names, in their order, those that it left out
	 * null: the database takes a procedure's arguments by their places, not optional ones.
	 */
	@SuppressWarnings("unchecked")
	private static StoredProcedureCall complete(StoredProcedureCall call, String[] names) {
		Map<String, Object> values = new HashMap<String, Object>();
		List<String> given = call.getProcedureArgumentNames();
		List<Object> parameters = call.getParameters();
		for (int i = 0; i < given.size(); i++) {
			values.put(given.get(i), parameters.get(i));
		}
		StoredProcedureCall full = new StoredProcedureCall();
		full.setProcedureName(call.getProcedureName());
		for (String name : names) {
			Object value = values.get(name);
			full.addNamedArgumentValue(name, value instanceof Date && !(value instanceof java.sql.Timestamp)
					? new java.sql.Timestamp(((Date) value).getTime()) : value instanceof Integer ? Long.valueOf((Integer) value) : value);
		}
		full.addNamedOutputArgument(RETURN_CODE, RETURN_CODE, Long.class);
		full.addNamedOutputArgument(ERROR_MESSAGE, ERROR_MESSAGE, String.class);
		full.setUsesBinding(true);
		return full;
	}

	private static ProviderResult failure(Exception e) {
		ProviderResult failure = new ProviderResult(ProviderResult.Status.FAILURE, e);
		failure.setError(e.getMessage());
		return failure;
	}

	private static ARRAY numbers(Connection conn, List<String> keys) {
		Long[] numbers = new Long[keys.size()];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = Long.valueOf(keys.get(i));
		}
		return new ARRAY(new ArrayDescriptor("OIM_TYP_NUMARR", conn), conn, numbers);
	}

	private static String text(Object value) {
		return value == null ? null : value.toString();
	}

	private static String loggedUserKey() {
		return String.valueOf(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
	}
}
