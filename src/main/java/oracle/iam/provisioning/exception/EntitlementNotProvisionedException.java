package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement not provisioned.
 */
public class EntitlementNotProvisionedException extends ProvisioningException {

    public EntitlementNotProvisionedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
