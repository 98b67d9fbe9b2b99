package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

/**
 * Failure of an access policy operation: no access policy of that key.
 */
public class NoSuchPolicyException extends AccessPolicyServiceException {

    public NoSuchPolicyException(String errorCode, String errorMessage, Serializable[] errorData) {
        super(errorCode, errorMessage, errorData);
    }
}
