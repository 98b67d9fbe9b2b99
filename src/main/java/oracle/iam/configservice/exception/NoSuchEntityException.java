package oracle.iam.configservice.exception;

/**
 * No entity of the given name is configured.
 */
public class NoSuchEntityException extends ConfigManagerException {

    public NoSuchEntityException(String message) {
        super(message);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
