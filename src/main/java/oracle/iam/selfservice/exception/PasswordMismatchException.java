/*
 * Both constructors forward straight to AuthSelfServiceException, so a handler that catches that
 * parent type also catches this failure.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: password mismatch.
 */
public class PasswordMismatchException extends AuthSelfServiceException {

    public PasswordMismatchException(String message) {
        super(message);
    }

    public PasswordMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
