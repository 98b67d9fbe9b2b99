/*
 * Signals a search operator that cannot be used on an attribute. Each constructor hands what it
 * gets on to SuperException unchanged, and the class keeps no state of its own.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A search operator cannot be used on the attribute.
 */
public class InvalidSearchOperatorException extends SuperException {

    public InvalidSearchOperatorException() {
    }

    public InvalidSearchOperatorException(String message) {
        super(message);
    }

    public InvalidSearchOperatorException(Throwable cause) {
        super(cause);
    }

    public InvalidSearchOperatorException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With no cause to give, null fills that slot so the error code still reaches SuperException's
     * three-argument constructor.
     */
    public InvalidSearchOperatorException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public InvalidSearchOperatorException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
