/*
 * Stand-in for the platform's outcome of a transaction run through oimExecute: the callback's
 * result, or what it threw.
 */
package oracle.iam.platform.tx;

public class OIMTransactionResult {

    private final Object result;
    private final Throwable exception;

    OIMTransactionResult(Object result, Throwable exception) {
        this.result = result;
        this.exception = exception;
    }

    public Object getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
