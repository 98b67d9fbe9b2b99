package oracle.iam.identity.exception;

/**
 * An organization could not be disabled: it has active child organizations.
 */
public class OrganizationDisableSubOrgsExistException extends OrganizationDisableException {

    public OrganizationDisableSubOrgsExistException(String message) {
        super(message);
    }

    public OrganizationDisableSubOrgsExistException(String message, Throwable cause) {
        super(message, cause);
    }
}
