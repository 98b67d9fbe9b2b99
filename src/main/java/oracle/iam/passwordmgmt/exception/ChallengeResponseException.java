package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperException;
import oracle.iam.selfservice.exception.AuthSelfServiceException;

public class ChallengeResponseException extends SuperException {

    /**
     * Creates an instance of <code>ChallengeResponseException</code> with the
     * specified detail message.
     * 
     * @param message
     *            the detail message.
     */
    public ChallengeResponseException(String message) {
        super(message);
    }

    /**
     * Wraps a self-service failure so callers of the challenge service handle a single checked
     * exception type.
     */
    public ChallengeResponseException(AuthSelfServiceException e) {
        super(e);
    }

    public ChallengeResponseException(String message, Throwable cause) {
        super(message, cause);
    }

}
