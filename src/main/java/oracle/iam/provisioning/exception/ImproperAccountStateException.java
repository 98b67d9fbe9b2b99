package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: improper account state.
 */
public class ImproperAccountStateException extends ProvisioningException {

    public ImproperAccountStateException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
