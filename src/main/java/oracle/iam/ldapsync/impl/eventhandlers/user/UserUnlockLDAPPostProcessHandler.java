package oracle.iam.ldapsync.impl.eventhandlers.user;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;

/**
 * Post-process variant. It applies only under reconciliation, and only when the recon profile is
 * not LDAPUser.
 */
public class UserUnlockLDAPPostProcessHandler
        extends UserUnlockLDAPHandler
        implements PostProcessHandler, ConditionalEventHandler
{
    @Override
    public boolean isApplicable(AbstractGenericOrchestration orchestration)
    {
        if (!super.isApplicable(orchestration))
            return false;

        if (ContextManager.getContextType() != null) {
            // Being processed by Recon Event handlers.
            if (ContextManager.getContextType() == ContextManager.ContextTypes.RECON) {

                // our provisioning handlers are only applicable if the ProfileName of the adapter is not LDAPUser:
                String profileName = (String)ContextManager.getValue("profileName");
                // Under the LDAPUser profile the change came from LDAP itself, so it is not pushed
                // back.
                if (profileName != null && profileName.equals("LDAPUser"))
                    // don't process if the LDAP User profile provider is used:
                    // as the corresponding change is already in the LDAP:
                    return false;

                return true;
            }
            // Do not process when called with some other ContextType.
            return false;
        }

        // With no context type this handler never applies; the pre-process handler covers that
        // case.
        return false;
    }

    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        super.compensate(processId, eventId, orchestration);
    }
}
