/*
 * Provisioning failure carrying either only a cause, or an error code, message and data with or
 * without a cause.
 */
package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation that no more specific error names.
 */
public class GenericProvisioningException extends ProvisioningException {

    /**
     * Each constructor passes its arguments unchanged to the matching ProvisioningException
     * constructor.
     */
    public GenericProvisioningException(Throwable cause) {
        super(cause);
    }

    public GenericProvisioningException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericProvisioningException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
