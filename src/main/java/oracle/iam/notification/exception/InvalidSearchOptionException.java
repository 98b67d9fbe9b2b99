package oracle.iam.notification.exception;

/**
 * A template search names an option it cannot take.
 */
public class InvalidSearchOptionException extends NotificationException {

    public InvalidSearchOptionException(String message) {
        super(message);
    }

    public InvalidSearchOptionException(String message, Throwable cause) {
        super(message, cause);
    }
}
