/*
 * Carries only what AuthSelfServiceException keeps: the message and, through the second
 * constructor, the underlying cause; no error code is set here.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: number of challenges mismatch.
 */
public class NumberOfChallengesMismatchException extends AuthSelfServiceException {

    public NumberOfChallengesMismatchException(String message) {
        super(message);
    }

    public NumberOfChallengesMismatchException(String message, Throwable cause) {
        super(message, cause);
    }
}
