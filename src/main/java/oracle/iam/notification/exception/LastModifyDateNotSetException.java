package oracle.iam.notification.exception;

/**
 * A change of a template was asked without the time the caller last read it.
 */
public class LastModifyDateNotSetException extends NotificationException {

    public LastModifyDateNotSetException(String message) {
        super(message);
    }

    public LastModifyDateNotSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
