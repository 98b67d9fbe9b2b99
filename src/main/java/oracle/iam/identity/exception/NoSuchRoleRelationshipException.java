/*
 * Marks two roles that are not linked as parent and child. Like its sibling exceptions, it
 * forwards the message, cause and error code to SuperException and has no fields of its own.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The roles are not related as parent and child.
 */
public class NoSuchRoleRelationshipException extends SuperException {

    public NoSuchRoleRelationshipException() {
    }

    public NoSuchRoleRelationshipException(String message) {
        super(message);
    }

    public NoSuchRoleRelationshipException(Throwable cause) {
        super(cause);
    }

    public NoSuchRoleRelationshipException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null goes in the cause position so SuperException's three-argument constructor receives the
     * error code.
     */
    public NoSuchRoleRelationshipException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchRoleRelationshipException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
