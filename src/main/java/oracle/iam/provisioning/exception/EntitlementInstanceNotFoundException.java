package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement instance not found.
 */
public class EntitlementInstanceNotFoundException extends ProvisioningException {

    public EntitlementInstanceNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
