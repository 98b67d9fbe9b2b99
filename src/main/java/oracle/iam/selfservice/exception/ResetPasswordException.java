/*
 * Three constructors forward a message, a cause or both to AuthSelfServiceException; the
 * cause-only form lets a caller wrap another exception directly.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: reset password.
 */
public class ResetPasswordException extends AuthSelfServiceException {

    public ResetPasswordException(String message) {
        super(message);
    }

    public ResetPasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    public ResetPasswordException(Throwable cause) {
        super(cause);
    }
}
