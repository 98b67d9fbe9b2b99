/*
 * Unchecked exception holding only a detail message, passed straight to SuperRuntimeException by
 * its constructor.
 */
package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

public class PasswordPriorityNotUniqueException extends SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    public PasswordPriorityNotUniqueException(String message) {
        super(message);
    }

}
