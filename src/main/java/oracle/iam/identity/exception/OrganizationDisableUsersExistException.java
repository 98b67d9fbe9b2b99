package oracle.iam.identity.exception;

/**
 * An organization could not be disabled: it has members.
 */
public class OrganizationDisableUsersExistException extends OrganizationDisableException {

    public OrganizationDisableUsersExistException(String message) {
        super(message);
    }

    public OrganizationDisableUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
