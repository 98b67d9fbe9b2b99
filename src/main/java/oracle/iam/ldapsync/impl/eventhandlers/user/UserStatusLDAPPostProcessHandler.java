/*
 * Mirrors a user's lock, enable, disable or delete onto the user's directory entry after the
 * operation has run. Both execute methods pass each target user, with the orchestration's
 * operation, to follow. follow picks the LDAPUserHandlerUtil call by operation name. It turns a
 * failed result, or any other error, into an EventFailedException, so that the event fails.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/*
 * Gives the user's entry in the directory the state that the user was given: locked, enabled,
 * disabled, or deleted (the entry removed). The system's own users are left alone.
 */
public class UserStatusLDAPPostProcessHandler extends UserActionLDAPHandler
        implements PostProcessHandler, ConditionalEventHandler {

    /**
     * The change is never cancelled here.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /**
     * Nothing is undone in the directory if a later step fails.
     */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    /**
     * Operation names are matched ignoring case. Any other operation reaches no branch, so result
     * stays null and nothing happens.
     */
    private void follow(String operation, String entityId) {
        // The error is reported under execute, the public entry point that reaches this method.
        final String METHOD_NAME = "execute";
        try {
            if (LDAPUserHandlerUtil.isOOTBUser(entityId)) {
                return;
            }
            DataProviderResult result = null;
            if (operation.equalsIgnoreCase("LOCK")) {
                result = LDAPUserHandlerUtil.lockUser(entityId);
            } else if (operation.equalsIgnoreCase("ENABLE")) {
                result = LDAPUserHandlerUtil.enableUser(entityId);
            } else if (operation.equalsIgnoreCase("DISABLE")) {
                result = LDAPUserHandlerUtil.disableUser(entityId);
            } else if (operation.equalsIgnoreCase("DELETE")) {
                // Delete returns no result to check, so only an exception thrown from it fails the
                // event.
                LDAPUserHandlerUtil.deleteUser(entityId);
            }
            // A FAILURE status becomes an EventFailedException carrying the provider's error, and
            // the first catch rethrows it unchanged.
            if (result != null && result.getStatus() == DataProviderResult.Status.FAILURE) {
                throw new EventFailedException(result.getError());
            }
        } catch (EventFailedException e) {
            throw e;
        } catch (Exception e) {
            // Any other error is logged and wrapped under code IAM-3010003, with the original kept
            // as its cause.
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        follow(orchestration.getOperation(), orchestration.getTarget().getEntityId());
        return new EventResult();
    }

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        // Users are handled in order, and the first failure ends the loop. Later users are left
        // unchanged, while earlier ones keep their new directory state.
        for (String entityId : orchestration.getTarget().getAllEntityId()) {
            follow(orchestration.getOperation(), entityId);
        }
        return new BulkEventResult();
    }
}
