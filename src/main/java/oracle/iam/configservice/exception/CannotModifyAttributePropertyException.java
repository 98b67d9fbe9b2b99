package oracle.iam.configservice.exception;

/**
 * The property of the attribute cannot be changed.
 */
public class CannotModifyAttributePropertyException extends ConfigManagerException {

    public CannotModifyAttributePropertyException(String message) {
        super(message);
    }
}
