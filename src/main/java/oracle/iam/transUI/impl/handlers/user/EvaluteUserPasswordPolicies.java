/*
 * Validates a user's new password against the password policy that applies to that user, during
 * user creation and password change. The single-orchestration validate calls checkPasswordPolicy,
 * which gathers the password, login and names from the orchestration parameters on CREATE, or from
 * the stored user entity on CHANGE_PASSWORD. It then asks PasswordRuleEvaluator for the policy key
 * and has tcPasswordUtilities check the password. A rule failure raises ValidationFailedException,
 * while lookup errors are logged and rethrown as ValidationException. On success the policy key,
 * plus warn and expiry days on a password change, are stored in the orchestration's inter-event
 * data under "policyData" for later handlers.
 */
package oracle.iam.transUI.impl.handlers.user;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.tcPasswordUtilities;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Validation handler holding no state of its own, so one instance can serve any number of
 * orchestrations.
 */
public class EvaluteUserPasswordPolicies
  implements ValidationHandler
{
  public void initialize(HashMap<String, String> params)
  {
  }
  
  /**
   * Every single-event validation runs the full policy check, so any exception from
   * checkPasswordPolicy stops the orchestration.
   */
  public void validate(long processId, long eventId, Orchestration orch)
    throws ValidationException, ValidationFailedException
  {
    checkPasswordPolicy(orch);
  }
  
  public void validate(long processId, long eventId, BulkOrchestration bo)
    throws ValidationException, ValidationFailedException
  {}
  
  /**
   * Builds the inputs for the policy check, rejects a failing password, and otherwise records the
   * outcome in the orchestration's inter-event data.
   */
  private void checkPasswordPolicy(Orchestration orch)
    throws ValidationFailedException
  {
    // Blank defaults keep the later equals("") tests and checkUserPassword free of nulls when a
    // parameter is absent, or when the operation is neither CREATE nor CHANGE_PASSWORD.
    String newPassword = "";
    String firstName = "";
    String lastName = "";
    String userId = "";
    User user = null;
    try
    {
      // On creation no user record exists yet, so the login and names come straight from the
      // request parameters.
      if (orch.getOperation().equals("CREATE"))
      {
        Object newPwd = orch.getParameters().get("usr_password");
        if (newPwd != null) {
          newPassword = ((Serializable)orch.getParameters().get("usr_password")).toString();
        }
        firstName = LocaleUtil.getStringValue(orch.getParameters().get("First Name"));
        lastName = LocaleUtil.getStringValue(orch.getParameters().get("Last Name"));
        Object uId = orch.getParameters().get("User Login");
        if (uId != null) {
          userId = ((Serializable)orch.getParameters().get("User Login")).toString();
        }
      }
      else if (orch.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()))
      {
        // A password change carries only the new password, so the login and names are read from
        // the stored user, fetching just these three attributes.
        EntityManager entityManager = (EntityManager)Platform.getService(EntityManager.class);
        String entityID = orch.getTarget().getEntityId();
        HashSet<String> retUserAttrs = new HashSet();
        
        retUserAttrs.add("User Login");
        retUserAttrs.add("First Name");
        retUserAttrs.add("Last Name");
        Entity userEntity = entityManager.findEntity("User", entityID, retUserAttrs);
        
        Object value = orch.getParameters().get("usr_password");
        // The password may arrive wrapped in a ContextAware holder, so the raw value is unwrapped
        // before conversion to a string.
        if ((value instanceof ContextAware))
        {
          value = ((ContextAware)value).getObjectValue();
          newPassword = value.toString();
        }
        else
        {
          newPassword = value.toString();
        }
        firstName = LocaleUtil.getStringValue(userEntity.getAttribute("First Name"));
        
        lastName = LocaleUtil.getStringValue(userEntity.getAttribute("Last Name"));
        userId = (String)userEntity.getAttribute("User Login");
      }
      tcPasswordUtilities pwdUtil = new tcPasswordUtilities(UserPostProcessQueryUtil.getDatabase());
      
      PasswordRuleEvaluator polEval = PasswordRuleEvaluator.getFeatureEngine();
      
      // Policy selection is based on the whole orchestration, and -1 marks that no policy matched.
      long polKey = polEval.determineApplicablePwdPolicy(orch);
      // no password policy applies to this user
      if (polKey == -1L) {
        return;
      }
      String msMsg = "";
      if (orch.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()))
      {
        // Only a password change tests for blank input, and it consults the policy's allow-blank
        // flag in the database, which costs a query only when the password is empty.
        if ((newPassword.equals("")) && (!allowEmptyPassword(polKey))) {
          throw new ValidationFailedException("Password Policy Failed: Blank password is not allowed\n");
        }
        String entityID = orch.getTarget().getEntityId();
        // The entity id must parse as a long, because the existing user's key is passed to the
        // check.
        msMsg = pwdUtil.checkUserPassword(String.valueOf(polKey), newPassword, userId, firstName, lastName, Long.parseLong(entityID));
      }
      // a user created without a password gets one generated later; a new user has no key (nor history) yet
      else if (!newPassword.equals(""))
      {
        msMsg = pwdUtil.checkUserPassword(String.valueOf(polKey), newPassword, userId, firstName, lastName, -1L);
      }
      // An empty or whitespace-only message means every rule passed, and any other text is
      // reported after the failure prefix.
      if (!msMsg.trim().equals("")) {
        throw new ValidationFailedException("Password Policy Failed:\n" + msMsg);
      }
      HashMap<String, String> policyData = new HashMap();
      // Warn and expiry days are recorded only for a password change, read from the same pwdUtil
      // that ran the check.
      if (orch.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString()))
      {
        policyData.put("warnAfterDays", String.valueOf(pwdUtil.getWarnAfter()));
        
        policyData.put("expireAfterDays", String.valueOf(pwdUtil.getExpiresAfter()));
      }
      policyData.put("applicablePolicy", String.valueOf(polKey));
      
      HashMap ied = orch.getInterEventData();
      // The map is created and attached when absent, so later handlers always find it, and an
      // earlier "policyData" entry is replaced.
      if (ied == null)
      {
        ied = new HashMap();
        orch.setInterEventData(ied);
      }
      ied.put("policyData", policyData);
    }
    catch (UserManagerException e)
    {
       // Each catch logs the full stack trace under the same message code and rethrows only the
       // message, as a ValidationException rather than a policy failure.
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (InvalidDataTypeException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (InvalidDataFormatException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (NoSuchEntityException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (UnknownAttributeException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (ProviderException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053100", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
  }
  
  /**
   * Renders the exception's printed stack trace as a string so the log entry carries it as one
   * parameter.
   */
  private static String getStackTrace(Exception e)
  {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
   
  /**
   * Runs the GET_POLICY_ALLOW_BLANK query bound to the policy key and reads PWR_ALLOW_BLANK from
   * the resulting data set. Only the value 1 allows a blank password, so 0 or any other value
   * rejects it.
   */
  private boolean allowEmptyPassword(long polKey)
  {
    try
    {
      PreparedStatementUtil moPstmtUtil = new PreparedStatementUtil();
      moPstmtUtil.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_POLICY_ALLOW_BLANK"));
      
      moPstmtUtil.setLong(1, polKey);
      moPstmtUtil.execute();
      tcDataSet pwrDataSet = moPstmtUtil.getDataSet();
      long allowEmptyPassword = pwrDataSet.getLong("PWR_ALLOW_BLANK");
      
      return allowEmptyPassword == 1L;
    }
    catch (tcDataSetException e)
    {
       // Data-set and data-access failures during the lookup both surface as ValidationException
       // after being logged under their own message code.
       Log.LOGGER.log(Level.WARNING, "IAM-4053101", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
    catch (tcDataAccessException e)
    {
       Log.LOGGER.log(Level.WARNING, "IAM-4053101", new Object[] {getStackTrace(e) });
      throw new ValidationException(e.getMessage());
    }
  }
}
