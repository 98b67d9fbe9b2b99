/*
 * Reports a failed change to a relationship between roles. Like its sibling role exceptions, it
 * forwards message, cause and error code to SuperException unchanged and keeps no state, so only
 * its type distinguishes it.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role relationship could not be changed.
 */
public class RoleRelationshipUpdateException extends SuperException {

    public RoleRelationshipUpdateException() {
    }

    public RoleRelationshipUpdateException(String message) {
        super(message);
    }

    public RoleRelationshipUpdateException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipUpdateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null takes the cause position so the error code can be set through the three-argument super
     * constructor.
     */
    public RoleRelationshipUpdateException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleRelationshipUpdateException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
