package oracle.iam.notification.exception;

/**
 * The resolver of an event's data cannot be had.
 */
public class NotificationResolverNotFoundException extends NotificationException {

    public NotificationResolverNotFoundException(String message) {
        super(message);
    }

    public NotificationResolverNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
