package oracle.iam.identity.exception;

/**
 * An operation on the Organization entity failed in the entity manager.
 */
public class OrganizationEntityOperationException extends OrganizationManagerException {

    public OrganizationEntityOperationException(String message) {
        super(message);
    }

    public OrganizationEntityOperationException(String message, Throwable cause) {
        super(message, cause);
    }
}
