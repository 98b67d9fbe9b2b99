package oracle.iam.selfservice.exception;

/**
 * A self-service failure: validation failed.
 */
public class ValidationFailedException extends AuthSelfServiceException {

    public ValidationFailedException(String message) {
        super(message);
    }

    public ValidationFailedException(String message, Throwable cause) {
        super(message, cause);
    }

    /** A failure with its error code and the data of its message. */
    public ValidationFailedException(String message, String errorCode, String[] errorData) {
        super(message);
        setErrorCode(errorCode);
        setErrorData(errorData);
    }

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }
}
