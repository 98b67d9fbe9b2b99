package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * A user that password management looked for is not there.
 */
public class UserNotFoundException extends SuperRuntimeException {

    public UserNotFoundException() {
        super((String) null);
    }
}
