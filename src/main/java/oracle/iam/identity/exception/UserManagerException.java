/*
 * Base type for failures in user management. UserLookupException and UserSearchException extend
 * it, so a single catch of this type also handles both. Constructors forward to SuperException
 * unchanged.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of a user-management operation; its subclasses name the kind of failure.
 */
public class UserManagerException extends SuperException {

    public UserManagerException() {
    }

    public UserManagerException(String message) {
        super(message);
    }

    public UserManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserManagerException(Throwable cause) {
        super(cause);
    }

    /**
     * UserLookupException and UserSearchException both build through this form, always supplying a
     * message, a cause and an error code.
     */
    public UserManagerException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
