/*
 * Reports that a role's member list could not be read. Every constructor simply forwards message,
 * cause or error code to SuperException, with no extra fields.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A role's members could not be read.
 */
public class RoleMemberException extends SuperException {

    public RoleMemberException() {
    }

    public RoleMemberException(String message) {
        super(message);
    }

    public RoleMemberException(Throwable cause) {
        super(cause);
    }

    public RoleMemberException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Fills the cause slot with null, so this form records an error code without a wrapped
     * exception.
     */
    public RoleMemberException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public RoleMemberException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
