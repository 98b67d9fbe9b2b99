/*
 * Reports that a role grant could not be read. Its constructors keep no state and forward any
 * message, cause and error code to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role grant could not be read.
 */
public class RoleGrantLookupException extends SuperException {

    public RoleGrantLookupException() {
    }

    public RoleGrantLookupException(String message) {
        super(message);
    }

    public RoleGrantLookupException(Throwable cause) {
        super(cause);
    }

    public RoleGrantLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null fills the cause, so only the message and error code are handed to SuperException's
     * three-argument constructor.
     */
    public RoleGrantLookupException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleGrantLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
