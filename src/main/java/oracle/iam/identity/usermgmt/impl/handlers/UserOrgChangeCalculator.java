/*
 * Post-process handler that reconciles a user's organization memberships after a user event. For
 * each user it first creates or moves the HOME organization relation from the event's organization
 * attribute, but only in reconciliation or bulk-load context. It then asks the rule engine which
 * organizations the user should join or leave under the OrganizationUser rules, applies both sets
 * and flushes the user's cached membership entry. The single-event execute runs this in the
 * caller's transaction and turns any failure into an EventFailedException. The bulk execute
 * fetches the rules once, runs each user in a new transaction and records per-user failures in the
 * result map instead of throwing.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.cache.Cache;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * This event handler will compute organization memberships for the given user:
 *      -orgs to add
 *      -orgs to remove
 *
 * After computation, the organization membership updates are applied.
 */
public class UserOrgChangeCalculator implements PostProcessHandler {

    /**
     * Message code used for the SEVERE log on both paths, and for the exception only on the
     * single-event path, since the bulk path records failures instead of throwing.
     */
    private String errCode = "IAM-3058102";

    public void initialize( HashMap<String, String> parameters ) {
        //nothing to do at the moment
    }

    /**
     * Declines cancellation; compensate below is empty, so membership changes already applied are
     * not undone by this handler.
     */
    public boolean cancel( long processId, long eventId, AbstractGenericOrchestration orchestration ) {
        return false;
    }

    public void compensate( long processId, long eventId, AbstractGenericOrchestration orchestration ) {
    }

    public EventResult execute( long processId, long eventId, Orchestration orchestration ) {
        
        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin( this.getClass().getName(), METHOD_NAME, new Object[] { new Long( processId ), new Long( eventId ) } );

        EventResult result = new EventResult();
        // Declared outside the try so the catch can put the user id into the error data; it is
        // still null if the failure comes before the target is read.
        String entityId = null;
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();//Event Operation
            entityId = target.getEntityId();

            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entity type = "+entityType );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "operation = "+operation );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entityId = "+entityId );
            
            HashMap<String, Object> params = RoleManagerUtils.getParameters( orchestration );
            // Home organization is settled before rule evaluation, so the rules run after the HOME
            // relation has been updated.
            handleHomeOrgForReconAndBulkLoad(params, entityId, operation);
            
            // Null rules here, while the bulk path passes a rule map it fetched once for the
            // batch.
            callRuleEngine( entityId, params, null );
        }
        catch ( EventFailedException e ) {
            // Rethrown unchanged so a failure already shaped for the kernel is not wrapped again
            // by the generic catch below.
            throw e;
        }
        catch ( Exception e ) {
            RoleManagerUtils.logger( Level.SEVERE, this.getClass().getName(), METHOD_NAME, this.errCode, e );
            Object[] errData = new Object[] { entityId };
            throw Utils.createEventFailedException( e, METHOD_NAME, errCode, errData );
        }

        RoleManagerUtils.loggerEnd( this.getClass().getName(), METHOD_NAME, result );
        return result;
    }

    /**
     * Keeps the HOME organization relation in step with the user's organization attribute; outside
     * reconciliation and bulk-load contexts it returns without reading anything.
     */
    private void handleHomeOrgForReconAndBulkLoad(Map<String, Object> params, String entityId, String operation) throws Exception {
        ContextManager.ContextTypes ctx = ContextManager.getContextType();
        /*
         * this is relevant only for recon and bulk load.
         */
        if (!(ContextManager.ContextTypes.RECON.equals(ctx) || ContextManager.ContextTypes.BULKLOAD.equals(ctx))) {
            return; //only for recon or bulk load
        }
        // Null when the parameters do not contain the organization attribute.
        Object homeOrg = params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
        String oldHomeOrgKey = null, homeOrgKey = null, newHomeOrgKey = null;
        OrganizationManagerInternal omi = Platform.getService(OrganizationManagerInternal.class); //to get home org relation if exists
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        // The first HOME relation found supplies the old key; if the user has none, oldHomeOrgKey
        // stays null.
        List<OrgUserRelationship> ourList = omi.getUserMembershipRelations(entityId, retAttrs, null, null);
        for (OrgUserRelationship our : ourList) {
            if (our.getRelationType() == OrgUserRelationship.RelationType.HOME) {
                oldHomeOrgKey = our.getID1();
                break;
            }
        }
        // Create adds a HOME relation only when an organization is supplied and none exists yet;
        // an existing one is left as is.
        if ("create".equalsIgnoreCase(operation)) {
            if (homeOrg != null && oldHomeOrgKey == null) {
                homeOrgKey = homeOrg.toString();
                OrgMgrUtil.addHomeOrgRelationForUser(entityId, homeOrgKey); //this API add the relation for new Home Org.
            }
            return;
        } else if ("modify".equalsIgnoreCase(operation) && homeOrg != null) {
            /*
             * update Home Org only if value of home org is present, otherwise leave the existing value.
             */
            newHomeOrgKey = homeOrg.toString();
            // Modify with a value moves an existing HOME relation, e.g. old key 5 and new key 7
            // change it from 5 to 7, and with no old relation it adds 7. Modify without a value,
            // or any other operation, changes nothing.
            if (oldHomeOrgKey != null) {
                //this API changes the existing home org relation to the new home org
                OrgMgrUtil.changeHomeOrgRelationForUser(entityId, oldHomeOrgKey, newHomeOrgKey);
                return;
            }
            /*
             * only new home org exists, old one was not present
             */
            OrgMgrUtil.addHomeOrgRelationForUser(entityId, newHomeOrgKey); //this API add the relation for new Home Org.
        }
    }

    /**
     * Builds a User from the event attributes, asks the rule engine for organizations to enter and
     * leave under the OrganizationUser rules, and applies both sets in one call.
     * orgMembershipRules may be null, as on the single-event path.
     */
    private void callRuleEngine( String entityId, HashMap<String, Object> params, Map<String, SearchRule> orgMembershipRules) throws Exception {

        final String METHOD_NAME = "callRuleEngine";

        RuleEngine rengine = RuleEngine.getRuleEngine();
        User user = new User( entityId, params );

        RelationshipChanges relationshipChanges = rengine.getRelationshipChangesInScope( "OrganizationUser", user, null, false, orgMembershipRules);
        Set<String> orgsToAdd = relationshipChanges.getEntitiesToAdd();
        Set<String> orgsToRemove = relationshipChanges.getEntitiesToRemove();

        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "orgsToAdd = "+orgsToAdd );
        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "orgsToRemove = "+orgsToRemove );

        OrgMgrUtil.assignAndRemoveOrgsToEntity( entityId, orgsToAdd, orgsToRemove, "User" );

        //invalidate the cache
        Cache cache = Cache.getInstance();
        // Flushed after the assignment so later reads do not return the membership from before the
        // change.
        cache.flushEntry( "User_Organization_Membership." + entityId );
    }

    /**
     * Each user of the batch is processed on its own: a failure is logged and recorded, and the
     * loop continues with the next user.
     */
    public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {

        final String METHOD_NAME = "execute (bulk)";
        RoleManagerUtils.loggerBegin( this.getClass().getName(), METHOD_NAME, new Object[] { new Long( processId ), new Long( eventId ) } );

        BulkEventResult result = new BulkEventResult();
        //Bulk Results
        final HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
        // The map is attached before the loop and filled in place, so failures added later still
        // appear in the returned result; successful users get no entry.
        result.setResultMap( resultMap );

        final OrchestrationTarget target = orchestration.getTarget();
        final String entityType = target.getType();
        final String operation = orchestration.getOperation();//Event Operation
        final String[] entityIds = target.getAllEntityId();
        // Indexed in step with entityIds, so paramsList[i] holds the attributes of entityIds[i].
        final HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters( orchestration );
        final Cache cache = Cache.getInstance();

        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entity type = "+entityType );
        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "operation = "+operation );
        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entityIds = "+entityIds );
    
        RuleEngine rengine = RuleEngine.getRuleEngine();
        //get org membership rules once and pass to individual processing of user records
        final Map<String, SearchRule> orgMembershipRules = rengine.getMembershipRules("OrganizationUser", null, null);

        for ( int i=0 ; i<entityIds.length ; i++ ) {

            final String entityId = entityIds[i];
            try {
                final HashMap<String, Object> params = paramsList[i];
                // Flushed here before the transaction, and again inside callRuleEngine after the
                // update.
                cache.flushEntry( "User_Organization_Membership." + entityId );

                OIMTransactionManager txManager = Platform.getOIMTransactionManager();
                // REQUIRES_NEW gives each user a separate transaction, so one user's failure is
                // confined to that user's work rather than the whole batch.
                txManager.setPropagationBehavior( TransactionDefinition.PROPAGATION_REQUIRES_NEW );
                txManager.execute( new OIMTransactionCallbackWithoutResult() {
                    public void processWithoutResult( TransactionStatus txStatus ) throws Throwable {
                        // Inside the anonymous callback, this is the callback object, so the
                        // logged class name is the callback's, not the handler's.
                        RoleManagerUtils.logger( Level.INFO, this.getClass().getName(), "execute (bulk)", "Processing Usr entity type = "+entityType+" with entity-id :"+entityId );
                        handleHomeOrgForReconAndBulkLoad(params, entityId, operation);
                        callRuleEngine( entityId, params, orgMembershipRules);
                    }
                });
            }
            catch ( Exception e ) {
                RoleManagerUtils.logger( Level.SEVERE, this.getClass().getName(), "execute (bulk)", this.errCode, e );
                EventResult eResult = new EventResult();
                eResult.setFailureReason( e );
                //Add resultMap with failure msg. With EventResult as failureReason.
                PostProcessOnlyOrchestration failurePPOO = new PostProcessOnlyOrchestration( operation, orchestration.isSync(), new EntityOrchestration( target.getType(), entityId ) );
                resultMap.put( failurePPOO, eResult );
            }
        }

        RoleManagerUtils.loggerEnd( this.getClass().getName(), METHOD_NAME, result );
        return result;
    }
}
