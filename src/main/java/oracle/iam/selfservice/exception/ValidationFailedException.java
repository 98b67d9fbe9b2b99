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

    public ValidationFailedException(Throwable cause) {
        super(cause);
    }
}
