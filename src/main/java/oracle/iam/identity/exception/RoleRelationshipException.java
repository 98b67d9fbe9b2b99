/*
 * Raised when two roles cannot be linked. Its constructors pass message, cause and error code
 * straight to SuperException, and it defines no state or methods of its own.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Two roles could not be related.
 */
public class RoleRelationshipException extends SuperException {

    public RoleRelationshipException() {
    }

    public RoleRelationshipException(String message) {
        super(message);
    }

    public RoleRelationshipException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * With no underlying exception to wrap, null goes in the cause position so the error code is
     * still recorded.
     */
    public RoleRelationshipException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleRelationshipException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
