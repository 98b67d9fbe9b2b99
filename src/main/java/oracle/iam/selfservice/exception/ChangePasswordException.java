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

    /** A failure with its error code, the data of its message and its cause. */
    public ChangePasswordException(String message, String errorCode, String[] errorData, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }

    public ChangePasswordException(Throwable cause) {
        super(cause);
    }
}
