package oracle.iam.reconciliation.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * A reconciliation profile that can't be read, saved or used.
 */
public class ConfigException extends SuperRuntimeException {

    public ConfigException(String message) {
        super(message);
    }

    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
