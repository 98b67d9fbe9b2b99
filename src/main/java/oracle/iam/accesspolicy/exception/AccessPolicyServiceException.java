/*
 * Carries an access policy failure as an OIMServiceException with an optional error code, message,
 * message data and cause; the other access policy exceptions extend it.
 */
package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Failure of an access policy service operation: its error code, message and the message's data.
 */
public class AccessPolicyServiceException extends OIMServiceException {

    public AccessPolicyServiceException(String errorMessage) {
        super(errorMessage);
    }

    /**
     * The cause alone is passed, with no code, message or data.
     */
    public AccessPolicyServiceException(Throwable cause) {
        super(cause);
    }

    public AccessPolicyServiceException(String errorMessage, Throwable cause) {
        // Null code and null data are passed, so this form carries only the message and the cause.
        super(null, errorMessage, null, cause);
    }

    public AccessPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public AccessPolicyServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
