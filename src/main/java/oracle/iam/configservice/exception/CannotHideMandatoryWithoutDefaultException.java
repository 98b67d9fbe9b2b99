package oracle.iam.configservice.exception;

/**
 * A required attribute without a default value cannot be hidden.
 */
public class CannotHideMandatoryWithoutDefaultException extends ConfigManagerException {

    public CannotHideMandatoryWithoutDefaultException(String message) {
        super(message);
    }
}
