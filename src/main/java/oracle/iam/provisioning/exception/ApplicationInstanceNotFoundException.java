package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: application instance not found.
 */
public class ApplicationInstanceNotFoundException extends ProvisioningException {

    public ApplicationInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
