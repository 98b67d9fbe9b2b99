package oracle.iam.certification.impl.authorization;

import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.PolicyConstants;

/** The answer of the certification authorization engine: allowed or not, and why not. */
public abstract class CertificationAuthorizationResult {

    public abstract boolean isAllowed();

    /** The authorization service's answer for the subject's action on a resource (and target, where named). */
    public static CertificationAuthorizationResult fromAuthorizationResult(AuthorizationResult result, Long subjectId,
            PolicyConstants.Actions action, PolicyConstants.Resources resource, String targetId) {
        return result.isAllowed() ? new AccessAllowedResult() : new AccessDeniedResult(subjectId, action, resource, targetId);
    }
}
