/*
 * Its three constructors pass a message, a cause or both to SuperException unchanged, and
 * subclasses inherit setErrorCode and setErrorData from there.
 */
package oracle.iam.selfservice.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The root of the self-service failures.
 */
public class AuthSelfServiceException extends SuperException {

    public AuthSelfServiceException(String message) {
        super(message);
    }

    public AuthSelfServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public AuthSelfServiceException(Throwable cause) {
        super(cause);
    }
}
