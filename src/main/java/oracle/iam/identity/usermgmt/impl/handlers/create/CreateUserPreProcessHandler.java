/*
 * Prepares the parameters of a user-create orchestration before the user is created. Only for
 * CREATE, and after the base handler has run, it unwraps and trims every parameter into a local
 * map and writes each plain value back to the orchestration. It then walks every user attribute
 * definition from the config service to fill in required defaults, wrap plain strings of
 * multi-language attributes, and encrypt flagged custom attributes. After that it turns a Boolean
 * user type into a type label, adds the tenant-free login in multi-tenant mode, and generates a
 * password when none was given. Any other operation only logs the orchestration.
 */
package oracle.iam.identity.usermgmt.impl.handlers.create;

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
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class CreateUserPreProcessHandler
  extends UserPreProcessHandler
{
  /**
   * Every path that completes returns an empty EventResult, so failures show up only as thrown
   * exceptions.
   */
  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "execute";
    HashMap<String, Serializable> contextParams = orchestration.getParameters();
    String operation = orchestration.getOperation();
    if (operation.equals(UserManagerConstants.Operations.CREATE.toString()))
    {
      super.execute(processId, eventId, orchestration);
      
      Map<String, Object> params = new HashMap();
      if (contextParams != null) {
        for (String name : contextParams.keySet())
        {
          Serializable value = (Serializable)contextParams.get(name);
          // ContextAware wrappers are unwrapped first so that the String and Map checks below see
          // the underlying value.
          if ((value instanceof ContextAware)) {
            value = (Serializable)((ContextAware)value).getObjectValue();
          }
          if ((value instanceof String)) {
            value = ((String)value).trim();
          }
          // Map values hold multi-language attributes, and each String entry is trimmed in place.
          // Only keys that are already present get new values, so the key set being iterated keeps
          // its size.
          if ((value instanceof Map))
          {
            Map myVal = (Map)value;
            for (Object key : myVal.keySet())
            {
              Object mlsVal = myVal.get(key);
              if ((mlsVal != null) && ((mlsVal instanceof String))) {
                myVal.put(key, ((String)mlsVal).trim());
              }
            }
          }
          // The local map and the orchestration both receive the unwrapped, trimmed value. For
          // example, a password of "  " becomes "" here, and the password step below then
          // generates one.
          params.put(name, value);
          orchestration.addParameter(name, value);
        }
      }
      ConfigManagerInternal confMgr = (ConfigManagerInternal)Platform.getService(ConfigManagerInternal.class);
      // Holds the attribute being processed so the IAM-3050070 errors can name it; it is still
      // null if the lookup fails before the loop starts.
      String attr = null;
      try
      {
        Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.USER);
        for (String attrName : map.keySet())
        {
          attr = attrName;
          AttributeDefinition attrDef = (AttributeDefinition)map.get(attrName);
          Object value = null;
          // An absent key and a key mapped to null are both treated as missing when the default
          // rule below is checked.
          boolean isPresentInArgs = params.containsKey(attrName);
          Object val = params.get(attrName);
          // Required attributes that are missing or blank fall back to their default value
          if ((attrDef.isRequired()) && ((!isPresentInArgs) || (isPresentInArgs && ((val == null) || (val.toString().equals(""))))) && (attrDef.getDefaultValue() != null))
          {
            // Example: for a required attribute with default "Active" and a supplied value of "",
            // "Active" is written to both maps.
            value = attrDef.getDefaultValue();
            if (value != null)
            {
              params.put(attrName, value);
              orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));
            }
          }
          // Plain string values of multi-language attributes are stored as the base representation
          if ((isPresentInArgs) && ((attrDef.isMLS()) || (attrDef.isMultiRepresented())) && (!UserMgrUtil.isAttrValueEmpty(val)) && ((val instanceof String)))
          {
            // Example: a supplied "Smith" becomes {"base": "Smith"}. A value that is already a Map
            // is left unchanged.
            Map<String, Object> mlsMap = new HashMap(1);
            mlsMap.put("base", val);
            params.put(attrName, mlsMap);
            orchestration.addParameter(attrName, UserManagerUtils.getSerializable(mlsMap));
          }
          // This step uses val, the value read before the default and multi-language steps, so it
          // runs only when the caller supplied a non-null value. The encrypted text then replaces
          // the stored value in both maps.
          if ((attrDef.isCustomAttribute()) && ("ENCRYPT".equalsIgnoreCase(attrDef.getEncryption())) && (val != null))
          {
            value = CryptoUtil.encrypt((String)val, "DBSecretKey", "UTF-8");
            if (value != null)
            {
              params.put(attrName, value);
              orchestration.addParameter(attrName, UserManagerUtils.getSerializable(value));
            }
          }
        }
      }
      catch (NoSuchEntityException e)
      {
        // A missing user entity is reported as IAM-3050005 with no arguments. The nested cause is
        // used when there is one.
        LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050005", e);
        throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050005", new Serializable[0]);
      }
      catch (ConfigManagerException e)
      {
        // Config errors, and any other exception below, are reported as IAM-3050070 with the name
        // of the attribute that was being processed.
        LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050070", e);
        
        throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Serializable[] { attr });
      }
      catch (Exception e)
      {
        LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", "IAM-3050070", e);
        
        throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Serializable[] { attr });
      }            
      // A Boolean user type is turned into a label: true gives "End-User Administrator" and false
      // gives "End-User".
      if ((params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean))
      {
        Boolean designConsoleAccess = (Boolean)params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
        if (designConsoleAccess.booleanValue()) {
          orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User Administrator"));
        } else {
          orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
        }
      }
      else if ((params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId())) && (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) == null)) {
        orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), UserManagerUtils.getSerializable("End-User"));
      }
      String tenantName = null;
      if (Utils.isMTFriendly()) {
        tenantName = (String)params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());
      }
      HashMap orchParameters = orchestration.getParameters();
      if (Utils.isMTFriendly())
      {
        String nonMTUserID = null;
        // The login is read from the orchestration, which by now holds the trimmed value written
        // back above.
        String userID = (String)orchParameters.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        
        nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);
        orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), UserManagerUtils.getSerializable(nonMTUserID));
      }
      try
      {
        String usrPwd = null;
        // The password is accepted in wrapped or plain form. Any other type leaves usrPwd null, so
        // a password is generated.
        Object pwd = orchestration.getParameters().get(UserManagerConstants.AttributeName.PASSWORD.getId());
        if ((pwd instanceof ContextAwareString)) {
          usrPwd = (String)((ContextAwareString)pwd).getObjectValue();
        }
        if ((pwd instanceof String)) {
          usrPwd = (String)pwd;
        }
        // No password supplied: generate one and flag it as generated
        if ((usrPwd == null) || (usrPwd.equals("")))
        {
          String autoPwd = generatePassword(orchestration);
          orchestration.addParameter(UserManagerConstants.AttributeName.PASSWORD.getId(), UserManagerUtils.getSerializable(autoPwd));
          // The generated flag is set only on this path, so a password supplied by the caller
          // never gets it.
          orchestration.addParameter(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId(), "1");
        }
      }
      catch (Exception e)
      {
        LoggerHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "createpreprocess", e.getMessage());
        // Any failure while generating the password is reported as IAM-3050107.
        throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050107", new Serializable[0]);
      }
    }
    // This runs for every operation, including ones that skipped all of the processing above.
    Utils.logOrchestration(orchestration, "CreateUserPreProcessHandler");
    EventResult result = new EventResult();
    return result;
  }
}
