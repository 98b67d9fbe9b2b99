/*
 * Reports that an attribute's value does not fit its type or format. Its six constructors only
 * forward a message, a cause and an error code, in any mix, to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * An attribute's value does not fit its type or format.
 */
public class InvalidAttributeValueException extends SuperException {

    public InvalidAttributeValueException() {
    }

    public InvalidAttributeValueException(String message) {
        super(message);
    }

    public InvalidAttributeValueException(Throwable cause) {
        super(cause);
    }

    public InvalidAttributeValueException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes null as the cause so the error code still reaches the three-argument SuperException
     * constructor.
     */
    public InvalidAttributeValueException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public InvalidAttributeValueException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
