/*
 * Wraps a failed role read in a SuperException. Each constructor forwards its arguments unchanged,
 * and the class adds no fields or behaviour.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role could not be read.
 */
public class RoleLookupException extends SuperException {

    public RoleLookupException() {
    }

    public RoleLookupException(String message) {
        super(message);
    }

    public RoleLookupException(Throwable cause) {
        super(cause);
    }

    public RoleLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes null as the cause so the three-argument super constructor can still take the error
     * code.
     */
    public RoleLookupException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
