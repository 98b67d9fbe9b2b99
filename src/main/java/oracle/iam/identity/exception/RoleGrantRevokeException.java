/*
 * Signals a role grant that could not be revoked. Like the other role exceptions, it extends
 * SuperException and passes every argument straight through.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role grant could not be revoked.
 */
public class RoleGrantRevokeException extends SuperException {

    public RoleGrantRevokeException() {
    }

    public RoleGrantRevokeException(String message) {
        super(message);
    }

    public RoleGrantRevokeException(Throwable cause) {
        super(cause);
    }

    public RoleGrantRevokeException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Here the cause is null, because only a message and an error code are supplied.
     */
    public RoleGrantRevokeException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleGrantRevokeException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
