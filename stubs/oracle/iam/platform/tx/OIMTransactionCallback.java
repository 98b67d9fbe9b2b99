/*
 * Stand-in for the platform's transaction callback: the work that OIMTransactionManager runs, and
 * whether a failure of it rolls the transaction back (it does unless the work says otherwise).
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;

public abstract class OIMTransactionCallback<T> {

    private boolean rollBackOnException = true;

    public abstract T process(TransactionStatus txStatus) throws Throwable;

    public void setRollBackonException(boolean rollBackOnException) {
        this.rollBackOnException = rollBackOnException;
    }

    public boolean isRollBackonException() {
        return rollBackOnException;
    }
}
