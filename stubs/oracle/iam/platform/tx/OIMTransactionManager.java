/*
 * Stand-in for the platform's transaction manager: runs a callback in a Spring transaction on the
 * data source, with the propagation behaviour the caller sets (Spring's constants).
 */
package oracle.iam.platform.tx;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

public class OIMTransactionManager {

    private final TransactionTemplate template;

    public OIMTransactionManager(PlatformTransactionManager txManager) {
        template = new TransactionTemplate(txManager);
    }

    public void setPropagationBehavior(int propagationBehavior) {
        template.setPropagationBehavior(propagationBehavior);
    }

    public <T> T execute(final OIMTransactionCallback<T> callback) {
        return template.execute(status -> {
            try {
                return callback.process(status);
            } catch (RuntimeException | Error e) {
                throw e;
            } catch (Throwable t) {
                throw new OIMTransactionException(t);
            }
        });
    }
}
