package oracle.iam.notification.exception;

/**
 * No template has the name or id (in the locale).
 */
public class TemplateNotFoundException extends NotificationException {

    public TemplateNotFoundException(String message) {
        super(message);
    }

    public TemplateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
