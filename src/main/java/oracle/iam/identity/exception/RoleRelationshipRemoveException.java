/*
 * Signals that removing a relationship between roles failed. Each constructor hands message, cause
 * and error code to SuperException as given, and the class adds nothing else, so callers tell it
 * apart only by its type.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role relationship could not be removed.
 */
public class RoleRelationshipRemoveException extends SuperException {

    public RoleRelationshipRemoveException() {
    }

    public RoleRelationshipRemoveException(String message) {
        super(message);
    }

    public RoleRelationshipRemoveException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipRemoveException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Sends null as the cause, letting an error code travel without a wrapped exception.
     */
    public RoleRelationshipRemoveException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleRelationshipRemoveException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
