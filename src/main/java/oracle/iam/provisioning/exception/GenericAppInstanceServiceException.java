package oracle.iam.provisioning.exception;

/**
 * Failure of a look-up of application instances.
 */
public class GenericAppInstanceServiceException extends ProvisioningException {

    public GenericAppInstanceServiceException(Throwable cause) {
        super(cause);
    }
}
