package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The resources of organizations could not be enabled, disabled or revoked.
 */
public class ResourceStatusChangeException extends OrganizationManagerException {

    public ResourceStatusChangeException(String message, Throwable cause) {
        super(message, cause);
    }

    /** Takes over the error data and parameters of the failure it reports. */
    public void copyErrorInfo(SuperException e) {
        setErrorData(e.getErrorData());
        setParameters(e.getParameters());
    }
}
