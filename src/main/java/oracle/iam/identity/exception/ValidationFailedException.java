/*
 * Input-validation failure. Either nothing is given, or message, cause and error code together,
 * all forwarded to SuperException.
 */
package oracle.iam.identity.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * An identity operation's input failed validation.
 */
public class ValidationFailedException extends SuperException {

    public ValidationFailedException() {
    }

    public ValidationFailedException(String message, Throwable cause, String errorCode) {
        super(message, cause, errorCode);
    }
}
