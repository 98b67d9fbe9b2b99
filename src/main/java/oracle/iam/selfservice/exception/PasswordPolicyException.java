/*
 * A subtype of AuthSelfServiceException with no state of its own; its constructors only forward
 * the message and the cause.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: password policy.
 */
public class PasswordPolicyException extends AuthSelfServiceException {

    public PasswordPolicyException(String message) {
        super(message);
    }

    public PasswordPolicyException(String message, Throwable cause) {
        super(message, cause);
    }
}
