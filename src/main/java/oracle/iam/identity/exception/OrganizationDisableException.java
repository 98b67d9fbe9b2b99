package oracle.iam.identity.exception;

/**
 * An organization could not be disabled.
 */
public class OrganizationDisableException extends OrganizationManagerException {

    public OrganizationDisableException(String message) {
        super(message);
    }

    public OrganizationDisableException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Takes the error code and data of the organization failure. */
    public void copyErrorInfo(OrganizationManagerException e) {
        setErrorCode(e.getErrorCode());
        setErrorData(e.getErrorData());
    }
}
