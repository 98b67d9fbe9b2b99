package oracle.iam.identity.exception;

import oracle.iam.platform.kernel.ValidationFailedException;

/**
 * An organization's status could not be changed.
 */
public class OrganizationStatusChangeException extends OrganizationManagerException {

    public OrganizationStatusChangeException(String message, Throwable cause) {
        super(message, cause);
    }

    public OrganizationStatusChangeException(Throwable cause) {
        super(cause);
    }

    /** Takes the error code and data of the kernel's validation failure. */
    public void copyErrorInfo(ValidationFailedException e) {
        setErrorCode(e.getErrorCode());
        setErrorData(e.getErrorData());
    }
}
