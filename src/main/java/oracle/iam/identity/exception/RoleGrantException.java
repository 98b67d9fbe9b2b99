/*
 * Thrown when granting a role fails. It is a plain SuperException subtype whose constructors
 * forward the message, cause and error code in each combination.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role could not be granted.
 */
public class RoleGrantException extends SuperException {

    public RoleGrantException() {
    }

    public RoleGrantException(String message) {
        super(message);
    }

    public RoleGrantException(Throwable cause) {
        super(cause);
    }

    public RoleGrantException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * A null cause goes with the message and error code into SuperException.
     */
    public RoleGrantException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleGrantException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
