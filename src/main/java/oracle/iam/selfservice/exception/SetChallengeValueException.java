/*
 * Forwards a message, a cause or both to AuthSelfServiceException with no further state; the
 * cause-only constructor wraps a lower-level failure as it is.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: set challenge value.
 */
public class SetChallengeValueException extends AuthSelfServiceException {

    public SetChallengeValueException(String message) {
        super(message);
    }

    public SetChallengeValueException(String message, Throwable cause) {
        super(message, cause);
    }

    public SetChallengeValueException(Throwable cause) {
        super(cause);
    }
}
