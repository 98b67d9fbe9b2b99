/*
 * Validates user modify requests, single and bulk, by passing them to the validate routines
 * inherited from UserValidationHandler. For a bulk MODIFY it first requires a non-empty list of
 * bulk-updatable attributes and requires every entity's parameter keys to be in that list. It also
 * provides the common modify checks and a manager-chain check that rejects a user becoming their
 * own manager directly or through the chain. It detects attributes whose value would not change,
 * processes multi-valued attributes, and supplies the set of user attributes to fetch. It checks
 * that a new login is unused and not reserved, and it skips the base out-of-the-box user check.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import com.thortech.xl.crypto.tcCryptoException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * 
 * This class is MODIFY user validation handler implementation
 *
 */
public class ModifyUserValidationHandler extends UserValidationHandler {
	private static final Constants.Entity ENTITY_TYPE_USER = Constants.Entity.USER;
	
	public ModifyUserValidationHandler()
	{
		super();
	}

	/**
	 * This path does no operation check of its own; it passes the operation, target and parameters
	 * to the inherited validate and then logs the orchestration.
	 */
	public void validate(long processid, long eventid,
			Orchestration orchestration) throws ValidationException,
			ValidationFailedException {
		LdapModifyLog.LOGGER.entering(getClass().getName(),
				"Inside Modify User Validatation",
				new Object[] { Long.valueOf(processid), Long.valueOf(eventid) });

		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();

		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();
		String entityId = target.getEntityId();
		validate(operation, entityType, entityId, orchestration, contextParams);
		Utils.logOrchestration(orchestration, "ModifyUserValidationHandler");
		LdapModifyLog.LOGGER.exiting(getClass().getName(),
				"Outside Modify User Validatation");
	}

	/**
	 * Any operation other than MODIFY returns without validation, and the exiting log entry is
	 * skipped. Parameter maps are indexed by the position of each entity ID, so the two arrays
	 * must line up.
	 */
	public void validate(long processId, long eventId,
			BulkOrchestration orchestration) throws ValidationException,
			ValidationFailedException {
		LdapModifyLog.LOGGER.entering(getClass().getName(),
				"Inside Bulk Modify User validation",
				new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });

		String operation = orchestration.getOperation();

		OrchestrationTarget target = orchestration.getTarget();
		String entityType = target.getType();
		HashMap<String, Serializable>[] bulkParams = orchestration
				.getBulkParameters();
		String[] entityIds = target.getAllEntityId();

		if (UserManagerConstants.Operations.MODIFY.toString()
				.equals(operation)) {
			List<String> bulkUpdatableAttrNames = null;
			try {
				bulkUpdatableAttrNames = getBulkUpdatableAttrs();
			} catch (ConfigManagerException e) {
				throw new ValidationFailedException(
						LRB.DEFAULT.getString("IAM-3050053"));
			}
			// An empty list is rejected with the same message as a failure to read the
			// configuration.
			if (bulkUpdatableAttrNames.size() == 0) {
				throw new ValidationFailedException(
						LRB.DEFAULT.getString("IAM-3050053"));
			} else {

				for (int i = 0; i < entityIds.length; i++) {

					// Any parameter key outside the list fails the whole request. For example,
					// with updatable [A, B], an entity whose keys are {A, C} raises IAM-3050052.
					if (!bulkUpdatableAttrNames
							.containsAll(bulkParams[i].keySet())) {
						throw new ValidationFailedException(
								LRB.DEFAULT.getString("IAM-3050052"));
					}
				}

			}
			validate(operation, entityType, entityIds, orchestration);
			LdapModifyLog.LOGGER.exiting(getClass().getName(),
					"Outside Bulk Modify User validation");
		}
	}

	protected Set<String> validate(String entityType, String entityId,
			HashMap<String, Serializable> contextParams, boolean isBulk)
			throws ValidationFailedException {
		return performModifyUserCommonValidations(entityType, entityId,
				contextParams, isBulk);
	}

	/**
	 * Walks up the manager chain from the proposed manager to reject cycles. If the user and
	 * manager keys are equal (ignoring case), it throws IAM-3050194 when canBeSameAsUser is true
	 * and IAM-3050055 otherwise. Otherwise it loads the manager's own manager and recurses with
	 * canBeSameAsUser set to false. Trace: for user U and proposed manager M whose manager is U,
	 * the recursive call compares U with U and throws IAM-3050055. The walk ends at the first user
	 * with no manager.
	 */
	public void validateManager(String managerKey, String userKey,
			boolean canBeSameAsUser) throws ValidationFailedException {
		if (userKey.equalsIgnoreCase(managerKey)) {
			if (canBeSameAsUser) {
				throw UserManagerUtils.createValidationFailedException(
						"IAM-3050194");
			}

			throw UserManagerUtils.createValidationFailedException(
					"IAM-3050055");
		}

		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		try {
			Entity user = UserMgrUtil.findEntity(managerKey, retAttrs);

			if (user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY
					.getId()) != null) {
				String searchVal = String
						.valueOf((Object) user
								.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY
										.getId()));

				Entity manager = UserMgrUtil.findEntity(searchVal, retAttrs);

				validateManager(
						manager.getAttribute(
								UserManagerConstants.AttributeName.USER_KEY
										.getId()).toString(), userKey, false);
			}
		} catch (ValidationFailedException e) {
			throw e;
		} catch (Exception e) {
			throw UserManagerUtils.createValidationFailedException(
					(e.getCause() == null) ? e : e.getCause(),
					"IAM-3050110");
		}
	}
	

	/**
	 * Returns the names of attributes whose new value equals the stored one. Two nulls count as
	 * unchanged. When the new value is multi-valued and the stored one is not, the stored value is
	 * first wrapped in a one-slot MultiValueSet so that equals compares like with like. A stored
	 * null becomes an empty set.
	 */
	public Set<String> checkAttrModifiedOrNot(Entity user, Map<String, Object> attrMap)
	{
		Set<String> notModifiedAttrSet = new HashSet();
		for (Map.Entry<String, Object> entry : attrMap.entrySet()) {
			String attrName = entry.getKey().toString();
			Object attrNewValue = entry.getValue();
			Object attrOldValue = user.getAttribute(attrName);

			if ((attrNewValue instanceof IMultiValueData)
					&& (!(attrOldValue instanceof IMultiValueData))) {
				IMultiValueData oldValues = new MultiValueSet(1);
				if (attrOldValue != null) {
					oldValues.add(attrOldValue);
				}
				attrOldValue = oldValues;
			}

			if ((attrNewValue == null) && (attrOldValue == null)) {
				notModifiedAttrSet.add(attrName);
			} else if ((attrNewValue != null) && (attrNewValue.equals(attrOldValue))) {
				notModifiedAttrSet.add(attrName);
			}
		}
		return notModifiedAttrSet;
	}

	/**
	 * Only a non-null value of a multi-valued attribute is passed to Utils.processMVAAttribute;
	 * every other value is returned as given. In bulk mode, a delta result whose mode is not
	 * REPLACEALL is rejected with IAM-3056157.
	 */
	protected Object processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, Entity user, String name, Object value, boolean isBulk)
					throws tcCryptoException
	{
		AttributeDefinition attributeDefinition = 
				(AttributeDefinition)allAttrDefs.get(name);
		if ((attributeDefinition != null) &&
				(attributeDefinition.isMultiValued()) &&
				(value != null)) {
			value = Utils.processMVAAttribute(user, name, value, 
					attributeDefinition);
			if ((isBulk) &&
					((value instanceof IMultiValueDeltaData)) &&
					(!((IMultiValueDeltaData)value).getMode().equals(IMultiValueDeltaData.Operation.REPLACEALL))) {
				LdapModifyLog.LOGGER.logp(Level.SEVERE,
						getClass().getName(),
						"validation error", "IAM-3056157", new Object[] { name });
				throw UserManagerUtils.createValidationFailedException(
						"IAM-3056157", new Object[] { name });
			}
		}
		return value;
	}
	
	/**
	 * Lists the stored user attributes to fetch; the tenant name is added only in multitenant
	 * mode.
	 */
	protected Set<String> getReturnUserAttributes()
	{
		Set<String> retAttrs = new HashSet();
		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.COMMONNAME.getId());
		if (Utils.isMTFriendly()) {
			retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
		}
		return retAttrs;
	}

	/**
	 * Fails with IAM-3050007 when the requested login already exists, then checks it against
	 * reserved logins. The log entry carries dbUserLoginVal, while the exception carries the
	 * requested userId.
	 */
	protected void isNewUserLoginValid(String dbUserLoginVal, String userId, UserSearch search)
			throws ValidationFailedException, Exception
	{
		if (search.isUserExist(userId)) {
			LdapModifyLog.LOGGER.logp(Level.SEVERE, getClass()
					.getName(), "validatoion error",
					"IAM-3050007", new Object[] { UserManagerConstants.AttributeName.USER_LOGIN
					.getId(), dbUserLoginVal });
			throw UserManagerUtils.createValidationFailedException("IAM-3050007",
					new Object[] { UserManagerConstants.AttributeName.USER_LOGIN
					.getId(), userId });
		}
		validateUserLoginReservation(userId.toString());
	}
	

	protected void validateOOTBUserModification(String entityId, String userId, HashMap<String, Object> params)
	{
		// Skips the base class check for this handler.
	}
}
