package oracle.iam.configservice.exception;

/**
 * The property of a system attribute cannot be changed.
 */
public class CannotModifyForSystemAttributeException extends ConfigManagerException {

    public CannotModifyForSystemAttributeException(String message) {
        super(message);
    }
}
