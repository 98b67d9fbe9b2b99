package oracle.iam.identity.usermgmt.impl.handlers.ldap.create;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Pre-process handler for user create. It trims the incoming values, fills required defaults,
 * wraps MLS and multi-valued attributes, maps usertype, generates a missing password and converts
 * types. Each change is written to both params and the orchestration so the two stay in step.
 */
public class CreateUserPreProcessHandler extends UserPreProcessHandler {

    public CreateUserPreProcessHandler() {
        super();

    }

	/**
	 * The execute method is run during the create event on UserManager.
	 * If no password was supplied, then generate one using available policy
	 * set password attribute into orchestration
	 * set password attribute into "generated" attribute
	 * for each required attribute check to see if there's a default value and populate that in params and orchestration parameters
	 */
    @Override
    public EventResult execute(long processId, long eventId, Orchestration orchestration) {

        final String METHOD_NAME = "execute";
        
        HashMap<String, Serializable> contextParams = (HashMap<String, Serializable>) orchestration.getParameters();
        String operation = orchestration.getOperation();
		EntityManager mgr = Platform.getService(EntityManager.class);

        // Only CREATE is processed. Any other operation just logs the orchestration and returns an
        // empty EventResult.
        if (operation.equals(UserManagerConstants.Operations.CREATE.toString())) {
				super.execute(processId, eventId, orchestration);

            // Map[String, Object]
            Map<String, Object> params = new HashMap<String, Object>();
            if (contextParams != null) {
                // first populate params map using values in orchestration parameters
                for (String name : contextParams.keySet()) {
                    Serializable value = (Serializable) contextParams.get(name);
                    if (value instanceof ContextAware)
                        value = (Serializable) ((ContextAware) value).getObjectValue();
                    // String
                    if (value instanceof String) {
						// Strings are trimmed, so " jdoe " is stored as "jdoe". Maps have their
						// String values trimmed in place.
						value = ((String)value).trim();
                    }
                    // map<>
                    if (value instanceof Map) {
						/**
						 * trim the strings (user multivalues passed in from webservice)
						 */
						Map myVal = (Map)value;
						Object mlsVal = null;
						for (Object key : myVal.keySet())
						{
							mlsVal = myVal.get(key);
							if (mlsVal != null && mlsVal instanceof String)
								myVal.put(key,((String)mlsVal).trim());
						}
                    }
                    // IMULTIVALUEDATA
                    if (value instanceof IMultiValueData) {
                        // trim the multi-value entries
                        Utils.trim((IMultiValueData)value);
                    } 
					params.put(name, value);                   
                    // The normalized value is written back so the orchestration holds the same
                    // value as params.
                    orchestration.addParameter(name, value);
                    
                }
            }
            
            // Step 2. default the values for missing elements
           
          ConfigManagerInternal confMgr = Platform.getService(ConfigManagerInternal.class);
           // Map[String, AttributeDefinition]
            // after loading entity definition, iterate thru attributedefinitions, add any required one with defaultValue to params if missing or empty in current params
            String attr = null;
            try {

                Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.USER);
                for (String attrName : map.keySet()) {
                    // attr keeps the attribute being processed, so a ConfigManagerException or
                    // other failure reports which attribute it was.
                    attr = attrName;
                    AttributeDefinition attrDef = map.get(attrName);
					Object value = null;
                    boolean isPresentInArgs = params.containsKey(attrName);
                    Object val = params.get(attrName);
					/**
					 * if attr is required 
					 * and param is not present in params
					 * or the param is empty
					 * and attr default val is not null
					 * then use the default value
					 */
                    if (attrDef.isRequired() && (!isPresentInArgs || (isPresentInArgs && (val == null || val.toString().equals("")))) && attrDef.getDefaultValue() != null) {
						value = attrDef.getDefaultValue();
                        if (value != null) {
                        	val = value;
                            // update params for string value
                            params.put(attrName, value);
                            // update orchestration as well
                            orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));   
                        }
                        
                    }

					// A plain, non-empty String for an MLS or multi-represented attribute is
					// wrapped as {"base": value}. Attributes that were absent and only just
					// defaulted are not wrapped, because isPresentInArgs is false for them.
					if (isPresentInArgs && (attrDef.isMLS() || attrDef.isMultiRepresented()) && !UserMgrUtil.isAttrValueEmpty(val) && val instanceof String)
					{
						Map<String,Object> mlsMap = new HashMap<String,Object>(1);
						mlsMap.put("base", val);
						
						// update params for map
                        params.put(attrName, mlsMap);
                        orchestration.addParameter(attrName, UserManagerUtils.getSerializable(mlsMap));							
					}

					// Check and encrypt the values of secret attributes
					encryptSecretValues(orchestration, params, attrName, attrDef, val);
					// wrap a single value of a multi-valued attribute into a multi-value set
					if (attrDef.isMultiValued()){
						// A single value becomes a one-element MultiValueSet. Values that are
						// already IMultiValueData are left as they are.
						if(val != null && !(val instanceof IMultiValueData)) {
							IMultiValueData data = new MultiValueSet (1);
							data.add(val);
							// update params for map
							params.put(attrName, data);
							orchestration.addParameter(attrName, UserManagerUtils.getSerializable(data));							
						}
					}
                }
			}
			catch (NoSuchEntityException e)
			{
				Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050005", e);
				throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050005");
			}
            catch (ConfigManagerException e)
            {
				Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050070", new Object[]{attr});
			}
            catch (Exception e)
            {
				Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050070", e);
				throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050070", new Object[]{attr});
			}
            // a boolean usertype is mapped to the matching user type name
            if (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean) {
                // true maps to "End-User Administrator" and false to "End-User".
                Boolean designConsoleAccess = (Boolean) params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
                if (designConsoleAccess) {
                    params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
                    orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(),UserManagerUtils.getSerializable("End-User Administrator"));
                }
                else {
                    params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
                    orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(),UserManagerUtils.getSerializable("End-User"));
                }
            }
            // a null usertype defaults to End-User
            else if ((params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId()) && (params.get(UserManagerConstants.AttributeName.USERTYPE.getId())==null))) {
                params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
                orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
            }
            
            // Setup values for non-MT operations
            
             HashMap orchParameters = orchestration.getParameters();
			// only necessary for MT
			if (Utils.isMTFriendly())
			{
				// The login without the tenant prefix is built from the orchestration's login and
				// from the tenant name in params. It is stored as NON_MT_USER_LOGIN.
				String nonMTUserID = null;
				String userID = (String) orchParameters.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				String tenantName =(String)params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());
				nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);
				orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));
				params.put(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));	
			}

            // if a password is not specified then generate one using available policy

            try
            {
                String usrPwd = null;
                Object pwd = orchestration.getParameters().get(UserManagerConstants.AttributeName.PASSWORD.getId());
                // The password may arrive wrapped in a ContextAwareString or as a plain String.
                // Any other type leaves usrPwd null and triggers generation.
                if (pwd instanceof ContextAwareString)
                    usrPwd = (String) ((ContextAwareString) pwd).getObjectValue();
                if (pwd instanceof String)
					usrPwd = (String) pwd;
                if (usrPwd == null || usrPwd.equals("")) {

					String autoPwd = generatePassword(orchestration);
                    orchestration.addParameter(UserManagerConstants.AttributeName.PASSWORD.getId(), UserManagerUtils.getSerializable(autoPwd));
                    // A generated password is flagged with PASSWORD_GENERATED "1", in both the
                    // orchestration and params.
                    orchestration.addParameter(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId(), "1");
                    // add params 
                     params.put(UserManagerConstants.AttributeName.PASSWORD.getId(),UserManagerUtils.getSerializable(autoPwd));
                     params.put(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId(),"1");
                }

            }
            catch (Exception e)
            {
                Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", e.getMessage());
				throw UserManagerUtils.createEventFailedException((e.getCause()==null?e:e.getCause()), METHOD_NAME, "IAM-3050107");
            }

            // process data for entity manager
            if (params != null) {
                // Last pass, after defaults and generation: values are unwrapped, Booleans become
                // "1" or "0", and Integers become Long (Integer 5 becomes 5L), in both params and
                // the orchestration.
                for (String key : params.keySet()) {
                    Object value = params.get(key);
                    if (value instanceof ContextAware)
                        value = ((ContextAware)value).getObjectValue();
                    // special processing on boolean and integer
                    if (value instanceof Boolean) {
                        if ((Boolean)value) {
                            value = "1";
                        } else {
                            value = "0";
                        }
                    } else if (value instanceof Integer) {
                        value = Long.parseLong(value.toString());
                    }
                    // and update the params
                    params.put(key, value);
                    orchestration.addParameter(key, (Serializable)value);
                }
            }


        }
        // This runs for every operation, including the skipped non-CREATE ones.
        Utils.logOrchestration(orchestration, "CreateUserPreProcessHandler");
        EventResult result = new EventResult();
        return result;
    } // end execute

}
