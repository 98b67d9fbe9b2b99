/*
 * Adds, modifies or removes a parent-child relation between two roles through EntityManager, as
 * the action step of a role relationship orchestration. execute first calls loadKeys, which reads
 * parent and child key lists from participants or parameters depending on the global
 * RoleManagerUtils.RELATION_ORCHESTRATION mode. It then resolves the first key of each list to a
 * role entity and passes both as the parent and child participants. Creating or deleting a
 * relation also flushes the User category of the shared cache. loadEntities does a similar lookup
 * for a single key pair and fills a caller-supplied two-slot array.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.rolerelationship;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.impl.RoleRelationOrchestration;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.RelationOrchestration;
import oracle.iam.platform.utils.cache.Cache;

public class RoleRelationshipActionHandler implements ActionHandler {

	// Error Code
	private static final String actionErrorCode = "IAM-3056103";

	/**
	 * Checked case-sensitively, so only exact upper-case operation names reach the relation calls.
	 */
	private static Set<String> operationSuppored = new HashSet<String>();

	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
	}

	@SuppressWarnings("unchecked")
	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		try {

			OrchestrationTarget target = orchestration.getTarget();
			String relationType = target.getType();
			String operation = orchestration.getOperation();

			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"relation type = " + relationType);
			RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
					"operation = " + operation);

			// The relation type is always RoleRole, whatever the target reports
			relationType = "RoleRole";

			// An unsupported or null operation ends the event with a FAILURE string rather than an
			// exception.
			if (!operationSuppored.contains(operation)) {
				return new ContextAwareString("FAILURE");
			}

			// Filled by loadKeys, which appends to them, so they start empty here.
			List<String> roleParentKeys = new ArrayList<String>();
			List<String> roleChildKeys = new ArrayList<String>();

			loadKeys(roleParentKeys, roleChildKeys, this.getClass().getName(),
					METHOD_NAME, orchestration);

			// Only the first parent key and first child key are used, even when loadKeys returned
			// several. An empty list makes get(0) throw, which the catch reports under
			// IAM-3056103.
			Entity parentRole = RoleManagerUtils.getRoleEntity(roleParentKeys
					.get(0));
			Entity childRole = RoleManagerUtils.getRoleEntity(roleChildKeys
					.get(0));

			// The relation calls receive the two roles under the keys parent and child.
			HashMap<String, Entity> participants = new HashMap<String, Entity>();
			participants.put("parent", parentRole);
			participants.put("child", childRole);

			ContextAware retObj = null;
			// Stays empty for CREATE, so the new relation gets no attributes; MODIFY replaces it
			// with the orchestration's parameters.
			HashMap<String, Object> params = new HashMap<String, Object>();

			EntityManager entityMgr = Platform
					.getService(EntityManager.class);

			if (operation
					.equalsIgnoreCase("CREATE")) {
				RoleManagerUtils.getRoleManagerInternal();

				entityMgr.addRelation(relationType, participants, params);

				// Only CREATE and DELETE flush the User cache; MODIFY leaves it as is.
				flushUserCaches();
			} else if (operation
					.equalsIgnoreCase("MODIFY")) {
				params = RoleManagerUtils.getParameters(orchestration);

				// The key parameters were used to find the participants, so they are removed
				// before the remaining parameters go to modifyRelation as attributes.
				params.remove("roleParentKey");
				params.remove("roleChildKey");

				RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME,
						"params = " + params);
				entityMgr.modifyRelation(relationType, participants, params);
			} else if (operation
					.equalsIgnoreCase("DELETE")) {

				entityMgr.deleteRelation(relationType, participants, null);

				flushUserCaches();
			}

			// Every handled operation reports the same SUCCESS string; the affected keys are not
			// returned.
			retObj = new ContextAwareString("SUCCESS");

			RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
					retObj.getObjectValue());
			return retObj;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(),
					METHOD_NAME, actionErrorCode);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					actionErrorCode);
		}
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		String METHOD_NAME = "execute (bulk)";

		RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		// Bulk relationship operations are not supported
		RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME,
				"NOT IMPLEMENTED");
		// An empty BulkResult is returned without touching any relation.
		return new BulkResult();

	}

	/**
	 * Resolves one parent key and one child key into role entities and stores them in entities[0]
	 * and entities[1], so the array must have at least two slots. Where the keys come from depends
	 * on RELATION_ORCHESTRATION: ROLE_RELATION takes the first element of each participant's list,
	 * RELATION uses the participant values directly, and ENTITY reads the roleParentKey and
	 * roleChildKey parameters. A missing key fails with IAM-3056121, and a child key with no Role
	 * entity fails with IAM-3056120.
	 */
	@SuppressWarnings("unchecked")
	protected static void loadEntities(
			Entity[] entities,
			String CLASS_NAME,
			String METHOD_NAME,
			AbstractGenericOrchestration orchestration,
			OrchestrationTarget target) throws Exception {

		Object parentObj = null;
		Object childObj = null;

		if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ROLE_RELATION) {

			RoleRelationOrchestration relOrch = (RoleRelationOrchestration) target;

			HashMap<String, ContextAware> participants = relOrch
					.getParticipants();

			parentObj = participants.get("parent").getObjectValue();

			childObj = participants.get("child").getObjectValue();

			List<String> keys = (ArrayList<String>) parentObj;
			parentObj = keys.get(0);

			keys = (ArrayList<String>) childObj;
			childObj = keys.get(0);

		} else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.RELATION) {

			RelationOrchestration relOrch = (RelationOrchestration) target;

			HashMap<String, ContextAware> participants = relOrch
					.getParticipants();

			parentObj = participants.get("parent").getObjectValue();

			childObj = participants.get("child").getObjectValue();

		} else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ENTITY) {
			parentObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleParentKey");

			childObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleChildKey");

		}

		// Also reached when RELATION_ORCHESTRATION matches none of the three modes, since both
		// values then stay null.
		if ((parentObj == null) || (childObj == null)) {
			String errCode = "IAM-3056121";
			Object[] errData = { "roleParentKey", "roleChildKey" };

			String msg = LRB.DEFAULT.getString(errCode, errData);

			RoleManagerUtils
					.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);

			throw RoleManagerUtils.createEventFailedException(METHOD_NAME,
					errCode, errData);
		}

		String roleParentKey = (String) parentObj;
		String roleChildKey = (String) childObj;

		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleParentKey = "
				+ roleParentKey);

		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleChildKey = "
				+ roleChildKey);

		Entity parentRole = RoleManagerUtils.getRoleEntity(roleParentKey);

		EntityManager entityMgr = Platform
				.getService(EntityManager.class);

		// A null result here is caught just below and reported with the child's key.
		Entity childRole = entityMgr.findEntity("Role", roleChildKey);

		if (childRole == null) {
			String errCode = "IAM-3056120";
			Object[] errData = { roleChildKey };

			String msg = LRB.DEFAULT.getString(errCode, errData);

			RoleManagerUtils
					.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);

			throw RoleManagerUtils.createEventFailedException(METHOD_NAME,
					errCode, errData);
		}

		entities[0] = parentRole;
		entities[1] = childRole;

		return;

	}

	/**
	 * Appends the parent and child key lists for the current orchestration to the caller's lists
	 * without clearing them first. In RELATION mode, the participant values are read and logged
	 * but then replaced by the roleParentKeys and roleChildKeys parameters. In ENTITY mode, the
	 * list parameters are tried first and the single-key parameters are the fallback. A single
	 * parent key is repeated to match the child list's size, so the lists pair up by index. If
	 * either value is still null at the end, the call fails with IAM-3056118.
	 */
	@SuppressWarnings("unchecked")
	public static void loadKeys(List<String> roleParentKeys,
			List<String> roleChildKeys, String CLASS_NAME, String METHOD_NAME,
			AbstractGenericOrchestration orchestration) {
		OrchestrationTarget target = orchestration.getTarget();

		Object roleParentObj = null;
		Object roleChildObj = null;
		// check if the orchestration is of type RoleRelationOrchestration

		if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ROLE_RELATION) {
			RoleRelationOrchestration relOrch = (RoleRelationOrchestration) target;

			HashMap<String, ContextAware> participants = relOrch
					.getParticipants();

			// In ROLE_RELATION mode, each participant value is used as a list of keys, as the
			// casts at the end require.
			roleParentObj = participants.get("parent").getObjectValue();

			roleChildObj = participants.get("child").getObjectValue();
		} else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.RELATION) {
			RelationOrchestration relOrch = (RelationOrchestration) target;

			HashMap<String, ContextAware> participants = relOrch
					.getParticipants();

			roleParentObj = participants.get("parent").getObjectValue();

			roleChildObj = participants.get("child").getObjectValue();

			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
					"roleParentObj was " + roleParentObj);

			roleParentObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleParentKeys");

			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
					"roleParentObj changed to " + roleParentObj);

			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
					"roleChildObj was " + roleChildObj);

			roleChildObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleChildKeys");

			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME,
					"roleChildObj changed to " + roleChildObj);

		} else if (RoleManagerUtils.RELATION_ORCHESTRATION == RoleManagerUtils.OrchType.ENTITY) {

			roleChildObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleChildKeys");
			if (roleChildObj == null) {
				roleChildObj = RoleManagerUtils.getParameterValue(orchestration,
						"roleChildKey");

				if (roleChildObj != null) {
					// A lone child key becomes a one-element list, so both branches give the same
					// shape.
					String roleKey = (String) roleChildObj;

					ArrayList<String> tmp = new ArrayList<String>();
					tmp.add(roleKey);
					roleChildObj = tmp;
				}

			}

			roleParentObj = RoleManagerUtils.getParameterValue(orchestration,
					"roleParentKeys");

			if (roleParentObj == null) {
				roleParentObj = RoleManagerUtils.getParameterValue(
						orchestration, "roleParentKey");

				if (roleParentObj != null) {
					String roleKey = (String) roleParentObj;

					// For example, roleParentKey P with roleChildKeys [C1, C2, C3] gives parents
					// [P, P, P]; with no child list, the size stays 1.
					int size = 1;

					if (roleChildObj != null) {
						ArrayList<String> tmp = (ArrayList<String>) roleChildObj;
						size = tmp.size();
					}

					ArrayList<String> tmp = new ArrayList<String>();

					for (int i = 0; i < size; i++) {
						tmp.add(roleKey);
					}

					roleParentObj = tmp;
				}

			}

		}

		if ((roleParentObj == null) || (roleChildObj == null)) {
			Object[] errData = { "roleParentKey", "roleChildKeys" };

			String errCode = "IAM-3056118";
			String msg = LRB.DEFAULT.getString(errCode, errData);

			RoleManagerUtils
					.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, msg);

			throw RoleManagerUtils.createEventFailedException(METHOD_NAME,
					errCode, errData);
		}

		// Both values must be ArrayLists of strings by now; any other type fails the cast.
		roleParentKeys.addAll((ArrayList<String>) roleParentObj);
		roleChildKeys.addAll((ArrayList<String>) roleChildObj);

		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleParentKeys = "
				+ roleParentKeys);

		RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "roleChildKeys = "
				+ roleChildKeys);

		return;
	}

	/**
	 * Empties the User category of the shared cache after a relation is added or removed. Any
	 * failure propagates to execute, which reports it under IAM-3056103.
	 */
	public void flushUserCaches() throws Exception {
		Cache cache = Cache.getInstance();

		cache.flushCategory("User");
	}

}
