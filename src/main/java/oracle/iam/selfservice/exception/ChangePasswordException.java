package oracle.iam.selfservice.exception;

/**
 * A self-service failure: change password.
 */
public class ChangePasswordException extends AuthSelfServiceException {

    public ChangePasswordException(String message) {
        super(message);
    }

    public ChangePasswordException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChangePasswordException(Throwable cause) {
        super(cause);
    }
}
