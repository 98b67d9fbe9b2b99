package oracle.iam.selfservice.exception;

/**
 * A self-service failure: user already logged in.
 */
public class UserAlreadyLoggedInException extends AuthSelfServiceException {

    public UserAlreadyLoggedInException(String message) {
        super(message);
    }

    public UserAlreadyLoggedInException(String message, Throwable cause) {
        super(message, cause);
    }
}
