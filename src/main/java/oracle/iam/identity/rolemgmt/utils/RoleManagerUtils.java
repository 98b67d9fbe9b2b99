package oracle.iam.identity.rolemgmt.utils;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import com.thortech.xl.cache.CacheUtil;
import com.thortech.xl.dataobj.tcDataBase;
import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.utils.OIMEnv;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Logging and timing helpers of the role services and the relation providers.
 */
public class RoleManagerUtils {

	private static final Logger LOGGER = SuperLogger.getLogger("oracle.iam.identity.rolemgmt");

	public static void logger(Level level, String className, String methodName, String message) {
		LOGGER.logp(level, className, methodName, message);
	}

	public static void logger(Level level, String className, String methodName, Throwable t) {
		LOGGER.logp(level, className, methodName, t.getMessage(), t);
	}

	/** True when the role services' logger logs FINE. */
	public static boolean isDebug() {
		return LOGGER.isLoggable(Level.FINE);
	}

	/** True when system property "rolemgmt.debugPerf" is "true". */
	public static boolean isDebugPerf() {
		return Boolean.getBoolean("rolemgmt.debugPerf");
	}

	public static void debug(String message) {
		LOGGER.fine(message);
	}

	public static void debug(String className, String methodName, Object message) {
		LOGGER.logp(Level.FINE, className, methodName, String.valueOf(message));
	}

	public static long startTime() {
		return System.currentTimeMillis();
	}

	/** Milliseconds since startTime. */
	public static long elapsedTime(long startTime) {
		return System.currentTimeMillis() - startTime;
	}

	public static String timestamp() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
	}

	public static void logger(Level level, String className, String methodName, String message, Throwable t) {
		LOGGER.logp(level, className, methodName, message, t);
	}

	public static void debug(String methodName, String message) {
		LOGGER.logp(Level.FINE, null, methodName, message);
	}

	public static void loggerBegin(String className, String methodName, Object[] params) {
		LOGGER.entering(className, methodName, params);
	}

	public static void loggerEnd(String className, String methodName, Object result) {
		LOGGER.exiting(className, methodName, result);
	}

	/** A copy of the orchestration's parameters, context values unwrapped. */
	@SuppressWarnings("unchecked")
	public static HashMap<String, Object> getParameters(Orchestration orchestration) {
		return UserMgrUtil.getParamsList(new HashMap[] { orchestration.getParameters() })[0];
	}

	/** Copies of the bulk orchestration's parameters, one map a target key, context values unwrapped. */
	public static HashMap<String, Object>[] getParameters(BulkOrchestration orchestration) {
		return UserMgrUtil.getParamsList(orchestration.getBulkParameters());
	}

	/** The criteria (if any) joined with a test for active users. */
	public static SearchCriteria appendActiveUsersCriteria(SearchCriteria criteria) {
		SearchCriteria active = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
				UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(), SearchCriteria.Operator.EQUAL);
		return criteria == null ? active : new SearchCriteria(criteria, active, SearchCriteria.Operator.AND);
	}

	/** The failure of a role handler's event: the bundle's text of the code, caused by e. */
	public static EventFailedException createEventFailedException(Exception e, String methodName, String errorCode) {
		EventFailedException efe = new EventFailedException(LRB.DEFAULT.getString(errorCode, methodName), e);
		efe.setErrorCode(errorCode);
		return efe;
	}

	/** How the role services build the targets of grant and hierarchy orchestrations. */
	public enum OrchType {
		ENTITY, RELATION, ROLE_RELATION
	}

	/** How unique a role name must be: among all roles, under the same parent, or in a namespace. */
	public enum RoleNameUniquenessType {
		UNIQUE, HIERARCHY, CONTAINER
	}

	/** Grant and hierarchy orchestrations target the relation's entity type and carry the keys as parameters. */
	public static final OrchType RELATION_ORCHESTRATION = OrchType.ENTITY;

	/** Role names are unique among all roles. */
	public static final RoleNameUniquenessType ROLE_NAME_UNIQUENESS = RoleNameUniquenessType.UNIQUE;

	public static final String ROLE_NAME_ATTRIBUTE = RoleManagerConstants.ROLE_NAME;

	/** The name of the role that every user holds. */
	private static final String ALL_USERS_ROLE_NAME = "ALL USERS";

	private static final String DEFAULT_ROLE_CATEGORY_NAME = "Default";

	public static boolean isLoggable(Level level) {
		return LOGGER.isLoggable(level);
	}

	public static RoleManagerInternal getRoleManagerInternal() {
		return Platform.getService(RoleManagerInternal.class);
	}

	private static EntityManager em() {
		return Platform.getService(EntityManager.class);
	}

	/** The signed-in user's login. */
	public static String getLoggedUser() {
		return ContextManager.getOIMUser();
	}

	/** The signed-in user's key. */
	public static String getLoggedUserKey() {
		return Utils.getLoggedUserKey();
	}

	public static tcDataBase getDataBase() {
		return new tcDataBase();
	}

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isStringValueNullOrEmpty(Object value) {
		return value == null || value.toString().trim().length() == 0;
	}

	/** True when the value, or a multi-language value's base, is empty. */
	public static boolean isMLSValueNullOrEmpty(Object value) {
		if (value instanceof Map) {
			return isStringValueNullOrEmpty(((Map<?, ?>) value).get("base"));
		}
		return isStringValueNullOrEmpty(value);
	}

	public static int extractIntFromObject(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	public static long extractLongFromObject(Object value) {
		return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
	}

	/** The value of the orchestration's parameter, a context value unwrapped. */
	public static Object getParameterValue(AbstractGenericOrchestration orchestration, String name) {
		Map<String, Serializable> params = orchestration instanceof BulkOrchestration
				? ((BulkOrchestration) orchestration).getBulkParameters()[0] : orchestration.getParameters();
		Object value = params == null ? null : params.get(name);
		return value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value;
	}

	public static void addParameters(Orchestration orchestration, Map<String, Object> params) {
		Utils.addParameters(orchestration, params);
	}

	public static void addParameters(Orchestration orchestration, HashMap<String, Object> params) {
		addParameters(orchestration, (Map<String, Object>) params);
	}

	/** Gives each key of the bulk orchestration a copy of the parameters. */
	@SuppressWarnings("unchecked")
	public static void addParameters(BulkOrchestration orchestration, Set<String> keys, HashMap<String, Object> params) {
		HashMap<String, Serializable>[] bulk = new HashMap[keys.size()];
		for (int i = 0; i < bulk.length; i++) {
			bulk[i] = new HashMap<String, Serializable>();
			if (params != null) {
				for (Map.Entry<String, Object> e : params.entrySet()) {
					bulk[i].put(e.getKey(), (Serializable) e.getValue());
				}
			}
		}
		orchestration.setBulkParameters(bulk);
	}

	/** An orchestration of the operation on the entity of the key, with the parameters. */
	public static Orchestration getOrchestration(String key, String entityType, String operation,
			HashMap<String, Object> params, boolean sync) {
		Orchestration orch = new Orchestration(operation, sync, new EntityOrchestration(entityType, key));
		addParameters(orch, params);
		return orch;
	}

	public static BulkOrchestration getBulkOrchestration(Set<String> keys, String entityType, String operation, boolean sync) {
		return getBulkOrchestration(keys, entityType, operation, null, sync);
	}

	/** A bulk orchestration of the operation on the entities of the keys, each with the parameters. */
	public static BulkOrchestration getBulkOrchestration(Set<String> keys, String entityType, String operation,
			Map<String, Object> params, boolean sync) {
		BulkOrchestration orch = new BulkOrchestration(operation, sync,
				new EntityOrchestration(entityType, keys.toArray(new String[0])));
		addParameters(orch, keys, params == null ? null : new HashMap<String, Object>(params));
		return orch;
	}

	/** A RoleUser orchestration of the grant of the role to the user. */
	public static Orchestration getRoleGrantorchestration(String roleKey, String userKey, String operation, boolean sync) {
		return getRelationOrchestration("RoleUser", "roleKey", roleKey, "userKey", userKey, operation, sync);
	}

	/** A PendingRoleUser orchestration of the pending grant of the role to the user. */
	public static Orchestration getPendingRoleGrantorchestration(String roleKey, String userKey, String operation, boolean sync) {
		return getRelationOrchestration("PendingRoleUser", "roleKey", roleKey, "userKey", userKey, operation, sync);
	}

	/** A RoleRole orchestration of the link of the parent role to the child role. */
	public static Orchestration getRoleRelationshipOrchestration(String parentKey, String childKey, String operation, boolean sync) {
		return getRelationOrchestration("RoleRole", "roleParentKey", parentKey, "roleChildKey", childKey, operation, sync);
	}

	private static Orchestration getRelationOrchestration(String type, String name1, String key1, String name2,
			String key2, String operation, boolean sync) {
		Orchestration orch = new Orchestration(operation, sync, new EntityOrchestration(type));
		orch.addParameter(name1, key1);
		orch.addParameter(name2, key2);
		return orch;
	}

	public static BulkOrchestration getBulkRoleGrantOrchestration(ArrayList<String> roleKeys, ArrayList<String> userKeys,
			String operation, boolean sync, boolean evaluatePolicies) {
		return getBulkRoleGrantOrchestration(roleKeys, userKeys, operation, sync, null, evaluatePolicies);
	}

	/**
	 * An orchestration of the grants roleKeys[i] to userKeys[i]: a new grant goes through
	 * PendingRoleUser (it takes effect at its start date), a change or revoke through RoleUser. The
	 * keys are the parameters "roleKeys" and "userKeys", beside the grant attributes and
	 * "evaluate_policies".
	 */
	public static BulkOrchestration getBulkRoleGrantOrchestration(List<String> roleKeys, List<String> userKeys,
			String operation, boolean sync, Map<String, Object> params, boolean evaluatePolicies) {
		BulkOrchestration orch = new BulkOrchestration(operation, sync, new EntityOrchestration(
				"CREATE".equalsIgnoreCase(operation) ? "PendingRoleUser" : "RoleUser", userKeys.toArray(new String[0])));
		HashMap<String, Object> all = params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
		all.put("roleKeys", new ArrayList<String>(roleKeys));
		all.put("userKeys", new ArrayList<String>(userKeys));
		all.put("evaluate_policies", evaluatePolicies);
		addParameters(orch, Collections.singleton("grants"), all);
		// Also the orchestration's own parameters, which the grants' follow-up orchestrations take over.
		for (Map.Entry<String, Object> e : all.entrySet()) {
			orch.addParameter(e.getKey(), (Serializable) e.getValue());
		}
		return orch;
	}

	/** The kernel's bulk result of the entity manager's: the keys that succeeded, a record of each failure. */
	public static oracle.iam.platform.kernel.vo.BulkResult getBulkResult(BulkResult result, BulkOrchestration orchestration) {
		return getBulkResult(result, orchestration, orchestration.getTarget().getAllEntityId());
	}

	public static oracle.iam.platform.kernel.vo.BulkResult getBulkResult(BulkResult result, BulkOrchestration orchestration,
			String[] entityIds) {
		oracle.iam.platform.kernel.vo.BulkResult bulk = new oracle.iam.platform.kernel.vo.BulkResult();
		bulk.setResult(new ArrayList<String>(Arrays.asList(result.getSuccessful())));
		List<FailedRecord> failed = new ArrayList<FailedRecord>();
		for (FailedResult f : result.getFailed()) {
			Orchestration orch = new Orchestration(orchestration.getOperation(), orchestration.isSync(),
					new EntityOrchestration(orchestration.getTarget().getType(), f.getId()));
			failed.add(new FailedRecord(orch, f.getReason()));
		}
		bulk.setFailedRecord(failed.toArray(new FailedRecord[0]));
		return bulk;
	}

	/** The key of a relation: its two keys joined. */
	public static String getRelationResult(String key1, String key2) {
		return key1 + "-" + key2;
	}

	public static String getRelationResult(RelationResult result) {
		return getRelationResult(result.getId1(), result.getId2());
	}

	/** The attribute names of the entity or relation type. */
	public static Set<String> getEntityAttributes(String entityType) {
		return new HashSet<String>(em().mapEntityAttributes(entityType, null).keySet());
	}

	/** The attribute names of the relation of the role service's entity (Role: its grants, RoleUser). */
	public static Set<String> getRelationAttributes(String entityType) {
		return getEntityAttributes("Role".equals(entityType) ? "RoleUser" : entityType);
	}

	/** The attribute names beyond the Role entity's (those that name no column of it). */
	public static Set<String> filterReturnAttributes(Set<String> retAttrs) {
		Set<String> additional = new HashSet<String>();
		if (retAttrs != null) {
			Set<String> attrs = getEntityAttributes("Role");
			for (String attr : retAttrs) {
				if (!attrs.contains(attr)) {
					additional.add(attr);
				}
			}
		}
		return additional;
	}

	/** Attribute name to column of the entity type. */
	public static Map<String, String> getAttributesAndColumnsMap(String entityType) {
		return em().mapEntityAttributes(entityType, null);
	}

	public static String mapAttribute2Column(String entityType, String attribute) {
		return getAttributesAndColumnsMap(entityType).get(attribute);
	}

	public static Set<String> mapAttributes2Columns(String entityType, Set<String> attributes) {
		return em().getTargetFields(entityType, attributes);
	}

	/** The row's values under the entity's attribute names (columns that name no attribute stay out). */
	public static HashMap<String, Object> mapColumns2Attributes(String entityType, HashMap<String, Object> data) {
		HashMap<String, Object> attrs = new HashMap<String, Object>();
		Map<String, String> columns = getAttributesAndColumnsMap(entityType);
		for (Map.Entry<String, String> e : columns.entrySet()) {
			for (Map.Entry<String, Object> d : data.entrySet()) {
				if (d.getKey().equalsIgnoreCase(e.getValue())) {
					attrs.put(e.getKey(), d.getValue());
				}
			}
		}
		return attrs;
	}

	public static Entity getRoleEntity(String roleKey) {
		return em().findEntity("Role", roleKey);
	}

	public static Entity getUserEntity(String userKey) {
		return em().findEntity("User", userKey);
	}

	public static Entity getRoleCategoryEntity(String categoryKey) {
		return em().findEntity("RoleCategory", categoryKey);
	}

	public static Set<Entity> getRoleEntities(List<String> roleKeys) {
		Set<Entity> roles = new LinkedHashSet<Entity>();
		for (String key : new LinkedHashSet<String>(roleKeys)) {
			roles.add(getRoleEntity(key));
		}
		return roles;
	}

	public static Set<Entity> getUserEntities(List<String> userKeys) {
		Set<Entity> users = new LinkedHashSet<Entity>();
		for (String key : new LinkedHashSet<String>(userKeys)) {
			users.add(getUserEntity(key));
		}
		return users;
	}

	/** The role of the key, with the entity's attributes named (all when none are named). */
	public static Role getRole(String roleKey, Entity entity, Set<String> retAttrs) {
		Role role = new Role(roleKey);
		for (Map.Entry<String, Object> e : entity.getAttributes().entrySet()) {
			if (retAttrs == null || retAttrs.isEmpty() || retAttrs.contains(e.getKey())) {
				role.setAttribute(e.getKey(), e.getValue());
			}
		}
		role.setAttribute(RoleManagerConstants.ROLE_KEY, roleKey);
		Object rule = role.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		if (rule instanceof String) {
			role.setAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, SearchRuleUtils.getSearchRule((String) rule, "User"));
		}
		return role;
	}

	public static Role getRole(String roleKey) {
		return getRole(roleKey, getRoleEntity(roleKey), null);
	}

	public static User getUser(String userKey, Entity entity, Set<String> retAttrs) {
		User user = new User(userKey);
		for (Map.Entry<String, Object> e : entity.getAttributes().entrySet()) {
			if (retAttrs == null || retAttrs.isEmpty() || retAttrs.contains(e.getKey())) {
				user.setAttribute(e.getKey(), e.getValue());
			}
		}
		return user;
	}

	public static String getRoleNameAttribute() {
		return ROLE_NAME_ATTRIBUTE;
	}

	public static String getRoleName(Entity role) {
		return (String) role.getAttribute(ROLE_NAME_ATTRIBUTE);
	}

	public static String getRoleName(HashMap<String, Object> params) {
		Object name = params.get(ROLE_NAME_ATTRIBUTE);
		return name == null ? null : name.toString();
	}

	/** The role's display name (a multi-language value's base), else its name. */
	public static String getRoleDisplayName(Entity role) {
		Object name = role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
		if (name instanceof Map) {
			name = ((Map<?, ?>) name).get("base");
		}
		return name == null ? getRoleName(role) : name.toString();
	}

	public static String getRoleDisplayName(Role role) {
		Object name = role.getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
		if (name instanceof Map) {
			name = ((Map<?, ?>) name).get("base");
		}
		return name == null ? (String) role.getAttribute(ROLE_NAME_ATTRIBUTE) : name.toString();
	}

	public static String getUserDisplayName(Entity user) {
		Object name = user.getAttribute(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
		if (name instanceof Map) {
			name = ((Map<?, ?>) name).get("base");
		}
		return name == null ? (String) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()) : name.toString();
	}

	public static String getRoleNamespaceAttribute() {
		return RoleManagerConstants.ROLE_NAMESPACE;
	}

	public static String getRoleNameUniqueAttribute() {
		return RoleManagerConstants.ROLE_UNIQUE_NAME;
	}

	public static String getMTRoleNameAttribute() {
		return ROLE_NAME_ATTRIBUTE;
	}

	public static String getTenantNameAttribute() {
		return "Tenant Name";
	}

	public static String getTenantIdAttribute() {
		return "Tenant ID";
	}

	public static String getMTRoleName(Entity role) {
		return getRoleName(role);
	}

	public static String getTenantName(HashMap<String, Object> params) {
		Object name = params.get(getTenantNameAttribute());
		return name == null ? null : name.toString();
	}

	public static String getTenantName(Entity role) {
		Object name = role.getAttribute(getTenantNameAttribute());
		return name == null ? null : name.toString();
	}

	public static Object getRoleNamespace(HashMap<String, Object> params) {
		return params.get(getRoleNamespaceAttribute());
	}

	/** The namespace among the changes, else the role's. */
	public static Object getRoleNamespace(Entity role, HashMap<String, Object> params) {
		Object namespace = params.get(getRoleNamespaceAttribute());
		return namespace != null ? namespace : role.getAttribute(getRoleNamespaceAttribute());
	}

	public static Object getRoleNamespace(Entity role, Set<String> retAttrs) {
		return role.getAttribute(getRoleNamespaceAttribute());
	}

	/** The name unique across namespaces: namespace::name. */
	public static String getRoleNameUnique(String roleName, Object namespace) {
		return namespace == null ? roleName : namespace + "::" + roleName;
	}

	public static String getRoleNameUnique(String roleName, Object namespace, String tenantName) {
		return getRoleNameUnique(tenantName == null ? roleName : Utils.generateName(tenantName, roleName), namespace);
	}

	public static String getRoleNameUnique(Entity role) {
		return getRoleNameUnique(getRoleName(role), role.getAttribute(getRoleNamespaceAttribute()));
	}

	/** The parent role key that the changes name (parameter "Role Parent Key"). */
	public static String getRoleParentKey(HashMap<String, Object> params) {
		Object key = params.get("Role Parent Key");
		return key == null ? null : key.toString();
	}

	/** What the changes do to the parent link (parameter "Role Parent Key Operation": ADD or DELETE). */
	public static String getRoleParentKeyOperation(HashMap<String, Object> params) {
		Object op = params.get("Role Parent Key Operation");
		return op == null ? null : op.toString();
	}

	/** The entities of the relation's other side, as the relation provider navigates it. */
	private static List<Entity> navigate(String relation, String id, Navigatable.EntityType side, String otherType,
			EntityManager entityMgr) {
		RelationshipNavigateResult result = entityMgr.getRelationCapability(relation, Navigatable.class)
				.navigate(id, side, null, 1, 1, -1, null, Navigatable.SortOrder.ASCENDING);
		List<Entity> entities = new ArrayList<Entity>();
		for (String otherId : result.getRelationList()) {
			entities.add(entityMgr.findEntity(otherType, otherId));
		}
		return entities;
	}

	public static List<Entity> getDirectRoleParents(Entity role, EntityManager entityMgr) {
		return navigate("RoleRole", role.getID(), Navigatable.EntityType.Entity2, "Role", entityMgr);
	}

	public static List<Entity> getDirectRoleParents(Entity role, EntityManager entityMgr, Map<String, Object> configParams) {
		return getDirectRoleParents(role, entityMgr);
	}

	public static List<Entity> getDirectRoleChildren(Entity role, EntityManager entityMgr) {
		return navigate("RoleRole", role.getID(), Navigatable.EntityType.Entity1, "Role", entityMgr);
	}

	public static List<Entity> getDirectRoleChildren(Entity role, EntityManager entityMgr, Map<String, Object> configParams) {
		return getDirectRoleChildren(role, entityMgr);
	}

	public static List<Entity> getDirectRoleMembers(Entity role, EntityManager entityMgr) {
		return navigate("RoleUser", role.getID(), Navigatable.EntityType.Entity1, "User", entityMgr);
	}

	/** The role's parents: direct ones, or with directAndIndirect all ancestors, nearest first. */
	public static List<Entity> getRoleParents(Entity role, EntityManager entityMgr, boolean directAndIndirect) {
		return closure(role, entityMgr, directAndIndirect, true);
	}

	public static List<Entity> getRoleChildren(Entity role, EntityManager entityMgr, boolean directAndIndirect) {
		return closure(role, entityMgr, directAndIndirect, false);
	}

	private static List<Entity> closure(Entity role, EntityManager entityMgr, boolean all, boolean up) {
		List<Entity> result = new ArrayList<Entity>();
		Set<String> seen = new HashSet<String>();
		Deque<Entity> todo = new ArrayDeque<Entity>();
		todo.add(role);
		while (!todo.isEmpty()) {
			Entity next = todo.poll();
			for (Entity e : up ? getDirectRoleParents(next, entityMgr) : getDirectRoleChildren(next, entityMgr)) {
				if (seen.add(e.getID())) {
					result.add(e);
					if (all) {
						todo.add(e);
					}
				}
			}
		}
		return result;
	}

	/** The role's (first) direct parent, or null. */
	public static Entity getRoleParent(Entity role, EntityManager entityMgr) {
		List<Entity> parents = getDirectRoleParents(role, entityMgr);
		return parents.isEmpty() ? null : parents.get(0);
	}

	/** The keys of all the role's ancestors. */
	public static Set<String> getParentsKeys(String roleKey) {
		Set<String> keys = new HashSet<String>();
		for (Entity parent : getRoleParents(getRoleEntity(roleKey), em(), true)) {
			keys.add(parent.getID());
		}
		return keys;
	}

	/** Under a parent, the name must not be another child's (IAM-3056117). */
	public static void checkHierarchyRoleNames(String roleName, Entity parentRole, EntityManager entityMgr)
			throws ValidationFailedException {
		for (Entity child : getDirectRoleChildren(parentRole, entityMgr)) {
			if (roleName.equalsIgnoreCase(getRoleName(child))) {
				throw createValidationFailedException("IAM-3056117", new Object[] { roleName });
			}
		}
	}

	/**
	 * A role may become the parent's child when it is not the parent itself nor one of the
	 * parent's ancestors (IAM-3056137), and no child of the parent has its name (IAM-3056117).
	 */
	public static void addRoleRelationshipValidationCheck(String roleName, Entity role, Entity parentRole,
			EntityManager entityMgr) throws ValidationFailedException {
		if (role.getID().equals(parentRole.getID())) {
			throw createValidationFailedException("IAM-3056137", new Object[] { roleName });
		}
		for (Entity ancestor : getRoleParents(parentRole, entityMgr, true)) {
			if (ancestor.getID().equals(role.getID())) {
				throw createValidationFailedException("IAM-3056137", new Object[] { roleName });
			}
		}
		if (ROLE_NAME_UNIQUENESS == RoleNameUniquenessType.HIERARCHY) {
			checkHierarchyRoleNames(roleName, parentRole, entityMgr);
		}
	}

	/** A read-only attribute must not be among the changes (IAM-3056103). */
	public static void checkReadOnlyAttribute(String attribute, HashMap<String, Object> params) throws ValidationFailedException {
		if (params.containsKey(attribute)) {
			throw createValidationFailedException("IAM-3056103", new Object[] { attribute });
		}
	}

	/** A role to create needs its name (IAM-3056102). */
	public static void checkRequiredParameters(String entityType, String operation, HashMap<String, Object> params)
			throws ValidationFailedException {
		if ("CREATE".equalsIgnoreCase(operation) && "Role".equals(entityType) && isMLSValueNullOrEmpty(params.get(ROLE_NAME_ATTRIBUTE))) {
			throw createValidationFailedException("IAM-3056102", new Object[] { ROLE_NAME_ATTRIBUTE });
		}
	}

	/** The e-mail address must match the system's pattern (IAM-3056107). */
	public static void validateEmailPattern(String email, String className, String methodName) throws ValidationFailedException {
		String pattern = Utils.getEmailValidationPattern();
		if (email != null && pattern != null && !email.matches(pattern)) {
			logger(Level.FINE, className, methodName, "invalid e-mail " + email);
			throw createValidationFailedException("IAM-3056107", new Object[] { email });
		}
	}

	/**
	 * The attributes searched on and returned must be the entity's (IAM-3050009); the start and end
	 * rows, if given, numbers (IAM-3050011).
	 */
	public static void validateSearchAttributes(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams,
			String entityType, boolean checkSearchable, String relationType) throws ValidationFailedException {
		Set<String> attrs = getEntityAttributes(entityType);
		if (retAttrs != null) {
			for (String attr : retAttrs) {
				if (!attrs.contains(attr)) {
					throw createValidationFailedException("IAM-3050009", new Object[] { attr });
				}
			}
		}
		checkCriteria(criteria, attrs);
		if (configParams != null) {
			for (String row : new String[] { "STARTROW", "ENDROW" }) {
				Object value = configParams.get(row);
				if (value != null && !value.toString().trim().matches("-?\\d+")) {
					throw createValidationFailedException("IAM-3050011", new Object[] { row });
				}
			}
		}
	}

	private static void checkCriteria(SearchCriteria criteria, Set<String> attrs) throws ValidationFailedException {
		if (criteria == null) {
			return;
		}
		Object first = criteria.getFirstArgument();
		if (first instanceof SearchCriteria) {
			checkCriteria((SearchCriteria) first, attrs);
			checkCriteria((SearchCriteria) criteria.getSecondArgument(), attrs);
		} else if (!attrs.contains(String.valueOf(first))) {
			throw createValidationFailedException("IAM-3050009", new Object[] { first });
		}
	}

	public static ValidationFailedException createValidationFailedException(String errorCode) {
		return createValidationFailedException(errorCode, new Object[0]);
	}

	/** The validation failure of the code: the bundle's text of the code and its data. */
	public static ValidationFailedException createValidationFailedException(String errorCode, Object[] errorData) {
		ValidationFailedException e = new ValidationFailedException(LRB.DEFAULT.getString(errorCode, errorData));
		e.setErrorCode(errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static ValidationFailedException createValidationFailedException(Exception cause, String errorCode) {
		ValidationFailedException e = new ValidationFailedException(LRB.DEFAULT.getString(errorCode, cause.getMessage()), cause);
		e.setErrorCode(errorCode);
		return e;
	}

	public static ValidationFailedException createValidationFailedException(ConfigManagerException cause, String errorCode) {
		return createValidationFailedException((Exception) cause, errorCode);
	}

	public static NoSuchRoleException createNoSuchRoleException(String errorCode, Serializable[] errorData) {
		NoSuchRoleException e = new NoSuchRoleException(LRB.DEFAULT.getString(errorCode, (Object[]) errorData), errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static NoSuchRoleException createNoSuchRoleException(NoSuchEntityException cause, String errorCode, Serializable[] errorData) {
		NoSuchRoleException e = new NoSuchRoleException(LRB.DEFAULT.getString(errorCode, (Object[]) errorData), cause, errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static RoleLookupException createRoleLookupException(String errorCode, Serializable[] errorData) {
		return createRoleLookupException(null, errorCode, errorData);
	}

	public static RoleLookupException createRoleLookupException(Exception cause, String errorCode) {
		return createRoleLookupException(cause, errorCode, new Serializable[0]);
	}

	public static RoleLookupException createRoleLookupException(Exception cause, String errorCode, Serializable[] errorData) {
		RoleLookupException e = new RoleLookupException(LRB.DEFAULT.getString(errorCode, (Object[]) errorData), cause, errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static RoleLookupException createRoleLookupException(UnknownAttributeException cause, String errorCode, Serializable[] errorData) {
		return createRoleLookupException((Exception) cause, errorCode, errorData);
	}

	/** The message, else the bundle's text of the code and its data. */
	public static String getErrorMessage(String message, String errorCode, String[] errorData) {
		return message != null ? message : LRB.DEFAULT.getString(errorCode, (Object[]) errorData);
	}

	/** The codes of the locales that the system offers (system property "locales", comma-separated). */
	public static Set<String> getLocales() {
		Set<String> locales = new HashSet<String>();
		for (String code : System.getProperty("locales", "en").split(",")) {
			if (code.trim().length() > 0) {
				locales.add(code.trim());
			}
		}
		return locales;
	}

	/** Directory synchronization is on when the platform keeps entities in the directory (any store mode but DB). */
	public static boolean isLDAPSyncProviderEnabled() {
		return !"DB".equalsIgnoreCase(OIMEnv.getDataProviderMode());
	}

	private static String roleKeyOfName(String name) {
		List<Entity> roles = em().findEntities("Role", new SearchCriteria(ROLE_NAME_ATTRIBUTE, name, SearchCriteria.Operator.EQUAL),
				null, 1, -1, null, null);
		return roles.isEmpty() ? null : roles.get(0).getID();
	}

	/** The key of the role that every user holds (ALL USERS). */
	public static String getAllUsersRoleKey() {
		return roleKeyOfName(ALL_USERS_ROLE_NAME);
	}

	/** A role that the system seeds (key below 100) is not changed or deleted. */
	public static boolean isOOTBRole(Entity role) {
		return Long.parseLong(role.getID()) < 100;
	}

	/** A grant of a seeded role to the seeded administrator. */
	public static boolean isOOTBRoleGrant(RoleGrant grant) {
		return "1".equals(grant.getID2()) && isOOTBRole(getRoleEntity(grant.getID1()));
	}

	private static String categoryKeyOfName(String name) {
		List<Entity> categories = em().findEntities("RoleCategory",
				new SearchCriteria(RoleManagerConstants.ROLE_CATEGORY_NAME, name, SearchCriteria.Operator.EQUAL), null, 1, -1, null, null);
		return categories.isEmpty() ? null : categories.get(0).getID();
	}

	/** The key of the category that roles without one are put in. */
	public static String getDefaultRoleCategoryKey() {
		return categoryKeyOfName(DEFAULT_ROLE_CATEGORY_NAME);
	}

	/** The key of the category of the system's own roles ("OIM Roles"), if there is one. */
	public static String getOIMRoleCategoryKey() {
		return categoryKeyOfName("OIM Roles");
	}

	public static String getRoleCategoryKey(String categoryName) {
		return categoryKeyOfName(categoryName);
	}

	/** True when a role is in the category (of the key; the name is the category's, for messages). */
	public static boolean isRoleExistUnderCategory(String categoryKey, String categoryName) {
		return !em().findEntities("Role", new SearchCriteria(RoleManagerConstants.ROLE_CATEGORY_KEY, categoryKey,
				SearchCriteria.Operator.EQUAL), null, 1, -1, null, null).isEmpty();
	}

	/** The role's row version: its last update time's text, as bytes; null when it has none. */
	public static byte[] getRoleRowVersion(String roleKey) {
		Object version = getRoleEntity(roleKey).getAttribute("Role Update Date");
		return version == null ? null : version.toString().getBytes();
	}

	/** The grant's row version: its last update time's text, as bytes; null when it has none. */
	public static byte[] getRoleGrantRowVersion(String roleKey, String userKey) {
		Object version = getRoleGrantRelation(roleKey, userKey, null).getAttribute("usg_update");
		return version == null ? null : version.toString().getBytes();
	}

	/** The attributes of the relation of the keys, as the relation provider finds it; none there fails. */
	private static HashMap<String, Object> getRelation(String relation, String parentColumn, String childColumn, String key1,
			String key2, Set<String> retAttrs) {
		SearchCriteria criteria = new SearchCriteria(new SearchCriteria(parentColumn, key1, SearchCriteria.Operator.EQUAL),
				new SearchCriteria(childColumn, key2, SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND);
		RelationshipNavigateResult result = em().getRelationCapability(relation, oracle.iam.platform.entitymgr.spi.relation.Lookupable.class)
				.search(criteria, mapAttributes2Columns(relation, retAttrs == null ? getEntityAttributes(relation) : retAttrs), 1, -1);
		if (result.getRelationList() == null || result.getRelationList().isEmpty()) {
			throw new NoSuchEntityException("No " + relation + " relation of " + key1 + " and " + key2);
		}
		HashMap<String, Object> data = result.getRelationData().get(result.getRelationList().get(0));
		return mapColumns2Attributes(relation, data == null ? new HashMap<String, Object>() : data);
	}

	public static RoleGrant getRoleGrantRelation(String roleKey, String userKey, Set<String> retAttrs) {
		return new RoleGrant(roleKey, userKey, getRelation("RoleUser", "ugp_key", "usr_key", roleKey, userKey, retAttrs));
	}

	public static RoleGrant getPendingRoleGrantRelation(String roleKey, String userKey, Set<String> retAttrs) {
		return new RoleGrant(roleKey, userKey, getRelation("PendingRoleUser", "ugp_key", "usr_key", roleKey, userKey, retAttrs));
	}

	public static Relationship getRoleRelationshipRelation(String parentKey, String childKey, Set<String> retAttrs) {
		return new Relationship(parentKey, childKey, getRelation("RoleRole", "gpg_ugp_key", "ugp_key", parentKey, childKey, retAttrs));
	}

	/** Empties the platform's cache of API answers. */
	public static void flushCache() {
		CacheUtil.purgeCategory("API");
	}

	/** Empties the cached details of the users. */
	public static void flushUserCaches(List<String> userKeys) {
		for (String userKey : userKeys) {
			CacheUtil.purgeCacheItem("User", userKey);
		}
	}

	/**
	 * Access policies follow role grants: the users' policies are to be evaluated again (the access
	 * policy service marks them; the evaluation changes their accounts).
	 */
	public static void evaluateAccessPolicies(List<String> userKeys, List<String> roleKeys, boolean isRoleGrant) throws Exception {
		debug("evaluateAccessPolicies", "users " + userKeys + ", roles " + roleKeys + ", grant " + isRoleGrant);
		AccessPolicyServiceInternal policies = Platform.getService(AccessPolicyServiceInternal.class);
		for (String userKey : userKeys) {
			policies.setPolicyEvaluationRequiredForUser(userKey);
		}
	}

	/**
	 * Applies what a role's creation or change carries besides its attributes: the membership rule
	 * (set through the role service), the organizations it is published to (the publication
	 * service) and its access policies (POG); each a list to add, or a map of lists under ADD and
	 * DELETE. The catalog item is the caller's to pass on. Returns the failures' messages, or null.
	 */
	public static String performRoleOperations(String roleKey, Serializable accessPolicies, Serializable entityPubs,
			SearchRule userMembershipRule, Catalog catalog) {
		List<String> errors = new ArrayList<String>();
		try {
			if (userMembershipRule != null) {
				Platform.getService(RoleManager.class).setUserMembershipRule(roleKey, userMembershipRule);
			}
		} catch (Exception e) {
			logger(Level.SEVERE, RoleManagerUtils.class.getName(), "performRoleOperations", e);
			errors.add(e.getMessage());
		}
		try {
			EntityPublicationServiceInternal publications = Platform.getService(EntityPublicationServiceInternal.class);
			List<EntityPublication> added = new ArrayList<EntityPublication>();
			for (Object each : added(entityPubs)) {
				EntityPublication publication = new EntityPublication(PolicyConstants.Resources.ROLE, roleKey);
				publication.setScopeId(((EntityPublication) each).getScopeId());
				added.add(publication);
			}
			publications.addEntityPublications(added);
			for (Object each : deleted(entityPubs)) {
				publications.removeEntityPublications(publications.listEntityPublicationInScope(PolicyConstants.Resources.ROLE,
						roleKey, ((EntityPublication) each).getScopeId(), false, null));
			}
		} catch (Exception e) {
			logger(Level.SEVERE, RoleManagerUtils.class.getName(), "performRoleOperations", e);
			errors.add(e.getMessage());
		}
		try {
			JdbcTemplate jdbc = new JdbcTemplate(Platform.getOperationalDS());
			for (Object policyKey : added(accessPolicies)) {
				jdbc.update("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (?, ?)", Long.valueOf(String.valueOf(policyKey)), Long.valueOf(roleKey));
			}
			for (Object policyKey : deleted(accessPolicies)) {
				jdbc.update("DELETE FROM POG WHERE POL_KEY = ? AND UGP_KEY = ?", Long.valueOf(String.valueOf(policyKey)), Long.valueOf(roleKey));
			}
		} catch (Exception e) {
			logger(Level.SEVERE, RoleManagerUtils.class.getName(), "performRoleOperations", e);
			errors.add(e.getMessage());
		}
		return errors.isEmpty() ? null : errors.toString();
	}

	/** The values to add: the list, or the map's list under ADD. */
	private static List<?> added(Serializable values) {
		return values instanceof List ? (List<?>) values : changes(values, "ADD");
	}

	/** The values to remove: the map's list under DELETE. */
	private static List<?> deleted(Serializable values) {
		return values instanceof List ? Collections.emptyList() : changes(values, "DELETE");
	}

	private static List<?> changes(Serializable values, String key) {
		if (values instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) values).entrySet()) {
				if (key.equalsIgnoreCase(String.valueOf(e.getKey())) && e.getValue() != null) {
					return (List<?>) e.getValue();
				}
			}
		}
		return Collections.emptyList();
	}

	/** The catalog item of the role: entity type Role, its key, name, display name and description. */
	public static Catalog populateCatalogItem(Catalog catalog, Role role) {
		Catalog item = catalog == null ? new Catalog() : catalog;
		item.setEntityType(OIMType.Role);
		item.setEntityKey(role.getEntityId());
		item.setEntityName((String) role.getAttribute(ROLE_NAME_ATTRIBUTE));
		item.setEntityDisplayName(getRoleDisplayName(role));
		item.setEntityDescription((String) role.getAttribute(RoleManagerConstants.ROLE_DESCRIPTION));
		return item;
	}

	public static Catalog populateCatalogItem(Catalog catalog, String roleKey) {
		return populateCatalogItem(catalog, getRole(roleKey));
	}

	/** Logs the bundle's text of the code with its data (an array, a value or none). */
	public static void logger(Level level, String className, String methodName, String errorCode, Object errorData) {
		if (LOGGER.isLoggable(level)) {
			Object[] data = errorData instanceof Object[] ? (Object[]) errorData : new Object[] { errorData };
			LOGGER.logp(level, className, methodName, LRB.DEFAULT.getString(errorCode, data));
		}
	}

	public static void loggerBegin(String className, String methodName) {
		LOGGER.entering(className, methodName);
	}

	public static void loggerBegin(String className, String methodName, Object param) {
		LOGGER.entering(className, methodName, param);
	}

	public static void loggerEnd(String className, String methodName) {
		LOGGER.exiting(className, methodName);
	}

	/** The failure of a role handler's event with the code and its data. */
	public static EventFailedException createEventFailedException(String methodName, String errorCode, Object[] errorData) {
		EventFailedException efe = new EventFailedException(LRB.DEFAULT.getString(errorCode, errorData));
		efe.setErrorCode(errorCode);
		efe.setErrorData(errorData);
		return efe;
	}

	public static EventFailedException createEventFailedException(String methodName, String errorCode) {
		return createEventFailedException(methodName, errorCode, new Object[] { methodName });
	}

	/** The parameters of the orchestration, or of a bulk one's first entity; context values unwrapped. */
	public static HashMap<String, Object> getParameters(AbstractGenericOrchestration orchestration) {
		return orchestration instanceof BulkOrchestration ? getParameters((BulkOrchestration) orchestration)[0]
				: getParameters((Orchestration) orchestration);
	}

	/** The kernel's bulk result of a bulk relation call: the keys of the relations made. */
	public static oracle.iam.platform.kernel.vo.BulkResult getBulkResult(BulkRelationResult result, BulkOrchestration orchestration) {
		oracle.iam.platform.kernel.vo.BulkResult bulk = new oracle.iam.platform.kernel.vo.BulkResult();
		ArrayList<String> keys = new ArrayList<String>();
		for (RelationResult r : result.getSuccessful()) {
			keys.add(getRelationResult(r));
		}
		bulk.setResult(keys);
		bulk.setFailedRecord(new FailedRecord[0]);
		return bulk;
	}

	/** The criteria (if any) joined with a test for active users, when activeOnly. */
	public static SearchCriteria appendActiveUsersCriteria(SearchCriteria criteria, boolean activeOnly) {
		return activeOnly ? appendActiveUsersCriteria(criteria) : criteria;
	}

	/** A role name must not hold the characters that the system's pattern excludes (IAM-3056106). */
	public static void validateStringPattern(String attribute, String value, String className, String methodName)
			throws ValidationFailedException {
		String pattern = Utils.getSystemProperty("XL.RoleNameInvalidCharacters");
		if (value != null && pattern != null && !pattern.isEmpty() && value.matches(".*[" + Pattern.quote(pattern) + "].*")) {
			logger(Level.FINE, className, methodName, "invalid " + attribute + " " + value);
			throw createValidationFailedException("IAM-3056106", new Object[] { attribute, value });
		}
	}
}
