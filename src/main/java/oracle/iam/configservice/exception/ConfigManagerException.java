package oracle.iam.configservice.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Failure of the configuration service. Unchecked: the service's callers catch its subtypes around
 * kernel calls that declare none.
 */
public class ConfigManagerException extends SuperRuntimeException {

    public ConfigManagerException(String message) {
        super(message);
    }

    public ConfigManagerException(String message, Throwable cause) {
        super(message, cause);
    }
}
