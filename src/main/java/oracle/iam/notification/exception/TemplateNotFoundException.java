package oracle.iam.notification.exception;

import oracle.iam.platform.utils.SuperException;

/**
 * No template has the name or id (in the locale).
 */
public class TemplateNotFoundException extends SuperException {

    public TemplateNotFoundException(String message) {
        super(message);
    }

    public TemplateNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
