package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: generic app instance service.
 */
public class GenericAppInstanceServiceException extends ProvisioningException {

    public GenericAppInstanceServiceException(String errorMessage) {
        super(errorMessage);
    }

    public GenericAppInstanceServiceException(Throwable cause) {
        super(cause);
    }

    public GenericAppInstanceServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericAppInstanceServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
