/*
 * Adds no state: both constructors forward the message, and optionally the cause, to
 * AuthSelfServiceException without setting an error code.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: duplicate response.
 */
public class DuplicateResponseException extends AuthSelfServiceException {

    public DuplicateResponseException(String message) {
        super(message);
    }

    public DuplicateResponseException(String message, Throwable cause) {
        super(message, cause);
    }
}
