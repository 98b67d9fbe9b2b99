package oracle.iam.accesspolicy.exception;

import java.io.Serializable;

/**
 * Failure of a policy evaluation: the user is not active.
 */
public class UserNotActiveException extends AccessPolicyServiceException {

    public UserNotActiveException(String errorMessage) {
        super(errorMessage);
    }
}
