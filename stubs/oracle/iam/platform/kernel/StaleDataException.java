/*
 * Stand-in for the kernel's refusal of a change made on data that has changed since it was read.
 */
package oracle.iam.platform.kernel;

import oracle.iam.platform.utils.SuperRuntimeException;

public class StaleDataException extends SuperRuntimeException {

    public StaleDataException(String message) {
        super(message);
    }

    public StaleDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
