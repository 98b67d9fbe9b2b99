/*
 * Stand-in for the platform's transaction failure: wraps what a transaction callback threw.
 */
package oracle.iam.platform.tx;

public class OIMTransactionException extends RuntimeException {

    public OIMTransactionException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
