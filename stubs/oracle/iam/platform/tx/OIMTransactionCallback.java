/*
 * Stand-in for the platform's transaction callback: the work that OIMTransactionManager runs.
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.TransactionStatus;

public interface OIMTransactionCallback<T> {

    T process(TransactionStatus txStatus) throws Throwable;
}
