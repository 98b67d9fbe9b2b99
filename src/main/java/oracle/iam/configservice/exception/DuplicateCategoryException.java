package oracle.iam.configservice.exception;

/**
 * The entity already has a category of the name.
 */
public class DuplicateCategoryException extends ConfigManagerException {

    public DuplicateCategoryException(String message) {
        super(message);
    }
}
