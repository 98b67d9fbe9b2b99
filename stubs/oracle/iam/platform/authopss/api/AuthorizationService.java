/*
 * Stand-in for the authorization service, deciding plainly from what it is asked (no policy store):
 * a subject (a user's key) that holds the seeded administrators role is allowed any action with no
 * obligation; a user acting on himself is allowed a check on his own User entity with no
 * obligation, and a check on a relation of his own (a role, an account, an entitlement for
 * himself) with an approval obligation, so that it goes for approval; anything else is denied.
 */
package oracle.iam.platform.authopss.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;

public class AuthorizationService {

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource,
                                         PolicyConstants.Actions action) {
        return decide(subject, false, false);
    }

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource, String entityId,
                                         PolicyConstants.Actions action) {
        return decide(subject, self(subject, resource, List.of(String.valueOf(entityId))), false);
    }

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource, String entityId,
                                         PolicyConstants.Actions action, Map<String, Object> securityAttributes) {
        return hasAccess(subject, resource, entityId, action);
    }

    public AuthorizationResult bulkHasAccess(String subject, PolicyConstants.Resources resource, List<String> entityIds,
                                             PolicyConstants.Actions action) {
        return decide(subject, self(subject, resource, entityIds), false);
    }

    public AuthorizationResult bulkHasAccess(String subject, PolicyConstants.Resources resource, List<String> entityIds,
                                             PolicyConstants.Actions action, Map<String, Object> securityAttributes) {
        return bulkHasAccess(subject, resource, entityIds, action);
    }

    public AuthorizationResult hasAccessRelationship(String subject, PolicyConstants.Resources userResource, String userId,
                                                     PolicyConstants.Resources resource, String entityId,
                                                     PolicyConstants.Actions action) {
        return decide(subject, false, self(subject, userResource, List.of(String.valueOf(userId))));
    }

    public AuthorizationResult bulkHasAccessRelationship(String subject, PolicyConstants.Resources userResource,
                                                         List<String> userIds, PolicyConstants.Resources resource,
                                                         List<String> entityIds, PolicyConstants.Actions action,
                                                         boolean all) {
        return decide(subject, false, self(subject, userResource, userIds));
    }

    /** Whether the entities are users and each is the subject himself. */
    private static boolean self(String subject, PolicyConstants.Resources resource, List<String> ids) {
        return subject != null && resource == PolicyConstants.Resources.USER && ids != null && !ids.isEmpty()
            && ids.stream().allMatch(subject::equals);
    }

    private static AuthorizationResult decide(String subject, boolean ownEntity, boolean ownRelation) {
        Map<String, Object> obligations = new HashMap<String, Object>();
        if (AuthorizationServiceUtil.subjectHasSysAdminRole(subject)) {
            return new AuthorizationResult(true, obligations);
        }
        if (ownRelation) {
            ApprovalObligation approval = () -> true;
            obligations.put(PolicyConstants.Obligations.APPROVAL_REQUIRED.getId(), approval);
        }
        return new AuthorizationResult(ownEntity || ownRelation, obligations);
    }
}
