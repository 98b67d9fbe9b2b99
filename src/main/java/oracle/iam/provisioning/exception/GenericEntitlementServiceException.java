package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: generic entitlement service.
 */
public class GenericEntitlementServiceException extends ProvisioningException {

    public GenericEntitlementServiceException(String errorMessage) {
        super(errorMessage);
    }

    public GenericEntitlementServiceException(Throwable cause) {
        super(cause);
    }

    public GenericEntitlementServiceException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }

    public GenericEntitlementServiceException(String errorCode, String errorMessage, Serializable[] errorData, Throwable cause) {
        super(errorCode, errorMessage, errorData, cause);
    }
}
