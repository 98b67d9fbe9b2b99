/*
 * Raised when creating a role fails. It has no fields, and each constructor passes its message,
 * cause or error code on to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role could not be created.
 */
public class RoleCreateException extends SuperException {

    public RoleCreateException() {
    }

    public RoleCreateException(String message) {
        super(message);
    }

    public RoleCreateException(Throwable cause) {
        super(cause);
    }

    public RoleCreateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause slot gets null, so only the message and error code travel on.
     */
    public RoleCreateException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleCreateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
