package oracle.iam.identity.exception;

/**
 * An organization could not be deleted: it has child organizations and members.
 */
public class OrganizationDeleteSubOrgsUsersExistException extends OrganizationDeleteException {

    public OrganizationDeleteSubOrgsUsersExistException(String message) {
        super(message);
    }

    public OrganizationDeleteSubOrgsUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
