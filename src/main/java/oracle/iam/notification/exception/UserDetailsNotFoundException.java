/*
 * Thrown by NotificationUtil when a user lookup fails; handlers of NotificationException do not
 * catch it.
 */
package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A recipient user cannot be found.
 */
public class UserDetailsNotFoundException extends SuperException {

    public UserDetailsNotFoundException(String message) {
        super(message);
    }

    public UserDetailsNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
