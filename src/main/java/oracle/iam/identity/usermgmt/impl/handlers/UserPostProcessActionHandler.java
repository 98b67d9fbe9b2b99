/*
 * Post-process handler that works out which roles a user should gain or lose under the RoleUser
 * rules after a user event. It returns those grants and revocations to the kernel as
 * immediate-change orchestrations instead of applying them itself. On MODIFY, both execute paths
 * first flush each user's cached organization membership. If act_key is missing from the
 * parameters, they fill it in from the event's NEW_USER_STATE data and then call callRuleEngine
 * for each user. Any failure other than an EventFailedException is logged and rethrown as one.
 */
package oracle.iam.identity.usermgmt.impl.handlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.ruleengine.impl.RuleEngine;
import oracle.iam.identity.ruleengine.vo.RelationshipChanges;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

/**
 * This event handler will compute role memberships for the given user:
 *      -roles to add
 *      -roles to remove
 *
 * After computation, the role membership updates are returned as immediate changes.
 */
public class UserPostProcessActionHandler implements PostProcessHandler {

    public void initialize(HashMap<String, String> parameters) {
    }

    public boolean cancel( long processId, long eventId, AbstractGenericOrchestration orchestration ) {
        return false;
    }

    public void compensate( long processId, long eventId, AbstractGenericOrchestration orchestration ) {
    }

    public EventResult execute( long processId, long eventId, Orchestration orchestration ) {

        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin( this.getClass().getName(), METHOD_NAME, new Object[] { new Long( processId ), new Long( eventId ) } );

        EventResult result = new EventResult();
        List<Orchestration> consequences = new ArrayList<Orchestration>();

        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();//Event Operation
            String entityId = target.getEntityId();
            // act_key is the only attribute requested from the inter-event data below.
            List<String> attrNames = new ArrayList<String>();
            attrNames.add("act_key");

            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entity type = "+entityType );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "operation = "+operation );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entityId = "+entityId );
    
            // Only MODIFY flushes; the comparison ignores case.
            if ( "MODIFY".equalsIgnoreCase( operation ) ) {
                //invalidate the cache
                Cache cache = Cache.getInstance();
                cache.flushEntry( "User_Organization_Membership." + entityId );
            }
            
            HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
            // When the event parameters lack act_key, it is copied from the NEW_USER_STATE
            // inter-event data so the rule evaluation can see it.
            if(!params.containsKey("act_key")){
                    params.putAll(UserMgrUtil.getAttributeValuesFromInterEventData(orchestration,attrNames,(String) "NEW_USER_STATE"));
            }

            consequences = callRuleEngine( entityId, params );
        }
        catch ( EventFailedException e ) {
            throw e;
        }
        catch ( Exception e ) {
            RoleManagerUtils.logger( Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3058107", e );
            throw RoleManagerUtils.createEventFailedException( e, METHOD_NAME, "IAM-3058107" );
        }

        // Reached only on success; the list may be empty when no role changes are due.
        result.setImmediateChanges( consequences ); //directly send the consequences to the process

        RoleManagerUtils.loggerEnd( this.getClass().getName(), METHOD_NAME, result );
        return result;
    }

    /**
     * Returns no orchestration, one or two: a RoleUser CREATE when roles are to be added and a
     * RoleUser DELETE when roles are to be removed. Nothing is granted or revoked here.
     */
    private List<Orchestration> callRuleEngine( String entityId, HashMap<String, Object> params) throws Exception {

        final String METHOD_NAME = "callRuleEngine";

        RuleEngine rengine = RuleEngine.getRuleEngine();
        User user = new User( entityId, params );
        

        RelationshipChanges relationshipChanges = rengine.getRelationshipChanges( "RoleUser", user, false);
        Set<String> rolesToAdd = relationshipChanges.getEntitiesToAdd();
        Set<String> rolesToRemove = relationshipChanges.getEntitiesToRemove();

        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entityId = "+entityId );
        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "rolesToAdd = "+rolesToAdd );
        RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "rolesToRemove = "+rolesToRemove );

        List<Orchestration> consequences = new ArrayList<Orchestration>();

        if ( !rolesToAdd.isEmpty() ) {
            // An ADMIN context is pushed while this orchestration is built and popped once it has
            // been added to the list.
            ContextManager.pushContext( null, ContextManager.ContextTypes.ADMIN, null );

            ArrayList<Long> ruleKeys = new ArrayList<Long>();
            ArrayList<String> userKeys = new ArrayList<String>();
            // Adds one user key and one rule key per role, so the three lists have equal length.
            // Because every entry is the same user and rule key 1, the pairing with roleKeys does
            // not depend on set order; e.g. roles {10, 20} for user u give userKeys [u, u] and
            // ruleKeys [1, 1].
            for ( String roleKey : rolesToAdd ) { 
                userKeys.add( entityId );
                ruleKeys.add( new Long( 1 ) ); //just use 1L as the rule key
            }

            OrchestrationTarget target = new EntityOrchestration( "RoleUser" );
            Orchestration orch = new Orchestration( "CREATE" , true, target );

            // Target user ids repeat the same user once per role, matching userKeys.
            orch.setTargetUserIds( userKeys.toArray( new String[0] ) );

            orch.addParameter( "userKeys", userKeys );
            orch.addParameter( "roleKeys", new ArrayList<String>( rolesToAdd ) );
            orch.addParameter( RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys );
            orch.addParameter( "evaluate_policies", new Boolean(true) );
                
            consequences.add( orch );
            ContextManager.popContext();
        }
        // Removal mirrors addition, with the same per-role list building but a DELETE operation.
        if ( !rolesToRemove.isEmpty() ) {
            ContextManager.pushContext( null, ContextManager.ContextTypes.ADMIN, null );

            ArrayList<Long> ruleKeys = new ArrayList<Long>();
            ArrayList<String> userKeys = new ArrayList<String>();
            for ( String roleKey : rolesToRemove ) {
                userKeys.add( entityId );
                ruleKeys.add( new Long( 1 ) ); //just use 1L as the rule key
            }

            OrchestrationTarget target = new EntityOrchestration( "RoleUser" );
            Orchestration orch = new Orchestration( "DELETE" , true, target );

            orch.setTargetUserIds( userKeys.toArray( new String[0] ) );

            orch.addParameter( "userKeys", userKeys );
            orch.addParameter( "roleKeys", new ArrayList<String>( rolesToRemove ) );
            orch.addParameter( RoleManagerConstants.ROLE_GRANT_RULE_KEY, ruleKeys );
            orch.addParameter( "evaluate_policies", new Boolean(true) );
                
            consequences.add( orch );
            ContextManager.popContext();
        }

        return consequences;
    }

    /**
     * Unlike the organization handler's bulk path, one failing user aborts the whole batch: the
     * exception leaves the loop and no consequences are returned.
     */
    public BulkEventResult execute( long processId, long eventId, BulkOrchestration orchestration ) {

        final String METHOD_NAME = "execute (bulk)";
        RoleManagerUtils.loggerBegin( this.getClass().getName(), METHOD_NAME, new Object[] { new Long( processId ), new Long( eventId ) } );

        BulkEventResult result = new BulkEventResult();
        List<Orchestration> consequences = new ArrayList<Orchestration>();

        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();//Event Operation
            String[] entityIds = target.getAllEntityId();
            // Indexed in step with entityIds, so paramsList[i] belongs to entityIds[i].
            HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters( orchestration );

            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entity type = "+entityType );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "operation = "+operation );
            RoleManagerUtils.debug( this.getClass().getName(), METHOD_NAME, "entityIds = "+entityIds );
    
            if ( "MODIFY".equalsIgnoreCase( operation ) ) {
                //invalidate the cache
                Cache cache = Cache.getInstance();

                // Every user in the batch is flushed before any rule evaluation starts.
                for ( int i=0 ; i<entityIds.length ; i++ ) {
                    String entityId = entityIds[i];
                    cache.flushEntry( "User_Organization_Membership." + entityId );
                }
                
            }
            List<String> attrNames = new ArrayList<String>();
            attrNames.add("act_key");
            for ( int i=0 ; i<entityIds.length ; i++ ) {
                String entityId = entityIds[i];
                HashMap<String, Object> params = paramsList[i];
                if(!params.containsKey("act_key")){
                    // The index i selects this user's NEW_USER_STATE data within the bulk event.
                    params.putAll(UserMgrUtil.getAttributeValuesFromInterEventData(orchestration,attrNames,(String) "NEW_USER_STATE", i));
                }
                // All users' consequences go into one list, so a batch of n users yields at most
                // 2n orchestrations.
                consequences.addAll( callRuleEngine( entityId, params ) );
            }
        }
        catch ( EventFailedException e ) {
            throw e;
        }
        catch ( Exception e ) {
            RoleManagerUtils.logger( Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-3058108", e );
            throw RoleManagerUtils.createEventFailedException( e, METHOD_NAME, "IAM-3058108" );
        }

        result.setImmediateChanges( consequences ); //directly send the consequences to the process

        RoleManagerUtils.loggerEnd( this.getClass().getName(), METHOD_NAME, result );
        return result;
    }
}
