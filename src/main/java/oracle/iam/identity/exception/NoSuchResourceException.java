package oracle.iam.identity.exception;


/**
 * No resource has the given key.
 */
public class NoSuchResourceException extends OrganizationManagerException {

    public NoSuchResourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
