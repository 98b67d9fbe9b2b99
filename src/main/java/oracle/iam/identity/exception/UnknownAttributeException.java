/*
 * Raised when an attribute name does not belong to the entity in question. Its constructors
 * forward message, cause and error code to SuperException unchanged, and the class adds no state.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * An attribute is not one of the entity's.
 */
public class UnknownAttributeException extends SuperException {

    public UnknownAttributeException() {
    }

    public UnknownAttributeException(String message) {
        super(message);
    }

    public UnknownAttributeException(Throwable cause) {
        super(cause);
    }

    public UnknownAttributeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses null as the cause so that an error code can be given without a wrapped exception.
     */
    public UnknownAttributeException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public UnknownAttributeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
