/*
 * Revokes one user account inside an audit transaction when a single-entity orchestration runs.
 * execute first applies any account, parent-data and child-data changes carried in the
 * ACCOUNT_CHANGE parameter. It then reads the row version for the OIU_KEY account and asks tcOIU
 * to revoke it. A failed revoke that reports errors ends in an EventFailedException, while one
 * without errors is only logged as a warning and the handler still completes. The audit
 * transaction is closed on every path, and the bulk, cancel and compensate paths do nothing.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

import java.io.Serializable;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.handlers.provisioning.util.AccountUpdateUtil;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.accesspolicy.vo.AccountChange;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;

public class RevokeAccountActionHandler implements ActionHandler {
	private static final String EVENT_NAME = "RevokeAccountActionHandler";

	@Override
	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		// Always reports false and does no cancel work.
		return false;
	}

	@Override
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {

	}

	@Override
	public ContextAware execute(long processId, long eventId,
			Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		HandlerLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId);
		// Declared outside the try so the catch block and the exit log can report the key; it
		// stays null if a failure happens before OIU_KEY is read.
		String userAccountKey = null;
		String			operation 		= 
				orchestration.getOperation();
		HashMap<String, Serializable> orchestrationParams = 
				orchestration.getParameters();
		// Filled only when the revoke fails, from the first error or else the first rejection.
		String 			strAddlMessage 	= 	"";
		StringBuffer 	dobErrorMsg 	= 	new StringBuffer();
		Object[] 		params 			= 	null;
		// Set to true only as the last step of the try, so finishTransaction learns whether every
		// step before it ran without throwing.
		boolean			successfullyAudited = false;
	    //Start Auditing
		AuditEngine auditEngine = AuditEngine.getAuditEngine(
				AccessPolicyUtil.getDatabase());			
		try
	    {
	      // Opened before any data change, so the updates and the revoke below are recorded under
	      // the orchestration's operation name.
	      auditEngine.startTransaction(operation,
	    		  "oracle.iam.accesspolicy.impl.handlers.provisioning.RevokeAccountActionHandler",
	    		  AccessPolicyUtil.getDatabase());		      
	      // The change object is optional; without it the handler goes straight to the revoke.
	      AccountChange accountChange = (AccountChange)orchestrationParams.get("ACCOUNT_CHANGE"); 		     
	      if (accountChange != null){
	        if (HandlerLogger.DEBUG) {
				HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
								" processId: " + processId + " eventId: " + 				  
								eventId + " operation: " + operation +
								" entityType: " + orchestration.getTarget().getType() +
								" entityID-OIU_KEY:" + orchestration.getTarget().getEntityId() +
								" accountChange: " + accountChange.toString());	
	        }
    		AccountUpdateUtil accountUpdateUtil = new AccountUpdateUtil();
    		// Each part of the change is applied only if present, in the order account, parent
    		// data, child data.
    		if(accountChange.hasUserAccount())
    			accountUpdateUtil.updateUserAccount(accountChange);
    		if(accountChange.hasParentData())
    			accountUpdateUtil.updateParentDataChange(accountChange);
    		if(accountChange.hasChildDataChanges())
    			accountUpdateUtil.updateChildDataChanges(accountChange);    		
	      }

	      // The cast assumes a String; any other type throws ClassCastException, which the generic
	      // catch turns into IAM-4030401.
	      userAccountKey = (String)orchestrationParams.get("OIU_KEY");
	      //Get the user account info
		  PreparedStatementUtil pstmt = new PreparedStatementUtil();
		  pstmt.setStatement(AccessPolicyUtil.getDatabase(),
				  AccessPolicyUtil.getQuery("GET_USER_ACCOUNT_INFO"));
		  pstmt.setString(1, userAccountKey);
		  pstmt.execute();
		  tcDataSet userAccountInfoDS = pstmt.getDataSet();
		  //Revoke user account
		  byte[] userAccountRowVersion = userAccountInfoDS.getByteArray("OIU_ROWVER");
		  tcOIU userAccountDO = new tcOIU(XLDatabase.getInstance(), userAccountKey, userAccountRowVersion);
		  boolean blnRevokeSucess = userAccountDO.revokeObjectInstance();
		  if (blnRevokeSucess == false) {
			  //Get the error message
	            tcError[] objError = userAccountDO.getErrors();
	            tcError[] objRejections = userAccountDO.getRejections();
	            // Errors take precedence over rejections, and only the first entry is used,
	            // formatted as code, severity and description joined by ": ".
	            if ( objError.length > 0){
		            dobErrorMsg = dobErrorMsg.append(objError[0].isCode + ": ")
		                                   .append(objError[0].isSeverity + ": ")
		                                   .append(objError[0].isDescription);
	            } else {
	            	// If both lists are empty the message stays empty and the event continues.
	            	if (objRejections.length > 0) {
			            dobErrorMsg = dobErrorMsg.append(objRejections[0].isCode + ": ")
			                   .append(objRejections[0].isSeverity + ": ")
			                   .append(objRejections[0].isDescription);
	            	}
	            }
	            //for any additional message
	            strAddlMessage = dobErrorMsg.toString();
	            params = new Object[]{this.getClass().getName(), userAccountKey, strAddlMessage};
	            // Only a failure that reports errors stops the event; otherwise control falls
	            // through to the success log and the audit is marked successful.
	            if (userAccountDO.hasError()){
	            	HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
	        			" processId: " + processId + " eventId: " +eventId + 
	        			" operation: " + operation + " entityType: "+ orchestration.getTarget().getType() +
	        			" userAccountKey:" + userAccountKey + " *** FAILED TO REVOKE *** " +
	        			strAddlMessage);
					// Thrown inside the try, but the next catch rethrows it unchanged, so it is
					// not rewrapped.
					throw AccessPolicyUtil.
						createEventFailedException("IAM-4030310", strAddlMessage,
							this.getClass().getName(), null, params);
	            } 
	            else {
	            	HandlerLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME,
		        			" processId: " + processId + " eventId: " +eventId + 
		        			" operation: " + operation + " entityType: "+ orchestration.getTarget().getType() +
		        			" userAccountKey:" + userAccountKey + " *** Revoke process task failed *** " +
		        			strAddlMessage);
	            }
		  }
		  HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
	        			" processId: " + processId + " eventId: " +eventId + 
	        			" operation: " + operation + " entityType: "+ orchestration.getTarget().getType() +
	        			" entityId-OIU_KEY: " + orchestration.getTarget().getEntityId() +
	        			" Successfully completed! ");
	      // Successfully completed
	      successfullyAudited = true;
	     }
	     catch (EventFailedException e) {
	         // Rethrown as is so the specific revoke failure keeps its code instead of becoming
	         // IAM-4030401.
	         throw e;
	     } catch (Exception e) {
				// Any other exception, from the updates, the query or the data object, becomes
				// IAM-4030401 with the account key, keeping the original as the cause.
				HandlerLogger.LOGGER.log(Level.SEVERE, "IAM-4030401",
						new Object[]{userAccountKey});
					String errMessage = 
								 LRB.DEFAULT.getString("IAM-4030401", 
							   new Object[]{userAccountKey});
					HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
			        			" processId: " + processId + " eventId: " +eventId + 
			        			" operation: " + operation + " entityType: "+ orchestration.getTarget().getType() +
			        			" entityId-OIU_KEY: " + orchestration.getTarget().getEntityId() +
			        			" Got Error: " + errMessage);
					throw new EventFailedException(processId,
							"IAM-4030401", errMessage, "",
							"RevokeAccountActionHandler", e);
	     } finally {
	    	  // Runs on success and on every exception, so the transaction is always closed; false
	    	  // is passed whenever the try body threw.
	    	  auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());	    	  
		}
	    HandlerLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId + " userAccountKey: " + userAccountKey);
		// No context is handed back to the kernel.
		return null;
	}

	@Override
	public BulkResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		// Bulk orchestrations are not handled: null is returned without revoking anything.
		return null;
	}

	/**
	 * Handler parameters are ignored, so no setup is needed before execute.
	 */
	@Override
	public void initialize(HashMap<String, String> parameters) {

	}	
}
