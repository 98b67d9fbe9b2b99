/*
 * Extends SuperException directly, so a catch of NotificationException does not take a provider's
 * send failure.
 */
package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A notification provider failed to send.
 */
public class NotificationProviderException extends SuperException {

    public NotificationProviderException(String message) {
        super(message);
    }

    public NotificationProviderException(String message, Throwable cause) {
        super(message, cause);
    }
}
