/*
 * Creates a policy-based account for a user during an orchestration event. execute reads the user,
 * object and policy keys from the orchestration parameters, builds and saves a provisioning data
 * object, and returns the new OIU_KEY, which it also sets as the target entity id. The whole run
 * sits inside an audit transaction that is started first and finished in a finally block, with the
 * caller's context pushed as the audit reason around the save. getAppInstanceKey finds an
 * application instance through the IT resource value in the policy's form data, and getRequestKey
 * supplies the request key for request-driven events.
 */
package oracle.iam.accesspolicy.impl.handlers.provisioning;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;

import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataobj.APIUtils;
import com.thortech.xl.dataobj.tcUserProvisionObject;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;
import com.thortech.xl.vo.AccessPolicyResourceData;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.accesspolicy.impl.util.AccessPolicyRequestUtil;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class ProvisionAccountActionHandler implements ActionHandler {

	/**
	 * To back out any operations that have been executed by the execute() method.
	 * In case of failure, this method will be called.
	 */
	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Provide your compensation operations code here.
	}

	/**
	 * Returning false reports that this handler does not cancel the event.
	 */
	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		// Provide your cancel operations code here.
		return false;
	}

	/**
	 * Provisions the policy-based account for the user and object given in the
	 * orchestration parameters and returns the new OIU_KEY.
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		final String METHOD_NAME = "execute";
		HandlerLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
				+ eventId);

		String strAddlMessage = "";
		StringBuffer dobErrorMsg = new StringBuffer();
		// Starts at -1 and is replaced by getAppInstanceKey's result, 0 or positive, so -1 appears
		// only in log lines written if a failure comes before that call.
		long appInstanceKey = -1;
		// Keeps 0 in the log messages when POL_KEY cannot be parsed.
		Long policyKey = new Long(0);
		String polRequest = null;

		ContextAware retVal = null;
		tcUserProvisionObject provisioningDO = null;
		String operation = orchestration.getOperation();
		HashMap<String, ContextAware> orchestrationParams = orchestration.getParameters();
		// The orchestration must carry usr_key and OBJ_KEY as numbers and OIU_POLICY_REVOKE as a
		// string; these reads sit before the try block, so a missing entry is not turned into an
		// EventFailedException.
		Long userKey = (Long) ((ContextAwareNumber) orchestrationParams.get("usr_key"))
				.getObjectValue();
		Long objectKey = (Long) ((ContextAwareNumber) orchestrationParams.get("OBJ_KEY"))
				.getObjectValue();
		String revokeInapplicableAccount = (String) ((ContextAwareString) orchestrationParams
				.get("OIU_POLICY_REVOKE")).getObjectValue();

		Object []			params = null;
		HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
				+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
				+ " userKey:" + userKey + " objectKey: " + objectKey);

		// POL_REQUEST is optional; when it is absent, polRequest stays null and the non-request
		// constructor is used below.
		if (orchestrationParams.get("POL_REQUEST") != null) {
			polRequest = (String) ((ContextAwareString) 
					orchestrationParams.get("POL_REQUEST")).getObjectValue();
		}

		// Set only after the inner block completes, so finishTransaction below receives false
		// whenever any step throws.
		boolean successfullyAudited = false;
		// Get Audit Engine singleton.
		AuditEngine auditEngine = AuditEngine.getAuditEngine(AccessPolicyUtil.getDatabase());

		try {

			// start of performing the audit task
			auditEngine.startTransaction(operation,
					"oracle.iam.accesspolicy.impl.handlers.provisioning.ProvisionAccountActionHandler",
					AccessPolicyUtil.getDatabase());

			// POL_KEY arrives as a string and is parsed to a Long; a non-numeric value ends up in
			// the generic catch and is wrapped as an EventFailedException.
			policyKey = Long.valueOf((String) ((ContextAwareString) 
					orchestrationParams.get("POL_KEY")).getObjectValue());

			HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
					+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
					+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
					+ polRequest);

			// request-based provisioning passes the request key on to the account
			if ((polRequest != null) && (polRequest.equals("1"))) {
				// Only the exact value "1" selects this branch; for example "1" passes
				// getRequestKey's value to the constructor, while "0" or null uses the constructor
				// below, which takes no request key.
				provisioningDO = new tcUserProvisionObject(XLDatabase.getInstance(), null, null,
						Long.toString(objectKey.longValue()), Long.toString(userKey.longValue()), new byte[0],
						new byte[0], getRequestKey());
			} else {
				provisioningDO = new tcUserProvisionObject(XLDatabase.getInstance(), null, null,
						Long.toString(objectKey.longValue()), Long.toString(userKey.longValue()), new byte[0],
						new byte[0]);
			}

			// Marks the account as policy-based and stores the revoke flag and policy key on it
			// before save, so they are saved together with the account.
			provisioningDO.setString("OIU_POLICY_BASED", "1");

			provisioningDO.setString("OIU_POLICY_REVOKE", revokeInapplicableAccount);
			
			provisioningDO.setLong("POL_KEY", policyKey);
			
			// see if we can get an app instance key
			appInstanceKey = getAppInstanceKey(policyKey, objectKey, userKey);
			
			// getAppInstanceKey returns 0 when nothing matches, so APP_INSTANCE_KEY is set only
			// for a positive key; otherwise provisioning continues and only a warning is logged.
			if (appInstanceKey>0) {
				
				HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
						+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
						+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
						+ polRequest + " appInstanceKey " + appInstanceKey);
				
				provisioningDO.setLong("APP_INSTANCE_KEY", appInstanceKey);
				
			}
			else {
				
				HandlerLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
						+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
						+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
						+ polRequest + " appInstanceKey is not set in OIU, so account will not be displayed in UI. Check if ITResource "
						+ "value is set in access policy default data.  ");
				
			}

			// push the current context as audit reason
			auditEngine.pushReason(
					AccessPolicyUtil.getContextInfo(ContextManager.getContextType(), ContextManager.getContextSubType()),
					policyKey);

			// The nested try makes sure the reason pushed above is popped whether save succeeds,
			// returns false or throws.
			try {
			HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
					+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
					+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
					+ polRequest + " appInstanceKey " + appInstanceKey + " calling provisioningDO.save()");

			// A false result does not by itself end the event; the hasError check below decides
			// whether to throw or go on.
			boolean blnProvSucess = provisioningDO.save();

			if (blnProvSucess == false) {
				tcError[] objError = provisioningDO.getErrors();
				tcError[] objRejections = provisioningDO.getRejections();

				// Only the first error is reported, and rejections are consulted only when there
				// are no errors; for example, no errors and one rejection with code C, severity S
				// and description D give "C: S: D".
				if (objError.length > 0) {
					dobErrorMsg = dobErrorMsg
							.append(objError[0].isCode + ": ")
							.append(objError[0].isSeverity + ": ")
							.append(objError[0].isDescription);
				} else if (objRejections.length > 0) {
					dobErrorMsg = dobErrorMsg
							.append(objRejections[0].isCode + ": ")
							.append(objRejections[0].isSeverity + ": ")
							.append(objRejections[0].isDescription);
				}

				strAddlMessage = dobErrorMsg.toString();
				// params is filled only on this path, so the generic catch below passes null
				// params when the failure happened elsewhere.
				params = new Object[] { 
			            this.getClass().getName(),
			            userKey,
			            objectKey,
			            strAddlMessage
				};			
				
				// With hasError the event fails; without it the save is treated as a task-level
				// failure, logged as a warning, and the account key is still read and returned.
				if (provisioningDO.hasError() == true) {
					
					HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
							+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
							+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
							+ polRequest + " appInstanceKey " + appInstanceKey + " *** FAILED TO PROVISION *** with error: " + strAddlMessage);
					
					throw AccessPolicyUtil.createEventFailedException(
							"IAM-4030308",
							strAddlMessage, this.getClass().getName(), null, params);
					
				} else {
					HandlerLogger.LOGGER.logp(Level.WARNING, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
							+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
							+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
							+ polRequest + " appInstanceKey " + appInstanceKey + " *** Provision Process Task Failed *** with error: " + strAddlMessage);

				}
			}
			
			// set the new OIU_KEY as the orchestration target id
			String accountKey = provisioningDO.getOrcKey("OIU");
			
			// OIU_KEY becomes the target entity id and, after the finally blocks, the returned
			// value.
			String userAccountKey = provisioningDO.getString("OIU_KEY");

			orchestration.getTarget().setEntityId(userAccountKey);
			
			// Update Request
			APIUtils.updateOrchestrationParamForRequestStatus(processId, orchestration);

			HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
					+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
					+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
					+ polRequest + " appInstanceKey " + appInstanceKey + " PROVISIONED with ORC_KEY: "
					+ accountKey + " OIU_KEY: " + userAccountKey);
			} finally {
				// pop reason
				auditEngine.popReason();
			}
			// successful commit of audit transaction
			successfullyAudited = true;

		} catch (EventFailedException e) {
			// Rethrown as-is so the generic catch below does not wrap it a second time.
			throw e;

		} catch (Exception e) {
			
			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, " processId: " + processId + " eventId: "
					+ eventId + " operation: " + operation + " entityType: " + orchestration.getTarget().getType()
					+ " userKey:" + userKey + " objectKey: " + objectKey + " policyKey: " + policyKey + " polRequest: "
					+ polRequest + " appInstanceKey " + appInstanceKey + " Exception while provisioning: " + e.getMessage());

			HandlerLogger.LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4030308", params);			
			
			// Any other exception is wrapped with the same message code, keeping the original
			// exception as its cause.
			throw AccessPolicyUtil.createEventFailedException(
					"IAM-4030308", strAddlMessage,
					this.getClass().getName(), e, params);
		} finally {
			// Commits the audit transaction only when successfullyAudited is true; it runs on both
			// the success and the failure paths.
			auditEngine.finishTransaction(successfullyAudited, AccessPolicyUtil.getDatabase());
		}

		// Reached only when the try completed, so provisioningDO has been built and saved here.
		retVal = new ContextAwareString(provisioningDO.getString("OIU_KEY"));

		HandlerLogger.LOGGER.exiting(
				this.getClass().getName(),
				METHOD_NAME,
				" processId: " + processId + " eventId: " + eventId + " oiuKey: "
						+ retVal);

		return retVal;

	}

	/**
	 * Method to provide appInstanceKey 
	 * @param polKey - access policy key
	 * @param objKey - object key
	 * @param usrKey - user key
	 * @return the app instance key, or 0 if none can be determined
	 */
	private long getAppInstanceKey(final long polKey, final long objKey, final long usrKey) {
		// Each early return hands back 0, meaning no application instance was found; execute then
		// leaves APP_INSTANCE_KEY unset.
		final String METHOD_NAME = "getAppInstanceKey";
		
		long appInstanceKey = 0L;
		
		try {
			
			// Looks up the form of the object's default process; a key of 0 or less means there is
			// no form and so no IT resource field to read.
			long sdkKey = AccessPolicyRequestUtil.getFormKeyForDefaultProcessesForObject(objKey);
			// if no form is found, then return
			if (sdkKey<=0L) return appInstanceKey;
			
			// find the IT resource field on the form
			String itresFieldName = APIUtils.getITResourceFieldOnForm(XLDatabase.getInstance(), sdkKey);
			
			// A blank field name ends the lookup; a null name throws on trim, which the catch
			// below turns into a 0 result.
			if ( ("").equals(itresFieldName.trim())) {
				HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "No ITResource field found for form with key " + sdkKey);
				return appInstanceKey;
			}
			
			// Reads the policy's default data for this object and form, the place where the IT
			// resource value is stored.
			tcAccessPolicyOperationsIntf accessPolicyOperationsService = Platform
					.getService(tcAccessPolicyOperationsIntf.class);
			AccessPolicyResourceData objAccessPolicyResourceData = 
					accessPolicyOperationsService.getDataSpecifiedForObject(polKey, objKey, sdkKey);
			
			String itResVal = null;
			
			if (objAccessPolicyResourceData != null) {
				
				// IT resource value from the access policy's form data
				HashMap<String, String> objParentData = objAccessPolicyResourceData.getFormData();
				
				// The IT resource value is taken from the form data under the field name found
				// above.
				if (objParentData.containsKey(itresFieldName)) {
					itResVal = objParentData.get(itresFieldName);
				}
			}
			
			// A null value, whether from missing policy data or a missing field, ends the lookup
			// with 0.
			if (itResVal==null) return appInstanceKey;
			
		    SearchCriteria crit1 = new SearchCriteria("itResourceKey", itResVal, SearchCriteria.Operator.EQUAL);
		    SearchCriteria crit2 = new SearchCriteria("APP_INSTANCE.OBJECT_KEY", objKey, SearchCriteria.Operator.EQUAL);
		    
		    // Both conditions must hold: the instance must use this IT resource and belong to this
		    // object.
		    SearchCriteria crit = new SearchCriteria(crit1,crit2,SearchCriteria.Operator.AND);
		    
		    ApplicationInstanceService appSvc =  Platform.getService(ApplicationInstanceService.class);
		    		 		    
		    ApplicationInstance appInst = null;
		    List<ApplicationInstance> appInstList = appSvc.findApplicationInstance(crit, null);
		    
		    // When several instances match, the first one in the returned list is used; an empty
		    // or null list leaves the key at 0.
		    if ( appInstList != null && appInstList.size() > 0 ) {
		    		appInst = appInstList.get(0);
		    		appInstanceKey = appInst.getApplicationInstanceKey(); 
		    }
		    
		} catch (Exception e) {            	
        	// Any exception during the lookup is logged at INFO and yields 0 rather than failing
        	// provisioning.
        	HandlerLogger.LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "Cannot determine app instance key for policy " + polKey);
        }
		
		return appInstanceKey;
		
	}

	/*
	 * Code to support bulk operations. The code to support this mode can remain
	 * empty.
	 */

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
	}

	/**
	 * Reads the request key from the "requestData" context map; for example, a stored "42" gives
	 * 42. Without that map the result is 0.
	 */
	private long getRequestKey() {
		long requestKey = 0;
		@SuppressWarnings("unchecked")
		HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager
				.getValue("requestData");
		if (requestContext != null) {
			requestKey = Long.valueOf((String) requestContext.get("requestKey")
					.getObjectValue());
		}

		return requestKey;
	}
}
