package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Thrown to indicate that something is not right with password policy rules in
 * the system, such as inconsistently configured rules within the policy.
 * 
 */
public class InconsistentPasswordRulesException extends SuperRuntimeException {

    /**
     * Carries only a message; no error code or cause is set here.
     */
    public InconsistentPasswordRulesException(String message) {
        super(message);
    }

}
