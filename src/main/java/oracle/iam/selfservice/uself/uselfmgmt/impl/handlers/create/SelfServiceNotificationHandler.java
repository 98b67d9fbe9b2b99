/*
 * Sends notifications after a user is created. execute reads the SendNotification and
 * SendNotificationTo flags from the orchestration parameters. It then loads the new user through
 * UserManagerInternal and, when a manager key is set, the manager's login and e-mail as well. It
 * decrypts the password from the parameters. For a CREATE operation it picks a template from the
 * createuserinitiator context value and hands everything to sendNotificationToUsr, which builds
 * the recipient list and template data and calls NotificationService. Lookup and decryption
 * failures become event-failed exceptions, while notification and missing-template errors are only
 * logged.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.passwordmgmt.exception.UserNotFoundException;
import oracle.iam.passwordmgmt.vo.Constants;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.self.resources.LRB;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;

/**
 * Keeps no per-call state apart from the cached self-service reference, so one instance can handle
 * successive events.
 */
public class SelfServiceNotificationHandler
  implements PostProcessHandler
{
  /**
   * Template sent on an admin-initiated create when the password is not flagged as generated and a
   * password could be decrypted.
   */
  private static final String GENERATEDPASSWORD_NOTIFICATION_TEMPLATE = "GeneratedPasswordNotification";
  private static final String CREATE_USER_SELF_SERVICE_NOTIFICATION_TEMPLATE = "CreateUserSelfServiceNotification";
  /**
   * Initiator assumed when the context carries no createuserinitiator value.
   */
  private static final String USER_CREATED_BY_ADMIN = "Admin";
  private static final String USER_CREATED_BY_SELF = "Self";
  private static final String SEPARATOR = ",";
  /**
   * Cached lazily by getAuthenticatedSelfService. Because the field is transient it comes back
   * null after deserialization, and the null check fetches it again.
   */
  private transient AuthenticatedSelfService m_selfMgr = null;

  /**
   * Looks the service up from Platform only on the first call and returns the cached reference
   * afterwards.
   */
  protected AuthenticatedSelfService getAuthenticatedSelfService() {
    if (this.m_selfMgr == null)
      this.m_selfMgr = ((AuthenticatedSelfService)Platform.getService(AuthenticatedSelfService.class));
    return this.m_selfMgr;
  }

  /**
   * Always returns false; execute does nothing that could be cancelled here.
   */
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }

  /**
   * Empty, so nothing execute did is reversed on compensation.
   */
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
  }

  public EventResult execute(long processId, long eventId, Orchestration orchestration)
  {
    String METHOD_NAME = "execute";

    String operation = orchestration.getOperation(); 
    HashMap<String, Serializable> parameters = orchestration.getParameters();

    // If the login is absent, userLoginId stays null and is still passed to getDetails.
    Object uname = parameters.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    Object sendNotificationObj = parameters.get("SendNotification");
    Object sendNotificationToObj = parameters.get("SendNotificationTo");
    // Notification defaults to on when the parameter is missing. parseBoolean yields true only for
    // "true" in any case, so a value such as "yes" or "1" turns it off.
    boolean sendNotification = true;
    List<String> sendNotificationTo = null;
    if (sendNotificationObj != null) {
      // The flag parameters arrive as char arrays and are turned into Strings before parsing.
      sendNotification = Boolean.parseBoolean(new String((char[])(char[])sendNotificationObj));
    }
    if (sendNotificationToObj != null) {
      // For example "alice,bob" becomes [alice, bob]. Entries are not trimmed, so "alice, bob"
      // keeps the leading space on " bob".
      sendNotificationTo = Arrays.asList(new String((char[])(char[])sendNotificationToObj).split(","));
    }

    String userLoginId = null;
    if (uname != null) {
      userLoginId = uname.toString();
    }

    // Obtained as UserManagerInternal but handed to the helpers as a plain UserManager.
    UserManagerInternal usrMgr = 
      (UserManagerInternal)Platform.getService(UserManagerInternal.class);

    // Both calls sit outside the try below. A failed lookup, or a missing manager record,
    // propagates straight out of execute.
    Identity identity = getIdentity(usrMgr, userLoginId);
    UserInfo usrInfo = convertToUserInfo(usrMgr, identity);

    boolean isPwdAutoGen = false;
    char[] password = null;
    try {
      if (identity != null)
      {
        String passwdGen = (String)identity.getAttribute(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
        if ((passwdGen != null) && (passwdGen.equalsIgnoreCase("1"))) {
          isPwdAutoGen = true;
        }

        String encryptedpwd = (String)parameters.get(UserManagerConstants.AttributeName.PASSWORD.getId());
        // Any decryption failure, including a missing or malformed encrypted value, falls into the
        // catch below and fails the event.
        password = CryptoUtil.getDecryptedPassword(encryptedpwd, null);
      }
    } catch (Exception e) {
      SelfServiceLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), 
        "createprocess", "IAM-3040020", 
        e);

      // Wraps the root cause when one exists, so the event-failed exception reports the underlying
      // error rather than its wrapper.
      throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
    }

    // Operations other than CREATE send nothing but still return a normal result.
    if (operation.equalsIgnoreCase("CREATE")) {
      String userCreatedBy = (String)ContextManager.getValue("createuserinitiator");
      if (userCreatedBy == null) {
        userCreatedBy = "Admin";
      }

      // Self-registration always gets this template, whatever the generated flag or password
      // state.
      if (userCreatedBy.equalsIgnoreCase("Self")) {
        sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, "CreateUserSelfServiceNotification");
      }
      else if ((!isPwdAutoGen) && (password != null)) {
        sendNotificationToUsr(usrInfo, password, sendNotification, sendNotificationTo, "GeneratedPasswordNotification");
      }
    }

    EventResult result = new EventResult();
    return result;
  }

  /**
   * Shorthand that forces sending on and passes no explicit recipient list.
   */
  private void sendNotificationToUsr(UserInfo usrInfo, char[] password, String templateName)
  {
    sendNotificationToUsr(usrInfo, password, true, null, templateName);
  }

  /**
   * Builds one NotificationEvent with the user and optionally the manager as recipients, attaches
   * the template data, and calls notify. The call only happens when there is at least one
   * recipient or an explicit SendNotificationTo list.
   */
  private void sendNotificationToUsr(UserInfo usrInfo, char[] password, boolean sendNotification, List sendTo, String templateName)
  {
    // Honours the SendNotification flag before any service lookup happens.
    if (!sendNotification) {
      return;
    }

    String METHOD_NAME = "sendNotificationToUsr";

    NotificationService notificationService = (NotificationService)Platform.getService(NotificationService.class);

    NotificationEvent event = new NotificationEvent();
    event.setTemplateName(templateName);
    event.setSender(null);

    String userEmailID = usrInfo.getUserEmailID();
    String userID = usrInfo.getLoginID();
    String managerEmailID = usrInfo.getManagerEmailID();
    String managerID = usrInfo.getManagerLoginID();
    boolean notifyToOther = false;
    try {
      SystemConfigurationService sysConfig = (SystemConfigurationService)Platform.getService(SystemConfigurationService.class);
      // The manager is copied only when this property reads "true" (case-insensitive); a null
      // value counts as false.
      SystemProperty property = sysConfig.getSystemProperty("XL.NotifyUserCreateToOther");
      notifyToOther = property.getPtyValue() == null ? false : property.getPtyValue().equalsIgnoreCase("true");
    }
    catch (SystemConfigurationServiceException e) {
      SelfServiceLogger.LOGGER.logp(Level.INFO, getClass().getName(), METHOD_NAME, "IAM-3040029", e);
      try
      {
        SystemConfigurationService sysConfig = (SystemConfigurationService)Platform.getService(SystemConfigurationService.class);
        SystemProperty property = sysConfig.getSystemProperty("XL.NotifyPasswordGenerationToOther");
        notifyToOther = property.getPtyValue() == null ? false : property.getPtyValue().equalsIgnoreCase("true");
      }
      catch (Exception ex) {
        SelfServiceLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3040028", ex);
      }
    }
    catch (Exception e) {
      SelfServiceLogger.LOGGER.logp(Level.WARNING, getClass().getName(), METHOD_NAME, "IAM-3040030", e);
    }

    // With a non-empty user e-mail the recipients start as [userID]; with no e-mail the user is
    // left out.
    if ((userEmailID != null) && (!userEmailID.isEmpty()))
    {
      event.setUserIds(new String[] { userID });
    }
    // For example, with notifyToOther true and both e-mails set, the recipients become [userID,
    // managerID]. With only the manager e-mail set they become [managerID]. With notifyToOther
    // false the manager is never added.
    if ((notifyToOther) && (managerEmailID != null) && (!managerEmailID.isEmpty()))
    {
      if ((userEmailID != null) && (!userEmailID.isEmpty()))
        event.setUserIds(new String[] { userID, managerID });
      else {
        event.setUserIds(new String[] { managerID });
      }
    }
    // Values exposed to the template. Manager entries stay unset when the user has no manager key,
    // because convertToUserInfo then skips the manager lookup.
    HashMap<String, Object> notificationData = new HashMap<>();
    notificationData.put("firstName", usrInfo.getFirstName());
    notificationData.put("lastName", usrInfo.getLastName());
    notificationData.put("userLoginId", usrInfo.getLoginID());
    notificationData.put("user", usrInfo.getUserKey());
    notificationData.put("userManagerLoginId", usrInfo.getManagerLoginID());
    notificationData.put("password", String.valueOf(password));
    notificationData.put("userEmail", userEmailID);
    notificationData.put("userManagerEmail", managerEmailID);
    notificationData.put("SendNotificationTo", sendTo);
    // Multi-tenant deployments also get the plain login and tenant name, which getIdentity
    // requested only in that mode.
    if (Utils.isMTFriendly()) {
      notificationData.put("Non MT User Login", usrInfo.getNonMTUserLoginID());
      notificationData.put(Constants.TENANT_NAME, usrInfo.getTenantName());
    }
    event.setParams(notificationData);
    try
    {
      // If neither the user nor the manager qualified and sendTo is null or empty, notify is
      // skipped silently.
      if (((sendTo != null) && (!sendTo.isEmpty())) || ((event.getUserIds() != null) && (event.getUserIds().length > 0)))
      {
        notificationService.notify(event);
      }
    } catch (NotificationException ne) {
      SelfServiceLogger.LOGGER.logp(Level.WARNING, getClass().getName(), "createprocess", ne.getMessage());
    } catch (TemplateNotFoundException te) {
      SelfServiceLogger.LOGGER.logp(Level.WARNING, getClass().getName(), "createprocess", te.getMessage());
    } catch (Exception e) {
      SelfServiceLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), "createprocess", "IAM-3040021", 
        e);

      throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3040021", LRB.DEFAULT);
    }
  }

  /**
   * Bulk events get an empty result and no notifications.
   */
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    BulkEventResult result = new BulkEventResult();
    return result;
  }

  /**
   * Takes no configuration; the map is ignored.
   */
  public void initialize(HashMap<String, String> config)
  {
  }

  /**
   * Fetches by login only the attributes that execute and convertToUserInfo read, including the
   * generated-password flag. Any lookup failure fails the event with IAM-3040020.
   */
  private Identity getIdentity(UserManager usrMgr, String userLoginID) {
    String METHOD_NAME = "getUserInfo";

    HashSet<String> attrs = new HashSet<>();
    attrs.add(UserManagerConstants.AttributeName.FIRSTNAME.getId());
    attrs.add(UserManagerConstants.AttributeName.LASTNAME.getId());
    attrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
    attrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
    attrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
    attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
    attrs.add(UserManagerConstants.AttributeName.PASSWORD_GENERATED.getId());
    attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

    // convertToUserInfo reads these two attributes in multi-tenant mode, so they must be requested
    // here as well.
    if (Utils.isMTFriendly()) {
      attrs.add(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
      attrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
    }

    Identity identity = null;
    try {
      // The third argument is true here, where a login is passed, and false in setManagerInfo,
      // where a manager key is passed.
      identity = usrMgr.getDetails(userLoginID, 
        attrs, true);

      return identity;
    }
    catch (Exception e) {
      SelfServiceLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), "createprocess", "IAM-3040020", 
        e);

      throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
    }
  }

  /**
   * Returns null for a null identity. Names go through LocaleUtil.getStringValue, while login and
   * e-mail are cast directly to String.
   */
  private UserInfo convertToUserInfo(UserManager usrMgr, Identity identity) {
    UserInfo userInfo = null;
    if (identity != null) {
      userInfo = new UserInfo();
      userInfo.setLoginID((String)identity.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
      userInfo.setFirstName(LocaleUtil.getStringValue(identity.getAttribute(UserManagerConstants.AttributeName.FIRSTNAME.getId())));
      userInfo.setLastName(LocaleUtil.getStringValue(identity.getAttribute(UserManagerConstants.AttributeName.LASTNAME.getId())));
      userInfo.setUserEmailID((String)identity.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
      userInfo.setUserKey(identity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()).toString());
      if (Utils.isMTFriendly()) {
        userInfo.setNonMTUserLoginID(identity.getAttribute(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()).toString());
        userInfo.setTenantName(identity.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()).toString());
      }

      // The manager lookup runs only when the user has a manager key.
      Object managerKey = identity.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
      if (managerKey != null) {
        userInfo.setManagerKey(identity.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()).toString());
        setManagerInfo(usrMgr, userInfo);
      }
    }

    return userInfo;
  }

  /**
   * Expects convertToUserInfo to have set the manager key first, and fills in the manager's login
   * and e-mail from a second lookup.
   */
  private void setManagerInfo(UserManager usrMgr, UserInfo userInfo) {
    String METHOD_NAME = "setManagerInfo";

    HashSet<String> attrs = new HashSet<>();
    attrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
    attrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

    Identity identity = null;
    try {
      identity = usrMgr.getDetails(userInfo.getManagerKey(), 
        attrs, false);
    }
    catch (Exception e)
    {
      SelfServiceLogger.LOGGER.logp(Level.SEVERE, getClass().getName(), "createprocess", "IAM-3040020", 
        e);

      throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3040020", LRB.DEFAULT);
    }

    // A manager key that resolves to nothing raises UserNotFoundException with IAM-3040005. Since
    // the call chain is outside execute's try, this aborts the event.
    if (identity != null) {
      userInfo.setManagerLoginID((String)identity.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
      userInfo.setManagerEmailID((String)identity.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
    }
    else {
      UserNotFoundException unfe = new UserNotFoundException();
      unfe.setErrorCode("IAM-3040005");
      throw unfe;
    }
  }
}
