package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The system property lacks its keyword or name.
 */
public class MissingRequiredValueException extends SuperException {

    public MissingRequiredValueException(String message) {
        super(message);
    }
}
