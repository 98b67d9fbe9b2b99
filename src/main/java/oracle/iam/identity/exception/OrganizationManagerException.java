package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of an organization-management operation; its subclasses name the kind of failure.
 */
public class OrganizationManagerException extends SuperException {

    public OrganizationManagerException(String message) {
        super(message);
    }

    public OrganizationManagerException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationManagerException(Throwable cause) {
        super(cause);
    }
}
