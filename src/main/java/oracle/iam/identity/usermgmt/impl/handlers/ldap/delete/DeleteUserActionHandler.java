/*
 * Handles user delete events in one of two ways: it removes users at once, or, when the
 * XL.UserDeleteDelayPeriod system property is positive, it disables them and stamps an automatic
 * delete-on date so that a later run removes them. The single-entity execute and the bulk execute
 * read the same property and split users the same way on that date: not set, already reached, or
 * still ahead. The bulk path groups users through one search and hands the users with no date yet
 * to executeDelayedDelete. When users are really deleted, their ids go under "deletedUsers" in the
 * orchestration's inter-event data, which the organization membership handler reads afterwards.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.delete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;

public class DeleteUserActionHandler extends UserActionHandler {
	@Override
	protected String execute(String entityId, String operation,
			String entityType, HashMap<String, Object> params, 
			Orchestration orchestration) 
			throws Exception {
		String retObj = null;
		//Get the entity manager 
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		HashSet<String> delUsers = new HashSet<String>();
		// Only DELETE does any work; for every other operation the method returns null without
		// calling the superclass.
		if(operation.equals("DELETE")){			
			super.execute(entityId, operation, entityType, params, orchestration);				
			// A missing property means no delay; a value that is not an integer makes
			// Integer.valueOf throw, and the exception leaves this method unwrapped.
			String value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
			Integer delayPeriod = 0;
			if (value != null) {
			    delayPeriod = Integer.valueOf(value);
			}
			// Zero or a negative delay deletes at once, and the id is published so that
			// post-process handlers can clean up after it.
			if (delayPeriod.intValue()<=0) {
				entityMgr.deleteEntity(entityType,entityId,true,params);
	    		UserMgrUtil.updateStatusInCache(entityId);
	    		delUsers.add(entityId);
	    		addDelUsersToInterEventData(delUsers, orchestration);
			} else {
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
				retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				Entity user = UserMgrUtil.findEntity(entityId, retAttrs);
				Date automaticallyDeleteOn = (Date)user.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
				Date today = Calendar.getInstance().getTime();
				// A user with no delete-on date is being deleted for the first time, so the
				// account is disabled and dated rather than removed.
				if (automaticallyDeleteOn == null) {
					Calendar deleteOnDate = Calendar.getInstance();
					// Adding days through DAY_OF_MONTH relies on the lenient Calendar to roll
					// over, so on the 28th of a 30-day month a delay of 10 gives day 38, which
					// normalizes to the 8th of the next month.
					deleteOnDate.set(Calendar.DAY_OF_MONTH, deleteOnDate.get(Calendar.DAY_OF_MONTH) + delayPeriod);
					// The caller's params are replaced here, so the disable call carries only the
					// new delete-on date.
					params = new HashMap<String, Object>();
	    			params.put(
	    					UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), 
	    					deleteOnDate.getTime());
	    			HashMap<String,Object> controls = new HashMap<String, Object>();
	    			Utils.updateStatusControlAttr(params, controls);
	    			// The updating user from the orchestration parameters is passed to the
	    			// provider as the orclupdateby control when one is present.
	    			if (orchestration.getParameters().
	    					containsKey(UserManagerConstants.AttributeName.USER_UPDATEBY.getId())) {	    				
	    				controls.put("orclupdateby", 
	    	    				orchestration.getParameters().
	    	    				get(UserManagerConstants.AttributeName.USER_UPDATEBY.getId()));
	    			}
	    			StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability(
	    					"User", StatusChangeable.class);
	    			statusChange.disable(entityId, DataProvider.OperationMode.SYNCHRONUS, controls);	    			
				} else if (!automaticallyDeleteOn.after(today)) {
					entityMgr.deleteEntity(entityType,entityId,true,params);
		    		UserMgrUtil.updateStatusInCache(entityId);
		    		delUsers = new HashSet<String>(0);
		    		delUsers.add(entityId);
		    		addDelUsersToInterEventData(delUsers, orchestration);
				} else {					
					if(DeleteLog.LOGGER.isLoggable(Level.FINE)) {
						DeleteLog.LOGGER.log(
								Level.FINE, 
								"IAM-3053011", 
								new Object[]{entityId, automaticallyDeleteOn});
					}
				}
			}
			
			retObj = entityId;
		}
		return retObj;		
	}
	
	/**
	 * The bulk counterpart of execute, returning per-id successes and failures instead of throwing
	 * for each user; any exception, including a bad delay property, is logged and rethrown as an
	 * EventFailedException with code IAM-3051224.
	 */
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute";
	    // retrieve the necessary inputs
		BulkResult retObj = null;
        HashMap<String, ? extends Serializable>[] bulkParams;		
        EntityManager entityMgr;

		try {
			String entityType = orchestration.getTarget().getType();
			String operation = orchestration.getOperation();
			String[] entityIds = orchestration.getTarget().getAllEntityId();
			HashSet<String> delUsers = new HashSet<String>();
			String value = Utils.getSystemProperty("XL.UserDeleteDelayPeriod");
			Integer delayPeriod = 0;
			if (value != null) {
			    delayPeriod = Integer.valueOf(value);
			}
			retObj = new BulkResult();
			bulkParams = orchestration.getBulkParameters();
			entityMgr = (EntityManager) Platform.getService(EntityManager.class);
			if(operation.equals("DELETE")){	
				if (delayPeriod.intValue()<=0) {
					oracle.iam.platform.entitymgr.vo.BulkResult br = entityMgr.deleteBulkEntity(
							entityType,
							entityIds,
							true,
							UserMgrUtil.getParamsList(bulkParams));
					// Only ids that the entity manager reports as successful enter the result and
					// the deleted-users set; failures are turned into FailedRecords tied to the
					// orchestration.
					ArrayList<String> ids = new ArrayList<String>();
					ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
					FailedResult[] fr = br.getFailed();
					String[] entities = br.getSuccessful();
					for (String id : entities) {
						ids.add(id);
						delUsers.add(id);
						UserMgrUtil.updateStatusInCache(id);
					}
					addDelUsersToInterEventData(delUsers, orchestration);
					failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
					if ((failedOrchs != null) && (!failedOrchs.isEmpty())) {
						retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
					}
					if (ids != null) {
						retObj.setResult(ids);
					}
				} else {
					// construct search criteria used to find users to be deleted
					SearchCriteria criteria = new SearchCriteria(
							UserManagerConstants.AttributeName.USER_KEY.getId(),
							entityIds[0],
							SearchCriteria.Operator.EQUAL);
					SearchCriteria tempCriteria;
					for (int i = 1; i < entityIds.length; i++) {
						tempCriteria = new SearchCriteria(
								UserManagerConstants.AttributeName.USER_KEY.getId(),
								entityIds[i],
								SearchCriteria.Operator.EQUAL);
						criteria = new SearchCriteria(tempCriteria, criteria, SearchCriteria.Operator.OR);
					}
					// set return attributes for search
					Set<String> retAttrs = new HashSet<String>();
					retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
					retAttrs.add(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
					// perform the search
					List<Entity> users = entityMgr.findEntities(
							"User", criteria, retAttrs, 
							0L, -1L, UserManagerConstants.AttributeName.USER_KEY.getId(), Searchable.SortOrder.ASCENDING);
					List<Entity> usersWithAutoDeleteOnDateNotSet = new ArrayList<Entity>();
					List<Entity> usersWithAutoDeleteOnDateInPast = new ArrayList<Entity>();
					List<Entity> usersWithAutoDeleteOnDateInFuture = new ArrayList<Entity>();
					Date today = Calendar.getInstance().getTime();
					// A null date puts the user in the not-set list, a date before now in the past
					// list, and anything else in the future list; a date exactly equal to now
					// therefore counts as future here, while the single-entity path deletes it.
					for (Entity user : users) {
						Date automaticallyDeleteOnDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId());
						if (automaticallyDeleteOnDate == null) {
							usersWithAutoDeleteOnDateNotSet.add(user);
						} else if (automaticallyDeleteOnDate.before(today)) {
							usersWithAutoDeleteOnDateInPast.add(user);
						} else {
							usersWithAutoDeleteOnDateInFuture.add(user);
						}
					}
					ArrayList<String> userIdsWithAutoDeleteOnDateNotSet = new ArrayList<String>(usersWithAutoDeleteOnDateNotSet.size());
					ArrayList<String> userIdsWithAutoDeleteOnDateInPast = new ArrayList<String>(usersWithAutoDeleteOnDateInPast.size());
					ArrayList<String> userIdsWithAutoDeleteOnDateInFuture = new ArrayList<String>(usersWithAutoDeleteOnDateInFuture.size());
					for (Entity userWithAutoDeleteOnDateNotSet : usersWithAutoDeleteOnDateNotSet) {
						userIdsWithAutoDeleteOnDateNotSet.add(userWithAutoDeleteOnDateNotSet.getID());
					}
					for (Entity userWithAutoDeleteOnDateInPast : usersWithAutoDeleteOnDateInPast) {
						userIdsWithAutoDeleteOnDateInPast.add(userWithAutoDeleteOnDateInPast.getID());
					}
					for (Entity userWithAutoDeleteOnDateInFuture : usersWithAutoDeleteOnDateInFuture) {
						userIdsWithAutoDeleteOnDateInFuture.add(userWithAutoDeleteOnDateInFuture.getID());
					}
					// userIds collects every id that was attempted, failed ones included; failures
					// are reported separately through fr1 and fr2.
					ArrayList<String> userIds = new ArrayList<String>();
					FailedRecord[] fr1 = new FailedRecord[0];
					// Users without a date are disabled and dated by executeDelayedDelete rather
					// than deleted.
					if (userIdsWithAutoDeleteOnDateNotSet.size()!=0) {
						oracle.iam.platform.entitymgr.vo.BulkResult br1 = executeDelayedDelete(
								entityType,
								userIdsWithAutoDeleteOnDateNotSet.toArray(new String[0]),
								delayPeriod);
						ArrayList<String> ids = new ArrayList<String>();
						ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
						FailedResult[] fr = br1.getFailed();
						ids.addAll(userIdsWithAutoDeleteOnDateNotSet);
						failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
						if ((failedOrchs != null) && (!failedOrchs.isEmpty())) {
							fr1 = failedOrchs.toArray(new FailedRecord[0]);
						}
						if (ids != null) {
							userIds.addAll(userIdsWithAutoDeleteOnDateNotSet);
						}
					}
					FailedRecord[] fr2 = new FailedRecord[0];
					// Users whose date has passed are deleted only when the scheduler started the
					// operation; a direct bulk request leaves them in place.
					String operationInitiator = 
						(String)ContextManager.getValue("operationinitiator");
					if (operationInitiator != null &&
							operationInitiator.equals("scheduler") &&
							userIdsWithAutoDeleteOnDateInPast.size()!=0) {
						oracle.iam.platform.entitymgr.vo.BulkResult br2 = entityMgr.deleteBulkEntity(
								entityType,
								userIdsWithAutoDeleteOnDateInPast.toArray(new String[0]),
								true,
								UserMgrUtil.getParamsList(bulkParams));
						ArrayList<String> ids = new ArrayList<String>();
						ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
						FailedResult[] fr = br2.getFailed();
						String[] entities = br2.getSuccessful();
						ids.addAll(userIdsWithAutoDeleteOnDateInPast);					
						failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration, fr));
						// This set replaces the one from the top of the method, so only ids from
						// this delete reach the inter-event data. Future-dated users never appear
						// in the result at all.
						delUsers = new HashSet<String>();
						for (String id : entities) {
							delUsers.add(id);
						}
						addDelUsersToInterEventData(delUsers, orchestration);
						if ((failedOrchs != null) && (!failedOrchs.isEmpty())) {
							fr2 = failedOrchs.toArray(new FailedRecord[0]);
						}
						if (ids != null) {
							userIds.addAll(userIdsWithAutoDeleteOnDateInPast);
						}
					}
					// The two failure arrays are concatenated, fr1 first; with two entries in fr1
					// and one in fr2, fr2[0] lands at index 2. Unlike the no-delay branch, an
					// empty array is still set.
					FailedRecord[] fr = new FailedRecord[fr1.length+fr2.length]; 
					for (int i=0; i<fr1.length; i++) {
						fr[i] = fr1[i];
					}
					for (int i=0; i<fr2.length; i++) {
						fr[i+fr1.length] = fr2[i];
					}
					retObj.setFailedRecord(fr);
					retObj.setResult(userIds);					
				}
				// Runs for both DELETE branches, after the deletes have been applied.
				UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
			}	
			return retObj;
		} catch (EventFailedException e) {
			DeleteLog.LOGGER.log(java.util.logging.Level.INFO, 
					"IAM-3051224", 
					e);		   
	        throw 
	        	UserManagerUtils.createEventFailedException(
	                ((e.getCause() == null) ? e : e.getCause()), 
	                METHOD_NAME, 
	                "IAM-3051224");
		} catch (Exception e) {
		     DeleteLog.LOGGER.log(java.util.logging.Level.INFO, 
		    		 "IAM-3051224", 
		    		 e);    
		     throw
		     	UserManagerUtils.createEventFailedException(
		                ((e.getCause() == null) ? e : e.getCause()), 
		                METHOD_NAME, 
		                "IAM-3051224");
		 } 
	}
	
	/**
	 * Disables each given user one at a time through the StatusChangeable capability and collects
	 * the outcomes as an entity-manager BulkResult.
	 */
	private oracle.iam.platform.entitymgr.vo.BulkResult executeDelayedDelete(
			String entityType, String[] userIdsWithAutoDeleteOnDateNotSet,
			int delayPeriod) throws Exception {
		oracle.iam.platform.entitymgr.vo.BulkResult bulkResult = 
        	new oracle.iam.platform.entitymgr.vo.BulkResult();
        DataProviderStatusChangeResult dpResult;
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		String id;

		StatusChangeable statusChange = null;
		try {
			statusChange = (StatusChangeable)entityMgr.getEntityCapability(
					entityType, StatusChangeable.class);
		} catch (Exception e) {
			throw e;
		}
		
		// One delete-on date is computed for the whole batch, using the same day roll-over as the
		// single-entity path, so every user in the call gets the same date.
		Calendar deleteOnDate = Calendar.getInstance();
		deleteOnDate.set(Calendar.DAY_OF_MONTH, deleteOnDate.get(Calendar.DAY_OF_MONTH) + delayPeriod);
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(UserManagerConstants.AttributeName.AUTOMATICALLY_DELETED_ON.getId(), deleteOnDate.getTime());
		HashMap<String,Object> controls = new HashMap<String, Object>();
		Utils.updateStatusControlAttr(params, controls);

		// Each disable call is synchronous; statuses other than SUCCESS or FAILURE are not
		// recorded as either.
		for (int i=0; i<userIdsWithAutoDeleteOnDateNotSet.length; i++) {			
			dpResult = statusChange.disable(
					userIdsWithAutoDeleteOnDateNotSet[i], DataProvider.OperationMode.SYNCHRONUS, controls);
			id = dpResult.getId();
			if (dpResult.getStatus() == DataProviderResult.Status.SUCCESS) {
				try {
					bulkResult.addSuccess(id);
				} catch (Exception e) {
					bulkResult.addSuccess(id);
				}
			} else if (dpResult.getStatus() == DataProviderResult.Status.FAILURE) {
				// A failure carries the provider's error and cause in a ProviderException, with an
				// empty attribute map.
				bulkResult.addFailed(
						id,
						new HashMap<String,Object>(), 
						new ProviderException(
								dpResult.getError(),
								dpResult.getCause()));
			}
		}
		return bulkResult;
	}

	/**
	 * Creates the inter-event map on first use so that the write below always has a target; an
	 * existing "deletedUsers" entry is overwritten rather than merged.
	 */
	private void addDelUsersToInterEventData(HashSet<String> delUsers, AbstractGenericOrchestration orchestration) {
		HashMap<String, Serializable> interEventData;
		interEventData = orchestration.getInterEventData();
		if (interEventData == null) {
			interEventData = new HashMap<String, Serializable>();
			orchestration.setInterEventData(interEventData);
		}
	    interEventData.put("deletedUsers",delUsers);
	}
}
