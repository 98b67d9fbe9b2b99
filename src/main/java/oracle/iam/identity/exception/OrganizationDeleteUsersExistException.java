package oracle.iam.identity.exception;

/**
 * An organization could not be deleted: it has members.
 */
public class OrganizationDeleteUsersExistException extends OrganizationDeleteException {

    public OrganizationDeleteUsersExistException(String message) {
        super(message);
    }

    public OrganizationDeleteUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
