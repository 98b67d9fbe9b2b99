package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * No system property of the keyword or key exists.
 */
public class NoSuchSystemPropertyExistException extends SuperException {

    public NoSuchSystemPropertyExistException(String message) {
        super(message);
    }

    public NoSuchSystemPropertyExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
