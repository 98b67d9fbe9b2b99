/*
 * Stand-in for the kernel's error of a change made on data that changed since it was read.
 */
package oracle.iam.platform.kernel;

import oracle.iam.platform.utils.SuperException;

public class StaleDataException extends SuperException {

    public StaleDataException(String message) {
        super(message);
    }
}
