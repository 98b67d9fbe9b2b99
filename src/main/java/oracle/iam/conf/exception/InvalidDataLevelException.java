package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The data level of the system property does not allow the change.
 */
public class InvalidDataLevelException extends SuperException {

    public InvalidDataLevelException(String message) {
        super(message);
    }

    public InvalidDataLevelException(String message, Throwable cause) {
        super(message, cause);
    }
}
