/*
 * Signals that a user's policy-evaluation flags could not be read or set; each constructor takes
 * an error code, a message and message data.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

/**
 * Failure to read or set a user's policy-evaluation flags.
 */
public class UserPolicyEvalLifecycleMgmtException extends AccessPolicyServiceException {

    public UserPolicyEvalLifecycleMgmtException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    /**
     * This form also keeps the underlying cause.
     */
    public UserPolicyEvalLifecycleMgmtException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
