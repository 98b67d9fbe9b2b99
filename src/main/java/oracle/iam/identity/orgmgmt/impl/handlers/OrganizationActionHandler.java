/*
 * Runs a bulk organization operation through a data-provider call that each subclass supplies, and
 * turns the per-entity outcomes into the kernel's BulkResult. execute asks getBulkResult for the
 * provider results and sorts each one into an entity-manager BulkResult as a success or a failure.
 * It then copies the successes into the returned result list and rebuilds each failure as a
 * FailedRecord tied to a single-entity orchestration. Subclasses implement only getBulkResult;
 * getStaticMembersOfOrg is a shared member lookup they can call.
 */
package oracle.iam.identity.orgmgmt.impl.handlers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Implements the <code>ActionHandler</code> interface
 * to provide support specific to
 * action handlers for organization operations.
 *
 *
 */
public abstract class OrganizationActionHandler implements ActionHandler {

    public OrganizationActionHandler() {
    }

    /**
     * Errors are handled two ways: an EventFailedException raised inside is logged and rethrown
     * unchanged. Any other exception, including a ClassCastException from a provider result of an
     * unexpected type, becomes an EventFailedException carrying the process ID and a localized
     * message built from the operation name and the exception text.
     */
    public BulkResult execute(long processId, long eventId,
                              BulkOrchestration orchestration) {
        // The following assumptions have been made
        // 1) The return data is stored as BulkResult
        // 2) BulkResult contains successful and failed results

        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();
        BulkResult retObj = null;
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<FailedRecord> failedOrchs =
            new ArrayList<FailedRecord>();
        // Intermediate entity-manager result that only gathers success IDs and failure reasons
        // before they are copied into retObj; it is a different class from the kernel BulkResult
        // that is returned.
        oracle.iam.platform.entitymgr.vo.BulkResult result = null;
        try {
            result = new oracle.iam.platform.entitymgr.vo.BulkResult();

            // call entity manager API to get the bulk result
            DataProviderBulkResult bulkResult =
                getBulkResult(entityType, entityIds);


            // Each provider result is cast to DataProviderStatusChangeResult, so getBulkResult
            // must return only that type. A status other than SUCCESS or FAILURE puts the ID in
            // neither list, so that entity appears nowhere in the returned BulkResult.
            DataProviderResult[] dpr = bulkResult.getResult();
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
            for (int i = 0; i < dpr.length; i++) {

                // for accessing successful and failed results
                DataProviderStatusChangeResult dpmResult =
                    (DataProviderStatusChangeResult)dpr[i];

                // get the entity ID
                String id = dpmResult.getId();

                // getStatus return DataProviderResult.Status type
                if (dpmResult.getStatus() ==
                    DataProviderResult.Status.SUCCESS) {

                    try {

                        // add the successful entity ID
                        result.addSuccess(id);

                    } catch (Exception ex) {
                        // retry adding the successful entity ID
                        result.addSuccess(id);
                    }

                    // for failed entities
                } else if (dpmResult.getStatus() ==
                           DataProviderResult.Status.FAILURE) {
                    // add error codes in failed results
                    result.addFailed(id, null,
                                     new ProviderException(dpmResult.getError(),
                                                           dpmResult.getCause()));
                }
            }

            if (result != null) {
                // Example: provider results A=SUCCESS, B=FAILURE, C=SUCCESS give a result list [A,
                // C] and one FailedRecord for B. When nothing failed, the failed-record array is
                // never set.
                retObj = new BulkResult();
                FailedResult[] fr = result.getFailed();
                String[] entities = result.getSuccessful();
                for (String id :
                     entities) {
                    ids.add(id);
                }

                failedOrchs.addAll(getFailedRecords(orchestration, fr));
                if (!failedOrchs.isEmpty()) {
                    retObj.setFailedRecord((FailedRecord[])failedOrchs.toArray(new FailedRecord[0]));
                }

                if (ids != null) {
                    retObj.setResult(ids);
                }
            }

        } catch (EventFailedException ex) {
            Log.LOGGER.log(Level.INFO, "IAM-3050042", ex);
            throw ex;
        } catch (Exception ex) {
            Log.LOGGER.log(Level.INFO, "IAM-3050040",new Object[] { operation, ex.toString() });
            throw new EventFailedException(processId, LRB.DEFAULT.getString("IAM-3050040",new Object[] { operation, ex.toString() }),ex);
        }

        return retObj;
    }

    /**
     * Builds one FailedRecord per failed ID. Each record wraps a new Orchestration with the bulk
     * operation's name and sync flag but a single-entity target of the same type, so a failure
     * points to its own entity. The reason is the ProviderException that execute recorded.
     */
    private Collection<? extends FailedRecord> getFailedRecords(BulkOrchestration bulkOrch,
                                                                FailedResult[] failedResults) {
        ArrayList<FailedRecord> failedList =
            new ArrayList<FailedRecord>();
        for (FailedResult fr : failedResults) {
            OrchestrationTarget target = bulkOrch.getTarget();
            target =
                    new EntityOrchestration(target.getType(), fr.getId());
            Orchestration orch =
                new Orchestration(bulkOrch.getOperation(),
                                  bulkOrch.isSync(), target);
            FailedRecord failedRecord =
                new FailedRecord(orch, fr.getReason());
            failedList.add(failedRecord);
        }

        return failedList;
    }

    /**
     * Returns the organization's directly assigned members whose status is not Deleted, fetching
     * only the user key attribute. The staticMembersOnly flag in configParams is what limits the
     * search to static membership. Exceptions from the manager propagate to the caller.
     */
    protected static List<User> getStaticMembersOfOrg(OrganizationManagerInternal omi,
                                                        String orgId)
        throws OrganizationManagerException {
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        SearchCriteria sc =
            new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                               UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId(),
                               SearchCriteria.Operator.NOT_EQUAL);
        Map<String, Object> configParams =
            new HashMap<String, Object>();
        configParams.put("staticMembersOnly", true);
        return omi.getOrganizationMembers(orgId, retAttrs, sc, configParams);
    }

    /**
     * Performs the actual bulk change for the given entity type and IDs. Every element of the
     * returned result array must be a DataProviderStatusChangeResult, since execute casts each
     * one. A NoSuchEntityException or UnsupportedOperationException thrown here reaches execute's
     * generic catch and is reported as an EventFailedException.
     */
    protected abstract DataProviderBulkResult getBulkResult(String entityType,
                                                            String[] entityIds) throws NoSuchEntityException,
                                                                                                oracle.iam.platform.entitymgr.UnsupportedOperationException;


}
