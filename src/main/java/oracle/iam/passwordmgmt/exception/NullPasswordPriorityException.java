/*
 * Unchecked exception holding only a detail message, passed straight to SuperRuntimeException by
 * its constructor.
 */
package oracle.iam.passwordmgmt.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

public class NullPasswordPriorityException extends SuperRuntimeException {

    private static final long serialVersionUID = 1L;

    public NullPasswordPriorityException(String message) {
        super(message);
    }

}
