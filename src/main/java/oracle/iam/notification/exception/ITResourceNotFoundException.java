package oracle.iam.notification.exception;

/**
 * An IT resource's parameters cannot be had.
 */
public class ITResourceNotFoundException extends NotificationException {

    public ITResourceNotFoundException(String message) {
        super(message);
    }

    public ITResourceNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
