/*
 * Holds no attempt count of its own; it carries only the message, and optionally a cause, passed
 * in through AuthSelfServiceException.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: password reset attempts exceeded.
 */
public class PasswordResetAttemptsExceededException extends AuthSelfServiceException {

    public PasswordResetAttemptsExceededException(String message) {
        super(message);
    }

    public PasswordResetAttemptsExceededException(String message, Throwable cause) {
        super(message, cause);
    }
}
