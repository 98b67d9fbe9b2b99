/*
 * Adds nothing to its parent; callers choose between message only and message with cause, and no
 * error code is set.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: password incorrect.
 */
public class PasswordIncorrectException extends AuthSelfServiceException {

    public PasswordIncorrectException(String message) {
        super(message);
    }

    public PasswordIncorrectException(String message, Throwable cause) {
        super(message, cause);
    }
}
