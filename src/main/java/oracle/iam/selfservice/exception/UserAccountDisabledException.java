/*
 * Adds no state: its constructors pass a message, a cause, or both to AuthSelfServiceException,
 * and none of them sets an error code.
 */
package oracle.iam.selfservice.exception;

/**
 * A self-service failure: user account disabled.
 */
public class UserAccountDisabledException extends AuthSelfServiceException {

    public UserAccountDisabledException(String message) {
        super(message);
    }

    public UserAccountDisabledException(String message, Throwable cause) {
        super(message, cause);
    }

    public UserAccountDisabledException(Throwable cause) {
        super(cause);
    }
}
