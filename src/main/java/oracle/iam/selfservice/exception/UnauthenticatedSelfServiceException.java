/*
 * Besides forwarding the message and cause, two of its constructors also record an error code
 * through the inherited setErrorCode.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: unauthenticated self service.
 */
public class UnauthenticatedSelfServiceException extends AuthSelfServiceException {

    public UnauthenticatedSelfServiceException(String message) {
        super(message);
    }

    public UnauthenticatedSelfServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnauthenticatedSelfServiceException(String message, String errorCode) {
        super(message);
        // Set after super returns, so the code sits on the finished exception while the message
        // stays as given.
        setErrorCode(errorCode);
    }

    public UnauthenticatedSelfServiceException(String message, String errorCode, Throwable cause) {
        super(message, cause);
        setErrorCode(errorCode);
    }
}
