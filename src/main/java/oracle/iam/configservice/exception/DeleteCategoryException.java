package oracle.iam.configservice.exception;

/**
 * The category still lists attributes.
 */
public class DeleteCategoryException extends ConfigManagerException {

    public DeleteCategoryException(String message) {
        super(message);
    }
}
