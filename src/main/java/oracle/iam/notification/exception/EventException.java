package oracle.iam.notification.exception;

/**
 * An event is unknown or its metadata cannot be read.
 */
public class EventException extends NotificationException {

    public EventException(String message) {
        super(message);
    }

    public EventException(String message, Throwable cause) {
        super(message, cause);
    }
}
