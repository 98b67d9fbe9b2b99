/*
 * Stores pending role grants as "PendingRoleUser" relations between roles and users through the
 * EntityManager, for single and bulk orchestration events. Both public execute entry points check
 * the operation against one shared supported set. They then call the shared execute(String, ...),
 * which fills user and role key lists through RoleGrantActionHandler.loadKeys and adds, modifies
 * or deletes relations. For CREATE, processParams builds the relation attributes from the request
 * data in the ContextManager and from the start and end date parameters. Any exception is logged
 * with one error code and rethrown as an event-failed exception.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.grantrole;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.BulkRelationResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.RelationResult;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class PendingRoleGrantActionHandler implements ActionHandler {

	/**
	 * Error code used both in the SEVERE log entry and in the event-failed exception raised by
	 * both execute entry points.
	 */
	private static String errCode = "IAM-3056164";

	protected static final String REQUEST_ID = "requestId";
	protected static final String REQUEST_KEY = "requestKey";
	protected static final String REQUEST_DATA = "requestData";

	/**
	 * Both execute entry points test membership with contains, so the match is case-sensitive,
	 * while the shared execute later branches with equalsIgnoreCase.
	 */
	private static Set<String> operationSuppored = new HashSet<String>();

	static {
		operationSuppored.add("CREATE");
		operationSuppored.add("MODIFY");
		operationSuppored.add("DELETE");
	}

	@Override
	public void initialize(HashMap<String, String> params) {
		// do nothing... since we don't expect any parameters
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Cancellation is not supported, so this always reports false.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// do nothing... need not compensate actions
	}

	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {

		String METHOD_NAME = "execute";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		try {

			// process the operation
			String operation = orchestration.getOperation();
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME,
					"operation = " + operation);

			// do nothing for unsupported operations
			if (!operationSuppored.contains(operation)) {
				// An unsupported operation yields a "FAILURE" string instead of an exception, and
				// no relation is read or written.
				return new ContextAwareString("FAILURE");
			}

			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();

			// The two key lists start empty and are filled in place by the shared execute; they
			// are not read again here.
			BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys,
					orchestration);

			ContextAware retObj = null;

			// create return object
			if (operation.equalsIgnoreCase("MODIFY")) {
				retObj = new ContextAwareString("SUCCESS");
			} else {
				ArrayList<String> keys = new ArrayList<String>();
				List<RelationResult> successes = result.getSuccessful();
				for (RelationResult success : successes) {
					keys.add(RoleManagerUtils.getRelationResult(success));
				}
				retObj = new ContextAwareArrayList(keys);
			}

			RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME,
					retObj.getObjectValue());

			return retObj;

		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(),
					METHOD_NAME, errCode);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					errCode);
		}

	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {

		String METHOD_NAME = "execute (bulk)";
		RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME,
				new Object[] { processId, eventId });

		BulkResult bulkResult = new BulkResult();

		try {

			// process the operation
			String operation = orchestration.getOperation();
			RoleManagerUtils.debug(getClass().getName(), METHOD_NAME,
					"operation = " + operation);

			// do nothing for unsupported operations
			if (!operationSuppored.contains(operation)) {
				// Unlike the single-event path, an unsupported bulk operation returns an empty
				// BulkResult rather than a "FAILURE" marker.
				return bulkResult;
			}

			List<String> userKeys = new ArrayList<String>();
			List<String> roleKeys = new ArrayList<String>();

			BulkRelationResult result = execute(METHOD_NAME, userKeys, roleKeys,
					orchestration);

			// create bulk result
			bulkResult = RoleManagerUtils.getBulkResult(result, orchestration);

		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, getClass().getName(),
					METHOD_NAME, errCode);
			throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME,
					errCode);
		}

		RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME, bulkResult);

		return bulkResult;
	}

	/**
	 * Returns a list of size entries that all refer to the same HashMap, so a change to one entry
	 * shows up in every entry. For example, size 3 gives three references to one map holding the
	 * request id, request key and dates. Size 0 gives an empty list.
	 */
	public List<HashMap<String, Object>> processParams(HashMap<String, Object> params, int size) {

		List<HashMap<String, Object>> attrList = new ArrayList<HashMap<String, Object>>(size);
		HashMap<String, Object> attrs = new HashMap<String, Object>();

		String requestId = fetchRequestIdFromContext();
		// Request id and key are added only when non-null and non-empty, so a call with no request
		// data in the context stores neither.
		if (requestId != null && !"".equals(requestId)) {
			attrs.put(RoleManagerConstants.PENDING_ROLE_GRANT_REQUEST_ID, requestId);
		}

		String requestKey = fetchRequestKeyFromContext();
		if (requestKey != null && !"".equals(requestKey)) {
			attrs.put(RoleManagerConstants.PENDING_ROLE_GRANT_REQUEST_KEY, requestKey);
		}

		Date startDate = (Date) params.get("startDate");

		// only a start date in the future is kept as pending grant attribute
		Calendar cal = Calendar.getInstance();
		Date currentDate = cal.getTime();
		// after is strict, so a start date equal to the current instant is dropped along with any
		// past one.
		if (startDate != null && startDate.after(currentDate)) {
			attrs.put(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE, startDate);
		}

		// The end date is stored as given, with no cast and no comparison against the current
		// time.
		Object endDate = params.get("endDate");
		if (endDate != null) {
			attrs.put(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE, endDate);
		}

		// The same map instance is added each time; it is not copied.
		for (int i = 0; i < size; i++) {
			attrList.add(attrs);
		}

		return attrList;
	}

	/**
	 * The relation type is fixed. The returned result is filled only for CREATE and DELETE; for
	 * MODIFY it stays empty.
	 */
	public BulkRelationResult execute(String METHOD_NAME, List<String> userKeys,
			List<String> roleKeys, AbstractGenericOrchestration orchestration)
			throws Exception {

		String operation = orchestration.getOperation();

		String relationType = "PendingRoleUser";
		RoleManagerUtils.debug(getClass().getName(), METHOD_NAME,
				"relation type = " + relationType);

		RoleGrantActionHandler.loadKeys(userKeys, roleKeys, getClass()
				.getName(), METHOD_NAME, orchestration);

		// size is used only to set the initial capacity of the DELETE timestamp list.
		int size = userKeys.size();

		EntityManager entityMgr = (EntityManager) Platform
				.getService(EntityManager.class);

		BulkRelationResult result = new BulkRelationResult();

		// create relation
		if (operation.equalsIgnoreCase("CREATE")) {

			HashMap<String, Object> params = RoleManagerUtils
					.getParameters(orchestration);

			List<HashMap<String, Object>> attrList = processParams(params, userKeys.size());

			// Role keys are passed before user keys, and attrList has one entry per user key, so
			// entries line up by index.
			result = entityMgr.addRelations(relationType, roleKeys, userKeys,
					attrList);
		} else if (operation.equalsIgnoreCase("MODIFY")) {

			// Only a single-event Orchestration is modified. A bulk MODIFY changes nothing and
			// returns the empty result.
			if (orchestration instanceof Orchestration) {

				HashMap<String, Object> params = RoleManagerUtils
						.getParameters(orchestration);

				// the participant keys are not relation attributes
				params.remove("roleKey");
				params.remove("userKey");

				// rename the dates to pending role grant attributes
				if (params.containsKey("startDate")) {
					// remove returns the old value, so this moves the date under its new key. For
					// example, {startDate=d} becomes {PENDING_ROLE_GRANT_START_DATE=d}.
					params.put(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE,
							params.remove("startDate"));
				}
				if (params.containsKey("endDate")) {
					params.put(RoleManagerConstants.PENDING_ROLE_GRANT_END_DATE,
							params.remove("endDate"));
				}

				RoleManagerUtils.debug(getClass().getName(), METHOD_NAME,
						"params = " + params);

				// modify relation between role entity and user entity
				String roleKey = roleKeys.get(0);
				String userKey = userKeys.get(0);

				HashMap<String, Entity> participants = new HashMap<String, Entity>();

				// The participant names "rolep" and "userp" identify the relation's two sides for
				// modifyRelation.
				participants.put("rolep",
						RoleManagerUtils.getRoleEntity(roleKey));
				participants.put("userp",
						RoleManagerUtils.getUserEntity(userKey));

				entityMgr
						.modifyRelation(relationType, participants, params);

			}

		} else if (operation.equalsIgnoreCase("DELETE")) {

			// The list holds no elements; size only sets its initial capacity.
			List<Date> timestamps = new ArrayList<Date>(size);

			result = entityMgr.deleteRelations(relationType, roleKeys,
					userKeys, timestamps);
		}

		RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "result = "
				+ result);
		
		return result;
	}

	public String fetchRequestIdFromContext() {
		// Returns null when the context holds no request data; otherwise the map is expected to
		// contain a requestId entry.
		HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
				.getValue(REQUEST_DATA);
		if (requestContext != null) {
			return (String) requestContext.get(REQUEST_ID).getObjectValue();
		}
		return null;
	}

	public String fetchRequestKeyFromContext() {
		HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
				.getValue(REQUEST_DATA);
		if (requestContext != null) {
			return (String) requestContext.get(REQUEST_KEY).getObjectValue();
		}
		return null;
	}
}
