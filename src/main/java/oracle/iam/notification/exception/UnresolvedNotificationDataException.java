package oracle.iam.notification.exception;

/**
 * A template's content cannot be filled with the event's data.
 */
public class UnresolvedNotificationDataException extends NotificationException {

    public UnresolvedNotificationDataException(String message) {
        super(message);
    }

    public UnresolvedNotificationDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
