package oracle.iam.configservice.exception;

/**
 * The attribute definition is not valid.
 */
public class AttributeValidationFailedException extends ConfigManagerException {

    public AttributeValidationFailedException(String message) {
        super(message);
    }
}
