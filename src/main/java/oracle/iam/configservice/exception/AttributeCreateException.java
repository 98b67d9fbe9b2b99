/*
 * Configuration-service failure raised when an attribute cannot be stored, with or without the
 * lower-level cause.
 */
package oracle.iam.configservice.exception;

/**
 * The attribute could not be stored.
 */
public class AttributeCreateException extends ConfigManagerException {

    public AttributeCreateException(String message) {
        super(message);
    }

    public AttributeCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
