/*
 * Like the other provider errors, it sits outside the NotificationException hierarchy and needs
 * its own catch.
 */
package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * No notification provider has the name.
 */
public class ProviderNotFoundException extends SuperException {

    public ProviderNotFoundException(String message) {
        super(message);
    }

    public ProviderNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
