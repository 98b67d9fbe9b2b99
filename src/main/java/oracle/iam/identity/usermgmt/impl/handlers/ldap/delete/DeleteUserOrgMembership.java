package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Post-process step that takes users out of their organizations, using the "deletedUsers" set the
 * delete action handler stores in inter-event data.
 */
public class DeleteUserOrgMembership implements PostProcessHandler
{

    private String errCode = "IAM-3058105";
    
    private EntityManager m_entityManager;
    private OrganizationManagerInternal m_orgMgrInternal;
    
    public static final String userLoginAttr = UserManagerConstants.AttributeName.USER_LOGIN.getId();

	/**
	 * This method is called at system start up time to initialize each of the
	 * handlers to the necessary configured parameters.
	 * 
	 * @param  parameters
	 */
	public void initialize(HashMap<String,String> parameters)
	{
		// nothing to take care
	}

	/**
	 *  Removes a deleted user from all organizations it belongs to
	 *  
	 * @param  processId
	 * @param  eventId
	 * @param  orchestration
	 * @return the result of the processing
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute"; 
        DeleteLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[]{processId, eventId}); 

		// Fields are set on every call; findOrgsToRemove reads m_entityManager, so it must run
		// after this.
		m_entityManager = Platform.getService(EntityManager.class);
		m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
		
	    // initialize variables	
		EventResult result = new EventResult();
		String entityId=null;
		try {
			HashMap<String, Serializable> data = orchestration.getInterEventData();
			HashSet<String> delUser = new HashSet<String>(0);
			if (data != null) {
				delUser = (HashSet<String>)data.get("deletedUsers"); 
			}
			if (delUser == null) {
				DeleteLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, result);
				return result;
			}
			// The single-user delete path stores a one-element set, so this leaves that id. An
			// empty set leaves entityId null.
			for (String key: delUser) {	
				entityId = key;
			}
			
			//find existing orgs the entity belongs to
			//remove it from those orgs
	    	Set<String> orgsToAdd = new HashSet<String>(0);
	    	Set<String> orgsToRemove = new HashSet<String>();
	    	// find orgs the user belongs to
	    	orgsToRemove = findOrgsToRemove(entityId);
	        // for this User, remove it from the organizations found
	    	OrgMgrUtil.assignAndRemoveOrgsToEntity(entityId, orgsToAdd, orgsToRemove, "User");			
			
		}	  catch(EventFailedException e) {
			throw e;	
		} 	// domain exception - no logging
		catch (Exception e)	 {
			//wrap exception in EventFailedException and rethrow it
			DeleteLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
			Object[] errData = {entityId};
			// Wraps the cause, or the exception itself when it has none, with the user id as
			// message data; the bulk method wraps the exception itself.
			throw UserManagerUtils.createEventFailedException(
					e.getCause() != null ? e.getCause() : e,
					METHOD_NAME,
					errCode, errData ); 
		}
	    DeleteLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, result); 
		return result;
	}  // end of execute

	private Set<String> findOrgsToRemove(String entityId) throws Exception {
		Set<String> orgsToRemove = new HashSet<String>();
		long ALL_ROWS = -1;
		Navigatable navigatable = m_entityManager.getRelationCapability(
				"OrganizationUser", Navigatable.class);
	  
		// The user is matched as Entity2 of the "OrganizationUser" relation; the returned relation
		// list holds organization keys.
		RelationshipNavigateResult rnr = 
			navigatable.navigate(entityId,
					Navigatable.EntityType.Entity2,
					null, 
					0, 
					1, 
					ALL_ROWS, 
					null, 
					null);
		// A navigation failure becomes a UserManagerException, which execute wraps in an
		// EventFailedException.
		if (rnr.getStatus() == ProviderResult.Status.FAILURE)
		{
			Throwable e = rnr.getReason();
			throw new UserManagerException(e);
		}
	   
		//this is how we get org keys
		if (rnr.getRelationList().size() == 0) {
			return orgsToRemove;
		}
		for (String orgKey : rnr.getRelationList()) {
			orgsToRemove.add(orgKey);
		} 
	   return orgsToRemove;
	}

	
	  /**
	   * Repeats the user key once per organization so the user list pairs index by index with the
	   * organization list. A user in {o1, o2} gives orgs [o1, o2] and users [u, u].
	   */
	  private List<String> createList(String userKey, int i) {
	   List<String> users = new ArrayList<String>(i);
	   for(int j=0;j<i;j++) {
		   users.add(userKey);
	   }
	   return users;
	}
  /**
   *  Removes multiple deleted users from all organizations they belong to
   * 
   * @param processId
   * @param eventId
   * @param orchestration - contains the target entity id and operation parameters
   * 
   * @return BulkEventResult - the result of the execution in bulk
   **/
   public BulkEventResult execute(long processId, long eventId,
                       BulkOrchestration orchestration) {

	final String METHOD_NAME = "execute (bulk)"; 
    DeleteLog.LOGGER.entering(this.getClass().getName(), METHOD_NAME, new Object[]{processId, eventId}); 

	m_entityManager = Platform.getService(EntityManager.class);
	m_orgMgrInternal = Platform.getService(OrganizationManagerInternal.class);
	BulkEventResult result = new BulkEventResult();
   	try  {
		HashMap<String, Serializable> data = orchestration.getInterEventData();
		HashSet<String> delUser = new HashSet<String>(0);
		if (data != null) {
			delUser = (HashSet<String>)data.get("deletedUsers"); 
		}
		// Null when the delete step stored no deletions; then nothing is changed and an empty
		// result is returned.
		if (delUser != null) {
			String[] entityIds = delUser.toArray(new String[0]);
			List<String> orgsRemoveList = new ArrayList<String>();
			List<String> usersRemoveList = new ArrayList<String>();
			List<String> orgsAddList = new ArrayList<String>(0);
			List<String> usersAddList = new ArrayList<String>(0);
			for(int i=0;i<entityIds.length;i++) {
			    String entityId = entityIds[i];
			    Set<String> currentOrgsToRemove = new HashSet<String>();
		   		// find orgs the user belongs to
		   		currentOrgsToRemove = findOrgsToRemove(entityId);
		   		List<String> currUsersRemove = createList(entityId, currentOrgsToRemove.size());
		   		orgsRemoveList.addAll(currentOrgsToRemove);
		   		usersRemoveList.addAll(currUsersRemove);
			} // end for
			// One call removes every user-organization pair gathered above; the add lists stay
			// empty.
			OrgMgrUtil.addAndRemoveOrgEntityRelation(
					"User",orgsAddList,orgsRemoveList,usersAddList,usersRemoveList);
		}
	}	  catch(EventFailedException e) {
			throw e;	
		} 	// domain exception - no logging
		catch (Exception e)	 {
			//wrap exception in EventFailedException and rethrow it
			DeleteLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
			throw UserManagerUtils.createEventFailedException(
					e,
					METHOD_NAME,
					errCode); 
		}
	    DeleteLog.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, result); 
	
		return result;
   }

	/**
	 *  Rollback method
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		//nothing to do
	}
	/**
	 * Cancel is not supported; always returns false.
	 */
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		return false;
	}

}
