/*
 * Stand-in for the platform's transaction manager: runs a callback in a Spring transaction on the
 * data source, with the propagation behaviour the caller sets (Spring's constants); oimExecute
 * hands back what the callback threw instead of throwing it, having rolled the transaction back
 * unless the callback asked not to.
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

    public OIMTransactionResult oimExecute(final OIMTransactionCallback<?> callback) {
        final Throwable[] thrown = new Throwable[1];
        Object result = template.execute(status -> {
            try {
                return callback.process(status);
            } catch (Throwable t) {
                thrown[0] = t;
                if (callback.isRollBackonException()) {
                    status.setRollbackOnly();
                }
                return null;
            }
        });
        return new OIMTransactionResult(result, thrown[0]);
    }
}
