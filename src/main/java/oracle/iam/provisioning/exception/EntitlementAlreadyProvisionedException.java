package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement already provisioned.
 */
public class EntitlementAlreadyProvisionedException extends ProvisioningException {

    public EntitlementAlreadyProvisionedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
