/*
 * Runs self-service operations for the logged-in user: password changes, challenge questions and
 * answers, profile changes and proxy management. Methods that act on the caller's own data read
 * the user key from ContextManager user preferences under USERDETAILS.KEY, so that context must be
 * set before any of them is called. Password and challenge changes are sent as orchestrations to
 * the OrchestrationEngine; both a thrown validation error and a FAILED process status become this
 * service's own exceptions. Profile changes read the user MODIFY request data set, compare the
 * requested values with the current ones from getProfileDetails, and submit a request only when at
 * least one attribute differs. Proxy calls go to UserManagerInternal; the long-key variants act
 * only with the database data provider and throw under LDAP.
 */
package oracle.iam.selfservice.self.selfmgmt.impl;

import Thor.API.Operations.tcUserOperationsIntf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RecursiveProxyException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.Proxy;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.BulkBeneficiariesAddException;
import oracle.iam.request.exception.BulkEntitiesAddException;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.InvalidRequestException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.selfservice.exception.AuthSelfServiceException;
import oracle.iam.selfservice.exception.ChangePasswordException;
import oracle.iam.selfservice.exception.InvalidLookupException;
import oracle.iam.selfservice.exception.ResetPasswordException;
import oracle.iam.selfservice.exception.SetChallengeValueException;
import oracle.iam.selfservice.exception.UserAccountDisabledException;
import oracle.iam.selfservice.exception.UserAccountInvalidException;
import oracle.iam.selfservice.exception.UserLookupException;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.iam.selfservice.self.resources.LRB;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.vo.OperationResult;

public class AuthenticatedSelfServiceImpl
		implements AuthenticatedSelfService, Serializable {
	
	/**
	 * Derived from the length of the fully qualified class name, which is 70 characters here, so
	 * renaming or moving the class changes the serial version.
	 */
	private static final long serialVersionUID = AuthenticatedSelfServiceImpl.class
	        .getName().length();
	/**
	 * The five service fields are transient and are set only in the constructor, which
	 * deserialization does not run, so on a deserialized instance they are null.
	 */
	private transient UserManagerInternal m_userMgr = null;
	private transient tcUserOperationsIntf moAuthnService = null;
	private transient UnauthenticatedSelfService m_unAuthnService = null;
	private transient SystemConfigurationService sysConf = null;
	private transient EntityManager entityMgr = null;
	
	/**
	 * Resolves the five services from Platform once per instance; the OrchestrationEngine,
	 * RequestService and ConfigManager are instead looked up on each call that needs them.
	 */
	public AuthenticatedSelfServiceImpl() {
		m_userMgr = (UserManagerInternal) Platform
		        .getService(UserManagerInternal.class);
		moAuthnService = (tcUserOperationsIntf) Platform
		        .getService(tcUserOperationsIntf.class);
		m_unAuthnService = (UnauthenticatedSelfService) Platform
		        .getService(UnauthenticatedSelfService.class);
		sysConf = (SystemConfigurationService) Platform
		        .getService(SystemConfigurationService.class);
		entityMgr = (EntityManager) Platform.getService(EntityManager.class);
	}
	
	/**
	 * The three arrays are checked in order: old, new, confirm. The first one that is null or
	 * empty throws ValidationFailedException with code IAM-3042202 and the field label as error
	 * data, so only that one field is reported.
	 */
	public void changePassword(char[] oldPwd, char[] newPwd, char[] confirmPwd)
			throws ValidationFailedException, ChangePasswordException {
		String oldPassword = null;
		String newPassword = null;
		String confirmPassword = null;
		if ((oldPwd == null) || (oldPwd.length == 0)) {
			String message = LRB.DEFAULT.getString(
			        "IAM-3042202",
			        new Object[] { "Old Password" });
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword",
			        message);
			ValidationFailedException exception = new ValidationFailedException(
			        message, "IAM-3042202",
			        new String[] { "Old Password" });
			throw exception;
		}
		if ((newPwd == null) || (newPwd.length == 0)) {
			String message = LRB.DEFAULT.getString(
			        "IAM-3042202",
			        new Object[] { "New Password" });
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword",
			        message);
			ValidationFailedException exception = new ValidationFailedException(
			        message, "IAM-3042202",
			        new String[] { "New Password" });
			throw exception;
		}
		if ((confirmPwd == null) || (confirmPwd.length == 0)) {
			String message = LRB.DEFAULT.getString(
			        "IAM-3042202",
			        new Object[] { "Confirm Password" });
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword",
			        message);
			throw new ValidationFailedException(message,
			        "IAM-3042202",
			        new String[] { "Confirm Password" });
		}
		// Read before encryption because the new and confirm passwords are encrypted with this key
		// as the second argument, while the old password is encrypted with null.
		String loggedInUserKey = (String) ContextManager
		        .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		try {
			oldPassword = CryptoUtil.getEncryptedPassword(oldPwd, null);
			newPassword = CryptoUtil.getEncryptedPassword(newPwd,
			        loggedInUserKey);
			confirmPassword = CryptoUtil.getEncryptedPassword(confirmPwd,
			        loggedInUserKey);
		} catch (CryptoException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
			        "change password operation", "IAM-3040003", e);
			throw new ChangePasswordException(
			        LRB.DEFAULT.getString("IAM-3040003"), "IAM-3040003", null, e);
		}
		// Put into the context before orchestrate runs, so the value is already in place for the
		// whole orchestration.
		ContextManager.setValue("passwordchangeinitiator",
		        new ContextAwareString("Self"));
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
		        .getService(OrchestrationEngine.class);
		
		OrchestrationTarget target = new EntityOrchestration("User",
		        loggedInUserKey);
		Orchestration orchChange = new Orchestration(
		        UserManagerConstants.Operations.CHANGE_PASSWORD.toString(),
		        true, target);
		orchChange.setTargetUserIds(new String[] { loggedInUserKey });
		Log.LOGGER.logp(Level.INFO, getClass().getName(),
		        "change password operation", "IAM-3040003");
		// The old and confirm values go in as extra parameters, and the new value goes in under
		// the PASSWORD attribute id. No comparison of new and confirm is done here.
		orchChange.addParameter("oldPassword",
		        new ContextAwareString(oldPassword));
		orchChange.addParameter(UserManagerConstants.AttributeName.PASSWORD
		        .getId(), new ContextAwareString(newPassword));
		orchChange.addParameter("confirmPassword",
		        new ContextAwareString(confirmPassword));
		OrchestrationResult result = null;
		try {
			result = orchestrationEngine.orchestrate(orchChange);
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
			        "change password operation", "IAM-3040006", e);
			ValidationFailedException ex;
			if ((e.getCause() instanceof ValidationFailedException)) {
				ex = (ValidationFailedException) e.getCause();
			} else {
				ex = new ValidationFailedException(e.getMessage(),
				        e.getCause() != null ? e.getCause() : e);
			}
			throw ex;
		}
		// orchestrate can return normally and still have failed, so the process status must be
		// checked. The failure reason is fetched by process id.
		if (OrchestrationEngine.ProcessStatus.FAILED == result
		        .getProcessStatus()) {
			Throwable e = orchestrationEngine.getFailureReason(result
			        .getProcessId());
			Throwable originalException = e.getCause();
			// A ChangePasswordException raised inside the orchestration reaches the caller
			// unchanged. Any other cause is logged and wrapped in a generic IAM-3040003
			// ChangePasswordException.
			if ((originalException instanceof ChangePasswordException)) {
				throw ((ChangePasswordException) originalException);
			}
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), e.getClass()
			        .getName(), e.getMessage());
			String message = LRB.DEFAULT.getString("IAM-3040003");
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
			        "changePassword", message);
			ChangePasswordException cpException = new ChangePasswordException(
			        message, "IAM-3040003", null, originalException);
			throw cpException;
		}
	}
	
	/**
	 * Delegates to the unauthenticated service. An InvalidLookupException is wrapped in
	 * AuthSelfServiceException, and an AuthSelfServiceException is passed on unchanged.
	 */
	public String[] getSystemChallengeQuestions()
			throws AuthSelfServiceException {
		String[] questions = null;
		try {
			questions = m_unAuthnService.getSystemChallengeQuestions();
		} catch (InvalidLookupException e) {
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (AuthSelfServiceException e) {
			throw e;
		}
		return questions;
	}
	
	/**
	 * Sends the question and answer map as one SELFSETCHALLENGE orchestration against the
	 * logged-in user. No checking of the map is done here; a null map is passed on as null.
	 */
	public void setChallengeValues(Map<String, Object> quesAnsMap)
			throws ValidationFailedException, SetChallengeValueException {
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
		        .getService(OrchestrationEngine.class);
		String loggedInUserKey = (String) ContextManager
		        .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		OrchestrationTarget target = new EntityOrchestration("User",
		        loggedInUserKey);
		Orchestration orchChange = new Orchestration("SELFSETCHALLENGE", true,
		        target);
		orchChange.setTargetUserIds(new String[] { loggedInUserKey });
		// A caller's map that is not a HashMap is copied into one.
		orchChange.addParameter("quesAnsMap", new ContextAwareHashMap(
		        (quesAnsMap == null || quesAnsMap instanceof HashMap)
		                ? (HashMap<String, Object>) quesAnsMap
		                : new HashMap<String, Object>(quesAnsMap)));
		OrchestrationResult result = null;
		try {
			Log.LOGGER
			        .logp(Level.FINER,
			                getClass().getName(),
			                "set challenge values",
			                "Submitted {0} request to Orchestration Engine for User ID \"{1}\"",
			                new Object[] { "set challenge questions" });
			result = orchestrationEngine.orchestrate(orchChange);
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create",
			        "IAM-3040002", e);
			ValidationFailedException exception = new ValidationFailedException(
			        e.getMessage(), e);
			throw exception;
		}
		// A FAILED status becomes SetChallengeValueException, carrying the failure reason's
		// message and that reason's cause.
		if (OrchestrationEngine.ProcessStatus.FAILED == result
		        .getProcessStatus()) {
			Throwable e = orchestrationEngine.getFailureReason(result
			        .getProcessId());
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
			        "set challenge values", "IAM-3040003", e);
			throw new SetChallengeValueException(e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Sets a new password for the logged-in user through the SELFEXPIREDPWD orchestration. A null
	 * or empty array is rejected with IAM-3042202 and the label "Password".
	 */
	public void changePassword(char[] password)
			throws ValidationFailedException, ResetPasswordException {
		if ((password == null) || (password.length == 0)) {
			String errorCode = "IAM-3042202";
			String message = LRB.DEFAULT.getString(errorCode,
			        new Object[] { "Password" });
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "changePassword",
			        message);
			ValidationFailedException exception = new ValidationFailedException(
			        message, errorCode, new String[] { "Password" });
			throw exception;
		}
		// Unlike the three-argument variant, this password is not passed through CryptoUtil. It is
		// added as a plain String under "usr_password".
		String pwd = new String(password);
		String userKey = (String) ContextManager
		        .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
		        .getService(OrchestrationEngine.class);
		OrchestrationTarget target = new EntityOrchestration("User", userKey);
		Orchestration orchChange = new Orchestration("SELFEXPIREDPWD", true,
		        target);
		orchChange.setTargetUserIds(new String[] { userKey });
		Log.LOGGER.logp(Level.INFO, getClass().getName(),
		        "expired password", "IAM-3040004", userKey);
		orchChange.addParameter("usr_password", new ContextAwareString(pwd));
		OrchestrationResult result = null;
		try {
			Log.LOGGER
			        .logp(Level.FINER,
			                getClass().getName(),
			                "expired password operation",
			                "Submitted {0} request to Orchestration Engine for User ID \"{1}\"",
			                new Object[] { "expired password operation",
			                        userKey });
			result = orchestrationEngine.orchestrate(orchChange);
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "create",
			        "IAM-3040005", e);
			ValidationFailedException exception = new ValidationFailedException(
			        e.getMessage(), e);
			throw exception;
		}
		// A FAILED status becomes ResetPasswordException with the failure reason's message and
		// cause. A kernel validation error thrown by orchestrate is wrapped in
		// ValidationFailedException.
		if (OrchestrationEngine.ProcessStatus.FAILED == result
		        .getProcessStatus()) {
			Throwable e = orchestrationEngine.getFailureReason(result
			        .getProcessId());
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
			        "expired password operation", "IAM-3040003", e);
			throw new ResetPasswordException(e.getMessage(), e.getCause());
		}
	}
	
	/**
	 * Looks up the questions by user name rather than by the context user key, so it can read
	 * another user's questions.
	 */
	public String[] getUserDefinedChallengeQuestions(String userName)
			throws UserAccountDisabledException,
			UserAccountInvalidException, AuthSelfServiceException {
		return m_unAuthnService.getChallengeQuestions(userName);
	}
	
	/**
	 * Returns a map in which "orchAttr" holds the set of request attribute names judged changed
	 * and "requestId" holds the created request's id. The id is null when nothing changed, because
	 * no request is submitted then.
	 */
	public HashMap<String, Object> modifyProfileDetails(
			HashMap<String, Object> reqAttrMap)
			throws ValidationFailedException, AccessDeniedException,
			AuthSelfServiceException {
		String userKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		// Key used to pick the base value out of attribute values that come back as a HashMap.
		String baseValue = "base";
		RequestService reqService = (RequestService) Platform
				.getService(RequestService.class);
		// These three maps are keyed by the data set's attribute name and hold, in turn, the
		// attribute reference, the request value type and the multi-valued flag.
		Map<String, String> attrRefNameMap = new HashMap<String, String>();
		RequestDataSet reqdataset = null;
		List<AttributeReference> attrRefList = null;
		Map<String, RequestEntityAttribute.TYPE> attrType = new HashMap<String, RequestEntityAttribute.TYPE>();
		Map<String, Boolean> mvaMap = new HashMap<String, Boolean>();
		try {
			// The data set is loaded before reqAttrMap is checked, so a RequestServiceException is
			// reported even when the input map is null or empty.
			RequestModel model = reqService.getRequestModel(
			        OIMType.User.getValue(), "MODIFY");
			reqdataset = reqService.getRequestDataSet(model.getName(), null);
			attrRefList = reqdataset.getAttributeReference();
			for (AttributeReference attrref : attrRefList) {
				attrRefNameMap.put(attrref.getName(), attrref.getAttrRef());
				String attrRefDataType = attrref.getType();
				// Capitalises the first letter so the type string matches a TYPE constant name;
				// for example "string" becomes "String", and "Date" stays as it is. An empty type
				// fails in substring, and a name with no matching constant makes valueOf throw
				// IllegalArgumentException; neither is caught here.
				String attrRefDataTypeFirstChar = attrRefDataType.substring(0, 1);
				if (!attrRefDataTypeFirstChar.equals(attrRefDataTypeFirstChar
						.toUpperCase())) {
					attrRefDataType = attrRefDataTypeFirstChar.toUpperCase()
							+ attrRefDataType.substring(1);
				}
				RequestEntityAttribute.TYPE requestEntityAttributeType = 
						RequestEntityAttribute.TYPE.valueOf(attrRefDataType);
				attrType.put(attrref.getName(), requestEntityAttributeType);
				mvaMap.put(attrref.getName(), attrref.isMultiValued());
			}
		} catch (RequestServiceException e) {
			throw new AuthSelfServiceException(e);
		} 
		
		Set<String> requestAttrsSet = null;
		// A null or empty map is rejected with IAM-3040030 before any user lookup is made.
		if ((reqAttrMap == null) || (reqAttrMap.isEmpty())) {
			String errorCode = "IAM-3040030";
			String message = LRB.DEFAULT.getString(errorCode);
			AuthSelfServiceException exception = new AuthSelfServiceException(
					message);
			exception.setErrorCode(errorCode);
			throw exception;
		}
		requestAttrsSet = getAttributeSetFromMap(reqAttrMap);
		Set<String> changedAttributes = new HashSet<String>();
		Identity newEntity = null;
		try {
			// Current values are fetched under reference names. Keys with no data set entry are
			// fetched under their own name, and getProfileDetails rejects any name outside the
			// User entity.
			newEntity = getProfileDetails(getAttributeReferenceSetFromMap(
					reqAttrMap, attrRefNameMap));
		} catch (UserLookupException e) {
			if (Log.LOGGER.isLoggable(Level.FINE))
				Log.LOGGER.logp(Level.FINE, "oracle.iam.selfservice.self.selfmgmt.impl.AuthenticatedSelfServiceImpl", "modify", "Error occured in user lookup operation : ", e);
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "modify", "IAMFAS-00015", e.getMessage());
			throw new AuthSelfServiceException(e.getMessage(), e);
		}
		
		// Names missing from the data set are always counted as changed, without any comparison.
		for (String checkattr : requestAttrsSet) {
			if (!attrRefNameMap.containsKey(checkattr)) {
				changedAttributes.add(checkattr);
				continue;
			}
			String attrRefName = attrRefNameMap.get(checkattr);
			Object attrValue = newEntity.getAttribute(attrRefName);
			Object mapVal = reqAttrMap.get(checkattr);
			// The current user type becomes a Boolean, true only for "End-User Administrator" in
			// any case, so the requested value must be a Boolean for the comparison below to find
			// them equal.
			if (checkattr
					.equals(UserManagerConstants.AttributeName.USERTYPE
							.getId())) {
				if (attrValue != null && "End-User Administrator".equalsIgnoreCase(attrValue.toString())) {
					attrValue = true;
				} else {
					attrValue = false;
				}
			}
			// For attributes stored as a HashMap, only the "base" entry is compared.
			if (attrValue instanceof HashMap) {
				HashMap<String, String> mlsAttrValue = (HashMap<String, String>) attrValue;
				attrValue= mlsAttrValue.get(baseValue);
			}
			// Comparison uses equals, so the value types must match. For example, a current Long 5
			// against a requested Integer 5 counts as changed, as does a current "A" against a
			// requested "B".
			if ((attrValue != null) && mapVal != null
					&& !attrValue.equals(mapVal)) {
				changedAttributes.add(checkattr);
				continue;
			}
			// Current null with a requested non-empty value is a change; current null with null or
			// "" is not.
			if ((attrValue == null) && (mapVal != null)
					&& (!mapVal.equals(""))) {
				changedAttributes.add(checkattr);
				continue;
			}
			// Clearing a set value, by requesting null or "", counts as a change.
			if ((attrValue != null)
					&& ((mapVal == null) || (mapVal.equals("")))) {
				changedAttributes.add(checkattr);
			}
		}
		RequestData requestData = new RequestData();
		RequestEntity ent = new RequestEntity();
		ent.setOperation("MODIFY");
		ent.setRequestEntityType(OIMType.User);
		List<RequestEntityAttribute> attrs = new ArrayList<RequestEntityAttribute>();
		Serializable reqEntAttrValue = null;
		// Every requested key becomes an attribute of the single MODIFY entity, changed or not.
		// Non-Serializable values are sent as their toString text, null stays null, and an unknown
		// multi-valued flag defaults to false.
		for (String reqAttr : requestAttrsSet) {
			if (reqAttrMap.get(reqAttr) instanceof Serializable) {
				reqEntAttrValue = (Serializable) reqAttrMap.get(reqAttr);
			} else if (reqAttrMap.get(reqAttr) != null) {
				reqEntAttrValue = reqAttrMap.get(reqAttr).toString();
			} else {
				reqEntAttrValue = null;
			}
			RequestEntityAttribute attr = Utils.getRequestAttribute(reqAttr,
					reqEntAttrValue, attrType.get(reqAttr), mvaMap.get(reqAttr)==null?false: mvaMap.get(reqAttr).booleanValue());
			attrs.add(attr);
		}
		ent.setEntityData(attrs);
		ent.setEntityKey(userKey);
		List<RequestEntity> entities = new ArrayList<RequestEntity>();
		entities.add(ent);
		requestData.setTargetEntities(entities);
		String reqId = null;
		HashMap<String, Object> returnModifyMap = new HashMap<String, Object>();
		try {
			// The request is submitted only when at least one attribute changed; otherwise reqId
			// stays null and nothing is sent.
			if (changedAttributes.size() > 0) {
				OIMService oimService = (OIMService) Platform
						.getService(OIMService.class);
				OperationResult result = oimService.doOperation(requestData,
						OIMService.Intent.ANY);
				reqId = result.getRequestID();
			}
			// The returned set is a copy, so changes to it do not reach changedAttributes.
			Set<String> attrsToBeModified = new HashSet<String>(
					changedAttributes);
			returnModifyMap.put("orchAttr", attrsToBeModified);
			returnModifyMap.put("requestId", reqId);
			return returnModifyMap;
		} catch (InvalidRequestException e) {
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (InvalidRequestDataException e) {
			throw new ValidationFailedException(e.getMessage(), e);
		} catch (RequestServiceException e) {
			if (e.getCause() instanceof oracle.iam.platform.kernel.ValidationFailedException){
				throw new ValidationFailedException(e.getCause().getMessage(), e.getCause());
			}
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (BulkBeneficiariesAddException e) {
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (BulkEntitiesAddException e) {
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (OIMServiceException e) {
			throw new AuthSelfServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Maps the attribute's configured data type to a request value type: BOOLEAN to Boolean,
	 * NUMBER to Long, DATE to Date, FLOAT to Double, STRING to String. Any other type returns
	 * null, and an attribute with no definition returns String.
	 */
	public RequestEntityAttribute.TYPE getAttributeType(String reqAttr, Serializable reqEntAttrValue)
			throws AuthSelfServiceException {
		RequestEntityAttribute.TYPE type = null;

		AttributeDefinition adf = getAttribute(reqAttr);
		if (adf == null) {
			type = RequestEntityAttribute.TYPE.String;
			return type;
		}
		String dataType = adf.getType();

		
		// "Xellerate Type" is always treated as Boolean, whatever its configured type.
		if (reqAttr.equalsIgnoreCase("Xellerate Type")) {
			dataType = Constants.FrontEndDataType.BOOLEAN.toString();
		}
		if (dataType
				.equalsIgnoreCase(Constants.FrontEndDataType.BOOLEAN.toString())) {
			type = RequestEntityAttribute.TYPE.Boolean;
		} else if (dataType
				.equalsIgnoreCase(Constants.FrontEndDataType.NUMBER.toString())) {
			type = RequestEntityAttribute.TYPE.Long;
		} else if (dataType
				.equalsIgnoreCase(Constants.FrontEndDataType.DATE.toString())) {
			type = RequestEntityAttribute.TYPE.Date;
		} else if (dataType
				.equalsIgnoreCase(Constants.FrontEndDataType.FLOAT.toString())) {
			type = RequestEntityAttribute.TYPE.Double;
		} else if (dataType
				.equalsIgnoreCase(Constants.FrontEndDataType.STRING.toString())) {
			type = RequestEntityAttribute.TYPE.String;
		}
		return type;
	}

	/**
	 * A missing attribute is only logged and gives null, which getAttributeType turns into String.
	 * A missing entity, denied access or any other ConfigManagerException is logged and rethrown
	 * as AuthSelfServiceException.
	 */
	private AttributeDefinition getAttribute(String reqAttr)
			throws AuthSelfServiceException {
		AttributeDefinition adf = null;
		ConfigManager cfg = (ConfigManager) Platform
				.getService(ConfigManager.class);
		try {
			adf = cfg.getAttribute(Constants.Entity.USER, reqAttr);
		} catch (NoSuchAttributeException e) {
			Log.LOGGER.logp(Level.WARNING, getClass().getName(),
					"modifyProfileDetails", e.getMessage(), e);
		} catch (NoSuchEntityException e) {
			Log.LOGGER.logp(Level.WARNING, getClass().getName(),
					"modifyProfileDetails", e.getMessage(), e);
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (oracle.iam.configservice.exception.AccessDeniedException e) {
			Log.LOGGER.logp(Level.WARNING, getClass().getName(),
					"modifyProfileDetails", e.getMessage(), e);
			throw new AuthSelfServiceException(e.getMessage(), e);
		} catch (ConfigManagerException e) {
			Log.LOGGER.logp(Level.WARNING, getClass().getName(),
					"modifyProfileDetails", e.getMessage(), e);
			throw new AuthSelfServiceException(e.getMessage(), e);
		}
		return adf;
	}

	/**
	 * Reads the logged-in user with the requested attributes, or with all User entity attributes
	 * plus foreign search attributes when retAttrs is null or empty.
	 */
	public User getProfileDetails(Set<String> retAttrs)
			throws UserLookupException {
		Log.LOGGER.entering(getClass().getName(), "getProfileDetails");
		String loggedUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		EntityDefinition entityDef = null;
		try {
			EntityManager entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			entityDef = entityMgr.getEntityDefinition("User");
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			String message = LRB.DEFAULT
					.getString("IAM-3050030");
			Log.LOGGER.logp(Level.WARNING, getClass().getName(),
					"getProfileDetails", e.getMessage(), e);
			UserLookupException ex = new UserLookupException(message, e
					.getCause());
			ex.setErrorCode("IAM-3050030");
			throw ex;
		}
		// The allowed set is the entity definition's attribute names plus the foreign search
		// attributes added to it below.
		Set<String> attrs = new HashSet<String>(entityDef.getAttributeNames());
		/*
		 * Add foreign attributes as well.
		 */
		Utils.insertForeignSearchAttrs(attrs, "User");
		if ((retAttrs == null) || (retAttrs.size() == 0)) {
			retAttrs = attrs;
		} else if (retAttrs != null) {
			// Replaces "User Type" with the USERTYPE attribute id in the caller's own set, so the
			// set passed in is changed.
			if (retAttrs.contains("User Type")) {
				retAttrs.remove("User Type");
				retAttrs.add(UserManagerConstants.AttributeName.USERTYPE
						.getId());
			}
			// Any requested name outside the allowed set fails the whole lookup with IAM-3040015
			// and the user key as error data.
			if (!attrs.containsAll(retAttrs)) {
				String message = LRB.DEFAULT.getString(
						"IAM-3040015",
						new Object[] { loggedUserKey });
				UserLookupException ex = new UserLookupException(message);
				ex.setErrorCode("IAM-3040015");
				ex.setErrorData(new String[] { loggedUserKey });
				throw ex;
			}
		}
		User user = null;
		try {
			// Copied so the set handed to getAuthorizedLookupableAttrs is separate from retAttrs.
			// The set it returns is what findUser fetches.
			Set<String> entityRetAttrs = new HashSet<String>(retAttrs);
			entityRetAttrs = UserMgrUtil.getAuthorizedLookupableAttrs(
					loggedUserKey, entityRetAttrs);
			user = UserMgrUtil.findUser(loggedUserKey, entityRetAttrs);
		} catch (AccessDeniedException e) {
			throw new UserLookupException(e.getMessage(), e.getCause());
		}
		Log.LOGGER.exiting(getClass().getName(), "getProfileDetails", user);
		return user;
	}
	
	/**
	 * Copies the keys into a new set, so later changes to the set leave the map untouched.
	 */
	protected Set<String> getAttributeSetFromMap(
			HashMap<String, Object> attributeMap) {
		return new HashSet<String>(attributeMap.keySet());
	}
	
	/**
	 * Translates each key to its attribute reference and keeps unmapped keys as they are. For
	 * example, keys {"A","B"} with the mapping A to "a_ref" give {"a_ref","B"}. Two names that map
	 * to the same reference give one entry.
	 */
	protected Set<String> getAttributeReferenceSetFromMap(
			HashMap<String, Object> attributeMap,
			Map<String, String> attrRefNameMap) {
		Set<String> attributeRefSet = new HashSet<String>();
		for (String attrName : attributeMap.keySet()) {
			if (attrRefNameMap.containsKey(attrName))
				attributeRefSet.add(attrRefNameMap.get(attrName));
			else {
				attributeRefSet.add(attrName);
			}
		}
		return attributeRefSet;
	}
	
	/**
	 * Reads the user's stored questions and answers through the User entity's
	 * RetrieveChallengeResponse capability, using the transient entityMgr field set in the
	 * constructor.
	 */
	public HashMap<String, Object> getChallengeValuesForSelf()
			throws AuthSelfServiceException {
		String errorCodeNoChallengeQASet = "IAM-3040001";
		HashMap<String, Object> hQuesAnsMap = new HashMap<String, Object>();
		RetrieveChallengeResponse challRes;
		try {
			challRes = (RetrieveChallengeResponse) this.entityMgr
					.getEntityCapability("User",
							RetrieveChallengeResponse.class);
		} catch (Exception e) {
			throw new AuthSelfServiceException(
					LRB.DEFAULT.getString("IAM-3040003"), e);
		}
		DataProviderRetrieveChallengeResponseResult challQuesAns = challRes
				.getChallengeValuesForUser((String) ContextManager
						.getUserPreference(
								ContextManager.USERDETAILS.KEY.getKey()));
		// A FAILURE status passes on the provider's error text and cause. A null result or an
		// empty map both end in IAM-3040001, so a successful return always holds at least one
		// entry.
		if ((challQuesAns != null)
				&& (challQuesAns.getStatus() == DataProviderResult.Status.FAILURE)) {
			throw new AuthSelfServiceException(challQuesAns.getError(),
					challQuesAns.getCause());
		}
		hQuesAnsMap = challQuesAns == null ? null
				: (HashMap<String, Object>) challQuesAns.getChallengeQuesAnsMap();
		if ((hQuesAnsMap != null) && (hQuesAnsMap.keySet().size() != 0)) {
			return hQuesAnsMap;
		}
		AuthSelfServiceException authExp = new AuthSelfServiceException(
				LRB.DEFAULT.getString(errorCodeNoChallengeQASet));
		authExp.setErrorCode(errorCodeNoChallengeQASet);
		throw authExp;
	}
	/**
	 * With the database provider, returns the new proxy id parsed as a long, and a non-numeric id
	 * throws NumberFormatException. Under LDAP it throws, and with neither provider it returns 0
	 * without doing anything.
	 */
	public long addProxyForUser(long proxyUserKey, Date startDate,
			Date endDate) throws NoSuchUserException,
			RecursiveProxyException, UserManagerException,
			AccessDeniedException {
		String methodName="addProxyForUser";
		long setProxyID = 0;
		if (Utils.isDBDataProvider()) {
			String usrKey = (String) ContextManager
			.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			setProxyID = Long.parseLong(m_userMgr
					.addProxyForUser(usrKey, String
							.valueOf(proxyUserKey), startDate,
							endDate, false));
		}
		else if(Utils.isLDAPDataProvider()){
			throwOpertionNotSupportedException(methodName);
		}
		return setProxyID;
	}
	
	/**
	 * Writes the user key into the caller's updateMap under "pxyoriginaluserkey" before
	 * delegating, so updateMap must be non-null and writable. With neither provider the call does
	 * nothing.
	 */
	public void updateProxyForUser(long pxdKey, Map updateMap)
			throws NoSuchUserException, RecursiveProxyException,
			UserManagerException, AccessDeniedException {
		String methodName="updateProxyForUser";
		if(Utils.isDBDataProvider()){
			String usrKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY
							.getKey());
			updateMap.put("pxyoriginaluserkey", usrKey);
			this.m_userMgr.updateProxyForUser(pxdKey, updateMap);
		}

		else if (Utils.isLDAPDataProvider()) {
			throwOpertionNotSupportedException(methodName);

		}
		
		

		
	}
	
	/**
	 * Unlike the other proxy methods, this one acts on the userID passed in, not on the context
	 * user key.
	 */
	@Deprecated
	public void removeProxy(String userID, long proxyKey, Map<String, Object> bpelMap, boolean isUserLogin)
			throws NoSuchUserException, UserManagerException, AccessDeniedException {
		String methodName="removeProxy";
		if(Utils.isDBDataProvider()){
			m_userMgr.removeProxy(userID, proxyKey, bpelMap, isUserLogin);
		}
		else if(Utils.isLDAPDataProvider()){
			throwOpertionNotSupportedException(methodName);
		}
	}
	
	/**
	 * Looks up the user by name, fetching only usr_key. A null result throws NoSuchUserException
	 * with IAM-3040015 and the name.
	 */
	@SuppressWarnings("unused")
	private String getUserkeyFromUsername(String username) throws AccessDeniedException, NoSuchUserException, oracle.iam.identity.exception.UserLookupException{
		Set<String> retAttrs=new HashSet();
		retAttrs.add("usr_key");
		User user=null;
		user=m_userMgr.getDetails(username, retAttrs, true);
		if(user!=null){
			return user.getId();
		}
		else{
			String message = LRB.DEFAULT
			.getString("IAM-3040015",
					new Object[] { username });

			Log.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"getUserkeyFromUsername", message);
			throw new NoSuchUserException(message,
					"IAM-3040015");
		}
	}
	
	/**
	 * With the database provider, removes the proxy for the logged-in user, passing the key as a
	 * String; under LDAP it throws.
	 */
	public void removeProxy(long proxyKey) throws AccessDeniedException,
			UserManagerException {
		String methodName="removeProxy";
		if(Utils.isDBDataProvider()){

			String usrKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			m_userMgr.removeProxy(usrKey, String
					.valueOf(proxyKey), false);
		}
		else if(Utils.isLDAPDataProvider()){
			throwOpertionNotSupportedException(methodName);
		}
		
	}
	
	/**
	 * When isUserLogin is true, the logged-in user's "User Login" is read and passed with true.
	 * Otherwise the user key is passed with false. Neither branch checks the data provider.
	 */
	@Override
	public String addProxyForUser(String proxyUserID, Date startDate, Date endDate, boolean isUserLogin)
			throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
		String usrKey = null;
		if (isUserLogin) {
			usrKey=(String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			Set<String> retAttrs = new HashSet();
			retAttrs.add("User Login");
			Entity user = oracle.iam.identity.usermgmt.impl.UserMgrUtil.findEntity(usrKey, retAttrs);
			Object originalUserLogin = user.getAttribute("User Login");
			return this.m_userMgr.addProxyForUser((String)originalUserLogin, proxyUserID, startDate, endDate, true);
		} else {
			usrKey = (String) ContextManager
					.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
			return this.m_userMgr.addProxyForUser(usrKey, proxyUserID, startDate, endDate, false);
		}

	}

	/**
	 * Stores the user key under "pxyOriginalUserEntityId", a different map key from the long-key
	 * variant, in the caller's map.
	 */
	@Override
	public void updateProxyForUser(String proxyID, Map updateMap)
			throws NoSuchUserException, RecursiveProxyException, UserManagerException, AccessDeniedException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		updateMap.put("pxyOriginalUserEntityId", usrKey);
		this.m_userMgr.updateProxyForUser(proxyID, updateMap);
	
		
	}

	@Override
	public void removeProxy(String proxyID) throws UserManagerException, AccessDeniedException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		this.m_userMgr.removeProxy(usrKey, proxyID, false);
		
	}

	@Override
	public void removeAllProxiesForUser() throws NoSuchUserException, UserManagerException, AccessDeniedException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		this.m_userMgr.removeAllProxiesForUser(usrKey, false);
		
	}

	/**
	 * A UserManagerException is logged and an empty list is returned, so callers cannot tell a
	 * failure from having no proxies.
	 */
	@Override
	public List<Proxy> getAllProxies() throws AccessDeniedException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		try {
			return this.m_userMgr.getAllProxies(usrKey, false);
		} catch (UserManagerException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAllProxies", "", e);
		}
		return new ArrayList();
	}

	/**
	 * NoSuchUserException is passed on to the caller, while any other UserManagerException is
	 * logged and gives an empty list.
	 */
	@Override
	public List<Proxy> getCurrentProxies() throws AccessDeniedException, NoSuchUserException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		try {
			return this.m_userMgr.getCurrentProxies(usrKey, false);
		} catch (NoSuchUserException e) {
		        throw e;
		}catch (UserManagerException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAllProxies", "", e);
		}
		return new ArrayList();
	}

	/**
	 * Same error handling as getAllProxies: a UserManagerException is logged and an empty list is
	 * returned.
	 */
	@Override
	public List<Proxy> getPastProxies() throws AccessDeniedException {
		String usrKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		try {
			return this.m_userMgr.getPastProxies(usrKey, false);
		} catch (UserManagerException e) {
			Log.LOGGER.logp(Level.SEVERE, getClass().getName(), "getAllProxies", "", e);
		}
		return new ArrayList();
	}
	
	/**
	 * Finds users whose usr_manager_key equals the logged-in user's key, passing the return
	 * attributes and search parameters through unchanged.
	 */
	@Override
	public List<User> getMyDirects(Set<String> returnAttributes, HashMap<String,Object> searchParameters) throws UserManagerException, AccessDeniedException {
		Log.LOGGER.entering(getClass().getName(), "getMyDirects", new Object[]{returnAttributes, searchParameters});
		String loggedInUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        final SearchCriteria searchCriteria = new SearchCriteria("usr_manager_key", loggedInUserKey, SearchCriteria.Operator.EQUAL);
        final List<User> users = m_userMgr.search(searchCriteria, returnAttributes, searchParameters);
		Log.LOGGER.exiting(getClass().getName(), "getMyDirects", new Object[]{returnAttributes, searchParameters});
        return users;
	}
	
	/**
	 * Never returns normally: it always logs and throws UserManagerException with code
	 * IAM-3040035, so callers can treat the LDAP branch as ending there.
	 */
	public void throwOpertionNotSupportedException(String methodName) throws UserManagerException{
		String message = LRB.DEFAULT.getString("IAM-3040035");
		UserManagerException ume= new UserManagerException(message);
		Log.LOGGER.logp(Level.SEVERE, getClass().getName(), methodName, message,ume);
		ume.setErrorCode("IAM-3040035");
		throw ume;
	}
}
