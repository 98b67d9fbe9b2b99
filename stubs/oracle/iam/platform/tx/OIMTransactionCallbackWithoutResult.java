/*
 * Stand-in for the platform's transaction callback that gives no result.
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;

public abstract class OIMTransactionCallbackWithoutResult extends OIMTransactionCallback<Object> {

    public abstract void processWithoutResult(TransactionStatus txStatus) throws Throwable;

    public final Object process(TransactionStatus txStatus) throws Throwable {
        processWithoutResult(txStatus);
        return null;
    }
}
