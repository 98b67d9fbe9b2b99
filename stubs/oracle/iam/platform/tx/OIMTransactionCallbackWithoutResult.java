/*
 * Stand-in for the platform's transaction callback without a result.
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;

public abstract class OIMTransactionCallbackWithoutResult implements OIMTransactionCallback<Object> {

    public final Object process(TransactionStatus txStatus) throws Throwable {
        processWithoutResult(txStatus);
        return null;
    }

    public abstract void processWithoutResult(TransactionStatus txStatus) throws Throwable;
}
