package oracle.iam.notification.exception;

/**
 * A template operation is not allowed or its input is wrong.
 */
public class NotificationManagementException extends NotificationException {

    public NotificationManagementException(String message) {
        super(message);
    }

    public NotificationManagementException(String message, Throwable cause) {
        super(message, cause);
    }
}
