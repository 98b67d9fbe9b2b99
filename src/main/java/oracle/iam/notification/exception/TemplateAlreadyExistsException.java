package oracle.iam.notification.exception;

/**
 * A template of the name exists already.
 */
public class TemplateAlreadyExistsException extends NotificationException {

    public TemplateAlreadyExistsException(String message) {
        super(message);
    }

    public TemplateAlreadyExistsException(String message, Throwable cause) {
        super(message, cause);
    }
}
