package oracle.iam.provisioning.exception;

import java.io.Serializable;

import oracle.iam.exception.OIMServiceException;

/**
 * Failure of a provisioning operation: its error code, message and the message's data.
 */
public class ProvisioningException extends OIMServiceException {

    public ProvisioningException(Throwable cause) {
        super(cause);
    }

    public ProvisioningException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public ProvisioningException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }

    /** The message's data, as the errors of a bulk operation carry it. */
    @Override
    public Serializable[] getErrorData() {
        Object[] data = super.getErrorData();
        return data == null || data instanceof Serializable[] ? (Serializable[]) data : null;
    }
}
