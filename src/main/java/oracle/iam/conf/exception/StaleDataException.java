package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The system property changed since the caller read it.
 */
public class StaleDataException extends SuperException {

    public StaleDataException(String message) {
        super(message);
    }

    public StaleDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
