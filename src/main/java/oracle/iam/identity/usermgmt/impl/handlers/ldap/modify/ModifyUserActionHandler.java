/*
 * Applies user attribute changes to the LDAP-backed User entity, for one orchestration or a bulk
 * one. modifyUser reads the current user, converts Status to "1" or "0", merges multi-valued
 * attributes, drops FAOpData, and sends the changes to EntityManager.modifyEntity together with an
 * LDAPContainer built from the full merged attribute set. Callers compare the returned LDAP DN
 * with the old DN held as CURRENT_USER inter-event data and write a changed DN back into the
 * orchestration parameters. The single path also moves the home organization relation when the
 * organization key changes, and both paths then refresh inter-event identity and flush user
 * caches.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ModifyUserActionHandler extends UserActionHandler {

	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orch) {
		LdapModifyLog.LOGGER.entering(this.getClass().getName(),
				"Inside Modify User LDAP event handler execute",
				new Object[] { processId, eventId, orch });

		EventResult eventRes = new EventResult();
		ContextAware retObj = null;
		String entityID = orch.getTarget().getEntityId();

		HashMap<String, Object> attrValue = new HashMap<String, Object>();
		List<String> names = new ArrayList<String>();
		names.add("LDAP DN");
		// The old DN is read from CURRENT_USER inter-event data before the modify, so the later
		// comparison sees the value before the change; a missing DN makes the comparison throw,
		// and the catch turns that into an event failure.
		attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orch,
				names, "CURRENT_USER");
		String oldDN = (String) attrValue.get("LDAP DN");

		try {
			Entity result = modifyUser(entityID, orch, orch.getParameters());

			// A null result means modifyUser found nothing to change, so the DN and organization
			// checks are skipped and the method returns null.
			if (result != null) {
				String newDN = result.getAttribute("LDAP DN").toString();

				if (!oldDN.equals(newDN)) {
					// When the DN has changed, the new DN is written into the orchestration
					// parameters.
					updateUserDN(orch, entityID, newDN);
				}

				retObj = new ContextAwareString(result.getID());

				List<String> attrNames = new ArrayList<String>();
				attrNames.add(UserManagerConstants.AttributeName.USER_ORGANIZATION
						.getId());
				attrNames
						.add(UserManagerConstants.AttributeName.USER_KEY.getId());
				HashMap<String, Object> attValue = UserMgrUtil
						.getAttributeValuesFromInterEventData(orch, attrNames,
								"CURRENT_USER");
				String oldStaticOrgKey = null;
				// The old organization key comes from CURRENT_USER inter-event data and the new
				// one from the request parameters.
				if (attValue.get(UserManagerConstants.AttributeName.USER_ORGANIZATION
						.getId()) != null) {
					oldStaticOrgKey = String
							.valueOf(attValue
									.get(UserManagerConstants.AttributeName.USER_ORGANIZATION
											.getId()));
				}

				String newStaticOrgKey = null;

				if (orch.getParameters().get(
						UserManagerConstants.AttributeName.USER_ORGANIZATION
								.getId()) != null) {
					newStaticOrgKey = String
							.valueOf(orch
									.getParameters()
									.get(UserManagerConstants.AttributeName.USER_ORGANIZATION
											.getId()));
				}

				// The relation moves only when both keys are known and differ ignoring case; for
				// example, old key 12 and new key 15 moves it, while a request without an
				// organization leaves it alone.
				if (newStaticOrgKey != null
						&& oldStaticOrgKey != null
						&& !newStaticOrgKey
								.equalsIgnoreCase(oldStaticOrgKey)) {
					OrgMgrUtil
							.changeHomeOrgRelationForUser(
									String.valueOf(attValue
											.get(UserManagerConstants.AttributeName.USER_KEY
													.getId())),
									oldStaticOrgKey, newStaticOrgKey);
				}
			}
		} catch (Exception e) {
			LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute",
					"IAM-3010003", e);
			eventRes.setFailureReason(e);
			// Exceptions without a message are reported as IAM-3010032 with the entity id, and the
			// rest keep their own message.
			if (e.getMessage() == null) {
				throw new EventFailedException(LRB.DEFAULT.getString(
						"IAM-3010032",
						new Object[] { orch.getTarget().getEntityId() }), e);
			} else
				throw new EventFailedException(e.getMessage(), e);
		}

		// Reached only on success, so a failed modify never updates the identity data or flushes
		// the caches.
		UserManagerUtils.addLatestIdentityToInterEventData(orch);

		UserMgrUtil.flushUserCaches(orch);

		LdapModifyLog.LOGGER.exiting(this.getClass().getName(),
				"Outside Modify LDAP User Event Handler execute");
		return retObj;

	}

	/**
	 * Modifies each target user separately with its own parameter map; a failure for one user is
	 * recorded while the loop goes on with the rest.
	 */
	@SuppressWarnings("deprecation")
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orch) {
		oracle.iam.platform.entitymgr.vo.BulkResult ber = new oracle.iam.platform.entitymgr.vo.BulkResult();
		LdapModifyLog.LOGGER.entering(this.getClass().getName(),
				"Inside Modify User LDAP event handler bulk execute",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId),
						orch });

		// Parameter maps are matched to entity ids by array index, so the two arrays must line up.
		HashMap<String, Serializable>[] orchParamArray = orch
				.getBulkParameters();
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
		String[] entityIds = orch.getTarget().getAllEntityId();
		ArrayList<String> eIDs = new ArrayList<String>();

		for (int i = 0; i < entityIds.length; i++) {
			// These unwrapped parameters are used only for failure reporting; modifyUser gets the
			// raw map for the same index.
			HashMap<String, Object> params = new HashMap<String, Object>();
			if (orchParamArray[i] != null) {
				for (String key : orchParamArray[i].keySet()) {
					Object value = orchParamArray[i].get(key);
					if (value instanceof ContextAware) {
						value = ((ContextAware) value).getObjectValue();
					}
					params.put(key, value);
				}
			}

			HashMap<String, Object> attrValue = new HashMap<String, Object>();
			List<String> names = new ArrayList<String>();
			names.add("LDAP DN");
			attrValue = UserMgrUtil
					.getAttributeValuesFromInterEventData(orch, names,
							"CURRENT_USER", i);
			String oldDN = (String) attrValue.get("LDAP DN");

			try {
				Entity result = modifyUser(entityIds[i], orch, orchParamArray[i]);
				if (result != null) {
					String newDN = result.getAttribute("LDAP DN").toString();
					if (!oldDN.equals(newDN)) {
						// The new DN goes into that entity's own parameter map; a null map cannot
						// reach this point, because modifyUser returns null when there are no
						// parameters.
						orchParamArray[i].put("LDAP DN", newDN);
					}
				}
				eIDs.add(entityIds[i]);
				ber.addSuccess(entityIds[i]);
			} catch (ProviderException pe) {
				ber.addFailed(
						entityIds[i],
						params,
						new oracle.iam.platform.entitymgr.ProviderException(pe
								.getError(), pe.getCause()));

				EventResult eResult = new EventResult();
				eResult.setFailureReason(pe);
				OrchestrationTarget target = orch.getTarget();
				target = new EntityOrchestration(target.getType(), entityIds[i]);

				resultMap.put(
						new Orchestration(orch.getOperation(), orch.isSync(),
								target), eResult);
			} catch (Exception e) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						"execute", "IAM-3010003", e);
				ber.addFailed(entityIds[i], params, new Exception(e
						.getMessage(), e.getCause()));
			}
		}
		// The target is narrowed to the successfully modified ids before identity data is
		// refreshed and caches are flushed, so those steps see only the changed users.
		orch.getTarget().setAllEntityId((String[]) eIDs.toArray(new String[0]));
		UserManagerUtils.addLatestIdentityToInterEventData(orch);

		UserMgrUtil.flushUserCaches(orch);

		LdapModifyLog.LOGGER.exiting(this.getClass().getName(),
				"Outside Modify LDAP User Event Handler bulk execute");
		FailedResult[] fr = ber.getFailed();
		String[] success = ber.getSuccessful();
		ArrayList<String> ids = new ArrayList<String>();
		BulkResult retObj = new BulkResult();
		ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
		// The result list uses the original id array, so it names every requested user, failed
		// ones included, while failures are also attached as FailedRecords.
		for (String id : entityIds)
			ids.add(id);
		failedOrchs.addAll(UserMgrUtil.getFailedRecords(orch, fr));

		if (!failedOrchs.isEmpty())
			retObj.setFailedRecord((FailedRecord[]) failedOrchs
					.toArray((FailedRecord[]) new FailedRecord[0]));
		if (ids != null) {
			retObj.setResult(ids);
		}
		return retObj;

	}

	/**
	 * Returns the modified entity, or null when the parameters hold nothing to apply, in which
	 * case no modify is sent.
	 */
	public Entity modifyUser(String entityId,
			AbstractGenericOrchestration orch, HashMap<String, Serializable> orchParams) throws Exception {

		EntityManager mgr = (EntityManager) Platform
				.getService(EntityManager.class);
		EntityDefinition eDef = mgr.getEntityDefinition("User");
		ConfigManagerInternal configManager = (ConfigManagerInternal) Platform
				.getService(ConfigManagerInternal.class);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// These attributes of the current user are fetched so that multi-valued changes can be
		// merged against the existing values.
		Set<String> retAttrs = new HashSet<String>();

		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_END_DATE
				.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.COMMONNAME.getId());
		if (Utils.isMTFriendly()) {
			retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
		}

		Entity user = UserMgrUtil.findEntity(entityId, retAttrs);

		if (orchParams != null) {
			for (String key : orchParams.keySet()) {
				Object value = orchParams.get(key);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}

				// Status becomes "1" when it equals USER_STATUS_ACTIVE ignoring case, and "0" for
				// any other non-null value; a null Status falls through to the generic branch and
				// is stored as null.
				if (key.equals("Status") && value != null) {
					String status = value.toString();
					if (status
							.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE
									.getId()))
						params.put(key, "1");
					else {
						params.put(key, "0");
					}
				} else {
					AttributeDefinition attributeDefinition = configManager
							.getAttribute(Constants.Entity.USER, key);
					if ((attributeDefinition != null)
							&& (attributeDefinition.isMultiValued())
							&& (value != null)) {
						// Multi-valued values are merged against the current user's values, not
						// stored as sent.
						value = Utils.processMVAAttribute(user, key, value,
								attributeDefinition);
					}
					// FAOpData is never sent to the provider.
					if (!"FAOpData".equals(key))
						params.put(key, value);
				}
			}
		}

		Entity ldapEntity = null;

		Entity usrEntity = mgr.findEntity("User", entityId,
				eDef.getAttributeNames());

		HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
		// Every defined User attribute is loaded so that the container describes the whole user,
		// not only the changed fields.
		for (String attrName : eDef.getAttributeNames()) {
			usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
		}

		if (!params.isEmpty()) {
			// Request values override the stored ones, so the container reflects the user as it
			// will be after the change.
			usrAttrs.putAll(params);
			LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER,
					usrAttrs);
			// The container is added after the merge, so it becomes part of the modify request
			// without appearing inside its own attribute map.
			params.put("container", container);
			ldapEntity = mgr.modifyEntity("User", entityId, params);
		}

		return ldapEntity;
	}

	/**
	 * Stores the new DN in the orchestration parameters; the empty EventResult it returns is
	 * ignored by the caller.
	 */
	private EventResult updateUserDN(AbstractGenericOrchestration orch,
			String entityId, String dn) {
		HashMap<String, Serializable> orchParams = orch.getParameters();
		orchParams.put("LDAP DN", dn);
		return new EventResult();
	}
}
