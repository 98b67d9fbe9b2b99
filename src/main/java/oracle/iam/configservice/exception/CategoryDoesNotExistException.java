package oracle.iam.configservice.exception;

/**
 * The attribute names a category that the entity does not have.
 */
public class CategoryDoesNotExistException extends ConfigManagerException {

    public CategoryDoesNotExistException(String message) {
        super(message);
    }
}
