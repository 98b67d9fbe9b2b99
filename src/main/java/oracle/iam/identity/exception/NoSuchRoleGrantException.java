/*
 * Reports that a role is not granted to the user. Its constructors carry a message, cause and
 * error code to SuperException and hold nothing else.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The role is not granted to the user.
 */
public class NoSuchRoleGrantException extends SuperException {

    public NoSuchRoleGrantException() {
    }

    public NoSuchRoleGrantException(String message) {
        super(message);
    }

    public NoSuchRoleGrantException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleGrantException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The cause is null here, because only a message and an error code are known.
     */
    public NoSuchRoleGrantException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchRoleGrantException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
