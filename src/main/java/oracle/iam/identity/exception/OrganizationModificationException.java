/*
 * Thrown when an organization change fails. It only forwards a message and an optional cause to
 * OrganizationManagerException and stores nothing itself.
 */
package oracle.iam.identity.exception;

/**
 * An organization could not be modified.
 */
public class OrganizationModificationException extends OrganizationManagerException {

    public OrganizationModificationException(String message) {
        super(message);
    }

    public OrganizationModificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
