/*
 * Extends SuperException, not NotificationException, so callers naming a provider must catch it
 * separately.
 */
package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * The named notification provider is disabled.
 */
public class ProviderNotEnabledException extends SuperException {

    public ProviderNotEnabledException(String message) {
        super(message);
    }

    public ProviderNotEnabledException(String message, Throwable cause) {
        super(message, cause);
    }
}
