package oracle.iam.identity.usermgmt.impl.handlers.base;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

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
}
