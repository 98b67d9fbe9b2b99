package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

/**
 * Failure of a user's policy evaluation.
 */
public class AccessPolicyEvaluationException extends AccessPolicyServiceException {

    public AccessPolicyEvaluationException(String errorMessage) {
        super(errorMessage);
    }
}
