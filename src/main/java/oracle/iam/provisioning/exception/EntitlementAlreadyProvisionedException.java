package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: entitlement already provisioned.
 */
public class EntitlementAlreadyProvisionedException extends ProvisioningException {

    public EntitlementAlreadyProvisionedException(String errorMessage) {
        super(errorMessage);
    }

    public EntitlementAlreadyProvisionedException(Throwable cause) {
        super(cause);
    }

    public EntitlementAlreadyProvisionedException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public EntitlementAlreadyProvisionedException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
