/*
 * Stand-in for the context manager's refusal to set a value that the context holds already.
 */
package oracle.iam.platform.context;

import oracle.iam.platform.utils.SuperRuntimeException;

public class DuplicateContextValueException extends SuperRuntimeException {

    public DuplicateContextValueException(String message) {
        super(message);
    }
}
