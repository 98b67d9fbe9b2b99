/*
 * Notifies single sign-on that a user was modified or deleted, in simple mode only. The simple
 * execute looks up the target user's login name, then picks a notification by operation. MODIFY
 * sends the updated notification, DELETE sends the deleted one, and any other operation sends
 * none. If the lookup fails, neither is sent. The bulk execute returns a new result without
 * acting.
 */
package oracle.iam.sso.eventhandlers;

import java.util.HashMap;
import java.util.HashSet;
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
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.sso.api.NotificationProvider;
import oracle.iam.sso.logging.SSOIntgLogger;

/**
 * An event handler for user updates/deletes.
 */
public class UserUpdatedNotificationHandler implements PostProcessHandler {
	@Override
	public void initialize(HashMap<String, String> params) {
	}

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration aGenericOrch) {
		// Always answers false; nothing is undone on cancellation.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration aGenericOrch) {
	}

	@Override
	public EventResult execute(long processId, long eventId, Orchestration orch) {
		// called from WorkFlow Simple Mode
		String operation = orch.getOperation();
		OrchestrationTarget target = orch.getTarget();
		String entityId = target.getEntityId();

		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		Entity user = null;
		try {
			// Lookup failures are logged and leave user null, which skips both the MODIFY and
			// DELETE branches.
			user = UserMgrUtil.findEntity(entityId, retAttrs);
		} catch (NoSuchUserException e) {
			SSOIntgLogger.LOGGER.log(Level.WARNING,
					"No such user exists");
		} catch (UserLookupException e) {
			SSOIntgLogger.LOGGER.log(Level.WARNING,
					"Unable to look up user");
		}

		if (user != null) {
			// String.valueOf yields "null" if the login attribute is absent.
			String userId = String.valueOf(user
					.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));

			// Case-insensitive branch: for example, "delete" falls to the second branch and sends
			// the deleted notification with the login. A null operation throws
			// NullPointerException.
			if (operation.equalsIgnoreCase("MODIFY")) {
				NotificationProvider oamProvider = Platform
						.getBean(NotificationProvider.class);
				oamProvider.sendUserUpdatedNotification(userId);

			} else if (operation
					.equalsIgnoreCase("DELETE")) {
				NotificationProvider oamProvider = Platform
						.getBean(NotificationProvider.class);
				oamProvider.sendUserDeletedNotification(userId);
			}
		}
		return new EventResult();
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orch) {
		// Bulk orchestrations send no notification; a new result is returned.
		return new BulkEventResult();
	}
}
