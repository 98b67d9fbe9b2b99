package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Thrown to indicate that no such password policy exists in the system.
 * 
 */
public class NoSuchPasswordPolicyException extends SuperRuntimeException {

    /**
     * Message only; no error code or cause is attached.
     */
    public NoSuchPasswordPolicyException(String message) {
        super(message);
    }

}
