/*
 * Stand-in for the platform's refusal of an operation to the signed-in user.
 */
package oracle.iam.platform.authz.exception;

import oracle.iam.platform.utils.SuperException;

public class AccessDeniedException extends SuperException {

    public AccessDeniedException(String message) {
        super(message);
    }

    public AccessDeniedException(String message, Throwable cause) {
        super(message, cause);
    }

    public AccessDeniedException(Throwable cause) {
        super(cause);
    }
}
