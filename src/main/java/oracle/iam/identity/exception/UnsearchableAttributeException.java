/*
 * Signals that a search named an attribute which cannot serve as a search term. The constructors
 * forward their arguments directly to SuperException, and the class adds no fields.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * An attribute cannot be searched on.
 */
public class UnsearchableAttributeException extends SuperException {

    public UnsearchableAttributeException() {
    }

    public UnsearchableAttributeException(String message) {
        super(message);
    }

    public UnsearchableAttributeException(Throwable cause) {
        super(cause);
    }

    public UnsearchableAttributeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null occupies the cause slot so that the error code still reaches the three-argument super
     * constructor.
     */
    public UnsearchableAttributeException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public UnsearchableAttributeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
