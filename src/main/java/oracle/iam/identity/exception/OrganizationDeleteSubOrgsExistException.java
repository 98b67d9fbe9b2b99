package oracle.iam.identity.exception;

/**
 * An organization could not be deleted: it has child organizations.
 */
public class OrganizationDeleteSubOrgsExistException extends OrganizationDeleteException {

    public OrganizationDeleteSubOrgsExistException(String message) {
        super(message);
    }

    public OrganizationDeleteSubOrgsExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
