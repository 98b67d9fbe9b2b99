/*
 * Runs the LDAP unlock of UserUnlockLDAPHandler as a pre-process step, skipping it when the
 * superclass declines or the call comes from reconciliation.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

public class UserUnlockLDAPPreProcessHandler
        extends UserUnlockLDAPHandler
        implements PreProcessHandler, ConditionalEventHandler
{
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        if (!super.isApplicable(orchestration))
            return false;

        // With no context type set the handler applies; only RECON blocks it, the reverse of the
        // post-process unlock handler, which runs only under reconciliation.
        if (ContextManager.getContextType() != null) {
            // Being processed by Recon Event handlers. Do not invoke the provisioning
            // handlers in this case.
            //
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON)
                return false;
        }
        return true;
    }

    /**
     * Compensation is the superclass's, which locks non-OOTB users again.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        super.compensate(processId, eventId, orchestration);
    }
}
