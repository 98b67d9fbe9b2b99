package oracle.iam.identity.exception;

/**
 * A password verifier could not check a password.
 */
public class PasswordVerificationException extends UserManagerException {

    public PasswordVerificationException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
