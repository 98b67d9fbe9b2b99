/*
 * Reports an attempt to create a role whose name is already taken. The six constructors cover each
 * mix of message, cause and error code, and each delegates to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role of the same name exists.
 */
public class RoleAlreadyExistsException extends SuperException {

    public RoleAlreadyExistsException() {
    }

    public RoleAlreadyExistsException(String message) {
        super(message);
    }

    public RoleAlreadyExistsException(Throwable cause) {
        super(cause);
    }

    public RoleAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Passes a null cause so the error code reaches SuperException.
     */
    public RoleAlreadyExistsException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleAlreadyExistsException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
