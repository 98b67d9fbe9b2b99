/*
 * Stand-in for the context manager's failure to find an open context.
 */
package oracle.iam.platform.context;

import oracle.iam.platform.utils.SuperRuntimeException;

public class NoContextException extends SuperRuntimeException {

    public NoContextException(String message) {
        super(message);
    }
}
