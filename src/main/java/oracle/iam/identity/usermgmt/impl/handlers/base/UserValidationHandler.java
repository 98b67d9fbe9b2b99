package oracle.iam.identity.usermgmt.impl.handlers.base;

import com.thortech.xl.crypto.tcCryptoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.vo.UserAttributeReservationRecord;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.eclipse.persistence.expressions.Expression;
import org.eclipse.persistence.expressions.ExpressionBuilder;

/**
 * Base of the user validation handlers: the checks that every new user must pass, and the status
 * that its start date gives it.
 */
public abstract class UserValidationHandler implements ValidationHandler {

	public void initialize(HashMap<String, String> parameters) {
	}

	public void validate(long processId, long eventId, BulkOrchestration orchestration)
		throws ValidationException, ValidationFailedException {
	}

	/**
	 * A new user has no special characters where they are not allowed and a valid email, a value
	 * for each required attribute that has no default, a login no other user holds, and an active
	 * manager if it names one.
	 */
	protected void performCreateUserCommonValidations(Orchestration orchestration, HashMap<String, Object> params,
			String entityType) throws UserManagerException {
		ValidationHandlerUtils.doSpecialCharactersValidation(params);
		Map<String, AttributeDefinition> definitions;
		try {
			definitions = Platform.getService(ConfigManagerInternal.class).getAttributes(Constants.Entity.USER);
		} catch (ConfigManagerException e) {
			throw new UserManagerException(e.getMessage(), e, "IAM-3050005");
		}
		for (Map.Entry<String, AttributeDefinition> definition : definitions.entrySet()) {
			AttributeDefinition ad = definition.getValue();
			if (ad.isRequired() && ad.getDefaultValue() == null && UserMgrUtil.isAttrValueEmpty(params.get(definition.getKey()))) {
				throw failure("IAM-3050024", definition.getKey());
			}
		}
		Object login = params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		if (login != null && !UserMgrUtil.checkUniqueAttrValue(UserManagerConstants.AttributeName.USER_LOGIN.getId(), login)) {
			throw failure("IAM-3050007", UserManagerConstants.AttributeName.USER_LOGIN.getId(), login.toString());
		}
		Object manager = params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		if (manager != null) {
			UserMgrUtil.validateManagerLoginIsActive(manager.toString());
		}
	}

	private static UserManagerException failure(String errorCode, String... data) {
		UserManagerException e = new UserManagerException(LRB.DEFAULT.getString(errorCode, (Object[]) data));
		e.setErrorCode(errorCode);
		e.setParameters(data);
		return e;
	}

	/**
	 * Checks that apply only when an approver changes a request's data; the common validations
	 * already cover every value an approver can set on a new user.
	 */
	protected void performCreateUserApproverUpdateValidations(Orchestration orchestration, HashMap<String, Object> params,
			String entityType) throws UserManagerException {
	}

	/**
	 * A start date after today disables the user until that date; an earlier one makes it active.
	 * Without a start date the status stays as given. With setDisabledFlag the disabled flag is
	 * set to match.
	 */
	protected void setStatusBasedonStartDate(Orchestration orchestration, boolean setDisabledFlag) {
		Object startDate = orchestration.getParameters().get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		if (!(startDate instanceof Date)) {
			return;
		}
		Calendar todayEnd = Calendar.getInstance();
		todayEnd.set(Calendar.HOUR_OF_DAY, 23);
		todayEnd.set(Calendar.MINUTE, 59);
		todayEnd.set(Calendar.SECOND, 59);
		todayEnd.set(Calendar.MILLISECOND, 999);
		boolean later = ((Date) startDate).after(todayEnd.getTime());
		orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), later
			? UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId()
			: UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId());
		if (setDisabledFlag) {
			orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(), (Serializable) (later
				? UserManagerConstants.AttributeValues.USER_DISABLED.getId()
				: UserManagerConstants.AttributeValues.USER_NOT_DISABLED.getId()));
		}
	}

	/**
	 * The checks of an operation on one user: for MODIFY, those of the four-argument validate,
	 * after which the attributes that they found unchanged are dropped from the parameters.
	 */
	protected void validate(String operation, String entityType, String entityId, Orchestration orchestration,
			HashMap<String, Serializable> contextParams) throws ValidationFailedException {
		if (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) {
			contextParams.keySet().removeAll(validate(entityType, entityId, contextParams, false));
		}
	}

	/**
	 * The same for each user of a bulk operation, on that user's parameters.
	 */
	protected void validate(String operation, String entityType, String[] entityIds, BulkOrchestration orchestration)
			throws ValidationFailedException {
		if (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) {
			HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
			for (int i = 0; i < entityIds.length; i++) {
				bulkParams[i].keySet().removeAll(validate(entityType, entityIds[i], bulkParams[i], true));
			}
		}
	}

	/**
	 * The checks of the operation on one user, answering the attributes found unchanged; none here.
	 */
	protected Set<String> validate(String entityType, String entityId, HashMap<String, Serializable> contextParams,
			boolean isBulk) throws ValidationFailedException {
		return new HashSet<String>();
	}

	/**
	 * A change to a user has no special characters where they are not allowed, is one that the
	 * user may undergo, gives a new login only if it is valid, a manager only if it is valid, and
	 * multivalued values as the store takes them (written back to the parameters). Answers the
	 * attributes, of those loaded for the stored user, whose new value equals the stored one.
	 */
	protected Set<String> performModifyUserCommonValidations(String entityType, String entityId,
			HashMap<String, Serializable> contextParams, boolean isBulk) throws ValidationFailedException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (Map.Entry<String, Serializable> entry : contextParams.entrySet()) {
			Object value = entry.getValue();
			params.put(entry.getKey(), value instanceof ContextAware ? ((ContextAware) value).getObjectValue() : value);
		}
		try {
			ValidationHandlerUtils.doSpecialCharactersValidation(params);
			Map<String, AttributeDefinition> definitions =
				Platform.getService(ConfigManagerInternal.class).getAttributes(Constants.Entity.USER);
			Set<String> retAttrs = getReturnUserAttributes();
			Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
			String login = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			validateOOTBUserModification(entityId, login, params);
			Object newLogin = params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			if (newLogin != null && !newLogin.toString().equalsIgnoreCase(login)) {
				isNewUserLoginValid(login, newLogin.toString(), new UserSearch());
			}
			Object manager = params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
			if (manager != null) {
				validateManager(manager.toString(), entityId, true);
			}
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				Object value = processMVAAttributes(definitions, user, entry.getKey(), entry.getValue(), isBulk);
				if (value != entry.getValue()) {
					entry.setValue(value);
					contextParams.put(entry.getKey(), (Serializable) value);
				}
			}
			HashMap<String, Object> loaded = new HashMap<String, Object>(params);
			loaded.keySet().retainAll(retAttrs);
			return checkAttrModifiedOrNot(user, loaded);
		} catch (ValidationFailedException e) {
			throw e;
		} catch (Exception e) {
			throw UserManagerUtils.createValidationFailedException(e, "IAM-3050027");
		}
	}

	/**
	 * The attributes of the stored user that the modify checks read: key, login and manager.
	 */
	protected Set<String> getReturnUserAttributes() {
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		return retAttrs;
	}

	/**
	 * Checks a change to a user that the product itself provides; none here.
	 */
	protected void validateOOTBUserModification(String entityId, String userId, HashMap<String, Object> params) {
	}

	/**
	 * A new login that another user holds is refused.
	 */
	protected void isNewUserLoginValid(String dbUserLoginVal, String userId, UserSearch search)
			throws ValidationFailedException, Exception {
		if (search.isUserExist(userId)) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050007",
				new Object[] { UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId });
		}
	}

	/**
	 * When user attribute reservation is on (system property XL.IsUsrAttribReservEnabled), a login
	 * that a request has reserved is refused.
	 */
	protected void validateUserLoginReservation(String userLogin) throws ValidationFailedException {
		if (!"true".equalsIgnoreCase(Utils.getSystemProperty("XL.IsUsrAttribReservEnabled"))) {
			return;
		}
		String attribute = UserManagerConstants.AttributeName.USER_LOGIN.getId();
		ExpressionBuilder builder = new ExpressionBuilder();
		Expression expression = builder.get("attributeName").equal(attribute)
			.and(builder.get("reservedValue").equalsIgnoreCase(userLogin));
		if (Platform.getToplinkSession().readObject(UserAttributeReservationRecord.class, expression) != null) {
			throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[] { attribute, userLogin });
		}
	}

	/**
	 * A manager must be active.
	 */
	protected void validateManager(String managerKey, String userKey, boolean canBeSameAsUser)
			throws ValidationFailedException, UserManagerException {
		UserMgrUtil.validateManagerLoginIsActive(managerKey);
	}

	/**
	 * Processes the new value of a multivalued attribute; here it is kept as given.
	 */
	protected Object processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, Entity user, String name,
			Object value, boolean isBulk) throws tcCryptoException {
		return value;
	}

	/**
	 * The attributes whose new value equals the stored one; here every value counts as new.
	 */
	protected Set<String> checkAttrModifiedOrNot(Entity user, Map<String, Object> attrMap) {
		return new HashSet<String>();
	}

	/**
	 * The User attributes that a bulk modify may change.
	 */
	protected List<String> getBulkUpdatableAttrs() throws ConfigManagerException {
		List<String> names = new ArrayList<String>();
		for (AttributeDefinition definition : Platform.getService(ConfigManagerInternal.class)
				.getAttributes(Constants.Entity.USER).values()) {
			if (definition.isBulkUpdatable()) {
				names.add(definition.getName());
			}
		}
		return names;
	}
}
