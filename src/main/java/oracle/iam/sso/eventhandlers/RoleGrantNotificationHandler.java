/*
 * Sends a single-sign-on user-updated notification for each user listed in a role grant or revoke
 * orchestration. The simple and bulk execute entry points both hand their orchestration to one
 * private execute. That method reads the "userKeys" parameter, looks up each key's login name and,
 * for a CREATE, MODIFY or DELETE operation, passes the login to the NotificationProvider bean.
 * Lookup and send failures are logged per user and the loop moves on. The handler never cancels or
 * compensates anything and returns a freshly built result object.
 */
package oracle.iam.sso.eventhandlers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.sso.api.NotificationProvider;
import oracle.iam.sso.logging.SSOIntgLogger;

/**
 * An event handler for role grant/revoke operations for users.
 */
public class RoleGrantNotificationHandler implements PostProcessHandler {
	/**
	 * Takes no settings; the class has no fields, so there is nothing to set up.
	 */
	@Override
	public void initialize(HashMap<String, String> params) {
	}

	/**
	 * Always answers false, so this handler undoes nothing when an orchestration is cancelled.
	 */
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration aGenericOrch) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration aGenericOrch) {
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orch) {
		final String METHOD_NAME = "execute";
		// The simple-mode call reuses the shared body and returns its BulkEventResult as the
		// EventResult.
		return execute(METHOD_NAME, processId, eventId, orch);
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orch) {
		final String METHOD_NAME = "execute (bulk)";
		return execute(METHOD_NAME, processId, eventId, orch);
	}

	/**
	 * Typed on AbstractGenericOrchestration so one body serves both single and bulk
	 * orchestrations; users come from the parameters map, not from the target.
	 */
	private BulkEventResult execute(String METHOD_NAME, long processId,
			long eventId, AbstractGenericOrchestration orch) {

		BulkEventResult result = new BulkEventResult();

		String operation = orch.getOperation();
		orch.getTarget();
		HashMap<String, Serializable> params = orch.getParameters();

		// Unchecked cast: if "userKeys" holds something other than a list of strings, a
		// ClassCastException is thrown here or in the loop.
		@SuppressWarnings("unchecked")
		List<String> usrKeyList = (List) params.get("userKeys");

		// Without a "userKeys" parameter no one is notified; the untouched result is returned.
		if (usrKeyList == null) {
			SSOIntgLogger.LOGGER.log(Level.WARNING,
					"Unable to lookup users");
			return result;
		}

		for (String usrId : usrKeyList) {
			// Asks the lookup for the login attribute only, since that is all the notification
			// needs.
			Set<String> retAttrs = new HashSet<String>();
			retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			Entity user = null;

			// A missing user or failed lookup leaves user null, so no notification is sent for
			// that key and the loop continues.
			try {
				user = UserMgrUtil.findEntity(usrId, retAttrs);
			} catch (NoSuchUserException e) {
				SSOIntgLogger.LOGGER.log(Level.WARNING,
						"No such user exists");
			} catch (UserLookupException e) {
				SSOIntgLogger.LOGGER.log(Level.WARNING,
						"Unable to look up user");
			}

			// The operation is tested per user; for example "modify" matches MODIFY
			// case-insensitively, while any other operation skips every user.
			if (user != null && isValidOperation(operation)) {
				// String.valueOf turns a missing login attribute into the text "null" rather than
				// throwing.
				String userId = String.valueOf(user
						.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
				SSOIntgLogger.LOGGER.log(Level.FINE,
						"Triggering SSO group change notification for "
								+ userId);
				NotificationProvider oamProvider = Platform
						.getBean(NotificationProvider.class);
				// Send failures are caught per user, so the remaining keys are still processed.
				try {
					oamProvider.sendUserUpdatedNotification(userId);
					SSOIntgLogger.LOGGER.log(Level.FINE,
							"Sent SSO group change notification for " + userId);
				} catch (Exception e) {
					SSOIntgLogger.LOGGER
							.log(Level.WARNING,
									"Error while sending notification for "
											+ userId, e);
				}
			}
		}
		return result;
	}

	/**
	 * Case-insensitive match on exactly three operations; a null operation throws
	 * NullPointerException.
	 */
	private boolean isValidOperation(String operation) {
		if (operation.equalsIgnoreCase("CREATE")
				|| operation
						.equalsIgnoreCase("MODIFY")
				|| operation
						.equalsIgnoreCase("DELETE")) {
			return true;
		}
		return false;
	}
}
