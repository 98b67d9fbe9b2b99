package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyValidationHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * The Class UpdateProxyValidationHandler.
 */
public class UpdateProxyValidationHandler extends ProxyValidationHandler {

   /**
    * The checks run in this order and the first one that throws stops validation. If no stored
    * details are found, every old value stays null.
    */
   public void validate(long processid, long eventid, Orchestration orchestration) throws ValidationException, ValidationFailedException {
      HashMap<String, Serializable> contextParams = orchestration.getParameters();
      // parsing parameters from orchestration object
      setup(contextParams);
      String oldOriginalUserLogin = null;
      String oldProxyUserLogin = null;
      Date oldProxyStartDate = null;
      Date oldProxyEndDate = null;
      // retrieve proxy details of oldorigUser
      Map<String, Object> oldProxyAttributes = fetchOldProxyDetails(originalUserLogin, proxyId);
      // With no stored details, validateOriginalUser receives a null old login, and the
      // in-progress check is skipped because the old start date is null.
      if (oldProxyAttributes != null) {
         // These casts require the stored values to be a String and a Date; any other type throws
         // ClassCastException.
         oldOriginalUserLogin = (String) oldProxyAttributes.get("pxyOrigUserLogin");
         oldProxyUserLogin = (String) oldProxyAttributes.get("pxyProxyUserLogin");
         oldProxyStartDate = (Date) oldProxyAttributes.get("proxystartdate");
         oldProxyEndDate = (Date) oldProxyAttributes.get("proxyenddate");
      }
      // check the original user against the stored proxy details
      validateOriginalUser(oldOriginalUserLogin, originalUserLogin, proxyId);
      // validate if changes are being made to a running proxy
      validateInProgressProxy(oldProxyStartDate, oldProxyEndDate, newProxyStartDate, newProxyUserLogin, oldProxyUserLogin);
      // validate the original and proxy users
      validateUsers(originalUserEntityId, newProxyUserEntityId, originalUserLogin, newProxyUserLogin, originalUserStatus, newProxyUserStatus);
      // validate the proxy dates
      validateDates(newProxyStartDate, newProxyEndDate, newProxyUserStartDate, newProxyUserEndDate, newProxyUserLogin);
      // Validate if origuser previously had overlapping proxy assignment
      validateMultipleProxyCondition(newProxyStartDate, newProxyEndDate, originalUserLogin, newProxyUserLogin, proxyId);
      // Validate if new proxy is trying to create recursive proxy behavior
      validateRecursiveProxyCondition(newProxyStartDate, newProxyEndDate, originalUserLogin, newProxyUserLogin);
   }

   /**
    * Gets the proxy details of old orig user like old origuser/ procuser / startdate/ enddate
    *
    * @param originalUserLogin 
    * @param proxyId 
    * @return the old proxy details in map
    * @throws ValidationFailedException the validation failed exception
    */
   private Map<String, Object> fetchOldProxyDetails(String originalUserLogin, String proxyId) throws ValidationFailedException {
      // call BPEL to get details
      BPELUtils bpelUtility = null;
      Map<String, Object> oldProxyAttributes = null;
      try {
         bpelUtility = new BPELUtils(originalUserLogin);
         oldProxyAttributes = bpelUtility.getProxyDetails(proxyId);
         return oldProxyAttributes;
      } catch (Exception e) {
         // Any BPEL failure is turned into a validation failure, wrapping the cause when one
         // exists.
         LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "updateProxyForUser", "IAM-3057002");
         throw UserManagerUtils.createValidationFailedException((e.getCause() == null ? e : e.getCause()), "IAM-3057002");
      }
   }

   /**
    * Checks that a proxy which is already running does not get a new start date or proxy user.
    *
    * @param oldProxyStartDate the old proxy start date
    * @param oldProxyEndDate the old proxy end date
    * @param newProxyStartDate the new proxy startdate
    * @param newProxyUserLogin the new proxy user login 
    * @param oldProxyUserLogin the old proxy user login
    * @throws ValidationFailedException the validation failed exception
    */
   private void validateInProgressProxy(Date oldProxyStartDate, Date oldProxyEndDate, Date newProxyStartDate, String newProxyUserLogin, String oldProxyUserLogin) throws ValidationFailedException {
      // check if there is a proxy that is already running and whether its start date or procuser is being changed
      Date today = Calendar.getInstance().getTime();
      // A proxy is running only if its start is strictly before now and its end strictly after
      // now. An old end date must be present whenever an old start date is. Example: a start of
      // yesterday and an end of tomorrow means running; an end equal to now does not.
      if (oldProxyStartDate != null && oldProxyStartDate.before(today) && oldProxyEndDate.after(today)) {
         //it means a proxy is already being run
         //and user tries to update the procuser or start date 
         //this is not accepted. Just error out
         if (newProxyStartDate.compareTo(oldProxyStartDate) != 0 || !(newProxyUserLogin.equals(oldProxyUserLogin))) {
            // The resolved text goes only to the log; the exception is built from the key.
            String message = LRB.DEFAULT.getString("IAM-3050173");
            LdapModifyLog.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "updateProxyForUser", message);
            throw UserManagerUtils.createValidationFailedException("IAM-3050173");
         }
      }
   }
}
