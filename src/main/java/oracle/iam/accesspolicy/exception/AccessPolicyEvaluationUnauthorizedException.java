package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

/**
 * Refusal of a policy evaluation that the scheduler did not start.
 */
public class AccessPolicyEvaluationUnauthorizedException extends AccessPolicyServiceException {

    public AccessPolicyEvaluationUnauthorizedException(String errorMessage) {
        super(errorMessage);
    }
}
