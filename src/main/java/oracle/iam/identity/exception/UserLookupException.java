package oracle.iam.identity.exception;

/**
 * A user could not be looked up.
 */
public class UserLookupException extends UserManagerException {

    public UserLookupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
