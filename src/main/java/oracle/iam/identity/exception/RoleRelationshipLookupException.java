/*
 * Reports a failed read of a relationship between roles. All constructors forward their arguments
 * unchanged to SuperException; the class adds no fields, so it differs from its siblings only by
 * type.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role relationship could not be read.
 */
public class RoleRelationshipLookupException extends SuperException {

    public RoleRelationshipLookupException() {
    }

    public RoleRelationshipLookupException(String message) {
        super(message);
    }

    public RoleRelationshipLookupException(Throwable cause) {
        super(cause);
    }

    public RoleRelationshipLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Null stands in for the cause here so that the three-argument super constructor can carry the
     * error code alone.
     */
    public RoleRelationshipLookupException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleRelationshipLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
