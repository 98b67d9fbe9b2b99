/*
 * Three forwarding constructors and nothing else; any handler of AuthSelfServiceException or of
 * its SuperException parent catches an instance.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: user account invalid.
 */
public class UserAccountInvalidException extends AuthSelfServiceException {

    public UserAccountInvalidException(String message) {
        super(message);
    }

    public UserAccountInvalidException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserAccountInvalidException(Throwable cause) {
        super(cause);
    }
}
