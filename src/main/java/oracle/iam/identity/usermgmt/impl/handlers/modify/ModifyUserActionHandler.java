/*
 * Runs the default entity write for user modify events, then does the follow-up the write
 * requires. Both the bulk path and the single path call the inherited execute first, add the
 * latest identity to inter-event data, and flush the cached group of each target user. Because the
 * flush comes after the write, anything reloaded afterwards reflects the new values. The single
 * path also turns Boolean parameters into "1" or "0" before the write, moves the home-organization
 * relation when a different organization was submitted, and flushes rule definitions when login or
 * name attributes were submitted.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.impl.EntityDefaultActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

/**
 * ModifyUserActionHandler 
 * <B>
* Objectives : To modify user entity in User Eztity Manager
* 
*
 */
public class ModifyUserActionHandler extends EntityDefaultActionHandler {

	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.impl.EntityDefaultActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.BulkOrchestration)
	 */
	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		Log.LOGGER.entering(getClass().getName(), "Inside BulkModify user action handler execute", new Object[] { processId, eventId });
		BulkResult result = super.execute(processId, eventId, orchestration);
		//add the latest identity to InterEventData
		UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		flushUserCaches(orchestration);
		return result;
	}
	
	
	
	
	/* (non-Javadoc)
	 * @see oracle.iam.platform.kernel.impl.EntityDefaultActionHandler#execute(long, long, oracle.iam.platform.kernel.vo.Orchestration)
	 */
	@Override
	public ContextAware execute( long processId, long eventId, Orchestration orchestration) {
		 Log.LOGGER.entering(getClass().getName(),"Inside Modify user action handler execute",new Object[] {processId, eventId});

		
		// contextParams is read twice: here, and again after the write, where its key set decides
		// whether rule definitions are flushed.
		HashMap<String,Serializable> contextParams = orchestration.getParameters();
		HashMap<String,Object> params = new HashMap<String, Object>();

			if (contextParams != null) {
				Set keys = contextParams.keySet();
				for (Iterator it = keys.iterator(); it.hasNext();) {
					String key = (String) it.next();
					Object value = (Object) contextParams.get(key);
					// Booleans become strings: true is stored as "1" and false as "0", both in
					// params and back in the orchestration before the write.
					if (value instanceof Boolean) {
						if((Boolean)value == true){
							value = "1";
						}else{
							value = "0";
						}
					}
					params.put(key, value);
					orchestration.addParameter(key, UserManagerUtils.getSerializable(value));
				
					// The FAOpData entry is removed from the map through the iterator, after its
					// value has already been copied into params and passed to addParameter.
					if ("FAOpData".equals(key)){
						it.remove();
					}
    
				}
			}
	
		// The default action performs the write; its String result is wrapped in a
		// ContextAwareString on return.
		String result =  (String)super.execute(processId, eventId, orchestration);
		//add the latest identity to InterEventData
		UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		
		//get the old user's org key
		List<String> names = new ArrayList<String>();
		names.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
		names.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		// Reads the organization and user key from the pre-modification user kept in inter-event
		// data under CURRENT_USER.
		HashMap<String,Object> attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names, "CURRENT_USER");
		// String.valueOf turns a missing value into the text "null" rather than null, so
		// oldStaticOrgKey is never null.
		String oldStaticOrgKey = String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		//check if the org has been modified
		String newStaticOrgKey = null;
		if (params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()) != null) {
			newStaticOrgKey = String.valueOf(params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId()));
		}
		// The comparison ignores case, so "Org1" against "ORG1" counts as unchanged; the relation
		// moves only when an organization was submitted and differs.
		if (newStaticOrgKey != null && oldStaticOrgKey != null && !newStaticOrgKey.equalsIgnoreCase(oldStaticOrgKey)) {
			// org has been modified, need to modify the prov org relationship
			try {
				OrgMgrUtil.changeHomeOrgRelationForUser(String.valueOf(attrValue.get(UserManagerConstants.AttributeName.USER_KEY.getId())), oldStaticOrgKey, newStaticOrgKey);
			} catch (Exception e) {
				Log.LOGGER.log(Level.SEVERE,"",e);
				// Any failure while moving the relation is logged and rethrown as an event-failed
				// exception, which fails the event after the write has already run.
				throw UserManagerUtils.createEventFailedException(e, "", "");
			} 
		}
		
		flushUserCaches(orchestration);
		
		// flush the rule definitions when a login or name attribute changes
		if ((contextParams != null) &&
		    ((contextParams.keySet().contains(UserManagerConstants.AttributeName.USER_LOGIN.getId()) ||
		      (contextParams.keySet().contains(UserManagerConstants.AttributeName.LASTNAME.getId()))  ||
		      (contextParams.keySet().contains(UserManagerConstants.AttributeName.FIRSTNAME.getId()))  ||
		      (contextParams.keySet().contains(UserManagerConstants.AttributeName.DISPLAYNAME.getId()))))) {

          // Reached when login, last name, first name or display name was submitted; the whole
          // RuleDefinition category is flushed, not only the entries for this user.
          Cache systemCache = Cache.getInstance();
          systemCache.flushCategory("RuleDefinition");
		}
		
		return new ContextAwareString((String)result);
	}
	
	/**
	 * Flushes the cache group "User.<id>" for each target entity id, but only when the operation
	 * is MODIFY and the target type is User in any letter case. For example, ids 5 and 9 flush
	 * User.5 and User.9. Each flush is caught on its own, so an exception for one id does not stop
	 * the others.
	 */
	private void flushUserCaches(AbstractGenericOrchestration orchestration) {

		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		String entityType = target.getType();


		String[] entityIds = target.getAllEntityId();

		Cache cache = Cache.getInstance();

		if(operation.equals(UserManagerConstants.Operations.MODIFY.toString()) &&entityType.equalsIgnoreCase("User")){
			for (String userID : entityIds) {
				try {
					cache.flushGroup("User." + userID);
				} catch (Exception e) {
					LRB.DEFAULT.getString("IAM-3050002", new Object[]{userID});
				}
			}
		}
	}
	
}
