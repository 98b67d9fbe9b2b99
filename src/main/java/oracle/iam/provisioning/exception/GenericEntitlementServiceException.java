package oracle.iam.provisioning.exception;

/**
 * Failure of a look-up of entitlements.
 */
public class GenericEntitlementServiceException extends ProvisioningException {

    public GenericEntitlementServiceException(Throwable cause) {
        super(cause);
    }
}
