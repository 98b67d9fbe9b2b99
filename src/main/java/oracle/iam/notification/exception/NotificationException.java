/*
 * Root of most notification exceptions; several others extend SuperException directly, so catching
 * this one misses them.
 */
package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * A notification could not be handled.
 */
public class NotificationException extends SuperException {

    public NotificationException(String message) {
        super(message);
    }

    public NotificationException(String message, Throwable cause) {
        super(message, cause);
    }
}
