package oracle.iam.request.util;

import java.util.logging.Level;

import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.impl.RequestLogger;

/**
 * The request service's own permissions, beside those of the authorization service.
 */
public final class RequestAuthorizationUtil {

    /** The operations on a draft request. */
    public enum DRAFT_REQUEST_OPERATION { UPDATE, DELETE }

    private RequestAuthorizationUtil() {
    }

    /** A draft belongs to its requester: the signed-in user may change or delete only his own. */
    public static boolean hasPermissionForOperationDraftRequest(String requesterKey, DRAFT_REQUEST_OPERATION operation) {
        return requesterKey != null
            && requesterKey.equals(ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()));
    }

    /** Logs why a check denied the requester the entity for the beneficiary. */
    public static void checkAuthorizationResultDenialReason(AuthorizationResult result, String requesterKey,
                                                            String beneficiaryKey, String entityKey, String entityType) {
        if (result != null && !result.isAllowed()) {
            RequestLogger.LOGGER.log(Level.FINE, "Requester {0} may not request {1} {2} for user {3}",
                                     new Object[] { requesterKey, entityType, entityKey, beneficiaryKey });
        }
    }
}
