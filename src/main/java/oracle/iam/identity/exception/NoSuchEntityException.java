/*
 * Thrown when no entity has the given key. The constructors add nothing and pass their arguments
 * straight to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * No entity has the given key.
 */
public class NoSuchEntityException extends SuperException {

    public NoSuchEntityException() {
    }

    public NoSuchEntityException(String message) {
        super(message);
    }

    public NoSuchEntityException(Throwable cause) {
        super(cause);
    }

    public NoSuchEntityException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A null cause lets the message and error code use the three-argument SuperException
     * constructor.
     */
    public NoSuchEntityException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchEntityException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
