package oracle.iam.identity.exception;

/**
 * An organization could not be disabled: it has active child organizations and members.
 */
public class OrganizationDisableSubOrgsUsersExistException extends OrganizationDisableException {

    public OrganizationDisableSubOrgsUsersExistException(String message) {
        super(message);
    }

    public OrganizationDisableSubOrgsUsersExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
