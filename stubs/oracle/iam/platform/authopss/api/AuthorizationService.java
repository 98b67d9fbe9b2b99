/*
 * Stand-in for the authorization service: a subject (a user's key) may run any action on any
 * entity, and on any relation of a user to an entity, when it holds the seeded administrators
 * role; otherwise it is denied. An allowed check carries no obligation.
 */
package oracle.iam.platform.authopss.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.util.AuthorizationServiceUtil;

public class AuthorizationService {

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource,
                                         PolicyConstants.Actions action) {
        return decide(subject);
    }

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource, String entityId,
                                         PolicyConstants.Actions action) {
        return decide(subject);
    }

    public AuthorizationResult hasAccess(String subject, PolicyConstants.Resources resource, String entityId,
                                         PolicyConstants.Actions action, Map<String, Object> securityAttributes) {
        return decide(subject);
    }

    public AuthorizationResult bulkHasAccess(String subject, PolicyConstants.Resources resource, List<String> entityIds,
                                             PolicyConstants.Actions action) {
        return decide(subject);
    }

    public AuthorizationResult bulkHasAccess(String subject, PolicyConstants.Resources resource, List<String> entityIds,
                                             PolicyConstants.Actions action, Map<String, Object> securityAttributes) {
        return decide(subject);
    }

    public AuthorizationResult hasAccessRelationship(String subject, PolicyConstants.Resources userResource, String userId,
                                                     PolicyConstants.Resources resource, String entityId,
                                                     PolicyConstants.Actions action) {
        return decide(subject);
    }

    public AuthorizationResult bulkHasAccessRelationship(String subject, PolicyConstants.Resources userResource,
                                                         List<String> userIds, PolicyConstants.Resources resource,
                                                         List<String> entityIds, PolicyConstants.Actions action,
                                                         boolean all) {
        return decide(subject);
    }

    private AuthorizationResult decide(String subject) {
        return new AuthorizationResult(AuthorizationServiceUtil.subjectHasSysAdminRole(subject),
                                       new HashMap<String, Object>());
    }
}
