/*
 * Signals an operation on an organization that is already deleted. Code that catches
 * OrganizationManagerException also catches it, with its message and optional cause.
 */
package oracle.iam.identity.exception;

/**
 * The organization is deleted already.
 */
public class OrganizationAlreadyDeletedException extends OrganizationManagerException {

    public OrganizationAlreadyDeletedException(String message) {
        super(message);
    }

    public OrganizationAlreadyDeletedException(String message, Throwable cause) {
        super(message, cause);
    }
}
