/*
 * Validates passwords against password policies, describes the policy that applies to a user,
 * resets passwords and manages stored policies. Validation and description calls share one flow:
 * get the user's info from the user repository, and have the policy determiner pick a policy from
 * the user's attributes. That choice can be narrowed by an application instance's object name, or
 * replaced by the system default. The chosen policy then validates or describes, and the result
 * may be localized. Policy create, update, delete, read and search each run an access check for
 * the matching action, then hand off to a new PasswordPolicyDAO.
 */
package oracle.iam.passwordmgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.domain.determination.PasswordPolicyDeterminer;
import oracle.iam.passwordmgmt.domain.repository.DBUserRepository;
import oracle.iam.passwordmgmt.domain.repository.UserRepository;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.exception.NullPasswordPriorityException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.utils.Utils;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class PasswordMgmtServiceImpl implements PasswordMgmtService {

	private static final String EMPTY_STRING = "";

	/**
	 * Chooses which policy applies to a user; setPolicyDeterminer can replace it, which changes
	 * the choice for every validation and description method here.
	 */
	private PasswordPolicyDeterminer policyDeterminer = new PasswordPolicyDeterminer();

	/**
	 * Supplies UserInfo for a user ID; setUserRepository can replace it, which changes every
	 * ID-based lookup.
	 */
	private UserRepository userRepository = new DBUserRepository();

	/**
	 * Receives both resetPassword calls unchanged.
	 */
	private oracle.iam.passwordmgmt.internal.api.PasswordManager passwordManager = new PasswordManager();
	
	
	private final String DELIMITER = ",";
	private final String CONSTRAINT_VIOLATION = "java.sql.SQLIntegrityConstraintViolationException";
	

	/**
	 * Nulls are rejected before the repository is queried, so a missing ID fails fast with
	 * NullPointerException instead of reaching the lookup.
	 */
	@Override
	public ValidationResult validatePasswordAgainstPolicy(char[] password,
			String userID, Locale locale) {
		
		checkParamsAreNotNull(password, userID);
		UserInfo userInfo = userRepository.getUserInfo(userID);
		PasswordPolicy passwordPolicy = policyDeterminer.determine(userInfo.getAttributes());
		ValidationResult validationResult = passwordPolicy.validate(
				password, userInfo); 
		
		// Description text is only localized when validation failed; see localize.
		return localize(validationResult, locale);
	}

	/**
	 * A valid result is returned untouched. For an invalid one, the policy description and the
	 * violations description are localized in place on the same object, which is then returned.
	 */
	private ValidationResult localize(ValidationResult validationResult, Locale locale) {
		
		if (validationResult.isPasswordValid())
			return validationResult;
		
		validationResult.getPasswordPolicyDescription().localize(locale);
		validationResult.getPolicyViolationsDescription().localize(locale);
		
		return validationResult;
	}

	/**
	 * Takes Object so the same check serves String user IDs, User objects and application instance
	 * names; logs at FINE and throws NullPointerException when either argument is null.
	 */
	public void checkParamsAreNotNull(char[] password, Object user) {

		if (user == null || password == null) {
			
			PasswordMgmtLogger.LOGGER.log(Level.FINE, "Password and " +
					"User Info/User ID should be non-null");
			
			throw new NullPointerException("Password and " +
					"User Info/User ID should be non-null");
		}

	}

	/**
	 * A User with an entity ID is treated as stored and routed to the four-argument ID version
	 * with isUserLogin false. A User without one falls back to the system default policy.
	 */
	@Override
	public ValidationResult validatePasswordAgainstPolicy(char[] password,
			User user, Locale locale) {		
		
		checkParamsAreNotNull(password, user);

		if (user.getEntityId() != null) {
          
			return validatePasswordAgainstPolicy(password, user.getEntityId(), locale, false);
		}

		return validatePasswordAgainstDefaultPolicy(password, user, locale);
	}

	/**
	 * The user's attributes play no part in choosing the policy. The user is only converted with
	 * Utils.getUserInfo so the default policy can compare the password against the user's data.
	 */
	@Override
	public ValidationResult validatePasswordAgainstDefaultPolicy(
			char[] password, User user, Locale locale) {

		checkParamsAreNotNull(password, user);

		PasswordPolicy passwordPolicy = policyDeterminer
				.determineSystemDefaultPolicy();

		ValidationResult validationResult = passwordPolicy.validate(
				password, Utils.getUserInfo(user));
		
		return localize(validationResult, locale);
	}

	/**
	 * Checks run in a fixed order: attributes, login ID, first name, last name, then password. So
	 * a null password plus an empty first name reports the first name. For the three names, an
	 * empty string counts as missing and gives IllegalArgumentException, while null attributes or
	 * a null password give NullPointerException.
	 */
	public void checkParamsAreNotNull(char[] password, UserInfo userAttributes) {

		if (userAttributes == null) {

			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Userattributes are null");
			throw new NullPointerException("User Attributes cannot be null");
		}

		/*
		 * Check if the UserID is not null
		 */
		if ((userAttributes.getLoginID() == null)
				|| (userAttributes.getLoginID().equals(EMPTY_STRING))) {

			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "User Login ID is " +
					"either null or empty");
			throw new IllegalArgumentException(
					"User Attribute does not contain UserID");
		}

		/*
		 * Check if the First Name is not null
		 */
		if ((userAttributes.getFirstName() == null)
				|| (userAttributes.getFirstName().equals(EMPTY_STRING))) {

			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "User's first name " +
					"is either null or empty");
			throw new IllegalArgumentException(
					"User Attribute does not contain  First name");
		}

		/*
		 * Check if the Last Name is not null
		 */
		if ((userAttributes.getLastName() == null)
				|| (userAttributes.getLastName().equals(EMPTY_STRING))) {

			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "User's last name " +
					"is either null or empty");
			throw new IllegalArgumentException(
					"User Attribute does not contain  last name");
		}

		if (password == null) {
			PasswordMgmtLogger.LOGGER.log(Level.WARNING, "Given password is null");
			throw new NullPointerException("Password cannot be null");
		}

	}

	/**
	 * Returns the applicable description without localizing it.
	 */
	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID) {
		
		UserInfo userInfo = userRepository.getUserInfo(userID);
		
		PasswordPolicy passwordPolicy = policyDeterminer.determine(userInfo
				.getAttributes());
		
		return getDescription(passwordPolicy);
	}

	/**
	 * Uses the given User's attributes directly, with no repository lookup.
	 */
	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			User user) {
		PasswordPolicy passwordPolicy = policyDeterminer.determine(user.getAttributes());
		
		return getDescription(passwordPolicy);
	}
	
	private PasswordPolicyDescription getDescription(PasswordPolicy passwordPolicy) {
		
		return passwordPolicy.getDescription();
	}

	/**
	 * Same lookup as the one-argument ID version, but the description is localized before
	 * returning.
	 */
	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, Locale locale) {
		
		UserInfo userInfo = userRepository.getUserInfo(userID);
		PasswordPolicy passwordPolicy = policyDeterminer
				.determine(userInfo.getAttributes());		
		PasswordPolicyDescription passwordPolicyDescription = getDescription(passwordPolicy);

		return passwordPolicyDescription.localize(locale);
	}

	@Override
	public PasswordPolicyDescription getSystemDefaultPolicyDescription(
			Locale locale) {
		// The user plays no part; the system default policy is always described.
		PasswordPolicy defaultPolicy= policyDeterminer.determineSystemDefaultPolicy();
		PasswordPolicyDescription defaultPolicyDescription = getDescription(defaultPolicy);
		
		return defaultPolicyDescription.localize(locale);
	}	
	
	/**
	 * Passes a null locale, which makes the three-argument version return the description
	 * unlocalized.
	 */
	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, String appInstance)
			throws NoSuchPasswordPolicyException {
		return getApplicablePasswordPolicyDescription(userID, appInstance, null);
	}

	/**
	 * With an application instance, the policy is chosen from the instance's object name together
	 * with the user's attributes; without one, from the attributes alone. A null locale skips
	 * localization.
	 */
	@Override
	public PasswordPolicyDescription getApplicablePasswordPolicyDescription(
			String userID, String appInstance, Locale locale)
			throws NoSuchPasswordPolicyException {

		String METHOD_NAME = "getApplicablePasswordPolicyDescription";

		UserInfo userInfo = userRepository.getUserInfo(userID);
		String objName = null ;
		PasswordPolicy passwordPolicy = null ;
		
		if ( appInstance != null ) {
		
			// Any exception while resolving the instance becomes NoSuchPasswordPolicyException
			// with code IAM-3050006 and the instance name as error data. This includes the
			// NullPointerException raised if no instance object comes back.
			try {
				ApplicationInstanceService appSvc = (ApplicationInstanceService) Platform.getService(ApplicationInstanceService.class);
				ApplicationInstance appInst = appSvc.findApplicationInstanceByName(appInstance);
				objName = appInst.getObjectName();
				
			} catch (Exception e) {			
				NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(LRB.DEFAULT.getString("IAM-3050006", new Object[] {appInstance}) ) ;
				nsppe.setErrorCode("IAM-3050006");
				nsppe.setErrorData(new Serializable[] {appInstance});
				throw nsppe;
			}
			
			// An instance that resolves but has no object name gets the same error as an unknown
			// instance.
			if (objName == null ) {
				NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(LRB.DEFAULT.getString("IAM-3050006", new Object[] {appInstance}) ) ;
				nsppe.setErrorCode("IAM-3050006");
				nsppe.setErrorData(new Serializable[] {appInstance});
				throw nsppe;
			}
			
			passwordPolicy = policyDeterminer.determine(objName, userInfo.getAttributes());
		}
		else {
			passwordPolicy = policyDeterminer.determine(userInfo.getAttributes());
		}

		PasswordPolicyDescription passwordPolicyDescription = getDescription(passwordPolicy);
		
		if ( locale != null ) {
			return passwordPolicyDescription.localize(locale);
		} else 
			return passwordPolicyDescription;

	}	

	@Override
	@Deprecated
	public void resetPassword(String userLoginID) {		
		// Deprecated form; only the login ID is passed on, with no controls.
		passwordManager.resetPassword(userLoginID);
	}

	@Override
	public void resetPassword(String userLoginID, Map<String, Object> controls) {
		// Controls are passed through without inspection.
		passwordManager.resetPassword(userLoginID, controls);
	}

	
	/*================Setters============*/

	public void setUserRepository(UserRepository userRepository) {
		// Affects all later lookups by ID.
		this.userRepository = userRepository;
	}
	
	/**
	 * Replaces the determiner used by all later policy choices.
	 */
	public void setPolicyDeterminer(PasswordPolicyDeterminer policyDeterminer) {
		this.policyDeterminer = policyDeterminer;
	}
	
	/**
	 * Same flow as the three-argument ID version, but isUserLogin is forwarded to the repository
	 * lookup; the User overload always passes false here.
	 */
	@Override
  public ValidationResult validatePasswordAgainstPolicy(char[] password, String userID, Locale locale, boolean isUserLogin) 
	{
    checkParamsAreNotNull(password, userID);
    UserInfo userInfo = userRepository.getUserInfo(userID, isUserLogin);
    PasswordPolicy passwordPolicy = policyDeterminer.determine(userInfo.getAttributes());
    ValidationResult validationResult = passwordPolicy.validate(password, userInfo);
    return localize(validationResult, locale);
    
	}

	/**
	 * Only the password and the instance name are null-checked. A null user is allowed, which
	 * gives null attributes to the determiner and a null UserInfo to validate.
	 */
	@Override
	public ValidationResult validatePasswordAgainstPolicy(char[] password, User user, String appInstance, Locale locale) {
		checkParamsAreNotNull(password, appInstance);
		String objName = null ;
		// Unlike the description variant, a failed instance lookup does not throw. The error is
		// logged as IAM-3050008 at SEVERE and objName stays null, so the determiner receives a
		// null object name.
		try {
			ApplicationInstanceService appSvc = (ApplicationInstanceService) Platform.getService(ApplicationInstanceService.class);
			ApplicationInstance appInst = appSvc.findApplicationInstanceByName(appInstance);
			objName = appInst.getObjectName();
			
		} catch (Exception e) {			
			// Log the exception and just continue with default.
			PasswordMgmtLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3050008", new Object[] {e.getMessage()}));
		}
		
		UserInfo userInfo = null;
    if (user != null)
    {
      // The user is looked up by entity ID with isUserLogin false.
      userInfo = userRepository.getUserInfo(user.getEntityId(), false);
    }

    PasswordPolicy passwordPolicy = policyDeterminer.determine(objName, userInfo != null ? userInfo.getAttributes() : null);
    ValidationResult validationResult = passwordPolicy.validate(password, userInfo);
    return localize(validationResult, locale);
    
	}
	/**
	 * Defaults are filled before the priority check. With the DB provider, any given priority is
	 * cleared. With the LDAP provider, a missing priority is rejected before anything reaches the
	 * DAO. The saved policy returned is whatever the DAO's save gives back.
	 */
	@Override
	public PasswordPolicyInfo create(PasswordPolicyInfo passwordPolicyInfo) {
		Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.CREATE);
    setDefaultValues(passwordPolicyInfo);
	  validatePriorityNotNull(passwordPolicyInfo);
		PasswordPolicyDAO dao = new PasswordPolicyDAO();
		PasswordPolicyInfo savedPolicy = dao.save(passwordPolicyInfo);
		return savedPolicy;
	}
	/**
	 * With no ID set, the ID is looked up from the policy name so the DAO can address the stored
	 * record. Defaults are filled as in create, but no priority check is made.
	 */
	@Override
	public void update(PasswordPolicyInfo passwordPolicyInfo) {
		Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.MODIFY);
		PasswordPolicyDAO dao = new PasswordPolicyDAO();
		if (passwordPolicyInfo.getId() == null) {
			passwordPolicyInfo.setId(PasswordPolicyDAO.getPolicyKey(passwordPolicyInfo.getName()));
		}
    setDefaultValues(passwordPolicyInfo);
		dao.update(passwordPolicyInfo);
	}

	
	/**
	 * getDetails runs its own VIEW_SEARCH check, so a delete needs both DELETE and VIEW_SEARCH
	 * access.
	 */
	@Override
	public void delete(String policyName) {
		Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.DELETE);
		PasswordPolicy policy = Utils.mapPasswordPolicyVOtoDAO(getDetails(policyName));
		// A null result from mapping the looked-up details is reported as
		// NoSuchPasswordPolicyException with code IAM-3053002 and the policy name as error data.
		if(policy == null)
		{
			String message = LRB.DEFAULT.getString("IAM-3053002", new Object[] { policyName });
			NoSuchPasswordPolicyException nsppe = new NoSuchPasswordPolicyException(message);
			nsppe.setErrorCode("IAM-3053002");
			nsppe.setErrorData(new Serializable[] { policyName });
			throw nsppe;
		}
		PasswordPolicyDAO dao = new PasswordPolicyDAO();
		dao.delete(policy);
	}

	/**
	 * An unknown name does not throw: IAM-3053001 is logged at WARNING and null is returned, so
	 * callers must handle null.
	 */
	@Override
	public PasswordPolicyInfo getDetails(String policyName) {
		Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.VIEW_SEARCH);
		PasswordPolicyDAO dao = new PasswordPolicyDAO();
		PasswordPolicy policy = dao.getDetails(policyName);
		PasswordPolicyInfo passwordPolicyInfo=null;
    if(policy == null)
    {
      PasswordMgmtLogger.LOGGER.logp(Level.WARNING, getClass().getName(), "getDetails",
          "IAM-3053001", new Object[] { policyName });
    }
		else
      passwordPolicyInfo=Utils.mapPasswordPolicyDAOtoVO(policy);
			
		return passwordPolicyInfo;		
	}

	/**
	 * Returns the DAO's matches mapped to value objects.
	 */
	@Override
	public List<PasswordPolicyInfo> search(SearchCriteria criteria) {
		Utils.checkOperationAccessForPwdMgmt(PolicyConstants.PasswordPolicyActions.VIEW_SEARCH);
		List<PasswordPolicyInfo> matchedPolicy = new ArrayList<PasswordPolicyInfo>();
		PasswordPolicyDAO dao = new PasswordPolicyDAO();
		Vector<PasswordPolicy> policies = dao.search(criteria);
		matchedPolicy = Utils.mapPasswordPolicyDAOtoVO(policies);
		return matchedPolicy;		
	}



  /**
   * Priority is required only when the identity data provider is LDAP; a null policy info passes
   * without error.
   */
  private void validatePriorityNotNull(PasswordPolicyInfo passwordPolicyInfo)
  {
    if (oracle.iam.identity.utils.Utils.isLDAPDataProvider())
    {
      if (passwordPolicyInfo != null)
      {
        if (passwordPolicyInfo.getPriority() == null)
        {
          String message = LRB.DEFAULT.getString("IAM-3053034");
          NullPasswordPriorityException nppe = new NullPasswordPriorityException(message);
          nppe.setErrorCode("IAM-3053034");
          throw nppe;
        }
      }
    }
  }

  /**
   * Any flag left null becomes FALSE and existing values are kept; for example, a policy info with
   * only complexPolicy TRUE ends with TRUE there and FALSE for the other four flags. With the DB
   * provider, the priority is always cleared, whatever was given. A null policy info is ignored.
   */
  private void setDefaultValues(PasswordPolicyInfo passwordPolicyInfo)
  {
    if (passwordPolicyInfo != null)
    {
      if (passwordPolicyInfo.getComplexPolicy() == null)
      {
        passwordPolicyInfo.setComplexPolicy(Boolean.FALSE);
      }
      
      if (passwordPolicyInfo.getStartsWithAlphabet() == null)
      {
        passwordPolicyInfo.setStartsWithAlphabet(Boolean.FALSE);
      }
      if (passwordPolicyInfo.isFirstNameDisallowed() == null)
      {
        passwordPolicyInfo.setFirstNameDisallowed(Boolean.FALSE);
      }
      if (passwordPolicyInfo.isLastNameDisallowed() == null)
      {
        passwordPolicyInfo.setLastNameDisallowed(Boolean.FALSE);
      }
      if (passwordPolicyInfo.isUserIdDisallowed() == null)
      {
        passwordPolicyInfo.setUserIdDisallowed(Boolean.FALSE);
      }
      if (oracle.iam.identity.utils.Utils.isDBDataProvider())
      {
        passwordPolicyInfo.setPriority(null);
      }
    }
  }

  private void clearPriorityForEE(PasswordPolicyInfo passwordPolicyInfo)
  {
    if (oracle.iam.identity.utils.Utils.isDBDataProvider())
    {
      passwordPolicyInfo.setPriority(null);
    }
  }

  private void fillComplexPolicyAttr(PasswordPolicyInfo passwordPolicyInfo)
  {
    if (passwordPolicyInfo != null && passwordPolicyInfo.getComplexPolicy() == null)
    {// Add default value.
      passwordPolicyInfo.setComplexPolicy(Boolean.FALSE);
    }
  }

  private boolean isComplexPolicy(String name)
  {
    PasswordPolicyInfo passwordPolicyInfo = getDetails(name);
    return passwordPolicyInfo.getComplexPolicy();
  }
	
}
