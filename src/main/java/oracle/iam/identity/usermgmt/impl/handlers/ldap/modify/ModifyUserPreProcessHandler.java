/*
 * Normalizes the parameters of a user modify request before the LDAP-backed modify runs. The
 * single-event execute acts only on the MODIFY operation. After the base handler runs, it unwraps
 * and trims each parameter and wraps MLS or multi-represented string values in a map keyed "base".
 * It then encrypts secrets through the inherited encryptSecretValues, turns a Boolean user type
 * into a type string, derives the non-MT login, and sets status from the start date. Finally it
 * converts Booleans and Integers and swaps a manager key for the manager's LDAP DN. Every rewrite
 * goes both into a local params map and back into the orchestration, so later steps read the
 * normalized value.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * 
 * This class is MODIFY use preprocess implementation
 *
 */
public class ModifyUserPreProcessHandler extends UserPreProcessHandler {
	
	public ModifyUserPreProcessHandler()
	{
		super();
	}

	/**
	 * For any operation other than MODIFY, every step is skipped and the method only logs the
	 * orchestration and returns an empty EventResult.
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityId = target.getEntityId();
		String tenantName = null;
		
		if (operation.equals(UserManagerConstants.Operations.MODIFY.toString())) {
			// The base pre-process runs before any local normalization, and its returned result is
			// discarded.
			super.execute(processId, eventId, orchestration);

			Map<String, Object> params = new HashMap<String, Object>();

			if (contextParams != null) {
			
				Iterator<String> i = contextParams.keySet().iterator();
				while (i.hasNext()) {
					String name = i.next();
					Serializable value = contextParams.get(name);
					// ContextAware wrappers are unwrapped first, so the String and Map checks
					// below see the real value.
					if (value instanceof ContextAware) {
						value = (Serializable) ((ContextAware) value)
								.getObjectValue();
					}

					if (value instanceof String) {
						value = ((String) value).trim();
					}

					// Map values, such as per-locale MLS values, are edited in place: String
					// entries are trimmed and blank ones become null. For example, {"base":" Smith
					// "} becomes {"base":"Smith"} and {"fr":"  "} becomes {"fr":null}. Replacing
					// the value of an existing key does not change the map's structure, so editing
					// while iterating its keys is allowed.
					if (value instanceof Map) {

						Map myVal = (Map) value;
						Set<String> keys = myVal.keySet();

						for (Object key : keys) {
							Object mlsVal = myVal.get(key);
							if (mlsVal != null && mlsVal instanceof String) {
								if (!"".equals(((String) mlsVal).trim())) {
									myVal.put(key,((String) mlsVal).trim());
								} else {
									myVal.put(key, null);
								}
							}
						}

					}

					// The unwrapped, trimmed value replaces the raw one in both places; every
					// later step reads params, not contextParams.
					params.put(name, value);
					orchestration.addParameter(name, value);
				}
				
			}

			ConfigManagerInternal confMgr = (ConfigManagerInternal) Platform
					.getService(ConfigManagerInternal.class);
			String attr = null;
			try {
				Map<String, AttributeDefinition> map = confMgr
						.getAttributes(Constants.Entity.USER);
				// The current user is loaded with all configured user attribute names; this method
				// uses it only to read the tenant name.
				Entity user = UserMgrUtil.findEntity(entityId, map.keySet());
				// tenantName is kept for the non-MT login step further down and stays null outside
				// multitenant mode.
				if (Utils.isMTFriendly())
					tenantName = user.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()).toString();
				Iterator<String> i = map.keySet().iterator();
				while (i.hasNext()) {
					boolean isPresentInArgs = false;

					String attrName = i.next();
					isPresentInArgs = params.containsKey(attrName);
					// attr holds the attribute being processed so that the catch blocks can name
					// it in their error message.
					if (isPresentInArgs) {
						attr = attrName;

						AttributeDefinition attrDef = map.get(attrName);
						Object val = params.get(attrName);
						// A non-empty plain String for an MLS or multi-represented attribute is
						// wrapped as its base value: "Jane" becomes {"base":"Jane"}. Values that
						// are already maps, or empty values, are left as they are.
						if ((attrDef.isMLS() || attrDef.isMultiRepresented())
								&& (!UserMgrUtil.isAttrValueEmpty(val))) {
							if (val instanceof String) {
								final Map<String, Object> mlsMap = new HashMap<String, Object>(
										1);
								mlsMap.put("base", val);
								params.put(attrName, mlsMap);
								orchestration
										.addParameter(attrName,
												UserManagerUtils
														.getSerializable(mlsMap));
							}
						}

						// val was read before any wrapping, so encryptSecretValues receives the
						// unwrapped value.
						encryptSecretValues(orchestration, params, attrName,
								attrDef, val);
					}
				}
			} catch (UserLookupException e) {
				// Each catch logs its message code and rethrows as an event failure, passing the
				// cause when there is one and the exception itself otherwise.
				LdapModifyLog.LOGGER
						.logp(Level.SEVERE, this.getClass().getName(),
								"modifypreprocess", "IAM-3050108", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050108",
						new Object[] { attr });
			} catch (NoSuchUserException e) {
				LdapModifyLog.LOGGER
						.logp(Level.SEVERE, this.getClass().getName(),
								"modifypreprocess", "IAM-3050109", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050109", new Object[] {
								UserManagerConstants.AttributeName.USER_KEY
										.getId(), entityId });
			} catch (NoSuchEntityException e) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"modifypreprocess", "IAM-3050005", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050005");
			} catch (ConfigManagerException e) {
				LdapModifyLog.LOGGER
						.logp(Level.SEVERE, this.getClass().getName(),
								"modifypreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050070", new Object[] { attr });
			} catch (Exception e) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"modifypreprocess", "IAM-3050071", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050071");
			}

			// A Boolean user type is mapped to a type string: true becomes "End-User
			// Administrator" and false becomes "End-User". A key that is present with a null value
			// also becomes "End-User". A String value is left unchanged.
			if (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof java.lang.Boolean) {
				Boolean designConsoleAccess = (Boolean) params
						.get(UserManagerConstants.AttributeName.USERTYPE.getId());
				if (designConsoleAccess) {
					params.put(
							UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils
									.getSerializable("End-User Administrator"));
					orchestration.addParameter(
							UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils
									.getSerializable("End-User Administrator"));
				} else {
					params.put(
							UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils.getSerializable("End-User"));
					orchestration.addParameter(
							UserManagerConstants.AttributeName.USERTYPE.getId(),
							UserManagerUtils.getSerializable("End-User"));
				}
			} else if (params.containsKey(UserManagerConstants.AttributeName.USERTYPE
					.getId())
					&& params.get(UserManagerConstants.AttributeName.USERTYPE
							.getId()) == null) {
				params.put(
						UserManagerConstants.AttributeName.USERTYPE.getId(),
						UserManagerUtils.getSerializable("End-User"));
				orchestration.addParameter(
						UserManagerConstants.AttributeName.USERTYPE.getId(),
						UserManagerUtils.getSerializable("End-User"));
			}
			
			/*
			 * Set non MT user ID.
			 */
			if (Utils.isMTFriendly() && contextParams.keySet().contains(UserManagerConstants.AttributeName.USER_LOGIN.getId())) {
			 	String nonMTUserID = null;
				// The login comes from params, so it has already been trimmed. The tenant prefix
				// is removed using the tenant name read from the stored user.
				String userID = params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()).toString();
				nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);
				orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));
			}

			// todayEnd is 23:59:59.999 of the current day in the default time zone. A start date
			// after it (any day from tomorrow on) sets status to disabled-until-start-date. A
			// start date today or earlier sets status to active. A missing or null start date
			// leaves status unchanged. Status is written only to the orchestration, not to params.
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			Date todayEnd = calendar.getTime();
			Date start_date = (Date) params
					.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE
							.getId());
			if (start_date != null) {
				if (start_date.after(todayEnd)) {
					orchestration
							.addParameter(
									UserManagerConstants.AttributeName.STATUS
											.getId(),
									UserManagerUtils
											.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE
													.getId()));
				} else {
					orchestration
							.addParameter(
									UserManagerConstants.AttributeName.STATUS
											.getId(),
									UserManagerUtils
											.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE
													.getId()));
				}
			}

			// Second normalization pass over every param: true becomes "1", false becomes "0", and
			// Integer 5 becomes Long 5. Every other value is written back unchanged.
			if (params != null) {
				Iterator<String> i = params.keySet().iterator();
				while (i.hasNext()) {
					String key = i.next();
					Object value = params.get(key);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}

					if (value instanceof Boolean) {
						if ((Boolean) value)
							value = "1";
						else
							value = "0";
					}

					if (value instanceof Integer) {
						value = Long.parseLong(value.toString());
					}
					params.put(key, value);
					orchestration.addParameter(key, (Serializable) value);
				}
			}
			// Only attributes that are part of the User entity definition and have a non-null
			// value in params are rewritten.
			try {
				EntityManager mgr = (EntityManager) Platform
						.getService(EntityManager.class);
				EntityDefinition entity = mgr.getEntityDefinition("User");

				Set<String> entAttrs = entity.getAttributeNames();
				Iterator<String> i = entAttrs.iterator();
				while (i.hasNext()) {

					String entAttr = i.next();

					if (params.get(entAttr) != null) {
						// The manager key is resolved to the manager's "LDAP DN". If the manager
						// record has no DN, the parameter is set to null instead of keeping the
						// key.
						if (entAttr.equals("usr_manager_key")) {
							Set<String> retAttr = new HashSet<String>();
							retAttr.add("LDAP DN");

							String managerKey = params.get(entAttr).toString();
							Entity userEntity = mgr.findEntity("User",
									managerKey, retAttr);
							managerKey = (String) userEntity
									.getAttribute("LDAP DN");

							if (managerKey != null) {
								String managerDN = managerKey;
								params.put("usr_manager_key", managerDN);
								orchestration.addParameter("usr_manager_key",
										managerDN);

							} else {
								params.put("usr_manager_key", null);
								orchestration.addParameter("usr_manager_key",
										null);
							}
						} else {
							params.put(entAttr, params.get(entAttr));
							orchestration.addParameter(entAttr,
									(Serializable) params.get(entAttr));

						}
					}
				}
			} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"createpreprocess", "IAM-3050005", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050005");
			} catch (Exception e) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"createpreprocess", "IAM-3050197", e);
				throw UserManagerUtils.createEventFailedException(
						(e.getCause() == null) ? e : e.getCause(),
						METHOD_NAME, "IAM-3050197");
			}
		}
		Utils.logOrchestration(orchestration,
				"ModifyUserPreProcessHandler");
		EventResult result = new EventResult();
		return result;
	}
	
	/**
	 * Only the first target entity and its parameter map go through preprocess; the returned
	 * BulkEventResult is empty.
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult bulkResult = new BulkEventResult();
		HashMap<String, Serializable>[] bulkParams = orchestration
				.getBulkParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		String[] entityIds = target.getAllEntityId();

		preprocess(entityType, entityIds[0], bulkParams[0]);
		Utils.logOrchestration(orchestration,
				"ModifyUserPreProcessHandler");
		return bulkResult;
	}
	
	/**
	 * Unlike the single-event path, this method edits the passed contextParams map itself rather
	 * than the orchestration. It also keeps the manager key as a string with no DN lookup.
	 */
	private void preprocess(String entityType, String entityID,
			HashMap<String, Serializable> contextParams) {

		EntityManager mgr = (EntityManager) Platform
				.getService(EntityManager.class);

		HashMap<String, Object> params = new HashMap<String, Object>();

		// params is an unwrapped copy that is used only for reading; the normalized values go back
		// into contextParams.
		if (contextParams != null) {
			Iterator<String> i = contextParams.keySet().iterator();
			while (i.hasNext()) {
				String key = i.next();
				Object value = contextParams.get(key);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(key, value);
			}
		}

		try {
			EntityDefinition entity = mgr.getEntityDefinition("User");

			Set<String> entAttrs = entity.getAttributeNames();
			Iterator<String> i = entAttrs.iterator();
			while (i.hasNext()) {

				String entAttr = i.next();

				// containsKey also selects attributes whose value is null. A null value passes the
				// Boolean and Integer checks and is stored back as null.
				if (contextParams.containsKey(entAttr)) {
					Object value = params.get(entAttr);
					if (entAttr.equals("usr_manager_key")) {
						if (value != null) {
							String managerDN = value.toString();
							contextParams.put("usr_manager_key", managerDN);
						} else {
							contextParams.put("usr_manager_key", null);
						}
					} else {
						if (value instanceof ContextAware) {
							contextParams
									.put(entAttr, (Serializable) value);
						} else {
							// Same conversion as the single-event path: true becomes "1", false
							// becomes "0", and an Integer becomes a Long with the same value.
							if (value instanceof Boolean) {
								if ((Boolean) value)
									value = "1";
								else
									value = "0";
							}

							if (value instanceof Integer) {
								value = Long.parseLong(value.toString());
							}
							contextParams
									.put(entAttr, (Serializable) value);
						}
					}
				}
			}
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"modifypreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(
					(e.getCause() == null) ? e : e.getCause(),
					"modifypreprocess", "IAM-3050005");
		} catch (Exception e) {
			LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"modifypreprocess", "IAM-3050197", e);
			throw UserManagerUtils.createEventFailedException(
					(e.getCause() == null) ? e : e.getCause(),
					"modifypreprocess", "IAM-3050197");
		}
	}
}
