/*
 * Wraps an underlying failure of the service; its one constructor needs both a message and a
 * cause.
 */
package oracle.iam.conf.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * Failure of the system configuration service.
 */
public class SystemConfigurationServiceException extends SuperException {

    public SystemConfigurationServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
