/*
 * Signals a failed role change. The constructors relay message, cause and error code to
 * SuperException unchanged, and the class holds nothing further.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role could not be changed.
 */
public class RoleModifyException extends SuperException {

    public RoleModifyException() {
    }

    public RoleModifyException(String message) {
        super(message);
    }

    public RoleModifyException(Throwable cause) {
        super(cause);
    }

    public RoleModifyException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes null as the cause so that the error code reaches the three-argument super
     * constructor.
     */
    public RoleModifyException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleModifyException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
