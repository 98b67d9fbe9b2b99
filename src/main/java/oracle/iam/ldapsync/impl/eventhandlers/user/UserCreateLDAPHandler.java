/*
 * Event handler that creates users in LDAP and records the LDAP GUID and DN returned for them; its
 * compensation deletes the LDAP user again by GUID. Both execute paths call createUser for each
 * user and pass the resulting entity's ID and LDAP DN attribute to updateUserGUIDandDN. Both of
 * these are public, overridable methods, and the versions here return null and an empty
 * EventResult. The bulk path tolerates partial failure: failed users are recorded as
 * post-process-only results and stripped from the orchestration. The single path turns every error
 * into an EventFailedException.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.diagnostics.LDAPSyncDiagnostics;
import oracle.iam.ldapsync.impl.util.LDAPReconBatchLogger;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;

/*
 * Base class for User Create LDAP event handlers.
 */
public class UserCreateLDAPHandler extends UserActionLDAPHandler {


    /**
     * Cancel is not supported; always returns false.
     */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {

        return false;
    }

    /*
     * Delete the LDAP user record identified by the orchestration's LDAP GUID.
     */

    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {

        final String METHOD_NAME = "compensate";

        UserHandlerLogger.LOGGER.entering(getClass().getName(), "Inside LDAP Create User compensate",
                new Object[]{Long.valueOf(processId), Long.valueOf(eventId), orchestration});
        EntityManager mgr = Platform.getService(EntityManager.class);
        HashMap<String, Serializable> orchParams = (HashMap<String, Serializable>) orchestration
                .getParameters();

        try {
            // The GUID is expected in the orchestration parameters under "LDAP GUID" and is passed
            // straight to deleteEntity on the LDAPUser entity.
            String orclguid = (String) orchParams.get("LDAP GUID");
            UserHandlerLogger.LOGGER.log(Level.FINE,
                    "User GUID in LDAP to delete as part of compensation: " + orclguid);
            mgr.deleteEntity("LDAPUser", orclguid, true);
            UserHandlerLogger.LOGGER.log(Level.FINE, "User in LDAP deleted as part of compensation");
        } catch (EventFailedException e) {
            // An EventFailedException is rethrown untouched, while every other failure is logged
            // and wrapped with message key IAM-3010004.
            throw e;
        } catch (Exception e) {
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010004", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010004");
        }

        UserHandlerLogger.LOGGER.exiting(getClass().getName(), "Outside LDAP Create User compensate");

    }

    /*
     * Create the user in LDAP and record the resulting GUID and DN.
     */


    public EventResult execute(long processId, long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";

        UserHandlerLogger.LOGGER.entering(getClass().getName(), "Inside Create User LDAP execute",
                new Object[]{Long.valueOf(processId), Long.valueOf(eventId), orchestration});

        EventResult eventRes = new EventResult();

        try {
            UserHandlerLogger.LOGGER.log(Level.FINE,
                    "Process ID from Orchestration object for User Create : " + processId);

            // The entity returned by createUser supplies the GUID through getID and the DN through
            // its "LDAP DN" attribute, and the single path returns whatever updateUserGUIDandDN
            // returns.
            Entity result = createUser(orchestration.getTarget().getEntityId(), orchestration,
                    orchestration.getParameters());

            eventRes = updateUserGUIDandDN(orchestration, orchestration.getTarget().getEntityId(),
                    result.getID(), result.getAttribute("LDAP DN").toString());
        } catch (ProviderException e) {
            // Generate diagnostic report if OIM.DiagnosticEnabled is "True"
            String value = Utils.getSystemProperty("OIM.DiagnosticEnabled");
            // Only a value equal to TRUE, ignoring case, enables diagnostics, and the diagnostic
            // report runs before the error is logged and rethrown.
            if ((value != null) && (!value.equals("")) && (value.equalsIgnoreCase("TRUE"))) {
                LDAPSyncDiagnostics ldapSyncDiagnostics = new LDAPSyncDiagnostics();
                ldapSyncDiagnostics.validateEntity(orchestration);
            }
            final String ERROR_TAG = "IAM-3019900";

            // Builds the message from the exception and its cause. For example, message "bind
            // failed" with a non-null cause C gives "bind failed <text for IAM-3019900>: C", while
            // a null message with no cause gives an empty string.
            String errorMessage = e.getMessage() == null ? "" : e.getMessage();
            errorMessage += e.getCause() == null ? "" : " "
                    + LRB.DEFAULT.getString(ERROR_TAG)
                    + ": "
                    + e.getCause();

            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, errorMessage, e);
            // The provider failure is reported under IAM-3010201 with the built message as its
            // only argument, and this call receives no exception object.
            throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010201",
                    new Object[]{errorMessage});
        } catch (EventFailedException e) {
            // An EventFailedException from createUser or updateUserGUIDandDN is logged with its
            // stack trace and rethrown unchanged. The ProviderException clause comes before the
            // general one so that provider errors get the richer message.
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010201",
                    new Object[]{LDAPSyncUtil.getPrintableStackTrace(e)});
            throw e;
        } catch (Exception e) {
            UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010021", e);
            throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME, "IAM-3010021");
        }
        UserHandlerLogger.LOGGER.exiting(getClass().getName(),
                "Outside Create LDAP User Event Handler execute");
        return eventRes;

    }

    /*
     * Create each user of the bulk in LDAP. Failed users are removed from the
     * orchestration; the event fails only if every user failed.
     */
    @SuppressWarnings("unchecked")

    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute (bulk)";

        UserHandlerLogger.LOGGER
                .entering(
                        getClass().getName(),
                        "Inside Create User LDAP Bulk execute",
                        new Object[]{Long.valueOf(processId),
                                Long.valueOf(eventId), orchestration});

        HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
        HashMap<String, Serializable>[] orchParamArray = (HashMap<String, Serializable>[]) orchestration
                .getBulkParameters();
        String[] entityIds = orchestration.getTarget().getAllEntityId();
        ArrayList<String> eIDs = new ArrayList<String>();
        Exception ex = null;
        List<Integer> failureIds = new ArrayList<Integer>();

        // Each user is processed on its own, so a failure at one index is caught and recorded and
        // the loop continues with the next user.
        for (int i = 0; i < entityIds.length; i++) {
            try {
                Entity result = createUser(entityIds[i], orchestration, orchParamArray[i]);

                // The bulk path does not use the EventResult returned here, and a success only
                // adds the id to eIDs.
                updateUserGUIDandDN(orchestration, entityIds[i],
                        result.getID(), result.getAttribute("LDAP DN").toString());
                //Collect the successfully created user entity ids
                eIDs.add(entityIds[i]);
            } catch (Exception e) {
                if (e instanceof ProviderException) {
                    UserHandlerLogger.LOGGER
                            .log(Level.SEVERE, "IAM-3010202", new Object[]{entityIds[i],
                                    LDAPSyncUtil.getPrintableStackTrace(e)});
                } else {
                    UserHandlerLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM-3010021", e);
                }
                // ex keeps only the most recent failure, which becomes the cause if every user
                // fails.
                ex = e;
                EventResult eResult = new EventResult();
                eResult.setFailureReason(e);
                String entityId = entityIds[i];
                failureIds.add(i);
                // Each failed user gets its own post-process-only orchestration, stored in the
                // result map with its failure reason.
                PostProcessOnlyOrchestration failurePPOO = LDAPSyncUtil
                        .createPostProcessOrchestration(orchestration, i, entityId);
                resultMap.put(failurePPOO, eResult);

                String logMessage = null;
                // Writes one comma-separated line to the batch log: operation, target type, entity
                // id, the User Login parameter and the error message.
                logMessage = "\n" + orchestration.getOperation() + "," + orchestration.getTarget().getType()
                        + "," + entityIds[i] + "," + (String) orchParamArray[i].get("User Login") + ","
                        + e.getMessage();

                LDAPReconBatchLogger.LOGGER.info(logMessage);
            }
        }

        //Keep only the successfully created user entity ids in the target
        orchestration.getTarget().setAllEntityId(eIDs.toArray(new String[0]));

        // For example, with ids A, B and C where B fails, the target becomes A, C, failureIds is
        // [1], one result entry is returned and no exception is thrown; IAM-3010096 is raised only
        // when all three fail. An empty bulk has no failures and returns an empty result map.
        if (!failureIds.isEmpty()) {
            LDAPSyncUtil.filterFailuresFromOrchestration(orchestration, entityIds, failureIds, eIDs.size());

            if (failureIds.size() == entityIds.length) {
                throw LDAPSyncUtil.createEventFailedException(ex, METHOD_NAME, "IAM-3010096");
            }
        }
        UserHandlerLogger.LOGGER.exiting(getClass().getName(),
                "Outside Create LDAP User LDAP Bulk execute");

        BulkEventResult ber = new BulkEventResult();
        ber.setResultMap(resultMap);
        return ber;
    }

    /*
     * Creates the user in LDAP. This default implementation creates nothing
     * and returns null.
     */
    public Entity createUser(String entityId, AbstractGenericOrchestration orchestration,
                             HashMap<String, Serializable> orchParams) throws Exception {
        return null;

    }

    public void initialize(HashMap<String, String> parameters) {

    }

    public EventResult updateUserGUIDandDN(AbstractGenericOrchestration orchestration, String entityId,
                                           String guid, String DN) {
        return new EventResult();
    }

}
