/*
 * Stand-in for the kernel's error of a change made on data that changed since it was read
 * (unchecked: the scheduler's service raises it from methods that do not declare it).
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
