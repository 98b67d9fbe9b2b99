/*
 * Carries a failed role-grant change up the call stack, handing whatever message, cause and error
 * code it is given straight to SuperException and keeping no state of its own.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role grant could not be changed.
 */
public class RoleGrantUpdateException extends SuperException {

    public RoleGrantUpdateException() {
    }

    public RoleGrantUpdateException(String message) {
        super(message);
    }

    public RoleGrantUpdateException(Throwable cause) {
        super(cause);
    }

    public RoleGrantUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * There is no cause to pass, so null fills that slot, letting the error code still reach the
     * three-argument SuperException constructor.
     */
    public RoleGrantUpdateException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleGrantUpdateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
