/*
 * Forwards a message, a cause or both to AuthSelfServiceException; UserMgrUtil in the self-service
 * impl package wraps look-up failures in it and adds an error code.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: user lookup.
 */
public class UserLookupException extends AuthSelfServiceException {

    public UserLookupException(String message) {
        super(message);
    }

    public UserLookupException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserLookupException(Throwable cause) {
        super(cause);
    }
}
