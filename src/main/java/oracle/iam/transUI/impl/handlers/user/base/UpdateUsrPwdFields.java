package oracle.iam.transUI.impl.handlers.user.base;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.utils.MLSUtils;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.impl.handlers.user.UserPostProcessQueryUtil;

/*
 * Overview: This class contains a PreProcess Handler for Create, Change Password and Reset Password user operations
 *
 * Logic: The handler does the following operations:
 *
 *        1. Determine Applicable Password Policy using PwdMgmt. framework and sets all policy derived parameters
 *        2. If Create Operation, sets up all default attributes and warning/expiry dates etc. for User
 *           basing on Password policy
 *        3. If Password/Reset Operation, sets up all user password related fields basing on password policy
 *           in case password is changed or reset.
 *        4. If the password is changed by an admin or the user and the account is locked but not manually locked,
 *           resets all user status related password attributes.
 *
 * The attribute updates themselves are implemented by subclasses.
*/

public abstract class UpdateUsrPwdFields implements PreProcessHandler {

  /**
   * Both results are created in initialize() and the same instances are returned by every execute
   * call; they stay null until initialize() runs.
   */
  protected EventResult result;
  protected BulkEventResult bulkEventResult;

  public UpdateUsrPwdFields() {
    super();
  }

  public boolean cancel(long orchestrationID, long operationID, AbstractGenericOrchestration orchestration) {
    return false;
  }

  public void compensate(long orchestrationID, long operationID, AbstractGenericOrchestration orchestration) {

  }

  /**
   * All work happens in updateUserPwdFields; the returned result carries no per-call data.
   */
  public EventResult execute(long orchestrationID, long operationID, Orchestration orchestration) {
    updateUserPwdFields(orchestration);
    return result;
  }

  /**
   * Bulk orchestrations are not processed; only the shared empty result is returned.
   */
  public BulkEventResult execute(long orchestrationID, long operationID, BulkOrchestration orchestration) {
    return bulkEventResult;
  }

  public void initialize(HashMap<String, String> hashMap) {
    result = new EventResult();
    bulkEventResult = new BulkEventResult();
  }

  /*
   *   This method takes orchestration object as input and retrieves Password policy attributes/data using
   *   retrievePasswordPolicyData() method. Orchestrations could be either 'Create' or 'Password/Reset'
   *   user operation. Based on the operation called this method sets corresponding Password Policy
   *   parameters.
  */

  protected void updateUserPwdFields(Orchestration orch) {

    // -1 means the policy gave no value; subclasses use a negative value to clear the matching
    // date.
    int       mnWarnAfter = -1;
    int       mnExpiresAfter = -1;
    long      polKey = -1;

    // Retrieve policy details from orchestration to set password attributes on User.
    final HashMap<String, String> pwdData = retrievePasswordPolicyData(orch);
    if (pwdData != null) {
      final String policyKey = pwdData.get("applicablePolicy");
      if (policyKey != null) {
        // A non-numeric value here throws NumberFormatException and fails the handler.
        polKey = Long.parseLong(policyKey);
      }
      final String expireAfterInDays = pwdData.get("expireAfterDays");
      if (expireAfterInDays != null) {
        mnExpiresAfter = Integer.parseInt(expireAfterInDays);
      }

      final String warnAfterInDays = pwdData.get("warnAfterDays");
      if (warnAfterInDays != null) {
        mnWarnAfter = Integer.parseInt(warnAfterInDays);
      }
    }

    final String operation = orch.getOperation();

    // Check if object is for create.
    if (UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation)) {
      //check parameter CHANGE_PWD_AT_NEXT_LOGON value and frame the password data accordingly
      HashMap<String, Serializable> orchParams = orch.getParameters();
      String val = (String)orchParams.get(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
      // Null or empty means the caller did not choose, so a default is derived from the initiator.
      if(val == null || val.equals("")) {
          boolean isForcePwdChangeAtFirstLogon = true; //by default
          //check for context data
          String initiator = (String)ContextManager.getValue("createuserinitiator");
          // A missing initiator counts as Admin, which keeps the forced change at first logon.
          if (initiator == null || initiator.equals("")) {
              //default is Admin initiator.
              initiator = "Admin";
          }
          //if create operation initiator is Self
          if (initiator != null && initiator.equals("Self")) {
              //if the password generate option is manual or not set
              val = (String)orchParams.get(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
              if(val == null || val.equals("") || val.equals(UserManagerConstants.AttributeValues.PWD_AUTO_GENERATED_FALSE.getId())) {
                  isForcePwdChangeAtFirstLogon = false;
              }
          }
          setChangePasswordAtNextLogon(orch, isForcePwdChangeAtFirstLogon);
      }

      // On create, dates are written only when the policy gives at least one value, so nothing is
      // cleared when no policy applies.
      if ((mnExpiresAfter >= 0) || (mnWarnAfter >= 0)) {
        setPwdExpAndWarnDateAttributes(orch, mnExpiresAfter, mnWarnAfter);
      }

      setPasswordMinAgeDate(orch,polKey);
      resetAttemptsCounters(orch);
    }
    else if (UserManagerConstants.Operations.CHANGE_PASSWORD.toString().equalsIgnoreCase(operation) ||
             UserManagerConstants.Operations.RESET_PASSWORD.toString().equalsIgnoreCase(operation)) {

      // Always called, unlike create, so a missing policy value (-1) clears the stored date.
      setPwdExpAndWarnDateAttributes(orch, mnExpiresAfter, mnWarnAfter);
      setPasswordMinAgeDate(orch, polKey);
      setChangePasswordAtNextLoginFlag(orch);

      // Try to check the entries in the interevent data for user payload
      HashMap<String, Serializable> interEventData = orch.getInterEventData();
      if (interEventData!= null) {
        // The current user's stored attributes supply the lock state checked below.
        User        usr = (User)interEventData.get("CURRENT_USER");

        String initiator = (String) ContextManager.getValue("passwordchangeinitiator");
        // Only Admin or USelf changes reset the counters, and a manual lock is never lifted here.
        if((("Admin".equals(initiator))||
                ("USelf".equals(initiator))) && !isManuallyLocked(usr)){
          resetAttemptsCounters(orch);
          // Status fields are cleared only when ACCOUNT_STATUS shows a lock.
          if(isLocked(usr)){
            resetStatusFields(orch);
          }
        }
      }
    }
    return;
  }

  /**
   * True only when the context initiator is exactly "Admin"; a missing value gives false.
   */
  protected boolean passwordChangedByDelegatedAdmin() {
    String pwdChangeInitiator = (String)ContextManager.getValue("passwordchangeinitiator");
    if (pwdChangeInitiator == null) {
      return false;
    } else {
      return pwdChangeInitiator.equals("Admin");
    }
  }

  protected abstract void setPwdExpAndWarnDateAttributes(Orchestration orch, int mnExpiresAfter, int mnWarnAfter);

  protected abstract void setPasswordMinAgeDate(Orchestration orch, long polKey);

  protected abstract void setChangePasswordAtNextLogon(Orchestration orch,
      boolean isForcePwdChangeAtFirstLogon);

  // reset Login Attempts and Password Reset Attempts counters
  protected abstract void resetAttemptsCounters(Orchestration orch);

  protected abstract void setChangePasswordAtNextLoginFlag(Orchestration orch);

  protected abstract void resetStatusFields(Orchestration orch);

  /*
   *   This method returns the min age of password by calculating current date and
   *   pwr_min_age of the Password policy associated with User.
  */
  protected Date getMinPasswordAge(long polKey) {

    PreparedStatementUtil moPstmtUtil = null;
    tcDataSet 	pwrDataSet 	= null;

    try {
      moPstmtUtil = new PreparedStatementUtil();
      moPstmtUtil.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_POLICY_MIN_AGE"));
      moPstmtUtil.setLong(1, polKey);
      moPstmtUtil.execute();
      pwrDataSet = moPstmtUtil.getDataSet();
      // The minimum age is read from the row returned for polKey; zero or negative means no
      // minimum, and null tells the caller to leave the date unset.
      int minAge = pwrDataSet.getInt("pwr_min_age");
      if (minAge <= 0) {
        return null;
      }
      Calendar c = Calendar.getInstance();
      c.setTime(new Date());
      // For example, a minimum age of 3 days gives the current time plus 3 days.
      c.add(Calendar.DAY_OF_YEAR, minAge);
      return c.getTime();
    } catch (tcDataSetException e) {
      // Both data errors are logged with the full trace and turned into EventFailedException,
      // which fails the event.
      if (LogHolder.LOGGER.isLoggable(Level.WARNING)) {
        LogHolder.LOGGER.log(Level.WARNING, "IAM-4053101", new Object[]{getStackTrace(e)});
      }
    throw new EventFailedException(e.getMessage());
    } catch (tcDataAccessException e) {
      if (LogHolder.LOGGER.isLoggable(Level.WARNING)) {
        LogHolder.LOGGER.log(Level.WARNING, "IAM-4053101", new Object[]{getStackTrace(e)});
      }
      throw new EventFailedException(e.getMessage());
    }
  }



  // Returns the stack trace
  protected static String getStackTrace(Exception e) {
    // The full trace is rendered to a string so it can be passed as a log parameter.
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }

  /*
   *   This method takes orchestration object as input and retrieves Password policy attributes/data
   *   from the Orchestration Inter Event Data Map if present, otherwise method uses PwdMgmt. Framework to
   *   determine the applicable PasswordPolicy and returns policy attributes/data to caller.
  */
  protected HashMap<String, String> retrievePasswordPolicyData(Orchestration orch) {
    // The policy is determined again only when no usable cached result exists in the inter-event
    // data.
    boolean updatePwdData = false;
    HashMap<String, String> pwdData = null;

    HashMap<String, Serializable> interEventData = orch.getInterEventData();
    if (interEventData != null) {
      pwdData = (HashMap)interEventData.get("policyData");
      if (pwdData != null) {
        if (pwdData.get("applicablePolicy") != null) {
          long polKey = Long.parseLong(pwdData.get("applicablePolicy"));
          // A cached key of -1 counts as no policy, so determination runs again.
          if (polKey == -1) {
            updatePwdData = true;
          }
        } else {
          // Cached data without a policy key is dropped and rebuilt from scratch.
          pwdData = new HashMap<String, String>();
          updatePwdData = true;
        }
      } else {
        pwdData = new HashMap<String, String>();
        updatePwdData = true;
      }
    } else {
      pwdData = new HashMap<String, String>();
      // This map is local; the result reaches the caller only through the return value.
      interEventData = new HashMap<String, Serializable>();

      interEventData.put("policyData", pwdData);
      updatePwdData = true;
    }


    if (updatePwdData) {
     
      final HashMap<String, Serializable> orchParams = orch.getParameters();
      final String entityId = orch.getTarget().getEntityId();
      // The determiner sees the user as the operation would leave it: the target key plus every
      // requested attribute.
      final User user =  new User(entityId);

      if (null != entityId) {
          user.setAttribute(UserManagerConstants.AttributeName.USER_KEY.getId(), entityId);
      }

      // A parameter with the same name as USER_KEY replaces the value set above.
      for (String orchParamName : orchParams.keySet()) {
          user.setAttribute(orchParamName, orchParams.get(orchParamName));
      }
      MLSUtils.setStringValuesForMLSAttributes(user);

      final PasswordPolicyDeterminer determiner = new PasswordPolicyDeterminer();

      PasswordPolicy applicablePolicy = determiner.determine(user.getAttributes());

      // With no applicable policy the map stays without keys, and the caller keeps its -1
      // defaults.
      if (applicablePolicy != null) {
        // The id is stored as a string; the caller reads it back with Long.parseLong.
        pwdData.put("applicablePolicy", applicablePolicy.getId());
        Integer expireAfterInDays = applicablePolicy.getPasswordExpiresAfterInDays();
        if (expireAfterInDays != null) {
          pwdData.put("expireAfterDays", expireAfterInDays.toString());
        }

        Integer warnAfterInDays = applicablePolicy.getPasswordWarningAfterInDays();
        if (warnAfterInDays != null) {
          pwdData.put("warnAfterDays", warnAfterInDays.toString());
        }
      }
    }

    return pwdData;
  }

  private Boolean isManuallyLocked(User usr){
    boolean retValue = false;
    Object manualLocked = usr.getAttribute(UserManagerConstants.AttributeName.MANUALLY_LOCKED.getId());
    if (manualLocked != null) {
      // Only the string "true", in any case, counts as a manual lock.
      retValue = Boolean.valueOf((String)manualLocked);
    }

    return retValue;
  }
  private boolean isLocked(User usr){
    Object isLocked = usr.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
    if (isLocked  == null) {
      return false;
    }
    // Both "1" and "true" in any case count as locked.
    return "1".equals(isLocked)?true:Boolean.valueOf((String)isLocked);
  }


}
