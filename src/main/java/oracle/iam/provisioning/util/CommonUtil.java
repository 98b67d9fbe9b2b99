package oracle.iam.provisioning.util;

import java.io.Serializable;
import java.sql.SQLException;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.provisioning.resources.LRB;

/**
 * Authorization checks of the provisioning services, through the authorization service, and the
 * client of the legacy calls.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    private static AuthorizationService authz() {
        return Platform.getService(AuthorizationService.class);
    }

    /** Whether the signed-in user may take the action on the entity of the resource. */
    public static boolean hasAccess(String loggedinUsrKey, Resources resource, Actions action, String entityId) {
        return authz().hasAccess(loggedinUsrKey, resource, entityId, action).isAllowed();
    }

    /** Whether the user may take the action on application instances. */
    public static boolean hasAccessForAppInstance(String loggedinUsrKey, Actions action) {
        return authz().hasAccess(loggedinUsrKey, Resources.APPLICATION_INSTANCE, action).isAllowed();
    }

    /** Whether the user may take the action on the application instance. */
    public static boolean hasAccessForAppInstance(String loggedinUsrKey, Actions action, String appInstanceKey) {
        return authz().hasAccess(loggedinUsrKey, Resources.APPLICATION_INSTANCE, appInstanceKey, action).isAllowed();
    }

    /** Whether the user may take the action on the beneficiary's account in the application instance. */
    public static boolean hasAccessRelationshipForAppInstance(String loggedinUsrKey, String beneficiaryId,
            String appInstanceKey, Actions action) {
        return authz().hasAccessRelationship(loggedinUsrKey, Resources.USER, beneficiaryId,
            Resources.APPLICATION_INSTANCE, appInstanceKey, action).isAllowed();
    }

    /** Whether the user may take the action on the beneficiary's grant of the entitlement. */
    public static boolean hasAccessRelationshipForEntitlement(String loggedinUsrKey, String beneficiaryId,
            String entitlementKey, Actions action) {
        return authz().hasAccessRelationship(loggedinUsrKey, Resources.USER, beneficiaryId, Resources.ENTITLEMENT,
            entitlementKey, action).isAllowed();
    }

    /** Refuses a user who may not see the entity in the request that the context names. */
    public static void getAuthorizationResultInOperationContext(String loggedinUsrKey, Resources resource,
            String entityId, OperationContext operationContext) {
        if (!authz().hasAccess(loggedinUsrKey, resource, entityId, null).isAllowed()) {
            Serializable[] params = { loggedinUsrKey, resource.getId(), entityId };
            throw new AccessDeniedException("IAM-4062104", LRB.DEFAULT.getString("IAM-4062104", params), params, null);
        }
    }

    /** The client that legacy calls go through, for the signed-in user. */
    public static OIMInternalClient beginLegacyAuth() {
        return new OIMInternalClient();
    }

    /** Signs the user of the call back in when the legacy call left another one signed in. */
    public static void endLegacyAuth(OIMInternalClient client, String loggedInUserName) {
        if (loggedInUserName != null && !loggedInUserName.equals(ContextManager.getOIMUser())) {
            try {
                Platform.signIn(loggedInUserName);
            } catch (SQLException e) {
                throw new AccessDeniedException(e.getMessage(), e);
            }
        }
    }
}
