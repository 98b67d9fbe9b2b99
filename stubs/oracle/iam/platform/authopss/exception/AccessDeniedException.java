/*
 * Stand-in for the authorization service's refusal of a check.
 */
package oracle.iam.platform.authopss.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

public class AccessDeniedException extends SuperRuntimeException {

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(String errorCode, String message, Object[] errorData, Throwable cause) {
        super(errorCode, message, errorData);
        if (cause != null) {
            initCause(cause);
        }
    }
}
