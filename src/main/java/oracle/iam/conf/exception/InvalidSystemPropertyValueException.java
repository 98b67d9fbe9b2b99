package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The value is not one of the system property's allowed values.
 */
public class InvalidSystemPropertyValueException extends SuperException {

    public InvalidSystemPropertyValueException(String message) {
        super(message);
    }

    public InvalidSystemPropertyValueException(String message, Throwable cause) {
        super(message, cause);
    }
}
