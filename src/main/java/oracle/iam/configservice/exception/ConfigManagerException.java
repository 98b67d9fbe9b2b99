package oracle.iam.configservice.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of the configuration service.
 */
public class ConfigManagerException extends SuperException {

    public ConfigManagerException(String message) {
        super(message);
    }
}
