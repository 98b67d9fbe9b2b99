/*
 * Marks a failed role search. The constructors relay their arguments to SuperException, and the
 * class defines nothing else.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Roles could not be searched.
 */
public class RoleSearchException extends SuperException {

    public RoleSearchException() {
    }

    public RoleSearchException(String message) {
        super(message);
    }

    public RoleSearchException(Throwable cause) {
        super(cause);
    }

    public RoleSearchException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes null for the cause so that only the message and error code are recorded.
     */
    public RoleSearchException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleSearchException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
