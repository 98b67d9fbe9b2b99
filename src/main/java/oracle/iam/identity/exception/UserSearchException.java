package oracle.iam.identity.exception;

/**
 * A search for users failed.
 */
public class UserSearchException extends UserManagerException {

    public UserSearchException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
