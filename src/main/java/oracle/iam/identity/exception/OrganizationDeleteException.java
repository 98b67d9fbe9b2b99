/*
 * Failure of an organization delete. It is the parent of the more specific delete failures about
 * child organizations and members.
 */
package oracle.iam.identity.exception;

/**
 * An organization could not be deleted.
 */
public class OrganizationDeleteException extends OrganizationManagerException {

    public OrganizationDeleteException(String message) {
        super(message);
    }

    public OrganizationDeleteException(String message, Throwable cause) {
        super(message, cause);
    }
}
