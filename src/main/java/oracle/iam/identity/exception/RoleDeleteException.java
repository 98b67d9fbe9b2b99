/*
 * Signals that a role could not be deleted. The constructors hand their arguments unchanged to
 * SuperException, which holds the message, cause and error code.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role could not be deleted.
 */
public class RoleDeleteException extends SuperException {

    public RoleDeleteException() {
    }

    public RoleDeleteException(String message) {
        super(message);
    }

    public RoleDeleteException(Throwable cause) {
        super(cause);
    }

    public RoleDeleteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Without a cause, null is passed so the three-argument SuperException constructor still gets
     * the error code.
     */
    public RoleDeleteException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleDeleteException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
