package oracle.iam.identity.exception;

/**
 * No user has the given key or login.
 */
public class NoSuchUserException extends UserManagerException {

    public NoSuchUserException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchUserException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
