/*
 * Prepares the parameters of a single modify-user event before the write. For MODIFY operations it
 * runs the inherited pre-processing and normalises each submitted value. It also wraps plain
 * strings for multilingual attributes into a "base" map, encrypts custom attributes marked
 * ENCRYPT, and maps a Boolean user type to a type name. In multi-tenant mode it adds the login
 * without the tenant prefix, and it derives status and disabled flag from the account start date.
 * Changes go back through addParameter, while the local params map carries working values between
 * steps. The bulk path only logs.
 */
package oracle.iam.identity.usermgmt.impl.handlers.modify;

import com.thortech.xl.crypto.tcCryptoUtil;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class ModifyUserPreProcessHandler extends UserPreProcessHandler {

	/**
	 * Always returns an empty EventResult; failures during attribute processing surface as
	 * event-failed exceptions instead. Operations other than MODIFY skip all processing and are
	 * only logged.
	 */
	@SuppressWarnings("unchecked")
	public EventResult execute(long processId, long eventId, Orchestration orchestration) {

		final String METHOD_NAME = "execute";
		
	    EventResult result = null;
		HashMap<String,Serializable> contextParams = orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();	
		target.getType();
		String entityId = target.getEntityId();
		String tenantName = null;

		
		if (operation.equals(UserManagerConstants.Operations.MODIFY.toString())) {
			super.execute(processId, eventId, orchestration);
			
			
			
			String attr = null;
			boolean isPresentInArgs;
			Map<String, AttributeDefinition> map;
			AttributeDefinition attrDef;
			Object val;
			// params holds the normalised values; the steps after the loop read from it rather
			// than contextParams, so they see trimmed, unwrapped values.
			Map<String, Object> params = new HashMap<String, Object>();
	 		Set keys;
			if (contextParams != null) {

				keys = contextParams.keySet();
				Iterator<String> it = keys.iterator();
				while (it.hasNext()) {
					String name = (String) it.next();
					Serializable value = (Serializable) contextParams.get(name);
                     // ContextAware wrappers are replaced by their plain value, so the String and
                     // Map checks below see the real type.
                     if(value instanceof ContextAware){
                    	 value = (java.io.Serializable)((ContextAware)value).getObjectValue();
                     }
                     // Trim the String value for whitespace character at the start and end of the value
                     if (value instanceof String)
                         value = ((String) value).trim();

                     // Check if it is a multivalued type. If yes, trim the leading and trailing whitespace character
                     if (value instanceof Map) {
                         // Each String entry of a map value is trimmed in place, and an entry that
                         // is blank after trimming becomes null. For example, {"en":" Ann "}
                         // becomes {"en":"Ann"} and {"fr":"  "} becomes {"fr":null}.
                         Map myVal = (Map)value;
                         Iterator iter = myVal.keySet().iterator();
                         Object key;
                         Object mlsVal;
                         while(iter.hasNext()) {
                             key = iter.next();
                             mlsVal = myVal.get(key);
                             if (mlsVal != null && mlsVal instanceof String)
                                 if (!"".equals(((String) mlsVal).trim()))
                                     myVal.put(key, ((String) mlsVal).trim());
                                 else
                                    myVal.put(key, null);
                         }
                     }

					params.put(name, value);
					orchestration.addParameter(name, value);

				}
			}
			ConfigManagerInternal confMgr = Platform.getService(ConfigManagerInternal.class);
			try {
				 // Loads the user attribute definitions; their names also select which attributes
				 // are fetched for the stored user.
				 map = confMgr.getAttributes(Constants.Entity.USER);
					Entity user = UserMgrUtil.findEntity(entityId, map.keySet());
					// tenantName stays null outside multi-tenant mode; it is used later only under
					// the same condition.
					if (Utils.isMTFriendly()) {
						tenantName = user.getAttribute(
								UserManagerConstants.AttributeName.TENANT_NAME
										.getId()).toString();
					}
					Iterator<String> iter = map.keySet().iterator();
					String attrName;
					while(iter.hasNext()) {
						attrName = iter.next();
						// Only attributes that are both defined for users and submitted in this
						// event are processed; submitted names with no definition pass through
						// untouched.
						isPresentInArgs = params.containsKey(attrName);
						Object value = null;
						if (isPresentInArgs) {
							attr = attrName; //To be used in exception messages if any
						
							attrDef = map.get(attrName);
							val = params.get(attrName);
							// A value is wrapped only when the attribute is multilingual or
							// multi-represented and the value is a non-empty String. Map values
							// from the trimming step are left alone. For example, "Ann" for such
							// an attribute becomes {"base":"Ann"}.
							if (!(attrDef.isMLS()||attrDef.isMultiRepresented()) || UserMgrUtil.isAttrValueEmpty(val) || !(val instanceof String)) {
									//not Multilingual enabled. Nothing to do.
							} else { // attribute is multilingual enabled. Copy it to the base locale. Convert it into map for further processing.
								Map<String, Object> mlsMap = new HashMap<String, Object>(1);
								mlsMap.put("base", val);
								params.put(attrName, mlsMap);
								orchestration.addParameter(attrName, UserManagerUtils.getSerializable(mlsMap));
							}
							// Encryption reads val, the value as submitted, and when it runs it
							// overwrites both params and the orchestration entry, replacing any
							// base map set just above.
							if(attrDef.isCustomAttribute()) {
								// Verify Entry is Custom Attribute
								if("ENCRYPT".equalsIgnoreCase(attrDef.getEncryption()) && val != null) { 
									// Encrypt
									value = tcCryptoUtil.encrypt((String)val, "DBSecretKey", "UTF-8");
									params.put(attrName, value);
									orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));
								}
							}
						}
					}	
				}catch (UserLookupException e) {
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050108", e);
					// Each catch logs and rethrows as an event-failed exception, passing the
					// underlying cause when there is one. attr holds the last submitted attribute
					// reached, or null if the failure came before the loop.
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050108", new Object[]{attr});
				} catch (NoSuchUserException e) {
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050109", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050109", new Object[]{UserManagerConstants.AttributeName.USER_KEY.getId(),entityId});
				} 
				catch (NoSuchEntityException e) {
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"modifypreprocess", "IAM-3050005", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050005");

				} 
				catch (ConfigManagerException e) {
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"modifypreprocess", "IAM-3050070", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Object[]{attr});

				} catch (Exception e) {
					Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(),"modifypreprocess", "IAM-3050071", e);
					throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050071");

			    }
			params.get(UserManagerConstants.AttributeName.FIRSTNAME.getId());
			params.get(UserManagerConstants.AttributeName.LASTNAME.getId());
			
			// A Boolean user type becomes a type name: true gives "End-User Administrator" and
			// false gives "End-User". Only the orchestration is updated here; params keeps the
			// Boolean.
			if(params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean ){
				Boolean designConsoleAccess = (Boolean)params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
			
				if(designConsoleAccess){
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
					
				}else{
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
				}
			}
			else if(params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId()) && (params.get(UserManagerConstants.AttributeName
						.USERTYPE.getId())==null) ){
					// A user type key submitted with a null value defaults to "End-User" in both
					// params and the orchestration.
					params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
					orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));	
				}
		
			
			if (Utils.isMTFriendly()) {
				if (contextParams.keySet().contains(UserManagerConstants.AttributeName.USER_LOGIN.getId())) {
					String nonMTUserID = null;
					// Uses the trimmed login from params and strips the prefix of tenantName, read
					// earlier from the stored user.
					String userID = params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()).toString();
					nonMTUserID = Utils.generateNameWithoutPrefix(
							tenantName, userID);
					orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(),
							UserManagerUtils.getSerializable(nonMTUserID));
				}
			}
            // set USER_STATUS based on the start date
            Calendar Cal = Calendar.getInstance();
            // Set time of calendar to end of day
            Cal.set(Calendar.HOUR_OF_DAY, 23);
            Cal.set(Calendar.MINUTE, 59);
            Cal.set(Calendar.SECOND, 59);
            Cal.set(Calendar.MILLISECOND, 999);
            // todayEnd is 23:59:59.999 today in the default time zone. A start date of tomorrow
            // 00:00 is after it and disables the user; a start date of today 09:00 is not, so the
            // user is active.
            Date todayEnd = Cal.getTime();

            // With no start date submitted, neither status nor disabled flag is added.
            Date start_date = (Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId()); 
            if (start_date != null) {
               if (start_date.after(todayEnd)) {
            	            	// modify the calculated attributes     
            	  orchestration.addParameter(
            	     UserManagerConstants.AttributeName.STATUS.getId(),
            	        UserManagerUtils.getSerializable(
            	           UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE
            	              .getId()));
            	  orchestration.addParameter(
            	           UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(),
            	           UserManagerUtils.getSerializable(
            	              UserManagerConstants.AttributeValues.USER_DISABLED.getId())); 	      	
                  	 } else {
            	  // A start date on or before today adds the active status and the not-disabled
            	  // flag.
            	  orchestration.addParameter(
            	     UserManagerConstants.AttributeName.STATUS.getId(),
            	        UserManagerUtils.getSerializable(
            	           UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()));
            	  orchestration.addParameter(
            	           UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(),
            	           UserManagerUtils.getSerializable(
            	              UserManagerConstants.AttributeValues.USER_NOT_DISABLED.getId()));
                  	 }
               }

			}
		// Logged for every operation, including non-MODIFY ones that skipped all processing.
		Utils.logOrchestration(orchestration, "ModifyUserPreProcessHandler");
		result = new EventResult();
		return result;

	}
	
	/**
	 * Bulk modify gets none of the single-event normalisation; it only logs and returns an empty
	 * result.
	 */
	@Override
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		
		
		BulkEventResult bulkResult = new BulkEventResult();
		Utils.logOrchestration(orchestration, "ModifyUserPreProcessHandler");
		return bulkResult;
	}

	
}
