/*
 * Sends a single-sign-on locked notification after a user is locked or unlocked. Both execute
 * methods send only when the operation is LOCK or UNLOCK and the target type is User, compared
 * case-insensitively. Simple mode passes the target's single entity id, and bulk mode passes every
 * id from getAllEntityId, to sendLockNotification. That method resolves each id to a login and
 * calls the NotificationProvider bean. Lock and unlock produce the same notification; any other
 * operation or target type returns a new result with no lookup.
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
 * An event handler for user lock/unlock events.
 */
public class UserLockedNotificationHandler implements PostProcessHandler {
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration aGenericOrch) {
		// Always answers false, so cancellation undoes nothing here.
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
		// Compared case-insensitively, so "lock" also matches; a null operation throws
		// NullPointerException.
		if (operation.equalsIgnoreCase("LOCK")
				|| operation.equalsIgnoreCase("UNLOCK")) {
			OrchestrationTarget target = orch.getTarget();
			String entityType = target.getType();
			// Only User targets trigger a notification; other entity types are passed over
			// silently.
			if (entityType.equalsIgnoreCase("User")) {
				SSOIntgLogger.LOGGER.log(Level.FINE,
						"Sending Lock notification in simple mode");
				String entityId = target.getEntityId();
				this.sendLockNotification(entityId);
			}

		}
		// A new, unpopulated result is returned whether or not a notification was sent.
		return new EventResult();
	}

	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orch) {
		// called from WorkFlow Bulk Mode
		String operation = orch.getOperation();
		if (operation.equalsIgnoreCase("LOCK")
				|| operation.equalsIgnoreCase("UNLOCK")) {
			OrchestrationTarget target = orch.getTarget();
			String entityType = target.getType();
			if (entityType.equalsIgnoreCase("User")) {
				SSOIntgLogger.LOGGER.log(Level.FINE,
						"Sending Lock notification in bulk mode");
				// Ids are handled in array order. A provider exception is not caught in
				// sendLockNotification, so it leaves this loop and the later ids are not notified.
				String[] entityIds = target.getAllEntityId();
				for (String entityId : entityIds) {
					this.sendLockNotification(entityId);
				}
			}
		}
		return new BulkEventResult();
	}

	@Override
	public void initialize(HashMap<String, String> params) {
	}

	/**
	 * Resolves one entity id to the user's login name and sends the locked notification for it.
	 */
	private void sendLockNotification(String entityId) {
		Entity user = null;
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		// A missing user or failed lookup is logged and leaves user null, so nothing is sent for
		// this id.
		try {
			user = UserMgrUtil.findEntity(entityId, retAttrs);
		} catch (NoSuchUserException e) {
			SSOIntgLogger.LOGGER.log(Level.WARNING,
					"No such user exists");
		} catch (UserLookupException e) {
			SSOIntgLogger.LOGGER.log(Level.WARNING,
					"Unable to look up user");
		}

		if (user != null) {
			String userId = String.valueOf(user
					.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			NotificationProvider oamProvider = Platform
					.getBean(NotificationProvider.class);
			// The same call is made for both lock and unlock; the provider receives only the
			// login.
			oamProvider.sendUserLockedNotification(userId);
		}
	}
}
