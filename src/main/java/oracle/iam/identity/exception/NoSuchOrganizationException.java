package oracle.iam.identity.exception;


/**
 * No organization has the given key or name.
 */
public class NoSuchOrganizationException extends OrganizationManagerException {

    public NoSuchOrganizationException(String message) {
        super(message);
    }

    public NoSuchOrganizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
