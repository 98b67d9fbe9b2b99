/*
 * Signals that no role has the given key, as a UserManagerException. Both constructors take an
 * error code, and the two-argument one passes a null cause.
 */
package oracle.iam.identity.exception;

/**
 * No role has the given key.
 */
public class NoSuchGroupException extends UserManagerException {

    public NoSuchGroupException(String message, String errorCode) {
        super(message, null, errorCode);
    }

    public NoSuchGroupException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
