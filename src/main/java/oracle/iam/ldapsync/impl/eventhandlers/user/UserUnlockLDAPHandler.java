package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.ldapsync.impl.eventhandlers.user.util.LDAPUserHandlerUtil;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Unlocks users in LDAP for single and bulk orchestrations. Compensation locks them again.
 */
public class UserUnlockLDAPHandler
        extends UserActionLDAPHandler
{
    @Override
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        return false;
    }

    /**
     * Handles both orchestration kinds and skips OOTB users. Only the single lock result is
     * checked for FAILURE. In bulk, only a thrown exception fails compensation.
     */
    @Override
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
    {
        final String METHOD_NAME = "compensate";

        UserHandlerLogger.LOGGER.entering(getClass().getName(),
                "Inside unlock User LDAP compensate", new Object[]{Long.valueOf(processId), Long.valueOf(eventId), orchestration});

        DataProviderAccountLockResult singleResult = null;

        try {

            if (orchestration instanceof Orchestration) {

                // Obtain the target entity in orchestration
                OrchestrationTarget target = orchestration.getTarget();
                String entityId = target.getEntityId();

                // Before attempting to lock the user again in LDAP, make sure that that user
                // is not a OOTB user. In such case, just return from this method.

                if (LDAPUserHandlerUtil.isOOTBUser(entityId))
                    return;

                singleResult = LDAPUserHandlerUtil.lockUser(entityId);

            }
            if (orchestration instanceof BulkOrchestration) {

                BulkOrchestration bulkOrch = (BulkOrchestration) orchestration;
                String[] entityIds = orchestration.getTarget().getAllEntityId();
                for (int i = 0; i < entityIds.length; i++) {

                    if (LDAPUserHandlerUtil.isOOTBUser(entityIds[i]) == false) {

                        // This entity is not a OOTB user. Proceed to lock it again in LDAP
                        String key = bulkOrch.getTarget().getAllEntityId()[i];
                        LDAPUserHandlerUtil.lockUser(key);
                    }
                }
            }
        }
        catch (EventFailedException e) {
            throw e;
        }
        catch (Exception e) {
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010022", e);

            String entityIds = null;
            // The error carries one ID, or for bulk the whole array as text, e.g. "[12, 15]".
            if (orchestration instanceof Orchestration)
                entityIds = orchestration.getTarget().getEntityId();
            if (orchestration instanceof BulkOrchestration)
                entityIds = Arrays.toString(orchestration.getTarget().getAllEntityId());

            if (entityIds != null)
                throw LDAPSyncUtil.createEventFailedException(
                        e, METHOD_NAME, "IAM-3010035", new Object[]{entityIds});
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010022");
        }

        if (singleResult != null) {
            if (singleResult.getStatus().equals(DataProviderResult.Status.FAILURE)) {
                // Throw a eventfailedexception so that the framework will fail the whole operation.
                throw new EventFailedException(singleResult.getError());
            }
        }

        UserHandlerLogger.LOGGER.exiting(getClass().getName(), "Outside unlock LDAP User compensate");
    }

    /**
     * The execute method is invoked for single Entity Handler. This method actually
     * performs the unlocking of the object in LDAP.
     *
     * @param processId
     * @param eventId
     * @param orchestration
     * @return
     */
    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration)
    {
        final String METHOD_NAME = "execute";

        UserHandlerLogger.LOGGER.entering(getClass().getName(),
                "Inside unlock User LDAP event handler execute", new Object[]{Long.valueOf(processId), Long.valueOf(eventId), orchestration});

        DataProviderAccountLockResult result = null;

        try {
            // Obtain the target entity in orchestration
            OrchestrationTarget target = orchestration.getTarget();
            String entityId = target.getEntityId();

            // Before attempting to unlock the user in LDAP, make sure that
            // the user is not a OOTB user. In such case, just return from this method.

            if (LDAPUserHandlerUtil.isOOTBUser(entityId))
                return new EventResult();

            result = LDAPUserHandlerUtil.unlockUser(entityId);
        }
        catch (EventFailedException e) {
            throw e;
        }
        catch (Exception e) {
            UserHandlerLogger.LOGGER.logp(Level.SEVERE,
                    getClass().getName(), METHOD_NAME, "IAM-3010003", e);

            String entityId = orchestration.getTarget().getEntityId();
            if (entityId != null)
                throw LDAPSyncUtil.createEventFailedException(
                        e, METHOD_NAME, "IAM-3010036", new Object[]{entityId});
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }

        if (result != null) {
            if (result.getStatus().equals(DataProviderResult.Status.FAILURE))
                throw new EventFailedException(result.getError());
        }

        UserHandlerLogger.LOGGER.exiting(getClass().getName(),
                "Outside unlock LDAP User Event Handler execute");

        return new EventResult();
    }

    /**
     * The execute method is invoked for bulk Entity Handler. This method actually
     * performs the mass unlocking of the objects in LDAP.
     * <p/>
     * return type : BulkEventResult
     */
    @Override
    public BulkEventResult execute(
            long processId, long eventId, BulkOrchestration orchestration)
    {
        final String METHOD_NAME = "execute (bulk)";

        UserHandlerLogger.LOGGER.entering(getClass().getName(),
                "Inside lock User LDAP bulk execute", new Object[]{new Long(processId), new Long(eventId), orchestration});

        HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();

        try {
            // Obtain the target entities in orchestration
            String[] entityIds = orchestration.getTarget().getAllEntityId();

            // Before attempting to unlock the user in LDAP, make sure that
            // the user is not a OOTB user. As the unlock is a mass operation, filter out OOTB users here.

            ArrayList<String> eIDs = new ArrayList<String>();
            for (int i = 0; i < entityIds.length; i++) {
                // OOTB users are skipped. They are neither recorded as failures nor kept in the
                // target.
                if (LDAPUserHandlerUtil.isOOTBUser(entityIds[i]) == false) {

                    // This entity is not a OOTB user. Proceed to unlock in LDAP
                    DataProviderAccountLockResult result = LDAPUserHandlerUtil.unlockUser(entityIds[i]);

                    // If the unlock operation failed, record the failure in the event result
                    // in case a partial failure happens.
                    if (result.getStatus() == DataProviderResult.Status.FAILURE) {
                        EventResult eResult = new EventResult();
                        eResult.setFailureReason(new ProviderException(result.getError(), result.getCause()));
                        OrchestrationTarget orchTarget = orchestration.getTarget();
                        orchTarget = new EntityOrchestration(orchTarget.getType(), entityIds[i]);
                        // The failure is keyed by a new one-user orchestration with the same
                        // operation and sync flag, so it names that user alone.
                        resultMap.put(new Orchestration(orchestration.getOperation(),
                                orchestration.isSync(), orchTarget), eResult);
                    } else {
                        eIDs.add(entityIds[i]);

                    }
                }
            }
            OrchestrationTarget target = orchestration.getTarget();
            // Keep only the successfully unlocked users as the target.
            target.setAllEntityId(eIDs.toArray(new String[0]));
        }
        catch (EventFailedException e) {
            throw e;
        }
        catch (Exception e) {
            // An exception ends the whole batch. Users unlocked before it stay unlocked, and the
            // per-user result map is dropped.
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010003", e);

            String entityIds = Arrays.toString(orchestration.getTarget().getAllEntityId());
            if (entityIds != null)
                throw LDAPSyncUtil.createEventFailedException(
                        e, METHOD_NAME, "IAM-3010036", new Object[]{entityIds});
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010003");
        }

        UserHandlerLogger.LOGGER.exiting(getClass().getName(), "Outside lock LDAP User bulk Event Handler");

        BulkEventResult ber = new BulkEventResult();
        ber.setResultMap(resultMap);

        return ber;
    }

    @Override
    public void initialize(HashMap<String, String> parameters)
    {
    }

}
