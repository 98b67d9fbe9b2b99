package oracle.iam.configservice.exception;

/**
 * The entity has no category of the name.
 */
public class NoSuchCategoryException extends ConfigManagerException {

    public NoSuchCategoryException(String message) {
        super(message);
    }
}
