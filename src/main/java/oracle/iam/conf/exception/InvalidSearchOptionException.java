package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The search names a column or option that system properties do not have.
 */
public class InvalidSearchOptionException extends SuperException {

    public InvalidSearchOptionException(String message) {
        super(message);
    }
}
