package oracle.iam.identity.exception;


/**
 * An organization's status could not be changed.
 */
public class OrganizationStatusChangeException extends OrganizationManagerException {

    public OrganizationStatusChangeException(String message, Throwable cause) {
        super(message, cause);
    }
}
