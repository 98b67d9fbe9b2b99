/*
 * Raised when no role matches a key or name. It keeps no fields and forwards every constructor's
 * arguments to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * No role has the given key or name.
 */
public class NoSuchRoleException extends SuperException {

    public NoSuchRoleException() {
    }

    public NoSuchRoleException(String message) {
        super(message);
    }

    public NoSuchRoleException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Supplies null for the cause so the error code can still go to SuperException's
     * three-argument form.
     */
    public NoSuchRoleException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchRoleException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
