/*
 * Unchecked failure of a query or resource read, keeping the underlying cause.
 */
package oracle.iam.reconciliation.exception;

import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * A failed query of reconciliation.
 */
public class DataAccessException extends SuperRuntimeException {

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
