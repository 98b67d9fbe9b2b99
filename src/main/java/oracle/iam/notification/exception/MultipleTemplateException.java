package oracle.iam.notification.exception;

/**
 * A template name matches more than one template.
 */
public class MultipleTemplateException extends NotificationException {

    public MultipleTemplateException(String message) {
        super(message);
    }

    public MultipleTemplateException(String message, Throwable cause) {
        super(message, cause);
    }
}
