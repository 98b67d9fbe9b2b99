package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement instance not found.
 */
public class EntitlementInstanceNotFoundException extends ProvisioningException {

    public EntitlementInstanceNotFoundException(String errorMessage) {
        super(errorMessage);
    }

    public EntitlementInstanceNotFoundException(Throwable cause) {
        super(cause);
    }

    public EntitlementInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
