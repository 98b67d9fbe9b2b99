package oracle.iam.identity.usermgmt.utils;

import java.io.Serializable;
import java.util.HashMap;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;

/**
 * Helpers of the user-management handlers: their exceptions, messages and the user states they
 * hand on to later handlers.
 */
public class UserManagerUtils {

	/** Whether the user is one the system seeded (keys below 100, as the seeded roles'). */
	public static boolean isOOTBUser(String userKey) {
		return Long.parseLong(userKey) < 100;
	}

	/** Inter-event data key of the users' states after the action. */
	private static final String NEW_USER_STATE = "NEW_USER_STATE";

	public static ValidationFailedException createValidationFailedException(String errorCode, Object[] errorData) {
		ValidationFailedException e = new ValidationFailedException(LRB.DEFAULT.getString(errorCode, errorData));
		e.setErrorCode(errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static ValidationFailedException createValidationFailedException(String errorCode) {
		return createValidationFailedException(errorCode, null);
	}

	public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode) {
		return createValidationFailedException(cause, errorCode, new Object[] { cause.getMessage() });
	}

	public static ValidationFailedException createValidationFailedException(Throwable cause, String errorCode, Object[] errorData) {
		ValidationFailedException e = createValidationFailedException(errorCode, errorData);
		e.initCause(cause);
		return e;
	}



	/**
	 * The value as an orchestration parameter; a value that is not serializable by itself is
	 * passed as its text.
	 */
	public static Serializable getSerializable(Object value) {
		return value == null || value instanceof Serializable ? (Serializable) value : value.toString();
	}

	/**
	 * The message as given, or the bundle's text for the code when there is none.
	 */
	public static String getErrorMessage(String message, String errorCode, Object[] errorData) {
		return message != null ? message : LRB.DEFAULT.getString(errorCode, errorData);
	}

	/**
	 * The text after the last colon of a legacy API message, which puts its class and code first.
	 */
	public static String extractErrorMessage(String message) {
		if (message == null) {
			return null;
		}
		return message.substring(message.lastIndexOf(':') + 1).trim();
	}

	/**
	 * Looks up the target users as they are now and keeps them in the inter-event data under
	 * NEW_USER_STATE: one Identity for a single target, an array for a bulk one. Returns the
	 * first target's identity.
	 */
	public static Identity addLatestIdentityToInterEventData(AbstractGenericOrchestration orchestration) {
		return addIdentitiesToInterEventData(orchestration, orchestration.getTarget().getAllEntityId(), NEW_USER_STATE);
	}


	private static Identity addIdentitiesToInterEventData(AbstractGenericOrchestration orchestration, String[] ids, String state) {
		Identity[] users = new Identity[ids.length];
		try {
			for (int i = 0; i < ids.length; i++) {
				users[i] = UserMgrUtil.findUser(ids[i], null);
			}
		} catch (Exception e) {
			EventFailedException efe = new EventFailedException(e.getMessage(), e);
			efe.setErrorCode("IAM-3050021");
			throw efe;
		}
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		interEventData.put(state, orchestration instanceof BulkOrchestration ? users : users[0]);
		return users.length == 0 ? null : users[0];
	}

	/**
	 * The failure of a handler's method: the code's message, with the code and its data.
	 */
	public static EventFailedException createEventFailedException(String method, String errorCode, Object... errorData) {
		EventFailedException e = new EventFailedException(LRB.DEFAULT.getString(errorCode, errorData));
		e.setErrorCode(errorCode);
		e.setErrorData(errorData);
		return e;
	}

	public static EventFailedException createEventFailedException(Throwable cause, String method, String errorCode,
			Object... errorData) {
		EventFailedException e = createEventFailedException(method, errorCode, errorData);
		e.initCause(cause);
		return e;
	}

	/**
	 * Looks up the user as it is now and keeps it in the inter-event data under NEW_USER_STATE.
	 */
	public static Identity addLatestIdentityToInterEventData(AbstractGenericOrchestration orchestration, String userKey) {
		return addIdentitiesToInterEventData(orchestration, new String[] { userKey }, NEW_USER_STATE);
	}
}
