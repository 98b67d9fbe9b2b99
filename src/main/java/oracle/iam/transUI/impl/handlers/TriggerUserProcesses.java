/*
 * Runs after a user ENABLE, DISABLE, DELETE, MODIFY or password change and acts on the process
 * instances provisioned to that user. Both execute methods read the before and after user
 * snapshots from inter-event data and load the user's instances as an orc-key to tos-key map,
 * using SQL fetched by key from a properties resource. Depending on the operation, the instances
 * are enabled, disabled or revoked, service-account instances get an alert task, or the tasks
 * mapped to changed attributes in the process-triggers lookup are scheduled. Each unit of work is
 * wrapped in an audit transaction that is opened with startTransaction and closed in a finally
 * block with finishTransaction. Tasks on offlined milestones are handed to an async service
 * through an offline attribute row, and a direct schedule item is written when that hand-off
 * fails.
 */
package oracle.iam.transUI.impl.handlers;

import com.thortech.util.logging.Logger;
import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.crypto.tcCryptoException;
import com.thortech.xl.crypto.tcCryptoUtil;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIO;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.util.ChangeSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcProcessUtilities;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.orb.dataaccess.tcError;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.async.AsyncService;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.transUI.resources.LRB;

/**
 * 
 * Post-processing handler class which perform user related actions.
 * 1) enable / disable provisioned resource.
 * 2) insert triggered tasks.
 */
public class TriggerUserProcesses implements PostProcessHandler {	
	/**
	 * Passed as the event name to every EventFailedException this handler throws, so failures can
	 * be traced back to it.
	 */
	private static final String EVENT_NAME = "TriggerUserProcesses";
	/**
	 * Classpath resource loaded into m_queries by the constructor. Every SQL statement used here
	 * is fetched from it by key, so a key missing from that resource yields a null query string at
	 * the point of use.
	 */
	private static final String QUERIES = "META-INF/TriggerUserProcessesQueries.sql";	
	/**
	 * Passed as the second argument of every auditEngine.startTransaction call made in both
	 * execute methods.
	 */
	private static final String TRIGGER_USER_PROCESSES 	= "oracle.iam.transUI.impl.handlers.TriggerUserProcesses";
	/**
	 * System property read by determineResourceImpactOnUserDelete. Its value must parse as an
	 * integer, and zero or less makes a delete revoke resources at once instead of waiting for a
	 * status transition.
	 */
	private static final String DELAYED_DELETE_PERIOD 	= "XL.UserDeleteDelayPeriod";	
	
	/**
	 * Status values compared case-insensitively against the old and new Status attribute when
	 * deciding what a delete does to resources.
	 */
	private static final String USER_STATUS_ACTIVE 	   	= "Active";
	private static final String USER_STATUS_DISABLED 	= "Disabled";
	private static final String USER_STATUS_DELETED 	= "Deleted";	
	
	// Service account alert actions
	private static final int DISABLED = 0;
	/**
	 * Together with DISABLED, this is the action code passed to insertServiceAccountAlertTask,
	 * where it selects the sch_note text of the alert schedule item ("User Disabled" or "User
	 * Deleted").
	 */
	private static final int DELETED  = 1;	

	/**
	 * Shared static logger for the data-access, crypto and scheduling error paths; the
	 * event-failure codes are logged through Log.LOGGER instead.
	 */
	private static Logger logger = 
		Logger.getLogger("Xellerate.JavaClient");
	
	/**
	 * Filled once per handler instance and then only read; every query helper pulls its statement
	 * from it by key.
	 */
	private Properties m_queries = null;
	
	/**
	 * If the resource is absent, getResourceAsStream returns null and Properties.load throws, so
	 * the handler cannot be constructed without its query file.
	 */
	public TriggerUserProcesses() throws Exception{
		InputStream queriesIS = this.getClass().getClassLoader().getResourceAsStream(QUERIES);
        m_queries = new Properties();
        m_queries.load(queriesIS);
        queriesIS.close();
	}

	/**
	 * Configuration parameters are ignored; all settings come from the query resource and system
	 * properties at call time.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {
		// Nothing to do
	}
	

	/**
	 * Returning false reports that nothing is cancelled, because the handler keeps no in-flight
	 * state per event.
	 */
	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Nothing to do
		return false;
	}


	/**
	 * No compensation is done: resources already enabled, disabled or revoked and tasks already
	 * scheduled stay as they are.
	 */
	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Nothing to do
		
	}

	
	/**
	 * Dispatches on the operation string. ENABLE, DISABLE and DELETE take the user key from the
	 * orchestration engine's action result for this process, while MODIFY and the password
	 * operations use the target entity id. Every exception raised in the try block, including the
	 * EventFailedExceptions thrown inside it, is caught by the outer catch and rethrown as an
	 * IAM-4058004 failure carrying the original as its cause. An operation matching no branch does
	 * nothing and still finishes the audit transaction as successful.
	 */
	@Override
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {			
		// Set to true only after the chosen branch completes, so an exception leaves it false and
		// the finally block closes the audit transaction as unsuccessful.
		boolean successfullyAudited = false;
		// The audit engine is obtained for the same database instance that every query here uses
		// through getDatabase.
		AuditEngine auditEngine     = AuditEngine.getAuditEngine(getDatabase());
		String operation 			= orchestration.getOperation();		
		try {
			// Must precede any database work in this method; the matching finishTransaction is in
			// the finally block.
			auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
			// Snapshots come from the inter-event data keys CURRENT_USER and NEW_USER_STATE. They
			// are read for every operation, but only the DELETE and modify branches require both
			// to be present.
			Identity beforeSetChange  = Utils.getNonMLSIdentity((Identity)getOldUserStates(orchestration));
			Identity afterSetChange   = Utils.getNonMLSIdentity ((Identity)getNewUserStates(orchestration));
			// The keys of this map decide which attributes count as touched, because
			// getChangedAttrNames compares only those names.
			HashMap<String, Serializable> params = orchestration.getParameters();
			
			// For ENABLE operation.
			if (operation.equals("ENABLE")) {
				// enable User and its provisioned resources.					            
				OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);				
				// The action result is cast to String and used as the user key, so it must be the
				// key of the user the core action worked on.
				String userKey = (String) orchEngine.getActionResult(processId);
				// Passing true selects the CCT query variants; every caller in this class passes
				// true.
				HashMap<String, String> pInstances = getProcessInstances(userKey, true);
				// Only instances whose current status is Disabled are changed, and the system
				// property read inside enableResources can limit this further.
				enableResources(pInstances);			
			} // For DISABLE user operation.
			else if(operation.equals("DISABLE")){
				OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);				
				String userKey = (String) orchEngine.getActionResult(processId);
				// Regular instances are disabled directly, while service-account instances are
				// looked up with separate queries and only receive an alert task noted "User
				// Disabled".
				HashMap<String, String> pInstances = getProcessInstances(userKey, true);			
				disableResources(pInstances);
				pInstances = getProcessInstancesForServiceAccount(userKey,true);
				insertServiceAccountAlertTask(DISABLED, pInstances);
			} 
			// DELETE
			else if (operation.equals("DELETE")){
				// Error code choice: IAM-4058000 when the before snapshot is missing (whatever the
				// after snapshot), IAM-4058001 when only the after snapshot is missing.
				if (beforeSetChange == null || afterSetChange == null) {    		
		    		
		    		// Specify what error message to get from localization file.
		    		String errorCode = (beforeSetChange != null ? "IAM-4058001" : "IAM-4058000");
		    		
		    		// log the error that the user states  haven't been found!!!
		    		Log.LOGGER.log(Level.SEVERE, errorCode);
		    		
		    		// fail the event
		    		throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null, EVENT_NAME, null );
		    	}
				
				OrchestrationEngine orchEngine = (OrchestrationEngine)Platform.getService(OrchestrationEngine.class);				
				String userKey = (String) orchEngine.getActionResult(processId);
				// The instance map is loaded before the impact is known; with DO_NOTHING it is
				// simply unused.
				HashMap<String, String> pInstances = getProcessInstances(userKey, true);			
				
				try {
					// The impact depends on the delay period and on the status transition between
					// the two snapshots; DO_NOTHING leaves both regular and service-account
					// instances untouched.
					ResourceImpact resourceImpact = determineResourceImpactOnUserDelete(beforeSetChange, afterSetChange);
		
					if (resourceImpact == ResourceImpact.DISABLE) {
						disableResources(pInstances);						
						// disable Service account resources	
						pInstances = getProcessInstancesForServiceAccount(userKey,true);
						insertServiceAccountAlertTask(DISABLED, pInstances);
					} else if (resourceImpact == ResourceImpact.DELETE) {						
						revokeResources(pInstances);	
						// delete Service account resources
						pInstances = getProcessInstancesForServiceAccount(userKey,true);
						insertServiceAccountAlertTask(DELETED, pInstances);
					}
				} catch (SystemConfigurationServiceException e) {
		    		// log the error that unable to retrieve User Delete Delay Period. 
		    		// failing User Delete operation!!!
		    		Log.LOGGER.log(Level.SEVERE, "IAM-4058006", new Object[]{userKey, e});
		    		// This EventFailedException is itself caught by the outer catch, so the caller
		    		// ultimately receives IAM-4058004 with this failure as its cause.
		    		throw new EventFailedException(processId, "IAM-4058006", LRB.DEFAULT.getString("IAM-4058006", new Object[]{userKey, e}),	null, EVENT_NAME, e);
		    	}
		    	
			}
			else if(operation.equals("MODIFY") 
					|| operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())
						|| operation.equals(UserManagerConstants.Operations.RESET_PASSWORD.toString())){
				
				// Check old and afterSetChange user objects are set or not, if not, then fail the event  
				if (beforeSetChange == null || afterSetChange == null) {    		
		    		
		    		// Specify what error message to get from localization file.
		    		String errorCode = (beforeSetChange != null ? "IAM-4058001" : "IAM-4058000");
		    		
		    		// log the error that the user states  haven't been found!!!
		    		Log.LOGGER.log(Level.SEVERE, errorCode);
		    		
		    		// fail the event
		    		throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode), null , EVENT_NAME, null);
		    	}			
				
				 // get the user entity key
				String userKey = orchestration.getTarget().getEntityId();
				// Get the changed Attributes name from USR.											
				Set<String> changedAttrList 				   = getChangedAttrNames(beforeSetChange, afterSetChange, params);
				// Filled by prepareChangedEntityAttributeTargetFieldMaps: the first maps an
				// attribute name to its upper-cased storage field, the second maps that field back
				// to the attribute name, and getOldValue uses the second.
				HashMap<String, String> changedEntityAttributeMap    = new HashMap<String, String>();
				HashMap<String, String> changedEntityTargetFieldMap  = new HashMap<String, String>();
				// Map the entity attribute and its corresponding target field from usr and usr_process_triggers, respectively.
				prepareChangedEntityAttributeTargetFieldMaps(changedAttrList, changedEntityAttributeMap, changedEntityTargetFieldMap);
												
				
				// Get the corresponding USR_ field Name from values mapped in Look up Lookup.USR_PROCESS_TRIGGERS.
				Set<String> colNames = getChangedEntityAttributeTargetFieldNames(changedAttrList, changedEntityAttributeMap);
				
				// Get the Task names for "Lookup.USR_PROCESS_TRIGGERS".
				List<String> pNames = getTaskNamesNeedTrigger(colNames, "Lookup.USR_PROCESS_TRIGGERS");
				// Get the bulk task name, if its configured.
				String bulkTaskName = getBulkTaskName("Lookup.USR_PROCESS_TRIGGERS");
								
				// Get the process instance & tasks keys from database corresponding to the user key.
				HashMap<String, String> pInstances = getProcessInstances(userKey, true);
				
				// A single TaskDetails is reused for every insertTasks call in this branch; the
				// task name and old value are overwritten per task, while the instance map and
				// operation stay fixed.
				TaskDetails taskDetails = new TaskDetails(null, pInstances, operation);				
				// Determine whether its bulk change or single change.
				taskDetails.setBulkChange((pNames.size() > 1 && bulkTaskName != null));
				// The upper-cased field names limit which columns getUserAttributeSnapShot copies
				// when a task is sent through the offline path.
				taskDetails.setUserAttrs(colNames);
				
				// If bulk change,construct the changeset and insert the trigger tasks. 
				if (taskDetails.isBulkChange()) {	
					// Bulk mode needs more than one matched task and a BULK lookup entry. Example:
					// changing Email and Last Name, each mapped to its own task, gives two task
					// names, so one bulk task is inserted with a ChangeSet XML note instead of two
					// separate tasks. With a single match or no BULK entry, each task is inserted
					// on its own with the attribute's old value as its note.
					ChangeSet changeSet = constructChangeSet(beforeSetChange, afterSetChange, changedAttrList, changedEntityAttributeMap, params);
					taskDetails.setChangeSet(changeSet);
					taskDetails.setTaskName(bulkTaskName);
					insertTasks(taskDetails);
				} else {
					// Task names come in dataset row order, and each is inserted across every
					// matching process instance before the next name is handled.
					for(String pName : pNames){
						// The old value is resolved per task by looking up which field the task is
						// mapped to, so each task's note carries the before value of its own
						// attribute.
						String oldValue = getOldValue(beforeSetChange, changedEntityTargetFieldMap, pName);
					    taskDetails.setOldValue(oldValue);
						taskDetails.setTaskName(pName);
						insertTasks(taskDetails);
					}
				}
				
				// If user status Modified and if it is active status, enable user resources.
				// If user status Modified and if it is disabled status, disable user resources.
				if (changedEntityAttributeMap.containsKey("Status")) {
					// Runs after the tasks are inserted. "Active" enables and "Disabled Until
					// Start Date" disables the instances; any other status value changes nothing.
					String status = (String) afterSetChange.getAttribute("Status");	
					if (status.equals("Active")) {
						enableResources(pInstances);
					} else if (status.equals("Disabled Until Start Date")) {							
						disableResources(pInstances);
					}						
				}
			}
			// Reached only when no branch threw, so the audit transaction is marked successful.
			successfullyAudited = true;
		} catch (Exception exception) {
			// The target entity id is logged even for ENABLE, DISABLE and DELETE, where the
			// working user key came from the action result.
			Log.LOGGER.log(Level.SEVERE, "IAM-4058004", new Object[]{orchestration.getTarget().getEntityId(), exception});
					
			throw new EventFailedException(processId, "IAM-4058004", LRB.DEFAULT.getString("IAM-4058004", new Object[]{orchestration.getTarget().getEntityId(), exception}),	null, EVENT_NAME, exception);			
		} finally {
			// Runs on both success and failure, so every startTransaction above is paired with
			// exactly one finishTransaction.
			auditEngine.finishTransaction(successfullyAudited, getDatabase());
		}
		// An empty EventResult signals success; failures leave this method only as
		// EventFailedException.
		return new EventResult();
	}

	/**
	 * Handles a batch with one audit transaction per user. Identity arrays and the parameter array
	 * are indexed in parallel with the userKeys array. In DELETE and MODIFY, per-user failures are
	 * recorded in the result map under a new single-entity Orchestration so the remaining users
	 * still run. ENABLE and DISABLE have no catch, so an exception for one user ends the loop
	 * after its transaction is finished as unsuccessful and propagates to the caller. Only MODIFY
	 * and CHANGE_PASSWORD reach the task-trigger branch here.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		//set up a return value
		HashMap<AbstractGenericOrchestration, EventResult> failedEntitiesInfo = new HashMap<AbstractGenericOrchestration, EventResult>();	
		// One engine serves the whole batch; each user gets its own start and finish pair on it.
		AuditEngine auditEngine          = AuditEngine.getAuditEngine(getDatabase());
		String operation 				 = orchestration.getOperation();			
		// When userKeys is null or empty, every branch is skipped and an empty result map is
		// returned.
		String[] userKeys 				 = orchestration.getTarget().getAllEntityId();		
		if(userKeys != null && userKeys.length > 0){
			// Get the parameters for all the users.
			HashMap<String, Serializable>[] allParams = orchestration.getBulkParameters();									
			// Casts assume the inter-event data holds Identity arrays for a bulk event, aligned
			// index for index with userKeys.
			Identity[] beforeSetChange = (Identity[])getOldUserStates(orchestration);
			Identity[] afterSetChange  = (Identity[]) getNewUserStates(orchestration);		
			// For ENABLE operation.
    		if (operation.equals("ENABLE")) {
    			// enable User and its provisioned resources.
    			for(String userKey: userKeys){
    				// Reset per user so that one user's failure does not mark another user's audit
    				// transaction.
    				boolean successfullyAudited = false;
    				// Started outside the try, so it is begun even if getProcessInstances later
    				// fails, and the finally still closes it.
    				auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
        			try{						           						            						
						HashMap<String, String> pInstances = getProcessInstances(userKey, true);
						enableResources(pInstances);
    					successfullyAudited = true;
    				}
    				finally {
    					auditEngine.finishTransaction(successfullyAudited, getDatabase());
    				}										
    			}
    		} // For DISABLE user operation.
			else if(operation.equals("DISABLE")){
    			// Disable User and its provisioned resources.
    			for(String userKey: userKeys){
    				// Same per-user pattern as ENABLE, plus an alert task noted "User Disabled"
    				// for each open service-account instance.
    				boolean successfullyAudited = false;
    				auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
        			try{						            						            						
    					HashMap<String, String> pInstances = getProcessInstances(userKey, true);
    					disableResources(pInstances);
    					pInstances = getProcessInstancesForServiceAccount(userKey,true);
    					insertServiceAccountAlertTask(DISABLED, pInstances);
    					successfullyAudited = true;
    				}
    				finally {
    					auditEngine.finishTransaction(successfullyAudited, getDatabase());
    				}										
    			}
    		} // For DELETE user operation.
    		else if(operation.equals("DELETE")){
    			// A missing array fails the whole event with IAM-4058002 (before missing) or
    			// IAM-4058003 (only after missing), before any user is processed.
    			if (beforeSetChange == null || afterSetChange == null) {    		
		    		// Specify what error message to get from localization file.
		    		String errorCode = (beforeSetChange != null ? "IAM-4058003" : "IAM-4058002");		    		
		    		// log the error that the user states  haven't been found!!!
		    		Log.LOGGER.log(Level.SEVERE, errorCode);		    		
		    		// fail the event
		    		throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode),null, EVENT_NAME, null);
		    	}
    			// Index i pairs userKeys[i] with the i-th before and after snapshot, so the arrays
    			// must be in the same order.
    			for(int i=0; i < userKeys.length; i++){    				
    				String userKey = userKeys[i];
    				Identity beforeSetModification = Utils.getNonMLSIdentity(beforeSetChange[i]);
    				Identity afterSetModification  = Utils.getNonMLSIdentity(afterSetChange[i]);
    				// A single user's missing snapshot does not fail the batch; the else branch
    				// records it as a failed entity instead.
    				if(beforeSetModification != null && afterSetModification != null){
    					boolean successfullyAudited = false;
    					auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
        				try{								
	    					HashMap<String, String> pInstances = getProcessInstances(userKey, true);
	    					// Only SystemConfigurationServiceException is recorded per user; any
	    					// other exception propagates out of the loop after the finally closes
	    					// the transaction.
	    					try {
	    						ResourceImpact resourceImpact = determineResourceImpactOnUserDelete(beforeSetModification, afterSetModification);	    						
								if (resourceImpact == ResourceImpact.DISABLE) {
									disableResources(pInstances);						
									// disable Service account resources	
									pInstances = getProcessInstancesForServiceAccount(userKey,true);
									insertServiceAccountAlertTask(DISABLED, pInstances);
								} else if (resourceImpact == ResourceImpact.DELETE) {						
									revokeResources(pInstances);	
									// delete Service account resources
									pInstances = getProcessInstancesForServiceAccount(userKey,true);
									insertServiceAccountAlertTask(DELETED, pInstances);
								}
								successfullyAudited = true;
							} catch (SystemConfigurationServiceException e) {
					    		// log the error that unable to retrieve User Delete Delay Period. 
					    		// failing User Delete operation!!!
					    		Log.LOGGER.log(Level.SEVERE, "IAM-4058006", new Object[]{userKey, e});
					    		
					    		// The configuration exception becomes the failure reason, and
					    		// successfullyAudited stays false for this user.
					    		EventResult eResult = new EventResult();
			    				eResult.setFailureReason(e);
			    				
			    				// add the failure to the map of failures to be returned.
			    				OrchestrationTarget target = orchestration.getTarget();
			    				// A target naming just this user lets the caller tell which entity
			    				// of the batch failed.
			    				target = new EntityOrchestration(target.getType(), userKey);
			    				failedEntitiesInfo.put(new Orchestration(operation, orchestration.isSync(), target), eResult);				    		
					    	}
    					}
    					finally {
    						auditEngine.finishTransaction(successfullyAudited, getDatabase());
    					}										
    				}
					else {    					
    					// Specify what error message to get from localization file.
    		    		String errorCode = (beforeSetModification != null ? "IAM-4058008" : "IAM-4058007");		    		
    		    		// log the error that the user states  haven't been found!!!
    		    		Log.LOGGER.log(Level.SEVERE, errorCode);		    		
    		    		// Per-user code IAM-4058007 when the before snapshot is null, IAM-4058008
    		    		// when only the after snapshot is null; the message is wrapped in a
    		    		// RuntimeException as the failure reason.
    		    		EventResult eResult = new EventResult();
	    				eResult.setFailureReason(new RuntimeException(LRB.DEFAULT.getString(errorCode)));
	    				
	    				// add the failure to the map of failures to be returned.
	    				OrchestrationTarget target = orchestration.getTarget();
	    				target = new EntityOrchestration(target.getType(), userKey);
	    				failedEntitiesInfo.put(new Orchestration(operation, orchestration.isSync(), target), eResult);
    				}
					
    			}
    		} // For Modify user operation.
    		else if(operation.equals("MODIFY") 
					|| operation.equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())){
    			// Same whole-batch check as DELETE, with the same error codes.
    			if (beforeSetChange == null || afterSetChange == null) {    		
		    		// Specify what error message to get from localization file.
		    		String errorCode = (beforeSetChange != null ? "IAM-4058003" : "IAM-4058002");		    		
		    		// log the error that the user states  haven't been found!!!
		    		Log.LOGGER.log(Level.SEVERE, errorCode);		    		
		    		// fail the event
		    		throw new EventFailedException(processId, errorCode, LRB.DEFAULT.getString(errorCode),null, EVENT_NAME, null);
		    	}
    			// Unlike the single-user path, this branch does not enable or disable resources
    			// when Status changes.
    			for(int i=0; i < userKeys.length; i++){
    				String userKey = userKeys[i];
    				Identity beforeSetModification = Utils.getNonMLSIdentity(beforeSetChange[i]);
    				Identity afterSetModification  = Utils.getNonMLSIdentity(afterSetChange[i]);
    				if(beforeSetModification != null && afterSetModification != null ){
    					boolean successfullyAudited = false;
    					auditEngine.startTransaction(operation, TRIGGER_USER_PROCESSES, getDatabase());
    					try{
					    	// allParams[i] holds this user's request parameters, so only the
					    	// attributes sent for this user are compared.
					    	Set<String> changedAttrList 				   = getChangedAttrNames(beforeSetModification, afterSetModification, allParams[i]);
					    	
					    	HashMap<String, String> changedEntityAttributeMap    = new HashMap<String, String>();
							HashMap<String, String> changedEntityTargetFieldMap  = new HashMap<String, String>();
							// Map the entity attribute and its corresponding target field from usr and usr_process_triggers, respectively.
							prepareChangedEntityAttributeTargetFieldMaps(changedAttrList, changedEntityAttributeMap, changedEntityTargetFieldMap);
							
							
							
							// Get the corresponding USR_ field Name from values mapped in Look up Lookup.USR_PROCESS_TRIGGERS.
							Set<String> colNames = getChangedEntityAttributeTargetFieldNames(changedAttrList, changedEntityAttributeMap);
							// Get the Task names for "Lookup.USR_PROCESS_TRIGGERS".
							List<String> pNames = getTaskNamesNeedTrigger(colNames, "Lookup.USR_PROCESS_TRIGGERS");
							
							// The bulk task name is re-read for every user, giving the same lookup
							// result each time.
							String bulkTaskName = getBulkTaskName("Lookup.USR_PROCESS_TRIGGERS");
										
							// Get the process instance & tasks keys from database corresponding to the user key.
							HashMap<String, String> pInstances = getProcessInstances(userKey, true);
							
							// The task name starts as null and is set before each insertTasks
							// call.
							TaskDetails taskDetails = new TaskDetails(null, pInstances, operation);
							
							// Determine whether its bulk change or single change.
							taskDetails.setBulkChange((pNames.size() > 1 && bulkTaskName != null));
							taskDetails.setUserAttrs(colNames);
							// If bulk change,construct the changeset and insert the trigger tasks. 
							if (taskDetails.isBulkChange()) {	
								ChangeSet changeSet = constructChangeSet(beforeSetModification, afterSetModification, changedAttrList, changedEntityAttributeMap, allParams[i]);
								taskDetails.setChangeSet(changeSet);
								taskDetails.setTaskName(bulkTaskName);
								insertTasks(taskDetails);
							} else {
								for(String pName : pNames){
									String oldValue = getOldValue(beforeSetModification, changedEntityTargetFieldMap, pName);
								    taskDetails.setOldValue(oldValue);
									taskDetails.setTaskName(pName);
									insertTasks(taskDetails);
								}
							}
							successfullyAudited = true;
    					}  catch (Exception ex) {
    						Log.LOGGER.log(Level.SEVERE, "IAM-4058005", new Object[]{userKey, ex});
    						
    			    		EventResult eResult = new EventResult();
    	    				eResult.setFailureReason(ex);
    	    				
    	    				// add the failure to the map of failures to be returned.
    	    				OrchestrationTarget target = orchestration.getTarget();
    	    				target = new EntityOrchestration(target.getType(), userKey);
    	    				failedEntitiesInfo.put(new Orchestration(operation, orchestration.isSync(), target), eResult);
    	    		 	}
    					finally {
    						auditEngine.finishTransaction(successfullyAudited, getDatabase());
    					}
					}
					else {
						// Specify what error message to get from localization file.
    		    		String errorCode = (beforeSetModification != null ? "IAM-4058008" : "IAM-4058007");		    		
    		    		// log the error that the user states  haven't been found!!!
    		    		Log.LOGGER.log(Level.SEVERE, errorCode);		    		
    		    		EventResult eResult = new EventResult();
	    				eResult.setFailureReason(new RuntimeException(LRB.DEFAULT.getString(errorCode)));
	    				
	    				// add the failure to the map of failures to be returned.
	    				OrchestrationTarget target = orchestration.getTarget();
	    				target = new EntityOrchestration(target.getType(), userKey);
	    				failedEntitiesInfo.put(new Orchestration(operation, orchestration.isSync(), target), eResult);
					}
    			}
    		}
		}		       
        // Contains only failed entities; an empty map means every user in the batch was handled.
        BulkEventResult bulkEventResult = new BulkEventResult();
        bulkEventResult.setResultMap(failedEntitiesInfo);
        return bulkEventResult;
	}	
	
	// Method to get the old values passed to change handler.
	private String getOldValue(Identity currentUser, HashMap<String, String> reverseAttributeMap, String taskName) {
		// Finds the lookup row whose decoded value equals taskName through GET_TASKS_BY_COL_NAME,
		// upper-cases its encoded field name, maps it back to an attribute name with the reverse
		// map, and returns that attribute's before value as a string, or "" when the value is
		// null. Example: a row USR_EMAIL decoded to a task name, with reverse map USR_EMAIL to
		// Email, returns the old Email value.
		String changedColumnName = null;
		try {
			PreparedStatementUtil ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASKS_BY_COL_NAME"));
			ps.setString(1, "Lookup.USR_PROCESS_TRIGGERS");
			ps.setString(2, taskName);
			ps.execute();
			tcDataSet moDataSet = ps.getDataSet();
			// Reads the current row of the dataset, so only the first matching lookup row is used.
			changedColumnName   = moDataSet.getString("lkv_encoded");				
		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
							"TriggerUserProcesses/insertTasks", e.getMessage()), e);
		} catch (tcDataSetException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerUserProcesses/insertTasks", e.getMessage()), e);
		}

	    String changedAttributeName = reverseAttributeMap.get(changedColumnName.toUpperCase());
		return currentUser.getAttribute(changedAttributeName) != null ? currentUser.getAttribute(changedAttributeName).toString() : "";
	}
	
	// Method to map the entity attribute and its corresponding target field.
	private void prepareChangedEntityAttributeTargetFieldMaps(Set<String> changedAttrList,
			Map<String, String> changedEntityAttributeMap,
			Map<String, String> changedEntityTargetFieldMap) throws Exception {
		
		// The EntityManager maps the changed User attribute names to storage field names.
		// Attributes with no mapping are dropped here, so they never reach the trigger lookup.
		// Example: Email mapped to usr_email gives Email to USR_EMAIL in the first map and
		// USR_EMAIL to Email in the second.
		EntityManager em = (EntityManager)Platform.getService(EntityManager.class);		
		Map<String, String> tempMap = em.mapEntityAttributes("User", changedAttrList);			
		Iterator<String> iterator = tempMap.keySet().iterator();
		while (iterator.hasNext()) {
			String changedAttr = iterator.next();
			String changedTargetField = tempMap.get(changedAttr);
			if(changedTargetField != null){
				// Map the entity attribute and its corresponding target field from usr and usr_process_triggers, respectively.		
				changedEntityAttributeMap.put(changedAttr, changedTargetField.toUpperCase());
				changedEntityTargetFieldMap.put(changedTargetField.toUpperCase(), changedAttr);
			}
		}
	}
	
	// The map containing the USR field versus attribute name; for which tasks to be fetched from lookups list.
	private Set<String> getChangedEntityAttributeTargetFieldNames(Set<String> attrNames,
			HashMap<String, String> changedEntityAttributeMap) {
		// Keeps only the names that prepareChangedEntityAttributeTargetFieldMaps mapped, returned
		// as a set of upper-cased field names, so an attribute with no field contributes nothing.
		Set<String> colNames = new HashSet<String>();
		for(String name : attrNames){
			if(changedEntityAttributeMap.containsKey(name)){
				colNames.add(changedEntityAttributeMap.get(name).toUpperCase());
			}
		}
		return colNames;
	}
	
	
	/**
	 * Builds a comma-separated string of "value column" pairs from the GET_ATTRIBUTE_SNAPSHOT row
	 * for orcKey, keeping only columns whose trimmed, upper-cased name is in userAttributeList.
	 * The value is the dataset's SQL text form. For columns the dataset reports as encrypted, the
	 * value from getString is passed through tcCryptoUtil.encrypt with the named key and wrapped
	 * in single quotes. The result is null when the query key is missing, the column list is null,
	 * or anything throws; submitAsyncMessage treats null as a failure.
	 */
	private String getUserAttributeSnapShot(int orcKey, Set<String> userAttributeList) {

		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "TriggerUserProcesses/getUserAttributeSnapShot"));
		
		String userAttrMapinString = null;
		try {
			String query = m_queries.getProperty("GET_ATTRIBUTE_SNAPSHOT");
			if (query != null) {
				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(), query);
				ps.setInt(1, orcKey);
				ps.execute();
				tcDataSet moDataSet = ps.getDataSet();
				String columnNames = moDataSet.getColumnNames();
				
				StringBuffer buf = new StringBuffer();
				
				if (columnNames != null) {

					// Column names arrive as one comma-separated string. Entries reading "null"
					// are skipped, and the trimmed name is used for lookups while the untrimmed
					// name is appended.
					String[] cols = columnNames.split(",");
					if (cols != null && cols.length > 0) {
						for (int i = 0; i < cols.length; i++) {
							String column = cols[i];
							if (column != null && !column.trim().equalsIgnoreCase("null")) {
								if(logger.isDebugEnabled()){
									logger.debug("TriggerUserProcesses/getUserAttributeSnapShot: Column name =" + column.trim());
								}
								if (userAttributeList.contains(column.trim().toUpperCase())) {
									String value = moDataSet.getSqlText(column.trim());
									try {
										if (value != null && moDataSet.isEncrypted(column.trim())) {
										    String encValue = moDataSet.getString(column.trim());
										    value = tcCryptoUtil.encrypt(encValue, "DBSecretKey");
										    value = "'" + value + "'";
										}
									
										buf.append(value + " " + column + ",");
									} catch (tcCryptoException tce) {
										logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getUserAttributeSnapShot" ,tce.getMessage()), tce);
									}
								}
							}
						}
					}
					
					// Removes the trailing comma. When no column matched, the buffer is empty and
					// this throws, which the outer catch turns into a null return.
					buf.deleteCharAt(buf.length()-1);
					userAttrMapinString = buf.toString();
					
				}
			}
		} catch (Exception e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getUserAttributeSnapShot" ,e.getMessage()), e);
		}
		
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcesses/getUserAttributeSnapShot"));		
		return userAttrMapinString;
	}
	
	/**
	 * The provision-mode property chooses the query: "JAVA" uses the variants that bind the user
	 * key twice, and any other value, including the "DB" fallback, uses the _NO_XL_USER variants
	 * with one parameter. pbCheckCancel chooses between CCT and CCF. The result maps orc_key to
	 * tos_key, a later row with the same orc key overwrites an earlier one, and on a data error
	 * the rows read so far are returned, which may be none.
	 */
	private HashMap<String, String> getProcessInstances(String isUsrKey,
			boolean pbCheckCancel) {

		// Local declerations.
		HashMap<String, String> ioOrcTosMap = new HashMap<String, String>();
		String msQuery = null;
		String xellerateUserProvisionMode = getXlUserProvMode();

		if (xellerateUserProvisionMode.equals("JAVA")) {
			if (pbCheckCancel) {
				msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCT");
			} else {
				msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCF");
			}
		} else {
			if (pbCheckCancel) {
				msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCT_NO_XL_USER");
			} else {
				msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_CCF_NO_XL_USER");
			}

		}
		try {
			PreparedStatementUtil pInstancesPS = new PreparedStatementUtil();
			pInstancesPS.setStatement(getDatabase(), msQuery);
			pInstancesPS.setString(1, isUsrKey);

			// Only the JAVA-mode queries have a second placeholder, so it is bound only in that
			// mode.
			if (xellerateUserProvisionMode.equals("JAVA")) {
				pInstancesPS.setString(2, isUsrKey);
			}

			pInstancesPS.execute();
			tcDataSet moDataSet = pInstancesPS.getDataSet();

			for (int i = 0; i < moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				String msOrcKey = moDataSet.getString("orc_key");
				String msTosKey = moDataSet.getString("tos_key");
				ioOrcTosMap.put(msOrcKey, msTosKey);
			}

		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getProcessInstances" ,e.getMessage()), e);
		} catch (tcDataSetException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getProcessInstances" ,e.getMessage()), e);
		}

		return ioOrcTosMap;
	}
	/**
	 * First reads a property row: a value of "false" (case-insensitive) restricts enabling to the
	 * user-package process, and the default stays true if that read fails. For each orc key,
	 * RESOURCES_QUERY_1 on its tos key gives the package name and order-for code. For code O, the
	 * package matched by the name literal is enabled with tcProcessUtilities, and any other O
	 * instance is enabled through its tcOIO row. For code U, the instance is enabled through its
	 * tcOIU row. Each instance's data errors are logged and the loop continues.
	 */
	private void enableResources(HashMap<String, String> ioOrcTosMap) {
		
		boolean enableDisbaledInstances = true;		
		tcDataSet tmpDataset;
		try {
			PreparedStatementUtil ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), m_queries.getProperty("GET_ENABLE_DISABLED_RES_PROPERTY"));
			ps.execute();					
			tmpDataset = ps.getDataSet();				
			// A value other than "false", including "true" or any other text, keeps disabled
			// instances eligible for re-enabling.
			if (tmpDataset.getString("pty_value").equalsIgnoreCase("false")) {
			    enableDisbaledInstances = false;
			}
		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/enableResources" ,e.getMessage()), e);
		} catch(tcDataSetException dae) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/enableResources" ,dae.getMessage()), dae);
		}
		
		String msOrcKey;
		Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();

		while (orcIterator.hasNext()) {

			try {

				msOrcKey = orcIterator.next();
				
				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(),
						m_queries.getProperty("RESOURCES_QUERY_1"));
				// The map value, the tos key, selects the package row for this instance.
				ps.setString(1, ioOrcTosMap.get(msOrcKey));
				ps.execute();
				
				tmpDataset = ps.getDataSet();
				String pkgName = tmpDataset.getString("pkg_name");
				String pkgOrderFor = tmpDataset.getString("obj_order_for");

				if (pkgOrderFor.equals("O")) {
					if (pkgName.equals("Xellerate User")) {
						tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
		                boolean mnCancelled = moPUtil.enableProcess(msOrcKey);
						if (!mnCancelled) {										
							logger.error(LoggerMessages.getMessage("Untoenabletheobjinstance","TriggerUserProcesses/enableResources"));									
						}
						// The user-package process is handled by its utility call alone and skips
						// the object-instance status logic below.
						continue;
					}
					
					// When the property is false, non-user O instances are left disabled.
					if (!enableDisbaledInstances) {							    
						continue;
					}
					
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("GET_PARENT_ORC_KEY"));
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet parentOrc = ps.getDataSet();
					String parentOrcStr = parentOrc.getString("orc_parent_key");
					
					// An empty parent key means the instance is top-level, so its own orc key
					// locates its object-instance row.
					if (parentOrcStr.equalsIgnoreCase("")) {
						parentOrcStr = msOrcKey;
					}
					
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_2"));
					ps.setString(1, parentOrcStr);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);
					String ost_status = moDataSet.getString("ost_status");
					
					// Only instances currently Disabled are enabled; an empty status, Active,
					// Revoked or any other value is left alone.
					if ((ost_status == null || ost_status.length() == 0)
							|| !ost_status.equalsIgnoreCase("Disabled")) {
						continue;
					}
														
					// The key and row version come from the same row, so the object instance is
					// built against the state just read.
					tcOIO oio = new tcOIO(getDatabase(),moDataSet.getString("oio_key"), moDataSet.getByteArray("oio_rowver"));
					
					// A false result is only logged through the errors and rejections lists; it
					// neither throws nor stops the loop.
					if (!oio.enableObjectInstance()) {
						
						tcError[] maoErrors = oio.getErrors();
						
						if (maoErrors.length > 0) {
							logger.error(LoggerMessages.getMessage("Untoenabletheobjinstance","TriggerUserProcesses/enableResources"));
						}
						
						tcError[] maoRejections = oio.getRejections();
						if (maoRejections.length > 0) {
							logger.error(LoggerMessages.getMessage("Untoenabletheobjinstance","TriggerUserProcesses/enableResources"));
						}
						
					}
					
					continue;
				}

				// U instances are enabled only while the property allows it, and codes other than
				// O and U are ignored.
				if ((pkgOrderFor.equals("U")) && (enableDisbaledInstances)) {
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_3"));
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);
					String ost_status = moDataSet.getString("ost_status");
					
					if ((ost_status == null || ost_status.length() == 0) || !(ost_status.equalsIgnoreCase("Disabled"))) {
						continue;
					}
											    
					tcOIU oiu = new tcOIU(getDatabase(),moDataSet.getString("oiu_key"), moDataSet.getByteArray("oiu_rowver"));

					if (!oiu.enableObjectInstance()) {
												
						tcError[] maoErrors = oiu.getErrors();
						
						if (maoErrors.length > 0) {										
							logger.error(LoggerMessages.getMessage("Untoenabletheobjinstance","TriggerUserProcesses/enableResources"));									
						}
						
						tcError[] maoRejections = oiu.getRejections();
						if (maoRejections.length > 0) {								
							logger.error(LoggerMessages.getMessage("Untoenabletheobjinstance","TriggerUserProcesses/enableResources"));									
						}
						
					}
				}
			} catch (tcDataAccessException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/enableResources" ,e.getMessage()), e);
			} catch (tcDataSetException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/enableResources" ,e.getMessage()), e);
			}
		}
	}

	/**
	 * Mirrors enableResources without the property gate. The user-package process is disabled
	 * through tcProcessUtilities. Other O instances resolve their parent orc and disable the tcOIO
	 * row, while U instances disable their tcOIU row. An instance whose status is empty, Disabled
	 * or Revoked is skipped, so disabling twice does nothing.
	 */
	private void disableResources(HashMap<String, String> ioOrcTosMap) {
		logger.info("Disable orc ********************");
		String msOrcKey;
		Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();

		while (orcIterator.hasNext()) {

			try {

				msOrcKey = orcIterator.next();
				
				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_1"));
				ps.setString(1, ioOrcTosMap.get(msOrcKey));
				ps.execute();
				
				tcDataSet tmpDataset = ps.getDataSet();
				String pkgName = tmpDataset.getString("pkg_name");
				String pkgOrderFor = tmpDataset.getString("obj_order_for");

				if (pkgOrderFor.equals("O")) {
					
					if (pkgName.equals("Xellerate User")) {

						tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
						boolean mnCancelled = moPUtil.disableProcess(msOrcKey);
						
						if (!mnCancelled) {										
							logger.error(LoggerMessages.getMessage("Untodisabletheobjinstance","TriggerUserProcesses/disableResources"));									
						}
						
						continue;
					}
										
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("GET_PARENT_ORC_KEY"));
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet parentOrc = ps.getDataSet();
					String parentOrcStr = parentOrc.getString("orc_parent_key");

					if (parentOrcStr.equalsIgnoreCase("")) {
						parentOrcStr = msOrcKey;
					}
					
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_2"));
					ps.setString(1, parentOrcStr);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);
					String ost_status = moDataSet.getString("ost_status");
					
					// A Revoked instance is not disabled, so a later enable cannot bring back
					// something that was revoked.
					if ((ost_status == null || ost_status.length() == 0)
							|| (ost_status.equalsIgnoreCase("Disabled"))
							|| (ost_status.equalsIgnoreCase("Revoked"))) {
						continue;
					}
					
					logger.info("Disable orc *****************@@@@@@@@@@@@@@@***");
					tcOIO oio = new tcOIO(getDatabase(),moDataSet.getString("oio_key"), moDataSet.getByteArray("oio_rowver"));
					
					// A failed disable is logged and the loop moves on to the next instance.
					if (!oio.disableObjectInstance()) {
						
						tcError[] maoErrors = oio.getErrors();
						
						if (maoErrors.length > 0) {										
							logger.error(LoggerMessages.getMessage("Untodisabletheobjinstance","TriggerUserProcesses/disableResources"));									
						}
						
						tcError[] maoRejections = oio.getRejections();
						
						if (maoRejections.length > 0) {
							logger.error(LoggerMessages.getMessage("Untodisabletheobjinstance","TriggerUserProcesses/disableResources"));									
						}
						
					}
					
					continue;
				}
				
				// U instances use RESOURCES_QUERY_3 keyed by the orc key itself rather than a
				// parent key.
				if ((pkgOrderFor.equals("U"))) {
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_3"));
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);
					String ost_status = moDataSet.getString("ost_status");
					
					if ((ost_status == null || ost_status.length() == 0) 
							|| (ost_status.equalsIgnoreCase("Disabled")) 
							|| (ost_status.equalsIgnoreCase("Revoked"))) {
						continue;
					}
					
					logger.info("Disable orc *****************@@@@@@@@@@@@@@@***");
					tcOIU oiu = new tcOIU(getDatabase(),moDataSet.getString("oiu_key"), moDataSet.getByteArray("oiu_rowver"));
					
					if (!oiu.disableObjectInstance()) {
												
						tcError[] maoErrors = oiu.getErrors();
						if (maoErrors.length > 0) {										
							logger.error(LoggerMessages.getMessage("Untodisabletheobjinstance","TriggerUserProcesses/disableResources"));									
						}
						
						tcError[] maoRejections = oiu.getRejections();
						if (maoRejections.length > 0) {								
							logger.error(LoggerMessages.getMessage("Untodisabletheobjinstance","TriggerUserProcesses/disableResources"));									
						}
						
					}
				}
			} catch (tcDataAccessException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/disableResources" ,e.getMessage()), e);
			} catch (tcDataSetException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/disableResources" ,e.getMessage()), e);
			}
		}
	}	
	/**
	 * Revokes each instance. The user-package process is cancelled with cancelORC. O instances
	 * revoke their tcOIO row through the parent lookup, and U instances revoke their tcOIU row.
	 * Instances already Revoked are skipped, while an empty status still leads to a revoke
	 * attempt.
	 */
	private void revokeResources(HashMap<String, String> ioOrcTosMap) {
		
		String msOrcKey;
		Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();

		while (orcIterator.hasNext()) {

			msOrcKey = orcIterator.next();

			try {
				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_1"));
				ps.setString(1, ioOrcTosMap.get(msOrcKey));
				ps.execute();
				
				tcDataSet tmpDataset = ps.getDataSet();
				String pkgName = tmpDataset.getString("pkg_name");
				String pkgOrderFor = tmpDataset.getString("obj_order_for");

				if (pkgOrderFor.equals("O")) {
					
					if (pkgName.equals("Xellerate User")) {
												
						tcProcessUtilities moPUtil = new tcProcessUtilities(getDatabase());
						int mnCancelled = moPUtil.cancelORC(msOrcKey);
						
						// A -1 result throws a RuntimeException that the data-access catches below
						// do not handle. It leaves the loop with the remaining instances untouched
						// and fails the single-user event, or propagates out of the bulk DELETE
						// loop.
						if (mnCancelled == -1) {
							logger.error(LoggerMessages.getMessage("Untorevoketheobjinstance","TriggerUserProcesses/revokeResources"));									
							throw new RuntimeException();
						}
						
						continue;
					}
										
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("GET_PARENT_ORC_KEY"));
					ps.setString(1, msOrcKey);
					ps.execute();
					tcDataSet parentOrc = ps.getDataSet();
					String parentOrcStr = parentOrc.getString("orc_parent_key");

					if (parentOrcStr.equalsIgnoreCase("")) {
						parentOrcStr = msOrcKey;
					}
					
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_2"));
					ps.setString(1, parentOrcStr);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);

					// The object instance is built before the status check and is used only when
					// the status is not Revoked.
					tcOIO oio = new tcOIO(getDatabase(),moDataSet.getString("oio_key"), moDataSet.getByteArray("oio_rowver"));
					String ost_status = moDataSet.getString("ost_status");

					// An empty or null status counts as not revoked, so a revoke is attempted.
					if ((ost_status == null || ost_status.length() == 0) || (!ost_status.equalsIgnoreCase("Revoked"))) {

						if (!oio.revokeObjectInstance()) {
							
							tcError[] maoErrors = oio.getErrors();
							if (maoErrors.length > 0) {										
								logger.error(LoggerMessages.getMessage("Untorevoketheobjinstance","TriggerUserProcesses/revokeResources"));									
							}
							
							tcError[] maoRejections = oio.getRejections();
							if (maoRejections.length > 0) {									
								logger.error(LoggerMessages.getMessage("Untorevoketheobjinstance","TriggerUserProcesses/revokeResources"));									
							}
						}
					}
					
					continue;
				}
				
				if (pkgOrderFor.equals("U")) {
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(),m_queries.getProperty("RESOURCES_QUERY_3"));
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet moDataSet = ps.getDataSet();
					moDataSet.goToRow(0);

					tcOIU oiu = new tcOIU(getDatabase(),
					moDataSet.getString("oiu_key"), moDataSet.getByteArray("oiu_rowver"));
					
					String ost_status = moDataSet.getString("ost_status");
					
					if ((ost_status == null || ost_status.length() == 0) || (!ost_status.equalsIgnoreCase("Revoked"))) {
						if (!oiu.revokeObjectInstance()) {
													
							tcError[] maoErrors = oiu.getErrors();
							if (maoErrors.length > 0) {										
								logger.error(LoggerMessages.getMessage("Untorevoketheobjinstance","TriggerUserProcesses/revokeResources"));									
							}
							
							tcError[] maoRejections = oiu.getRejections();
							if (maoRejections.length > 0) {										
								logger.error(LoggerMessages.getMessage("Untorevoketheobjinstance","TriggerUserProcesses/revokeResources"));									
							}
						}
					}
				}
			} catch (tcDataAccessException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/revokeResources" ,e.getMessage()), e);
			} catch (tcDataSetException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/revokeResources" ,e.getMessage()), e);
			}
		}
	}

	
	/**
	 * Same orc-to-tos map shape as getProcessInstances, filled from the service-account queries,
	 * which bind only the user key and do not depend on the provision mode; its result feeds
	 * insertServiceAccountAlertTask.
	 */
	private HashMap<String, String> getProcessInstancesForServiceAccount(
			String isUsrKey, boolean pbCheckCancel) {
		HashMap<String, String> moOrcTosMapServiceAccount = new HashMap<String, String>();
		String msQuery = null;
		if (pbCheckCancel) {
			msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_FOR_SA_CCT");
		} else {
			msQuery = m_queries.getProperty("GET_PROCESS_INSTANCES_FOR_SA_CCF");
		}
		try {
			PreparedStatementUtil pInstancesPS = new PreparedStatementUtil();
			pInstancesPS.setStatement(getDatabase(), msQuery);
			pInstancesPS.setString(1, isUsrKey);
			pInstancesPS.execute();
			
			tcDataSet moDataSet = pInstancesPS.getDataSet();
			
			for (int i = 0; i < moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				String msOrcKey = moDataSet.getString("orc_key");
				String msTosKey = moDataSet.getString("tos_key");
				moOrcTosMapServiceAccount.put(msOrcKey, msTosKey);
			}
			
		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getProcessInstancesForServiceAccount" ,e.getMessage()), e);
		} catch (tcDataSetException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getProcessInstancesForServiceAccount" ,e.getMessage()), e);
		}
		return moOrcTosMapServiceAccount;
	}

	/**
	 * For each service-account instance, INSERT_SA_ALERT_TASK_1 reads a status bucket, and
	 * instances in the CANCELLED, SUSPENDED or WAITING bucket are skipped. For the rest,
	 * INSERT_SA_ALERT_TASK_2 supplies a milestone key and a schedule item is saved with the note
	 * chosen by action. Any exception ends the remaining instances and is only logged, so alert
	 * insertion never fails the event.
	 */
	private void insertServiceAccountAlertTask(int action, HashMap<String, String> moOrcTosMap) {
		try {
			Iterator<String> orcIterator = moOrcTosMap.keySet().iterator();
			
			while (orcIterator.hasNext()) {
				
				String msOrcKey = orcIterator.next();
				String qdsQuery = m_queries.getProperty("INSERT_SA_ALERT_TASK_1");

				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(), qdsQuery);
				ps.setString(1, msOrcKey);
				ps.execute();				
				tcDataSet qds = ps.getDataSet();				
				
				String msBucket = qds.getString("sta_bucket");
				// The bucket comparison ignores case, so "Waiting" is skipped just like "WAITING".
				if (!(msBucket.equalsIgnoreCase("CANCELLED")
						|| msBucket.equalsIgnoreCase("SUSPENDED") 
							|| msBucket.equalsIgnoreCase("WAITING"))) {
					
					String qds1Query = m_queries.getProperty("INSERT_SA_ALERT_TASK_2");
					ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(), qds1Query);
					ps.setString(1, msOrcKey);
					ps.execute();
					
					tcDataSet qds1 = ps.getDataSet();
					String msMilKey = qds1.getString("mil_key");
					
					tcScheduleItem moTask = new tcScheduleItem(getDatabase(), "", msOrcKey, msMilKey, new byte[0],
									       new byte[0]);
					
					// An action other than DISABLED or DELETED leaves sch_note unset on the saved
					// item.
					if(action == DELETED){
						moTask.setString("sch_note", "User Deleted");
					} else if(action == DISABLED){
						moTask.setString("sch_note", "User Disabled");
					}
					
					AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
					
			        // The save is bracketed by pushReason and popReason so the audit engine
			        // records the change with the "Event Handler" reason.
			        engine.pushReason("Event Handler", 0L);
					moTask.save();			        
			        engine.popReason();
				}
			}
		} catch (Exception e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/insertServiceAccountAlertTask" ,e.getMessage()), e);
		}
	}
	
	/**
	 * Runs GET_USER_TASKS for the lookup and returns the decoded task name of every row whose
	 * upper-cased code is in colNames, in row order. Example: colNames {USR_EMAIL, USR_LAST_NAME}
	 * with rows for those two codes plus a BULK row yields two names; the BULK row is picked up
	 * only by getBulkTaskName. On a data error the names found so far are returned.
	 */
	private List<String> getTaskNamesNeedTrigger(Set<String> colNames, String psTypeStringKey) {
		List<String> mvMilNames = new ArrayList<String>();
		try {
			String msQuery = m_queries.getProperty("GET_USER_TASKS");			
			PreparedStatementUtil ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), msQuery);
			ps.setString(1, psTypeStringKey);			
			ps.execute();
			tcDataSet moDataSet = ps.getDataSet();
			
			for (int i = 0; i < moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				String msColumnName = moDataSet.getString("lkv_encoded");
				String msValue      = moDataSet.getString("lkv_decoded");
				if (colNames.contains(msColumnName.toUpperCase())) {
					mvMilNames.add(msValue);
				}
			}
		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTaskNamesNeedTrigger" ,e.getMessage()), e);
		} catch (tcDataSetException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTaskNamesNeedTrigger" ,e.getMessage()), e);
		} 
		return mvMilNames;
	}

	/**
	 * Same query as getTaskNamesNeedTrigger, returning the decoded value of the first row whose
	 * code equals "BULK" exactly, with case mattering, or null when there is none or the read
	 * fails. Callers use null to force one task per attribute.
	 */
	protected String getBulkTaskName(String lookupName) {
		String bulkTaskName = null;
		try {
			String msQuery = m_queries.getProperty("GET_USER_TASKS");			
			PreparedStatementUtil ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), msQuery);
			ps.setString(1, lookupName);			
			ps.execute();
			tcDataSet moDataSet = ps.getDataSet();
			
			for (int i = 0; i < moDataSet.getRowCount(); i++) {
				moDataSet.goToRow(i);
				String msColumnName = moDataSet.getString("lkv_encoded");
				String msValue      = moDataSet.getString("lkv_decoded");
				if (msColumnName.equals("BULK")) {
					bulkTaskName = msValue;
					break;
				}					
			}
		} catch (tcDataAccessException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTaskNamesNeedTrigger" ,e.getMessage()), e);
		} catch (tcDataSetException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTaskNamesNeedTrigger" ,e.getMessage()), e);
		} 
		return bulkTaskName;
	}

	
	/**
	 * Builds a milestone-key to tos-key map for every distinct process definition in the instance
	 * map, querying GET_TASK_KEYS with the tos key and the task name followed by a % wildcard. The
	 * containsValue check skips a tos key already found; a tos key that returned no rows is
	 * queried again when it repeats. A failed query for one tos key only loses that key's tasks.
	 */
	private HashMap<String, String> getTasksByName(String psMilName, HashMap<String, String> ioOrcTosMap) {
		HashMap<String, String> ioMilTosMap = new HashMap<String, String>();
		Collection<String> moTosKeyCollection = ioOrcTosMap.values();
		Iterator<String> moTosKeyIterator = moTosKeyCollection.iterator();
		while (moTosKeyIterator.hasNext()) {
			String msTosKey = moTosKeyIterator.next();
			if (!ioMilTosMap.containsValue(msTosKey)) {
				try {					
					PreparedStatementUtil ps = new PreparedStatementUtil();					
					ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASK_KEYS"));
					ps.setString(1, msTosKey);
					ps.setString(2, psMilName + "%");
					ps.execute();
					tcDataSet moDataSet = ps.getDataSet();
					
					for (int i = 0; i < moDataSet.getRowCount(); i++) {
						moDataSet.goToRow(i);
						String msMilKey = moDataSet.getString("mil_key");
						ioMilTosMap.put(msMilKey, msTosKey);
					}
					
				} catch (tcDataAccessException e) {
					logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTasksByName" ,e.getMessage()), e);
				} catch (tcDataSetException e) {
					logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/getTasksByName" ,e.getMessage()), e);
				}
				
			}
		}
		return ioMilTosMap;
	}

	/**
	 * For each process instance, CHECK_SYS_VAL_TASK is run first, and a non-zero counter skips
	 * that instance; if the check itself throws, it is logged and the instance is still processed.
	 * Each milestone whose tos key matches the instance's tos key is scheduled. Offlined
	 * milestones go through submitAsyncMessage and fall back to a direct pending schedule item if
	 * that throws, while other milestones get the direct item at once. The note is the ChangeSet
	 * XML in bulk mode, otherwise the old value.
	 */
	private void insertTasks(TaskDetails taskdetails) {	
		HashMap<String, String> ioOrcTosMap = taskdetails.getIoOrcTosMap();
		HashMap<String, String> ioMilTosMap = getTasksByName(taskdetails.getTaskName(), taskdetails.getIoOrcTosMap());
		Iterator<String> orcIterator        = ioOrcTosMap.keySet().iterator();
		
		while (orcIterator.hasNext()) {
			String msOrcKey = orcIterator.next();
			
			try {
				PreparedStatementUtil ps = new PreparedStatementUtil();
				ps.setStatement(getDatabase(), m_queries.getProperty("CHECK_SYS_VAL_TASK"));
				ps.setString(1, msOrcKey);
				ps.execute();
				
				tcDataSet moPrcDS = ps.getDataSet();			
				if(moPrcDS.getInt("counter") != 0) {
					continue;
				}
			} catch (Exception exception) {
				logger.error("Error Retrieving Process Tasks");
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/insertTasks" ,exception.getMessage()), exception);
			}
			
			Iterator<String> moMilIterator = ioMilTosMap.keySet().iterator();
			
			while (moMilIterator.hasNext()) {
				String msMilKey = moMilIterator.next();
				
				// Matching tos keys keeps a task on its own process definition. Example: orc 101
				// with tos 7 gets milestone 55 (tos 7) but not milestone 60 (tos 9).
				if (ioOrcTosMap.get(msOrcKey).equals(ioMilTosMap.get(msMilKey))) {
					if(isTaskOfflined(msMilKey)){
						if(logger.isDebugEnabled()){
							logger.debug("TriggerUserProcesses/insertTasks: Task with Milkey offlined " + msMilKey);							
						}
						
						try{
							submitAsyncMessage(msOrcKey, msMilKey, taskdetails);							
						}catch(Exception exception){
							logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/insertTasks" ,exception.getMessage()), exception);
							if(logger.isDebugEnabled()){
								logger.debug("TriggerUserProcesses/insertTasks: JMS Submission failed, insert task serially for MilKey: " + msMilKey);							
							}
							
							// The fallback item is equivalent to the non-offlined path, so the
							// task still runs when the async hand-off fails.
							tcScheduleItem moScheduleItem = new tcScheduleItem(getDatabase(),"", msOrcKey, msMilKey, new byte[0],
										                       new byte[0]);
							moScheduleItem.setString("sch_status", "P");							
							if (taskdetails.isBulkChange()) {
								moScheduleItem.setString("osi_note", taskdetails.getChangeSet().getXmlRepresentation());
							} else {
								moScheduleItem.setString("osi_note", taskdetails.getOldValue());
							}
										
							AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
					        engine.pushReason("Event Handler", 0L);
					        
							// Exceptions from save are not caught here, so they propagate to
							// execute and fail the single event or the current bulk user.
							moScheduleItem.save();			        
					        engine.popReason();
						}						
					}else{
						if(logger.isDebugEnabled()){
							logger.debug("TriggerUserProcesses/insertTasks: Task with Milkey not offlined " + msMilKey);							
						}
						
						tcScheduleItem moScheduleItem = new tcScheduleItem(getDatabase(), "", msOrcKey, msMilKey,
												       new byte[0], new byte[0]);
						moScheduleItem.setString("sch_status", "P");
						moScheduleItem.setString("osi_note", taskdetails.getOldValue());
						if (taskdetails.isBulkChange()) {
							moScheduleItem.setString("osi_note", taskdetails.getChangeSet().getXmlRepresentation());
						} else {
							moScheduleItem.setString("osi_note", taskdetails.getOldValue());
						}									
						
						AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());						
				        engine.pushReason("Event Handler", 0L);
						moScheduleItem.save();				        
				        engine.popReason();					
					}
				}
			}
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug","TriggerUserProcesses/insertTasks"));		
	}	
	
	/**
	 * Returns null when the orchestration has no inter-event data or no CURRENT_USER entry;
	 * callers cast the result to Identity or Identity[] depending on the event kind.
	 */
	private Object getOldUserStates(AbstractGenericOrchestration orchestration){
		Object oldUserStates = null;	
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();		
		if(interEventData != null){
			oldUserStates = interEventData.get("CURRENT_USER");
		}	
		return oldUserStates;		
	}
	
	/**
	 * Counterpart of getOldUserStates for the NEW_USER_STATE entry, with the same null result when
	 * the data is absent.
	 */
	private Object getNewUserStates(AbstractGenericOrchestration orchestration){
		Object newUserStates = null;
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
		if (interEventData != null) {			
			newUserStates = interEventData.get("NEW_USER_STATE");			
		}
		return newUserStates;
	}	
	
	/**
	 * Compares only the attributes named in the request parameters. A name counts as changed when
	 * the new value is null and the old is not, or the new value is non-null and not equal to the
	 * old; both null means unchanged. Example: params {Email, Title}, Email "a" to "b", Title null
	 * both times gives {Email}. A null old state or null params yields an empty set.
	 */
	private Set<String> getChangedAttrNames(Identity oldUserState, Identity newUserState, HashMap<String, Serializable> orchParams){
		Set<String> changedAttrNames = new HashSet<String>();	
		if(oldUserState != null && orchParams != null){			
			for (String name : (orchParams.keySet())) {				
				Object oldValue = oldUserState.getAttribute(name);
				Object newValue = newUserState.getAttribute(name);
								
				if ((newValue == null && oldValue != null) || (newValue != null && !newValue.equals(oldValue))) {
					changedAttrNames.add(name);
				}
			}
		}
		return changedAttrNames;
	}
	
	//Method to determine whether to delete the user's resources or disable the user's resources.
	private ResourceImpact determineResourceImpactOnUserDelete(Identity oldUserState, Identity newUserState) throws SystemConfigurationServiceException {
		
		// Example: a delay period of 0 gives DELETE whatever the statuses. With a period of 30,
		// Active to Disabled gives DISABLE, Disabled to Deleted gives DELETE, and any other
		// transition, such as Active to Deleted, stays DO_NOTHING. A period value that is not an
		// integer throws NumberFormatException, which is not the declared exception, so it reaches
		// the outer catch of the caller.
		ResourceImpact resourceImpact = ResourceImpact.DO_NOTHING;
		
		// Get the "Delayed Delete Period" property value.		
		SystemConfigurationService sysConfigService = (SystemConfigurationService) Platform.getService(oracle.iam.conf.api.SystemConfigurationService.class);		
		SystemProperty delayedDeletePeriodProperty  = sysConfigService.getSystemProperty(DELAYED_DELETE_PERIOD);
		// Lower-casing does not change a numeric string; Integer.valueOf still needs plain digits
		// with an optional sign.
		Integer delayedDeletePeriod                 = Integer.valueOf(delayedDeletePeriodProperty.getPtyValue().toLowerCase());
		
		// If the "Delayed Delete Period" property value is less than or equal to zero.  
		// Or User Status changed from Disabled to Delete.
		// Revoke resources
		if (delayedDeletePeriod <= 0) {
			resourceImpact = ResourceImpact.DELETE;
		} 
		else {
			// Retrieve the "oldUserState" and "newUserState" status values.
			String oldUserStatus = (String) oldUserState.getAttribute("Status");			
			String newUserStatus = (String) newUserState.getAttribute("Status");
			
			// Disable all provisioned resources if the user's oldUserState status is Active and newUserState status is Disabled	
			if (USER_STATUS_ACTIVE.equalsIgnoreCase(oldUserStatus) && USER_STATUS_DISABLED.equalsIgnoreCase(newUserStatus)) {
				resourceImpact = ResourceImpact.DISABLE;
			} else if (USER_STATUS_DISABLED.equalsIgnoreCase(oldUserStatus) && USER_STATUS_DELETED.equalsIgnoreCase(newUserStatus)) {				
				resourceImpact = ResourceImpact.DELETE;
			} 			
		}		
		return resourceImpact;
	}
	
	/**
	 * The three outcomes for a user delete: DO_NOTHING leaves both regular and service-account
	 * instances untouched.
	 */
	private enum ResourceImpact {
		DELETE, DISABLE, DO_NOTHING
	}
	
    /**
     * Every query and audit call resolves the database through this accessor, so all work in a
     * call shares the XLDatabase instance.
     */
    private tcDataBase getDatabase() {
    	return XLDatabase.getInstance();
    }
    
    /**
     * Mutable carrier passed from execute through insertTasks to submitAsyncMessage. One instance
     * is reused for every task of a user, so the fields set last win.
     */
    private class TaskDetails {
    	/**
    	 * Starts as "" but the constructor overwrites it with null in both execute methods until
    	 * setTaskName runs.
    	 */
    	private String taskName                           = "";
		/**
		 * Shared with the caller, not copied, so insertTasks iterates the same map that execute
		 * loaded.
		 */
		private HashMap<String, String> ioOrcTosMap 	  = new HashMap<String,String>();
    	/**
    	 * Set only in bulk mode; insertTasks reads it only when bulkChange is true.
    	 */
    	private ChangeSet changeSet                       = null;
    	/**
    	 * Forwarded to ASyncUserAttributeTask so the async worker knows which user operation
    	 * triggered the task.
    	 */
    	private String operation                          = "";
		/**
		 * Upper-cased field names that limit the columns copied into the offline snapshot.
		 */
		private Set<String> userAttrs                     = null;
		/**
		 * Stays "" in bulk mode; in single mode it is reset per task name before each insert.
		 */
		private String oldValue                           = "";
		/**
		 * True only when more than one task matched and a BULK lookup entry exists; it chooses
		 * between the ChangeSet XML and the old value as the schedule note.
		 */
		private boolean bulkChange                        = false; 

		private TaskDetails(String taskName, HashMap<String, String> ioOrcTosMap, String operation) {
			this.taskName 	  = taskName;
			this.ioOrcTosMap  = ioOrcTosMap;
			this.operation    = operation;
		}
		
		public void setOldValue(String oldValue){
			this.oldValue = oldValue;
		}
		
		public String getOldValue(){
			return oldValue;
		}

		public void setIoOrcTosMap(HashMap<String, String> ioOrcTosMap) {
			this.ioOrcTosMap = ioOrcTosMap;
		}

		public HashMap<String, String> getIoOrcTosMap() {
			return ioOrcTosMap;
		}


		public void setChangeSet(ChangeSet changeSet) {
			this.changeSet = changeSet;
		}

		public ChangeSet getChangeSet() {
			return changeSet;
		}

		public void setOperation(String operation) {
			this.operation = operation;
		}

		public String getOperation() {
			return operation;
		}

		public void setUserAttrs(Set<String> userAttrs) {
			this.userAttrs = userAttrs;
		}

		public Set<String> getUserAttrs() {
			return userAttrs;
		}

		public void setTaskName(String taskName) {
			this.taskName = taskName;
		}

		public String getTaskName() {
			return taskName;
		}
		
		public boolean isBulkChange() {
			return bulkChange;
		}

		public void setBulkChange(boolean bulkChange) {
			this.bulkChange = bulkChange;
		}		
	}

	/**
	 * Reads the provision-mode property and falls back to "DB" when the configuration service
	 * throws, which selects the _NO_XL_USER query variants in getProcessInstances.
	 */
	private String getXlUserProvMode() {
		try {
			SystemConfigurationService sysIntf = (SystemConfigurationService) Platform.getService(SystemConfigurationService.class);
			SystemProperty xlUserProvMode = sysIntf.getSystemProperty("XLUserResource.ProvisionMode");
			return xlUserProvMode.getPtyValue();
		} catch (SystemConfigurationServiceException e) {
			logger.error("Erro while retrieving XLUserResource.ProvisionMode system property value", e);
			return "DB";
		}
	}
    
	/**
	 * Takes the attribute snapshot for the instance and encrypts it together with the old value.
	 * It then inserts an offline attribute row with a generated oua_key and submits an
	 * ASyncUserAttributeTask carrying that key and the operation. A null snapshot, a crypto error,
	 * a failed insert or a failed submission all throw, which makes insertTasks write the schedule
	 * item directly. Integer.parseInt expects a numeric orc key.
	 */
	private void submitAsyncMessage(String orcID, String milKey, TaskDetails taskDetails) throws Exception{
		
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "TriggerUserProcesses/submitAsyncMessage"));
		
	     // Stays "" when the old value is null, so the row always gets a non-null old-value
	     // column.
	     String encOldValue  = "";
	     String userAttr = getUserAttributeSnapShot(Integer.parseInt(orcID), taskDetails.getUserAttrs());
	     ASyncUserAttributeTask aUATask;
	    if (userAttr != null) {	    	
	    	if(logger.isDebugEnabled()){
				logger.debug("TriggerUserProcesses/submitAsyncMessage: Retrieved User Attribute snapshot for mil " + milKey + " orc key " +
						     orcID);
			}
	    	
	    	String encUserAttr = null;
			try{
				if(taskDetails.getOldValue() != null){
					encOldValue = tcCryptoUtil.encrypt(taskDetails.getOldValue(), "DBSecretKey");
				}
				 encUserAttr = tcCryptoUtil.encrypt(userAttr, "DBSecretKey");
			}catch(tcCryptoException e){
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/submitAsyncMessage" ,e.getMessage()), e);
				throw e;
			}
			
			// The current time as a java.sql.Date fills both date columns of the new row.
			Date sqlDate = new Date(System.currentTimeMillis());

           PreparedStatementUtil pstmt = new PreparedStatementUtil();
           pstmt.setStatement(getDatabase(), m_queries.getProperty("INSERT_OFFLINE_USR_ATTR"));
           // The first placeholder takes a generated primary key for oua_key, which is read back
           // after the insert to identify the row in the message.
           pstmt.setPrimaryKey(1, "oua_key");
           pstmt.setString(2, orcID);
           pstmt.setString(3, milKey);
           pstmt.setString(4, encOldValue);
           pstmt.setInt(5, 0);
           pstmt.setString(6, encUserAttr);
           pstmt.setDate(7, sqlDate);
           pstmt.setDate(8, sqlDate);

           try {
               pstmt.executeUpdate();

               // Exactly one inserted row is required; any other count aborts before a message is
               // submitted.
               if (pstmt.getRowsUpdated() != 1) {
            	   logger.error("TriggerUserProcesses/submitAsyncMessage: Could not insert into offline_user_attributes...");
                   throw new Exception(" Failed to submit task:insertion into offline_user_attributes failed!");
               }

               aUATask = new ASyncUserAttributeTask(Integer.toString(pstmt.getGeneratedPrimaryKey()), taskDetails.getOperation());
               ((AsyncService)Platform.getService(AsyncService.class)).submit(aUATask);
               logger.info("TriggerUserProcesses/submitAsyncMessage: " + "JMS Message submitted for "+ Integer.toString(pstmt.getGeneratedPrimaryKey()));
               
           } catch (Exception e) {
        	   logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/submitAsyncMessage" ,e.getMessage()), e);
        	   // When no row was inserted there is nothing to remove; otherwise the row is deleted
        	   // by its generated key so no offline row is left without a submitted message.
        	   if(pstmt.getRowsUpdated() != 1){
        		   logger.info("TriggerUserProcesses/submitAsyncMessage: " +"JMS Message submission failed");
        	   }else{
        		   PreparedStatementUtil ps = null;
	         	   try{
	         		ps = new PreparedStatementUtil();
	                ps.setStatement(getDatabase(), m_queries.getProperty("DELETE_PROCESSED_MESSAGE"));
	     			ps.setInt(1, pstmt.getGeneratedPrimaryKey());
	     			ps.executeUpdate();
	                logger.info("TriggerUserProcesses/submitAsyncMessage: "+"JMS Message submission failed, rolled back for "+ Integer.toString(pstmt.getGeneratedPrimaryKey()));
	         	}catch(Exception e1){
	         		logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/submitAsyncMessage" ,e1.getMessage()), e1);
	         	}       		   
        	 }
            // Rethrowing after cleanup is what triggers the direct schedule-item fallback in
            // insertTasks.
            throw e;
           }
	    	logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcesses/submitAsyncMessage"));
	    } else {
	      throw new Exception("Failed to submit task: Failed to get user attribute snapshot!");
	    }
	}
	    
	/**
	 * Reads mil_offlined for the milestone and returns true only for "1" (case-insensitive). Any
	 * failure, such as a missing row, a null value or a query error, returns false, sending the
	 * task down the direct scheduling path.
	 */
	private boolean isTaskOfflined(String milKey){		
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "TriggerUserProcesses/isTaskOfflined"));
		boolean isOffLined   = false;	    
		try {			
			PreparedStatementUtil statement = new PreparedStatementUtil();
			tcDataSet resourceData 			= new tcDataSet();
			statement.setStatement(getDatabase(), m_queries.getProperty("CHECK_IF_OFFLINED"));
			statement.setString(1, milKey);
			statement.execute();
			resourceData = statement.getDataSet();
			
			if(resourceData.getString("mil_offlined").equalsIgnoreCase("1")){
				isOffLined = true;
			}
			
		}catch(Exception exception){
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug","TriggerUserProcesses/isTaskOfflined" ,exception.getMessage()), exception);
			isOffLined = false;		
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "TriggerUserProcesses/isTaskOfflined"));
		return isOffLined;
	}
	
	/**
	 * Builds the bulk-mode change record: each changed attribute's old and new values, cast to
	 * String, are stored under its upper-cased field name. Example: Email changed from "a@x" to
	 * "b@x" with Email mapped to USR_EMAIL gives changed {USR_EMAIL}, old {USR_EMAIL: a@x} and new
	 * {USR_EMAIL: b@x}. insertTasks stores the XML form of this ChangeSet as the task note.
	 */
	public ChangeSet constructChangeSet(Identity oldUserState, Identity newUserState, Set<String> changedAttrList, HashMap<String, String> changedEntityAttributeMap, HashMap<String, Serializable> params) {
		
		Iterator<String> it = changedAttrList.iterator();
		HashMap<String, String> oldMap = new HashMap<String, String>();
		HashMap<String, String> newMap = new HashMap<String, String>();
		Set<String> changedFieldsSet   = new HashSet<String>();
		while (it.hasNext()) {
			String attr = it.next();
			String field = changedEntityAttributeMap.get(attr);
			String oldValue = (String) oldUserState.getAttribute(attr);
			String newValue = (String) newUserState.getAttribute(attr);			
			oldMap.put(field, oldValue);
			newMap.put(field, newValue);
			changedFieldsSet.add(field);
		}		
		return new ChangeSet(changedFieldsSet, oldMap, newMap);
	}
}
