package oracle.iam.configservice.exception;

/**
 * The entity already has an attribute of the name.
 */
public class AttributeAlreadyExistsException extends ConfigManagerException {

    public AttributeAlreadyExistsException(String message) {
        super(message);
    }
}
