package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A system property of the keyword exists already.
 */
public class SystemPropertyAlreadyExistException extends SuperException {

    public SystemPropertyAlreadyExistException(String message) {
        super(message);
    }

    public SystemPropertyAlreadyExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
