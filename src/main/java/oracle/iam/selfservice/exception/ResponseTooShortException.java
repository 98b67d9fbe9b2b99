/*
 * Holds no length values; only the message and optional cause given to its constructors reach
 * AuthSelfServiceException.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: response too short.
 */
public class ResponseTooShortException extends AuthSelfServiceException {

    public ResponseTooShortException(String message) {
        super(message);
    }

    public ResponseTooShortException(String message, Throwable cause) {
        super(message, cause);
    }
}
