package oracle.iam.passwordmgmt.domain.repository;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * A failure to read challenge questions or answers.
 */
public class ChallengeResponseRepositoryException extends SuperRuntimeException {

    public ChallengeResponseRepositoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
