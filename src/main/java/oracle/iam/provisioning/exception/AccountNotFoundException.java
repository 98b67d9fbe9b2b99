package oracle.iam.provisioning.exception;

import java.io.Serializable;

/**
 * Failure of a provisioning operation: account not found.
 */
public class AccountNotFoundException extends ProvisioningException {

    public AccountNotFoundException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
