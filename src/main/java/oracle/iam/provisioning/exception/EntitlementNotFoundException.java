package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement not found.
 */
public class EntitlementNotFoundException extends ProvisioningException {

    public EntitlementNotFoundException(String errorMessage) {
        super(errorMessage);
    }

    public EntitlementNotFoundException(Throwable cause) {
        super(cause);
    }

    public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
