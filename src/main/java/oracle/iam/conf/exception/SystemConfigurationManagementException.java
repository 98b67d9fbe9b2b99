package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The caller may not change the system configuration.
 */
public class SystemConfigurationManagementException extends SuperException {

    public SystemConfigurationManagementException(String message) {
        super(message);
    }
}
