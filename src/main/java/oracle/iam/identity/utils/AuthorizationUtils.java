package oracle.iam.identity.utils;

import java.util.HashSet;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;

/**
 * Authorization checks that the identity services share.
 */
public class AuthorizationUtils {

    /**
     * The attributes of the entity that the subject (the signed-in user when null) may look up:
     * all those asked for when it may view the entity, else AccessDeniedException.
     */
    public static Set<String> getAuthorizedLookupableAttrs(String subject, String entityId, PolicyConstants.Resources resource,
            Set<String> attrs, OperationContext opContext) throws AccessDeniedException {
        if (subject == null) {
            subject = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        }
        if (!Platform.getService(AuthorizationService.class)
                .hasAccess(subject, resource, entityId, PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY).isAllowed()) {
            throw new AccessDeniedException("No access to " + resource + " " + entityId);
        }
        return new HashSet<String>(attrs);
    }
}
