package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/*
 * Base class for User Modify LDAP event handlers: changes the user's entry in the directory and
 * records its name, which a change of the common name changes.
 */
public class UserModifyLDAPHandler extends UserActionLDAPHandler {

    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /** The directory keeps the change: nothing to undo here. */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        String entityId = orchestration.getTarget().getEntityId();
        try {
            Entity result = modifyUser(entityId, orchestration, orchestration.getParameters());
            // Nothing of the directory's user changed: its name stays.
            if (result == null || result.getAttribute("LDAP DN") == null) {
                return new EventResult();
            }
            return updateUserDN(orchestration, entityId, result.getAttribute("LDAP DN").toString());
        } catch (EventFailedException e) {
            throw e;
        } catch (Exception e) {
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010024", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010024", new Object[] { entityId });
        }
    }

    /** Each user of the bulk in turn; the first failure fails the event. */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        String[] entityIds = orchestration.getTarget().getAllEntityId();
        HashMap<String, Serializable>[] params = orchestration.getBulkParameters();
        for (int i = 0; i < entityIds.length; i++) {
            Orchestration one = new Orchestration(orchestration.getOperation(), orchestration.isSync(),
                new oracle.iam.platform.kernel.vo.EntityOrchestration(orchestration.getTarget().getType(), entityIds[i]));
            one.setParameter(params[i]);
            execute(processId, eventId, one);
        }
        return new BulkEventResult();
    }

    public void initialize(HashMap<String, String> parameters) {
    }

    /** Changes the user in the directory; this default changes nothing and returns null. */
    public Entity modifyUser(String entityId, AbstractGenericOrchestration orchestration,
                             HashMap<String, Serializable> orchParams) throws Exception {
        return null;
    }

    /** Default records nothing and returns an empty result. */
    public EventResult updateUserDN(AbstractGenericOrchestration orch, String entityId, String dn) {
        return new EventResult();
    }
}
