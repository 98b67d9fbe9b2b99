package oracle.iam.configservice.exception;

/**
 * The entity has no attribute of the given name.
 */
public class NoSuchAttributeException extends ConfigManagerException {

    public NoSuchAttributeException(String message) {
        super(message);
    }

    public NoSuchAttributeException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
