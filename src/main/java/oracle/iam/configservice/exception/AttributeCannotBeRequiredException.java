package oracle.iam.configservice.exception;

/**
 * A new attribute cannot be required without a default value.
 */
public class AttributeCannotBeRequiredException extends ConfigManagerException {

    public AttributeCannotBeRequiredException(String message) {
        super(message);
    }
}
