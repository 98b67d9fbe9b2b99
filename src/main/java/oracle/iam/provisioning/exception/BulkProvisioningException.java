package oracle.iam.provisioning.exception;

/**
 * Failure of some operations of a bulk call: the errors of those that failed.
 */
public class BulkProvisioningException extends ProvisioningException {

    public BulkProvisioningException() {
        super(null, null, null);
    }
}
