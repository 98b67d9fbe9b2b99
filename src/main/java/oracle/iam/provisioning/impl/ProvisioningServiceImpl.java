/*
 * Implements the provisioning service API, which covers account lifecycle operations, entitlement
 * grant, revoke and update, and read queries for accounts and entitlement instances. Most write
 * operations follow the same path. They open a transaction through the platform transaction
 * manager with REQUIRED propagation, load the account through the default mechanism, and check the
 * logged-in user's rights against the account owner. They then pick a provisioning mechanism by
 * application-instance type and delegate to it. Any failure captured in the transaction result is
 * rethrown as a declared exception or wrapped in GenericProvisioningException. The caller
 * identity, workflow task number, request ids and the future-grant flag are all read from or
 * written to ContextManager, because the class keeps no fields of its own.
 */
package oracle.iam.provisioning.impl;

import static oracle.iam.provisioning.impl.ProvisioningLogger.LOGGER;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.exception.OIMError;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.PolicyConstants.Actions;
import oracle.iam.platform.authopss.api.PolicyConstants.ApplicationInstanceActions;
import oracle.iam.platform.authopss.api.PolicyConstants.Resources;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.context.ContextManager.ContextTypes;
import oracle.iam.platform.context.ContextManager.USERDETAILS;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.tx.OIMTransactionCallback;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.tx.OIMTransactionResult;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platform.workflowservice.api.WorkflowProvider;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.impl.BPELProvider;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.BulkProvisioningException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericAppInstanceServiceException;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.spi.DOBProvisioningMechanism;
import oracle.iam.provisioning.spi.DOBProvisioningUtil;
import oracle.iam.provisioning.spi.ProvisioningMechanismFactory;
import oracle.iam.provisioning.spi.ProvisioningMechanismIntf;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.CommonUtil;
import oracle.iam.provisioning.util.EntitlementUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Account.ACCOUNT_TYPE;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.ApplicationInstance.TYPE;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;
import oracle.iam.request.vo.RequestContext;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;

/**
 * Stateless facade: every method rebuilds what it needs from ContextManager and
 * ProvisioningMechanismFactory on each call, so instances hold nothing between calls and the order
 * of public calls does not matter.
 */
public class ProvisioningServiceImpl implements ProvisioningService {

	/**
	 * @param accountId
	 *            id of the account to disable.
	 */
	public void disable(final long accountId) throws AccountNotFoundException,
			ImproperAccountStateException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "disable";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		// REQUIRED propagation joins a transaction the caller already has open, or starts a new
		// one when there is none. The behavior must be set on the manager before oimExecute runs
		// the callback.
		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		// The callback body runs inside the transaction. Failures thrown inside it are read back
		// afterwards from txResult.getException(), not caught here.
		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Actions action = PolicyConstants.ApplicationInstanceActions.DISABLE_ACCOUNT;

				// Loads the full account (details flag true) without any access check. A missing
				// id fails here as AccountNotFoundException before authorization is tried, and the
				// loaded object supplies the owner key and app-instance key that the check needs.
				final Account objAccount = getAccountDetailsInternal(accountId);

				// Checks that the logged-in user may perform DISABLE_ACCOUNT for the account owner
				// on this application instance. A denial aborts before the mechanism is called, so
				// nothing is changed.
				checkAuthZAccessForAppInstance(objAccount,action);

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				// The factory returns the mechanism that handles this application-instance type.
				// The disable itself, and any state rules behind ImproperAccountStateException,
				// live in that mechanism.
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);
				objProvisioningMechanism.disable(objAccount);
			}
		});

		// Translates the captured failure: each declared exception type is rethrown unchanged so
		// callers can catch it, and any other Exception is wrapped in
		// GenericProvisioningException. The order of the instanceof tests matters only if one of
		// these types extends another.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof ImproperAccountStateException) {
				throw (ImproperAccountStateException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * @param accountId
	 *            id of the account to enable.
	 */
	public void enable(final long accountId) throws AccountNotFoundException,
			ImproperAccountStateException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "enable";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				// Same flow as disable, but authorization is asked for ENABLE_ACCOUNT and the
				// mechanism's enable is called.
				Actions action = PolicyConstants.ApplicationInstanceActions.ENABLE_ACCOUNT;

				final Account objAccount = getAccountDetailsInternal(accountId);

				checkAuthZAccessForAppInstance(objAccount,action);

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);
				objProvisioningMechanism.enable(objAccount);
			}
		});

		// Failures are mapped in the same way as in disable: declared types pass through and other
		// exceptions are wrapped.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof ImproperAccountStateException) {
				throw (ImproperAccountStateException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * @param accountId
	 * @return Account - details associated with the account id.
	 */
	public Account getAccountDetails(final long accountId)
			throws AccountNotFoundException, AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "getAccountDetails";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		// A TASKNUMBER value in the context marks a call made on behalf of a workflow task. That
		// call is authorized by task assignment instead of the account policy check.
		Object taskNumberObj = ContextManager.getValue("TASKNUMBER");

		if(taskNumberObj != null){
			// The context value is cast to Long and narrowed with intValue, so a task number above
			// Integer.MAX_VALUE would wrap around before it reaches the task check.
			Long taskNumber = (Long)taskNumberObj;
			// Only the account id is passed as an entity here. The entity key is null, so the task
			// check sends just AccountID to the workflow provider.
			checkIfSOATaskIsAssignedToUser(taskNumber.intValue(), String.valueOf(accountId), null);
		}else{

			// When the context carries an encRequestId, a RequestContext is built from it and the
			// login user id and role. That makes checkAuthZAccessForAccount authorize against the
			// request and the app instance instead of the account owner.
			RequestContext operationContext = null;
			String requestId = (String)ContextManager.getValue("encRequestId");

			if(requestId != null){
				operationContext = new RequestContext();
				operationContext.setRequestId(requestId);
				operationContext.setLoginUserId((String)ContextManager.getValue("encLoginUserId"));
				operationContext.setLoginUserRole((String)ContextManager.getValue("encLoginUserRole"));
			}

			// With operationContext still null, the account check falls back to resolving the
			// owning user and checking view rights on that user.
			checkAuthZAccessForAccount(String.valueOf(accountId),operationContext);

		}

		// Unlike disable and enable, authorization here runs before the account is loaded, so the
		// checks work only from the id.
		Account objAccount = getAccountDetailsInternal(accountId);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return objAccount;
	}

	/**
	 * Authorizes a workflow-task call. Members of the role named SYSTEM ADMINISTRATORS pass
	 * straight away. Everyone else passes only if the workflow provider says the task is assigned
	 * to them for the given account and, optionally, entity. Any provider failure is reported as
	 * AccessDeniedException.
	 */
	private void checkIfSOATaskIsAssignedToUser(final int taskId, final String accountKey,final String entityKey)throws AccessDeniedException{
		final String METHOD_NAME = "checkIfSOATaskIsAssignedToUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		WorkflowProvider provider = new BPELProvider();
		String loggedinUsrName = ContextManager.getOIMUser();
		String loggedinUsrKey = (String) ContextManager.getUserPreference(USERDETAILS.KEY.getKey());

		String errorMessage = "";
		try {
			boolean isAuthorized = false;
			// The role names of the logged-in user are fetched by user key. The same list is
			// reused below as the candidate assignees for the task.
			List<String> roleNames = ProvisioningUtil.getUserMembershipRoleNames(loggedinUsrKey);
			// This early return skips the provider call and the exit log. The role name match is
			// an exact, case-sensitive List.contains.
			if(roleNames.contains("SYSTEM ADMINISTRATORS")){
				return;
			}
			// Only non-null, non-empty keys go into the map. For example, getAccountDetails passes
			// (task, "42", null), which yields {AccountID=42}, while updateEntitlement adds
			// EntityKey as well.
			Map<String, String> entities = new HashMap<String, String>();
			if(accountKey != null && !accountKey.isEmpty()){
				entities.put("AccountID", accountKey);
			}
			if(entityKey != null && !entityKey.isEmpty()){
				entities.put("EntityKey", entityKey);
			}
			isAuthorized = provider.checkAuthzForManualSOATask(taskId, loggedinUsrName, roleNames, entities);
			LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,"Authorization result for logged in user " +loggedinUsrName
					+ " for task number : " +taskId +  " is " + isAuthorized);
			// A false answer becomes an AccessDeniedException whose message is looked up from the
			// resource bundle with the caller path, the login name and MODIFY_ACCOUNT as
			// parameters.
			if(!isAuthorized){
				Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, loggedinUsrName, "MODIFY_ACCOUNT" };
				LOGGER.log(Level.SEVERE, "IAM-4062107", params);
				errorMessage = LRB.DEFAULT.getString("IAM-4062107",params);
				throw new AccessDeniedException(errorMessage);
			}
		} catch (IAMWorkflowException workflowEx) {
			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, loggedinUsrName,
					"MODIFY_ACCOUNT", workflowEx.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4062106", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062106", params);
			throw new AccessDeniedException(errorMessage,workflowEx);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * @param accountIds
	 * @return - List<Account> - Account details for the array of accountIds.
	 */
	public List<Account> getAccountDetails(long[] accountIds)
			throws GenericProvisioningException {
		// Bulk lookup that goes through the single-id getAccountDetails, so each id gets its own
		// task or account authorization.
		final String METHOD_NAME = "getAccountDetails";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		List<Account> accountObjects = new ArrayList<Account>();

		for (long accountId : accountIds) {
			LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"accountId: " + accountId);

			try {
				// The returned list keeps input order but drops ids that fail. For example, ids
				// {5, 7, 9} with 7 not found return two accounts and only log a warning for 7.
				accountObjects.add(getAccountDetails(accountId));
			} catch (AccountNotFoundException ex) {
				LOGGER.logp(Level.WARNING, this.getClass().getName(),
						METHOD_NAME,
						"Account " + accountId + " not found" + "\n"
								+ ex.getMessage());
			} catch (AccessDeniedException ex) {
				LOGGER.logp(Level.WARNING, this.getClass().getName(),
						METHOD_NAME,
						" Access denied for accountId: " + accountId + "\n"
								+ ex.getMessage());
			} catch (Exception ex) {
				LOGGER.logp(Level.WARNING, this.getClass().getName(),
						METHOD_NAME,
						" Generic Provisioning Exception for accountId: "
								+ accountId);
				throw new GenericProvisioningException(ex);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return accountObjects;
	}

	/**
	 * @param userId
	 * @return list of Account details provisioned for the user.
	 */
	public List<Account> getAccountsProvisionedToUser(String userId)
			throws UserNotFoundException, GenericProvisioningException {
		final String METHOD_NAME = "getAccountsProvisionedToUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId);

		// Builds the same APPINST_KEY criteria with value "*" that the boolean overload uses, and
		// passes populateAccountData false so the minimal account data set is returned.
		SearchCriteria criteria = new SearchCriteria(
				ProvisioningConstants.AccountSearchAttribute.APPINST_KEY
						.getId(), "*", SearchCriteria.Operator.EQUAL);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		// populateAccountData flag has been kept as false, therefore minimal
		// set of account data is populated in response.
		return getAccountsProvisionedToUser(userId, criteria, null, false);
	}

	/**
	 * @param userId
	 * @param criteria
	 * @param configParams
	 * @param populateAccountData
	 * @return list of Account details provisioned for the user.
	 */
	public List<Account> getAccountsProvisionedToUser(String userId,
			SearchCriteria criteria, HashMap<String, Object> configParams,
			boolean populateAccountData) throws UserNotFoundException,
			GenericProvisioningException {
		final String METHOD_NAME = "getAccountsProvisionedToUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId);

		// The empty list is created first so that a denied caller can be given it as the result.
		List<Account> accountList = new ArrayList<Account>();
		try {
			// A denial is swallowed: a caller without view rights on the user gets an empty list,
			// exactly as if the user had no accounts.
			checkAuthZAccessForUser(userId);
		} catch (AccessDeniedException e) {
			return accountList;
		}

		// The default mechanism is cast to DOBProvisioningMechanism because the criteria-based
		// account search is called on that type. If the factory ever returned another type here,
		// the cast would throw ClassCastException.
		DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		accountList = objProvisioningMechanism.getAccountsProvisionedToUser(
				userId, criteria, configParams, populateAccountData);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return accountList;
	}

	/**
	 * @param userId
	 * @return list of entitlement instances for the user.
	 */
	public List<EntitlementInstance> getEntitlementsForUser(String userId)
			throws UserNotFoundException, GenericProvisioningException {
		// Uses an ENTITLEMENT_KEY criteria with value "*" and no config params, and delegates to
		// the criteria overload.
		SearchCriteria criteria = new SearchCriteria(
				ProvisioningConstants.EntitlementSearchAttribute.ENTITLEMENT_KEY
						.getId(), "*", SearchCriteria.Operator.EQUAL);
		return getEntitlementsForUser(userId, criteria, null);
	}

	/**
	 * @param userId
	 * @param criteria
	 * @param configParams
	 * @return list of entitlement instances for the user.
	 */
	public List<EntitlementInstance> getEntitlementsForUser(String userId,
			SearchCriteria criteria, HashMap<String, Object> configParams)
			throws UserNotFoundException, GenericProvisioningException {

		// As with the account search, a denied view check yields an empty list instead of an
		// exception, so "no entitlements" and "no access" look the same to the caller.
		List<EntitlementInstance> entInstanceList = new ArrayList<EntitlementInstance>();
		try {
			checkAuthZAccessForUser(userId);
		} catch (AccessDeniedException e) {
			return entInstanceList;
		}

		DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();
		// Entitlements are always read through the default mechanism, whatever the
		// application-instance type of the accounts involved.
		return objProvisioningMechanism.getEntitlementsForUser(userId,
				criteria, configParams);
	}

	/**
	 * @param userId
	 * @param appInstanceKey
	 * @return list of Account details provisioned for the user in a given
	 *         application instance key.
	 */
	public List<Account> getUserAccountDetailsInApplicationInstance(
			String userId, long appInstanceKey) throws AccessDeniedException,
			ApplicationInstanceNotFoundException, UserNotFoundException,
			GenericProvisioningException {

		// Resolves the application instance by key, then asks that instance's type-specific
		// mechanism for the user's accounts in it, with account data population fixed to false.
		final String METHOD_NAME = "getUserAccountDetailsInApplicationInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " appInstanceKey: " + appInstanceKey);
		List<Account> accountList = new ArrayList<Account>();

		// Although AccessDeniedException is declared, a failed view check on the user returns an
		// empty list here instead of throwing.
		try {
			checkAuthZAccessForUser(userId);
		} catch (AccessDeniedException e) {
			return accountList;
		}

		ApplicationInstance objAppInstance = null;

		// The key is given both as a typed Long criteria and as a String config parameter. Both
		// are handed to ApplicationInstanceUtil.findAppInstances.
		SearchCriteria crit = new SearchCriteria("appInstanceKey", new Long(
				appInstanceKey), SearchCriteria.Operator.EQUAL);
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		configParams.put("appInstanceKey", String.valueOf(appInstanceKey));

		try {
			List<ApplicationInstance> appInstList = ApplicationInstanceUtil
					.findAppInstances(crit, configParams);

			// Anything other than exactly one match counts as not found. Zero results and two
			// results both throw ApplicationInstanceNotFoundException with the requested key as
			// the message parameter.
			if (appInstList == null
					|| (appInstList != null && appInstList.size() != 1)) {
				Serializable[] params = { appInstanceKey };

				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						METHOD_NAME, "IAM-40700015", params);

				String errorMsg = LRB.DEFAULT.getString("IAM-40700015", params);
				throw new ApplicationInstanceNotFoundException("IAM-40700015",
						errorMsg, params);
			}

			objAppInstance = appInstList.get(0);

		} catch (GenericAppInstanceServiceException e) {
			LOGGER.log(Level.SEVERE, "IAM-4062105", appInstanceKey);
			throw new GenericProvisioningException(e);
		}

		// The mechanism is chosen from the resolved instance's type, which is why the instance
		// must be fetched before accounts can be read.
		ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory
				.getInstance().getProvisioningMechanism(
						objAppInstance.getType());

		accountList = objProvisioningMechanism
				.getUserAccountDetailsInApplicationInstance(userId,
						objAppInstance, false);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return accountList;
	}

	/**
	 * @param userId
	 * @param appInstanceKey
	 * @param populateAccountData
	 * @return list of Account details provisioned for the user in a given
	 *         application instance key.
	 */
	public List<Account> getUserAccountDetailsInApplicationInstance(
			String userId, long appInstanceKey, boolean populateAccountData)
			throws AccessDeniedException,
			ApplicationInstanceNotFoundException, UserNotFoundException,
			GenericProvisioningException {

		// Same as the two-argument overload, except that the caller's populateAccountData flag is
		// passed through to the mechanism instead of false.
		final String METHOD_NAME = "getUserAccountDetailsInApplicationInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " appInstanceKey: " + appInstanceKey);
		List<Account> accountList = new ArrayList<Account>();

		// A denied view check again produces an empty list, not an exception.
		try {
			checkAuthZAccessForUser(userId);
		} catch (AccessDeniedException e) {
			return accountList;
		}

		ApplicationInstance objAppInstance = null;

		SearchCriteria crit = new SearchCriteria("appInstanceKey", new Long(
				appInstanceKey), SearchCriteria.Operator.EQUAL);
		HashMap<String, Object> configParams = new HashMap<String, Object>();
		configParams.put("appInstanceKey", String.valueOf(appInstanceKey));

		try {
			List<ApplicationInstance> appInstList = ApplicationInstanceUtil
					.findAppInstances(crit, configParams);

			// The exactly-one-match rule from the other overload applies: zero or several
			// instances raise ApplicationInstanceNotFoundException.
			if (appInstList == null
					|| (appInstList != null && appInstList.size() != 1)) {
				Serializable[] params = { appInstanceKey };

				LOGGER.logp(Level.SEVERE, this.getClass().getName(),
						METHOD_NAME, "IAM-40700015", params);

				String errorMsg = LRB.DEFAULT.getString("IAM-40700015", params);
				throw new ApplicationInstanceNotFoundException("IAM-40700015",
						errorMsg, params);
			}

			objAppInstance = appInstList.get(0);

		} catch (GenericAppInstanceServiceException e) {
			LOGGER.log(Level.SEVERE, "IAM-4062105", appInstanceKey);
			throw new GenericProvisioningException(e);
		}

		ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory
				.getInstance().getProvisioningMechanism(
						objAppInstance.getType());

		// Passing populateAccountData is the only step that differs from the overload above.
		accountList = objProvisioningMechanism
				.getUserAccountDetailsInApplicationInstance(userId,
						objAppInstance, populateAccountData);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return accountList;

	}

	/**
	 * @param userId
	 * @param appInstance
	 * @return true if user has an account in the application instance. false
	 *         otherwise.
	 */
	public boolean isApplicationInstanceProvisionedToUser(String userId,
			ApplicationInstance appInstance) throws UserNotFoundException,
			ApplicationInstanceNotFoundException, GenericProvisioningException,
			AccessDeniedException {

		// Unlike the list queries, both authorization failures here propagate as
		// AccessDeniedException instead of producing a default answer.
		final String METHOD_NAME = "isApplicationInstanceProvisionedToUser";

		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// The first check needs view rights on the user. The second needs VIEW_SEARCH on the
		// application instance for that user as beneficiary. Both must pass.
		checkAuthZAccessForUser(userId);
		boolean isAppInstanceProvisionedToUser = false;
		// The appInstance argument is dereferenced directly, so a null argument fails with
		// NullPointerException before any logging of keys.
		long appInstanceKey = appInstance.getApplicationInstanceKey();
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " appInstanceKey: " + appInstanceKey);

		Actions action = PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH;
		checkAuthZAccessForAppInstance(userId, String.valueOf(appInstanceKey),
				String.valueOf(appInstance.getApplicationInstanceName()),
				action);

		// The mechanism comes from the type on the caller's object. The instance is not reloaded,
		// so a stale or wrong type on the argument selects the wrong mechanism.
		ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory
				.getInstance().getProvisioningMechanism(
						appInstance.getType());

		isAppInstanceProvisionedToUser = objProvisioningMechanism
				.isApplicationInstanceProvisionedToUser(userId,
						appInstanceKey);

		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " appInstanceKey: " + appInstanceKey
						+ " isAppInstanceProvisionedToUser: "
						+ isAppInstanceProvisionedToUser);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return isAppInstanceProvisionedToUser;
	}

	/**
	 * @param userId
	 * @param entitlement
	 * @return true if the entitlement is provisioned to the user.
	 */
	public boolean isEntitlementProvisionedToUser(String userId,
			Entitlement entitlement) throws UserNotFoundException,
			EntitlementNotFoundException, GenericProvisioningException,
			AccessDeniedException {

		final String METHOD_NAME = "isEntitlementProvisionedToUser";
		boolean isEntitlementProvisionedToUser = false;
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " entitlement: " + entitlement);

		// Both checks must pass: view rights on the user, then VIEW_SEARCH on the entitlement for
		// that user as beneficiary. A denial propagates to the caller.
		checkAuthZAccessForUser(userId);
		Actions action = PolicyConstants.EntitlementActions.VIEW_SEARCH;
		// String.valueOf turns a null display name into the text "null", so the name lookup inside
		// the string-based check is never used on this path.
		checkAuthZAccessForEntitlement(userId,
				String.valueOf(entitlement.getEntitlementKey()),
				String.valueOf(entitlement.getDisplayName()), action);

		// The answer always comes from the default mechanism, whatever the type of application
		// instance that owns the entitlement.
		DOBProvisioningMechanism objProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		isEntitlementProvisionedToUser = objProvisioningMechanism
				.isEntitlementProvisionedToUser(userId, entitlement);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " entitlement: " + entitlement
						+ " isEntitlementProvisionedToUser: "
						+ isEntitlementProvisionedToUser);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return isEntitlementProvisionedToUser;
	}

	/**
	 * @param account
	 *            account object used by the caller.
	 */

	public void modify(final Account account) throws AccountNotFoundException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "modify";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT;
				// When a workflow task is in progress, the app-instance MODIFY_ACCOUNT policy
				// check is skipped. The task-assignment check inside getAccountDetails below takes
				// its place.
				Object taskNumberObj = ContextManager.getValue("TASKNUMBER");

				if(taskNumberObj == null){
					checkAuthZAccessForAppInstance(account,action);
				}
				// Calls the public getAccountDetails for its checks and for the existence test. A
				// missing account throws AccountNotFoundException, and a non-numeric account id
				// throws NumberFormatException, which the translation below wraps. The returned
				// account is discarded.
				getAccountDetails(Long.parseLong(account.getAccountID()));

				// The mechanism type comes from the caller's account object, not from the stored
				// account just looked up.
				final TYPE appInstanceType = account.getAppInstance().getType();

				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);
				try{
					objProvisioningMechanism.modify(account);
				}catch(GenericProvisioningException e){
					// no rollback for these error codes
					if("IAM-4065027".equalsIgnoreCase(e.getErrorCode())||"IAM-4065028".equalsIgnoreCase(e.getErrorCode())){
						super.setRollBackonException(false);
					}
					throw e;
				}
			}
		});

		// Declared types are rethrown and others wrapped, as in the other write operations. No
		// exit log is written on this path.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}
	}
	/**
	 * Creates an account for the user through the mechanism of the account's application-instance
	 * type and returns the new key that the mechanism produces.
	 */
	public long provision(final String userId, final Account objAccount)
			throws UserNotFoundException, ApplicationInstanceNotFoundException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "provision";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		// Runs before the transaction is opened, so a caller without view rights on the user is
		// refused without starting any transactional work.
		checkAuthZAccessForUser(userId);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallback<Long>() {

			@Override
			public Long process(TransactionStatus txStatus) throws Throwable {
				Actions action = PolicyConstants.ApplicationInstanceActions.PROVISION;

				// Mutates the caller's Account by setting the owner. This must happen before the
				// check below, because that check reads the beneficiary from getUserKey.
				objAccount.setUserKey(userId);
				checkAuthZAccessForAppInstance(objAccount,action);

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);
				long oiuKey;
				// For error codes IAM-4065027 and IAM-4065028 the transaction is told not to roll
				// back. The exception still propagates, so the caller gets a failure and no key.
				try{
					oiuKey = objProvisioningMechanism.provision(userId,objAccount);
				}catch(GenericProvisioningException e){
					// no rollback for these error codes
					if("IAM-4065027".equalsIgnoreCase(e.getErrorCode())||"IAM-4065028".equalsIgnoreCase(e.getErrorCode())){
						super.setRollBackonException(false);
					}
					throw e;
				}

				LOGGER.logp(Level.INFO, this.getClass().getName(), "provision", "userId: " + userId + " oiuKey: " + oiuKey);
				return oiuKey;
			}
		});

		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof UserNotFoundException) {
				throw (UserNotFoundException) exception;
			} else if (exception instanceof ApplicationInstanceNotFoundException) {
				throw (ApplicationInstanceNotFoundException) exception;
			} else if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		// The Long returned by the callback is unboxed through Number. This is reached only when
		// no Exception was captured, since every captured Exception is thrown above.
		return ((Number) txResult.getResult()).longValue();
	}

	public void revoke(final long accountId) throws AccountNotFoundException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "revoke";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				// Same load, check and delegate order as disable, with the REVOKE_ACCOUNT action.
				// The account is loaded first so the check knows its owner and instance.
				Actions action = PolicyConstants.ApplicationInstanceActions.REVOKE_ACCOUNT;

				final Account objAccount = getAccountDetailsInternal(accountId);

				checkAuthZAccessForAppInstance(objAccount,action);

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);

				objProvisioningMechanism.revoke(objAccount);

			}
		});

		// Failures are rethrown or wrapped in the same way as the other account operations.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	public void grantEntitlement(final EntitlementInstance entitlementInstance)
			throws AccountNotFoundException, ImproperAccountStateException,
			EntitlementNotFoundException, EntitlementAlreadyProvisionedException,
			AccessDeniedException,GenericProvisioningException {

		final String METHOD_NAME = "grantEntitlement";
		// The account key is read from the instance before validation. It is also checked inside
		// the transaction, where a key of 0 is rejected as not found.
		final long accountId = entitlementInstance.getAccountKey();

		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId + " entitlement: "
						+ entitlementInstance.getEntitlement());

		// A structurally invalid instance is rejected before any transaction or context change.
		// Building the error parameters reads the entitlement's display name, so a null
		// entitlement on this path would throw NullPointerException.
		if(!ProvisioningUtil.isEntitlementInstanceValid(entitlementInstance)){
			Serializable [] params = {this.getClass().getName() + "/" + METHOD_NAME,
					entitlementInstance.getEntitlement().getDisplayName(),accountId};
			LOGGER.logp(
					Level.SEVERE,
					this.getClass().getName(),
					METHOD_NAME,
					"IAM-4067045", params);

			String errorCode = "IAM-4067045";
			String errorMessage = LRB.DEFAULT.getString("IAM-4067045", params);
			throw new GenericProvisioningException(errorCode, errorMessage, params);
		}

		try {
			// Dates are read outside the transaction because they decide two things: the
			// future-grant marking made now, and the date update made after the grant.
			Date startDate = entitlementInstance.getValidFromDate();
			Date endDate = entitlementInstance.getValidToDate();

			Date mdNow = new Date(System.currentTimeMillis());

			// A start date strictly after the current time marks the grant as future. For example,
			// a validFrom of tomorrow sets the context flag to "true" and the status to
			// Future_Grant, while a null or past date leaves both unchanged.
			if (startDate != null && startDate.after(mdNow)) {
				ContextManager.setValue("futureEntitlementGrantFlag", new ContextAwareString("true"), true);
				entitlementInstance.setStatus("Future_Grant");
			}

			OIMTransactionManager txManager = Platform.getOIMTransactionManager();
			txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

			OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

				@Override
				public void processWithoutResult(TransactionStatus txStatus) throws Exception {
					final Actions action = PolicyConstants.EntitlementActions.GRANT_ENTITLEMENT;

					// Rejects account key 0 with AccountNotFoundException, which the outer
					// translation passes through unchanged.
					validateAccountId(accountId);

					final Account objAccount = getAccountDetailsInternal(accountId);
					objAccount.getAccountStatus();

					final TYPE appInstanceType = objAccount.getAppInstance().getType();
					ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);

					// Authorization uses the account owner as beneficiary and the entitlement key
					// as target. It runs after the mechanism is chosen but before anything is
					// granted.
					checkAuthZAccessForEntitlement(objAccount,
							entitlementInstance.getEntitlement(), action);

					try{
						objProvisioningMechanism.grantEntitlement(entitlementInstance);
					}
					catch(EntitlementAlreadyProvisionedException e)
					{
						// no rollback when the entitlement is already provisioned
						super.setRollBackonException(false);
						throw e;
					}
				}
			});

			// Declared types, including ImproperAccountStateException raised by the mechanism, are
			// rethrown, and anything else is wrapped.
			Throwable exception = txResult.getException();
			if (exception != null) {
				if (exception instanceof AccessDeniedException) {
					throw (AccessDeniedException) exception;
				} else if (exception instanceof AccountNotFoundException) {
					throw (AccountNotFoundException) exception;
				} else if (exception instanceof EntitlementNotFoundException) {
					throw (EntitlementNotFoundException) exception;
				} else if (exception instanceof EntitlementAlreadyProvisionedException) {
					throw (EntitlementAlreadyProvisionedException) exception;
				} else if (exception instanceof ImproperAccountStateException) {
					throw (ImproperAccountStateException) exception;
				} else if (exception instanceof GenericProvisioningException) {
					throw (GenericProvisioningException) exception;
				} else if (exception instanceof Exception) {
					throw new GenericProvisioningException(exception);
				}
			}

			// store the valid from and to dates on the entitlement instance
			try {
				// The dates are written in a separate step after the transaction result has been
				// checked, so this step runs only when the grant succeeded. It is skipped when
				// both dates are null, and any failure in it is wrapped.
				if (startDate != null || endDate != null) {
					DOBProvisioningUtil
							.updateEntitlementInstance(entitlementInstance);
				}
			} catch (Exception e) {
				throw new GenericProvisioningException(e);
			}

		} finally {
			// Always resets the future-grant flag, even after failures or when it was never set,
			// so later calls sharing this context do not inherit a "true".
			ContextManager.setValue("futureEntitlementGrantFlag", new ContextAwareString("false"), true);
		}
	}

	/**
	 * A lighter grant than the EntitlementInstance overload: there is no validity check, no
	 * zero-id check, no date handling and no future-grant flag. An EntitlementInstance is built
	 * from the entitlement and the account key.
	 */
	public void grantEntitlement(final long accountId,
			final Entitlement entitlement) throws AccountNotFoundException,
			EntitlementNotFoundException,
			EntitlementAlreadyProvisionedException, AccessDeniedException,
			ImproperAccountStateException,GenericProvisioningException {

		final String METHOD_NAME = "grantEntitlement";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId + " entitlement: " + entitlement);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Exception {
				final Actions action = PolicyConstants.EntitlementActions.GRANT_ENTITLEMENT;

				// The account is loaded to find its owner and application-instance type. The
				// getAccountStatus call on the next line does not use its result.
				final Account objAccount = getAccountDetailsInternal(accountId);
				objAccount.getAccountStatus();

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);

				checkAuthZAccessForEntitlement(objAccount,
						entitlement, action);
				try
				{
					// The new instance is created inside the try, so only an already-provisioned
					// failure from the mechanism triggers the no-rollback marking.
					EntitlementInstance entInstance = new EntitlementInstance(entitlement);
					entInstance.setAccountKey(accountId);
					objProvisioningMechanism.grantEntitlement(entInstance);
				}
				catch(EntitlementAlreadyProvisionedException e)
				{
					// no rollback when the entitlement is already provisioned
					super.setRollBackonException(false);
					throw e;
				}
			}
		});

		// Translated in the same order as the instance-based grant.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof EntitlementNotFoundException) {
				throw (EntitlementNotFoundException) exception;
			} else if (exception instanceof EntitlementAlreadyProvisionedException) {
				throw (EntitlementAlreadyProvisionedException) exception;
			} else if (exception instanceof ImproperAccountStateException) {
				throw (ImproperAccountStateException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Revokes one entitlement instance from its account after checking REVOKE_ENTITLEMENT rights
	 * of the logged-in user over the account owner.
	 */
	public void revokeEntitlement(final EntitlementInstance entitlementInstance)
			throws AccountNotFoundException, AccessDeniedException,
			EntitlementNotProvisionedException,GenericProvisioningException {

		final String METHOD_NAME = "revokeEntitlement";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + entitlementInstance.getAccountKey() + " entitlementInstance: " + entitlementInstance);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				Actions action = PolicyConstants.EntitlementActions.REVOKE_ENTITLEMENT;

				// The account key on the instance decides which account is loaded and which owner
				// the authorization is checked against.
				final Account objAccount = getAccountDetailsInternal(entitlementInstance.getAccountKey());

				checkAuthZAccessForEntitlement(objAccount, entitlementInstance.getEntitlement(), action);

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory
						.getInstance().getProvisioningMechanism(appInstanceType);

				try{
				objProvisioningMechanism
						.revokeEntitlement(entitlementInstance);
				}
				catch(EntitlementNotProvisionedException e)
				{
					// no rollback when the entitlement is not provisioned
					super.setRollBackonException(false);
					throw e;
				}
			}
		});
		// Declared revoke exceptions pass through, and any other Exception becomes
		// GenericProvisioningException.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof EntitlementNotProvisionedException) {
				throw (EntitlementNotProvisionedException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Applies changes to an existing entitlement instance through the mechanism of its account's
	 * application-instance type.
	 */
	public void updateEntitlement(final EntitlementInstance entitlementInstance)
			throws EntitlementNotFoundException, AccessDeniedException,
			GenericProvisioningException {

		final String METHOD_NAME = "updateEntitlement";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + entitlementInstance.getAccountKey() + " entitlementInstance: " + entitlementInstance);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				final long accountId = entitlementInstance.getAccountKey();

				// The account is loaded before authorization on both paths, because the policy
				// path needs its owner and both paths need its type.
				final Account objAccount = getAccountDetailsInternal(accountId);

				Object taskNumberObj = ContextManager.getValue("TASKNUMBER");
				// Under a workflow task, both the account id and the entitlement key are passed,
				// so the provider receives AccountID and EntityKey. Otherwise the
				// MODIFY_ENTITLEMENT policy check applies.
				if(taskNumberObj != null){
					Long taskNumber = (Long) taskNumberObj;
					checkIfSOATaskIsAssignedToUser(taskNumber.intValue(),
							String.valueOf(accountId), String.valueOf(entitlementInstance.getEntitlement().getEntitlementKey()));
				}else{
				checkAuthZAccessForEntitlement(objAccount, entitlementInstance.getEntitlement(),
						PolicyConstants.EntitlementActions.MODIFY_ENTITLEMENT);
				}

				final TYPE appInstanceType = objAccount.getAppInstance().getType();
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(appInstanceType);

				objProvisioningMechanism.updateEntitlement(entitlementInstance);
			}
		});
		// The mapping covers only AccessDeniedException and EntitlementNotFoundException. An
		// AccountNotFoundException from the load arrives as a GenericProvisioningException, either
		// itself or wrapped.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof EntitlementNotFoundException) {
				throw (EntitlementNotFoundException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Grants each entitlement through the single grant in list order and collects failures instead
	 * of stopping. This method opens no transaction itself, so each grant's REQUIRED transaction
	 * joins the caller's transaction if one is open.
	 */
	public void grantEntitlements(long accountId,
			List<Entitlement> entitlements) throws BulkProvisioningException {
		final String METHOD_NAME = "grantEntitlements";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		List<OIMError> errorList = new ArrayList<OIMError>();

		for (Entitlement entitlement : entitlements) {
			try {
				// Successful grants are not undone when a later one fails. For example, with three
				// entitlements where the second is already provisioned, the first and third are
				// granted and one error is reported.
				grantEntitlement(accountId, entitlement);
			} catch (AccessDeniedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
			} catch (AccountNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), e.getErrorData()));
			} catch (EntitlementNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), e.getErrorData()));
			} catch (EntitlementAlreadyProvisionedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), e.getErrorData()));
			} catch (ImproperAccountStateException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), e.getErrorData()));
			} catch (GenericProvisioningException e) {
				errorList.add(new OIMError(e.getErrorCode(), e
						.getLocalizedMessage(), e.getErrorData()));
			}
		}

		// Errors are raised only after every entitlement has been tried, as one
		// BulkProvisioningException that carries the whole list.
		if (errorList.size() > 0) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-4062067");
			BulkProvisioningException e = new BulkProvisioningException();
			e.setErrors(errorList);
			throw e;
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Instance-based bulk grant: each instance goes through the full single grant, including
	 * validation, future-date marking and the date update.
	 */
	public void grantEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException {
		final String METHOD_NAME = "grantEntitlements";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		List<OIMError> errorList = new ArrayList<OIMError>();

		for (EntitlementInstance entitlementInstance : entitlementInstances) {
			try {
				grantEntitlement(entitlementInstance);
			} catch (AccessDeniedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
			} catch (AccountNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (EntitlementNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (EntitlementAlreadyProvisionedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (ImproperAccountStateException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (GenericProvisioningException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			}
		}

		// A non-empty error list is reported once, after the loop has tried all instances.
		if (errorList.size() > 0) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-4062067");
			BulkProvisioningException e = new BulkProvisioningException();
			e.setErrors(errorList);
			throw e;
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Revokes each instance independently. Failures are gathered into OIMErrors, and successes
	 * stay in place even when others fail.
	 */
	public void revokeEntitlements(List<EntitlementInstance> entitlementInstances)	throws BulkProvisioningException {
		final String METHOD_NAME = "revokeEntitlements";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		List<OIMError> errorList = new ArrayList<OIMError>();

		for (EntitlementInstance entitlementInstance : entitlementInstances) {
			try {
				revokeEntitlement(entitlementInstance);
			} catch (AccessDeniedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
			} catch (AccountNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (EntitlementNotProvisionedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (GenericProvisioningException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			}
		}

		// Throws one bulk exception listing every failed revoke, under its own log key.
		if (errorList.size() > 0) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4062069");
			BulkProvisioningException e = new BulkProvisioningException();
			e.setErrors(errorList);
			throw e;
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Updates each instance independently through updateEntitlement and gathers the three handled
	 * failure types into the error list.
	 */
	public void updateEntitlements(List<EntitlementInstance> entitlementInstances) throws BulkProvisioningException {
		final String METHOD_NAME = "updateEntitlements";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		List<OIMError> errorList = new ArrayList<OIMError>();

		for (EntitlementInstance entitlementInstance : entitlementInstances) {
			try {
				updateEntitlement(entitlementInstance);
			} catch (AccessDeniedException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), (Serializable[]) e.getErrorData()));
			} catch (EntitlementNotFoundException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			} catch (GenericProvisioningException e) {
				errorList.add(new OIMError(e.getErrorCode(), e.getLocalizedMessage(), e.getErrorData()));
			}
		}
		// All failures are reported together after the loop, so a partly failed batch still
		// applies the updates that succeeded.
		if (errorList.size() > 0) {
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4062068");
			BulkProvisioningException e = new BulkProvisioningException();
			e.setErrors(errorList);
			throw e;
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * @param accountId
	 * @param newPassword
	 *            changePassword provisioning API.
	 */

	public void changeAccountPassword(final long accountId, final char[] newPassword) throws AccessDeniedException, AccountNotFoundException,GenericProvisioningException {

		final String METHOD_NAME = "changeAccountPassword";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		// Password changes run without the transaction manager. Authorization is checked first,
		// and the change then goes through an orchestration.
		Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT_PASSWORD;

		Account objAccount = getAccountDetailsInternal(accountId);
		checkAuthZAccessForAppInstance(objAccount, action);

		// Pushes an admin context and sets RESET_ACCNT_PWD in it. Every exit after this point must
		// pop it once: the crypto failure path pops it itself, and the orchestration's finally
		// pops it for every other outcome.
		ContextManager
				.pushContext("ACCOUNTPWDRESET",
						ContextTypes.ADMIN, "");
		ContextManager.setValue("RESET_ACCNT_PWD",
				new ContextAwareString(
						"RESET_ACCNT_PWD"), true);

		// The orchestration targets the account id as an ApplicationInstance entity and carries
		// the user key, account key and instance name as parameters.
		OrchestrationTarget target = new EntityOrchestration("ApplicationInstance", String.valueOf(accountId));
		Orchestration changePasswordOrch = new Orchestration("CHANGEACCOUNTPASSWORD", true,target);

		changePasswordOrch.addParameter("usr_key", objAccount.getUserKey());
		changePasswordOrch.addParameter("AccountKey", String.valueOf(accountId));

		changePasswordOrch.addParameter("AppInstanceName", objAccount
				.getAppInstance().getApplicationInstanceName());

		try {
			// The password is encrypted with the account id as the second argument before it is
			// added, so the plaintext char array never goes into the orchestration parameters.
			String encryptedPwd = CryptoUtil.getEncryptedPassword(newPassword,
					String.valueOf(accountId));
			changePasswordOrch.addParameter("AccountPassword", encryptedPwd);
		} catch (CryptoException e) {
			LOGGER.log(
					Level.WARNING,
					"IAM-4065014",
					new Serializable[] { this.getClass().getName()+ "/" + "validate", accountId, e.getMessage() });
			// This pop is needed because the exception leaves before the try whose finally would
			// otherwise pop the context.
			ContextManager.popContext();
			throw new GenericProvisioningException(e);
		}

		OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
				.getService(OrchestrationEngine.class);

		OrchestrationResult orchResult = null;

		try {
			orchResult = orchestrationEngine.orchestrate(changePasswordOrch);
		} catch (Exception e) {
			// A validation failure keeps its own error code, message, data and cause in the new
			// exception, so callers can tell it apart from other errors that are simply wrapped.
			if (e instanceof ValidationFailedException) {
				throw new GenericProvisioningException(
						((ValidationFailedException) e).getErrorCode(),
						((ValidationFailedException) e).getMessage(),
						(Serializable[]) ((ValidationFailedException) e).getErrorData(),
						e.getCause());
			}
			throw new GenericProvisioningException(e);

		} finally {
			ContextManager.popContext();
		}

		// A normal return from orchestrate is not enough, because a FAILED process status is also
		// turned into an error.
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult
				.getProcessStatus()) {
			Throwable e = orchestrationEngine.getFailureReason(orchResult
					.getProcessId());

			// The cause of the failure reason is preferred for the message. A reason wrapping an
			// exception whose message is "bad value" reports "bad value", not the wrapper's text.
			Throwable originalException = e.getCause() != null ? e.getCause() : e;

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, accountId, originalException.getMessage() };

			String errorCode = "IAM-4065014";
			String errorMessage = LRB.DEFAULT.getString(errorCode, params);
			throw new GenericProvisioningException(errorCode, errorMessage,
					params);
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * @param userId
	 * @return list of password resettable accounts for user.
	 */
	public List<Account> getPasswordResettableAccountsForUser(String userId)
			throws UserNotFoundException, GenericProvisioningException {

		final String METHOD_NAME = "getPasswordResettableAccountsForUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId);

		// Returns a new empty list when the caller has no view rights on the user, in the same way
		// as the other user-scoped queries.
		List<Account> accountList = null;
		try {
			checkAuthZAccessForUser(userId);
		} catch (AccessDeniedException e) {
			return new ArrayList<Account>();
		}

		// No cast is needed here because this query is called through ProvisioningMechanismIntf.
		// The false argument is passed through unchanged.
		ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		accountList = objProvisioningMechanism
				.getPasswordResettableAccountsForUser(userId, false);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return accountList;
	}

	/**
	 * Treats 0 as an unset account key and throws AccountNotFoundException with no message
	 * parameters. Any other value, including a negative one, returns true.
	 */
	private boolean validateAccountId(long accountId)
			throws AccountNotFoundException {
		if (accountId == 0) {
			String errorCode = "IAM-4062109";
			Serializable[] params = {};

			LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"isAccountIdSet", errorCode, params);
			String errorMessage = LRB.DEFAULT.getString(errorCode, params);
			throw new AccountNotFoundException(errorCode, errorMessage, params);
		}
		return true;

	}

	/**
	 * Loads an account with full details through the default mechanism and performs no
	 * authorization, so every caller must run its own access check.
	 */
	private Account getAccountDetailsInternal(long accountId)
			throws AccountNotFoundException, GenericProvisioningException,
			AccessDeniedException {

		final String METHOD_NAME = "getAccountDetailsInternal";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		Actions action = PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH;

		DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		// The true flag asks for the full account, while getMinimalAccountDetails passes false for
		// the minimal set.
		Account objAccount = objDOBProvisioningMechanism
				.getAccountDetails(accountId, true);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return objAccount;
	}

	/**
	 * Reloads the account and returns its application-instance type, which changeAccountType uses
	 * to pick the mechanism.
	 */
	private ApplicationInstance.TYPE getAppInstanceTypeFromAccountId(
			long accountId) throws AccountNotFoundException,
			GenericProvisioningException, AccessDeniedException {
		final String METHOD_NAME = "getAppInstanceTypeFromAccountId";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		ApplicationInstance.TYPE objAppInstanceType = null;

		Account objAccount = getAccountDetailsInternal(accountId);

		objAppInstanceType = objAccount.getAppInstance().getType();
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"objAppInstanceType: " + objAppInstanceType);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return objAppInstanceType;
	}

	/**
	 * Authorizes access to an account in one of two ways. With a request context, it authorizes
	 * against the request and the app instance the account belongs to. Without one, it requires
	 * view rights on the user who owns the account.
	 */
	private void checkAuthZAccessForAccount(String accountId,
			OperationContext operationContext) throws AccessDeniedException,
			GenericProvisioningException, AccountNotFoundException {

		final String METHOD_NAME = "checkAuthZAccessForAccount";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		if(operationContext !=null){
			Actions action = PolicyConstants.UserActions.VIEW_SEARCH;

			String loggedinUsrKey = (String) ContextManager
					.getUserPreference(USERDETAILS.KEY.getKey());

			PolicyConstants.Resources resourceType = PolicyConstants.Resources.APPLICATION_INSTANCE;

			// The minimal lookup is enough here, since only the account's app-instance key is
			// needed. The authorization call runs only when an account comes back.
			Account minAcctDetails = getMinimalAccountDetails(Long
					.valueOf(accountId));

			if (minAcctDetails != null) {
				String appInstKey = String.valueOf(minAcctDetails.getAppInstance()
						.getApplicationInstanceKey());

				// The result of this call is not read here. Whatever it enforces happens inside
				// CommonUtil.
				CommonUtil.getAuthorizationResultInOperationContext(loggedinUsrKey,
						resourceType, appInstKey, operationContext);
			}
		}else{
			// Maps the account id to its owning user key, so account access follows view access on
			// that user.
			String usrKey = ProvisioningUtil.getUserIdFromAccountId(accountId);
			checkAuthZAccessForUser(usrKey);
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
	}

	/**
	 * Requires that the logged-in user holds USER VIEW_SEARCH over the beneficiary. An exception
	 * from the policy check becomes code IAM-4062103, keeping it as cause, and a plain false
	 * becomes IAM-4062104.
	 */
	private void checkAuthZAccessForUser(String beneficiaryUsrKey)
			throws AccessDeniedException {

		final String METHOD_NAME = "checkAuthZAccessForUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"beneficiaryUsrKey: " + beneficiaryUsrKey);

		String loggedinUsrKey = null;

		PolicyConstants.Resources resourceType = null;
		boolean hasAccess = false;

		Actions action = PolicyConstants.UserActions.VIEW_SEARCH;

		// The logged-in user's key comes from the context user preferences, so the check always
		// refers to the current caller, never to a parameter.
		loggedinUsrKey = (String) ContextManager
				.getUserPreference(USERDETAILS.KEY.getKey());
		resourceType = PolicyConstants.Resources.USER;

		String errorMessage = "";
		try {
			hasAccess = CommonUtil.hasAccess(loggedinUsrKey, resourceType,
					action, beneficiaryUsrKey);
		} catch (AccessDeniedException exp) {

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, loggedinUsrKey,
					action.getId(), resourceType.getId(), beneficiaryUsrKey,
					exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-4062103", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062103", params);
			throw new AccessDeniedException("IAM-4062103", errorMessage,
					params, exp);
		}

		if (!hasAccess) {

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, loggedinUsrKey,
					action.getId(), resourceType.getId(), beneficiaryUsrKey };
			LOGGER.log(Level.SEVERE, "IAM-4062104", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062104", params);
			throw new AccessDeniedException("IAM-4062104", errorMessage,
					params, null);
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Checks an account action against the relationship between the logged-in user, the account
	 * owner and the account's app instance. The owner's login name is looked up only on the
	 * failure paths, for the message.
	 */
	private void checkAuthZAccessForAppInstance(Account objAccount,
			Actions action) throws AccessDeniedException {

		final String METHOD_NAME = "checkAuthZAccessForAppInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "action: "
				+ action);

		String loggedinUsrKey = null;
		String beneficiaryId = null;
		String targetEntityId = null;

		String loggedinUsrName = null;
		String beneficiaryName = null;
		String targetEntityName = null;

		boolean hasAccess = false;

		loggedinUsrKey = (String) ContextManager
				.getUserPreference(USERDETAILS.KEY.getKey());

		loggedinUsrName = ContextManager.getOIMUser();

		// The beneficiary is the account's user key. Provision sets this key just before calling,
		// and the other callers load it from the store.
		beneficiaryId = objAccount.getUserKey();

		targetEntityId = String.valueOf(objAccount.getAppInstance()
				.getApplicationInstanceKey());

		// The display name goes only into error messages and never into the policy decision.
		targetEntityName = String.valueOf(objAccount.getAppInstance()
				.getDisplayName());

		String errorMessage = "";
		try {
			hasAccess = CommonUtil.hasAccessRelationshipForAppInstance(
					loggedinUsrKey, beneficiaryId, targetEntityId, action);
		} catch (AccessDeniedException exp) {
			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName, exp.getMessage() };
			LOGGER.log(Level.SEVERE, "IAM-4062101", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
			throw new AccessDeniedException("IAM-4062101", errorMessage,
					params, exp);
		}

		if (!hasAccess) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME, loggedinUsrName,
					action.getId(), beneficiaryName, targetEntityName };

			LOGGER.log(Level.SEVERE, "IAM-4062102", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);

			throw new AccessDeniedException("IAM-4062102", errorMessage,
					params, null);
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Same relationship check as the Account overload, but the caller supplies the beneficiary and
	 * app-instance ids directly, so no account object is needed.
	 */
	private void checkAuthZAccessForAppInstance(String beneficiaryId,
			String targetEntityId, String targetEntityName, Actions action)
			throws AccessDeniedException {

		final String METHOD_NAME = "checkAuthZAccessForAppInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"beneficiaryId: " + beneficiaryId + " targetEntityId: "
						+ targetEntityId + " action: " + action);

		String loggedinUsrKey = null;
		boolean hasAccess = false;

		loggedinUsrKey = (String) ContextManager
				.getUserPreference(USERDETAILS.KEY.getKey());

		String loggedinUsrName = null;
		String beneficiaryName = null;
		loggedinUsrName = ContextManager.getOIMUser();

		String errorMessage = "";
		try {
			hasAccess = CommonUtil.hasAccessRelationshipForAppInstance(
					loggedinUsrKey, beneficiaryId, targetEntityId, action);
		} catch (AccessDeniedException exp) {
			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName, exp.getMessage() };
			LOGGER.log(Level.SEVERE, "IAM-4062101", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
			throw new AccessDeniedException("IAM-4062101", errorMessage,
					params, exp);
		}

		if (!hasAccess) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			// On this path the denial message carries the app-instance key, while the exception
			// path above carries the supplied name.
			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityId };

			LOGGER.log(Level.SEVERE, "IAM-4062102", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);

			throw new AccessDeniedException("IAM-4062102", errorMessage,
					params, null);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Entitlement form of the relationship check. When no name is given, it resolves the
	 * entitlement's display name from its key for use in error messages only.
	 */
	private void checkAuthZAccessForEntitlement(String beneficiaryId,
			String targetEntityId, String targetEntityName, Actions action)
			throws AccessDeniedException {

		final String METHOD_NAME = "checkAuthZAccessForEntitlement";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"beneficiaryId: " + beneficiaryId + " targetEntityId: "
						+ targetEntityId + " action: " + action);

		String loggedinUsrKey = null;
		boolean hasAccess = false;

		String loggedinUsrName = null;
		String beneficiaryName = null;
		loggedinUsrKey = (String) ContextManager
				.getUserPreference(USERDETAILS.KEY.getKey());
		loggedinUsrName = ContextManager.getOIMUser();

		// This lookup runs on the success path too, whenever the name is null.
		// getEntitlementInstance always triggers it by passing null.
		if (targetEntityName == null)
			targetEntityName = getTargetEntityNameFromKey(targetEntityId);

		String errorMessage = "";
		try {
			hasAccess = CommonUtil.hasAccessRelationshipForEntitlement(
					loggedinUsrKey, beneficiaryId, targetEntityId, action);
		} catch (AccessDeniedException exp) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName, exp.getMessage() };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
					"IAM-4062101", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
			throw new AccessDeniedException("IAM-4062101", errorMessage,
					params, exp);
		}

		if (!hasAccess) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName };

			LOGGER.log(Level.SEVERE, "IAM-4062102", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);

			throw new AccessDeniedException("IAM-4062102", errorMessage,
					params, null);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Returns the display name of the one entitlement whose key matches. It returns null when
	 * there are zero or several matches, or when the entitlement service fails.
	 */
	private String getTargetEntityNameFromKey(String targetEntityId) {
		SearchCriteria crit = new SearchCriteria("entitlementKey",
				targetEntityId, SearchCriteria.Operator.EQUAL);
		try {
			List<Entitlement> entList = EntitlementUtil.findEntitlements(crit,
					null);
			// Requiring exactly one match means an ambiguous key gives no name instead of an
			// arbitrary one.
			if (entList.size() != 1)
				return null;

			// The loop exits on its first element, so it reads the only entry of the
			// single-element list.
			for (Iterator<Entitlement> iterator = entList.iterator(); iterator
					.hasNext();) {
				Entitlement ent = (Entitlement) iterator.next();
				return ent.getDisplayName();
			}

		} catch (GenericEntitlementServiceException e) {
		}
		return null;
	}

	/**
	 * Checks an entitlement action for the logged-in user, using the account owner as beneficiary
	 * and the entitlement key as target.
	 */
	private void checkAuthZAccessForEntitlement(Account objAccount,
			Entitlement objEntitlement, Actions action)
			throws AccessDeniedException {

		final String METHOD_NAME = "checkAuthZAccessForEntitlement";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, " action: "
				+ action);

		String loggedinUsrKey = null;
		String beneficiaryId = null;
		String targetEntityId = null;

		String loggedinUsrName = null;
		String beneficiaryName = null;
		String targetEntityName = null;

		boolean hasAccess = false;
		loggedinUsrKey = (String) ContextManager
				.getUserPreference(USERDETAILS.KEY.getKey());

		loggedinUsrName = ContextManager.getOIMUser();

		// String.valueOf gives the text "null" for a missing display name, so messages still
		// format when the name is absent.
		targetEntityName = String.valueOf(objEntitlement.getDisplayName());
		beneficiaryId = objAccount.getUserKey();

		targetEntityId = String.valueOf(objEntitlement.getEntitlementKey());

		String errorMessage = "";
		try {
			hasAccess = CommonUtil.hasAccessRelationshipForEntitlement(
					loggedinUsrKey, beneficiaryId, targetEntityId, action);
		} catch (AccessDeniedException exp) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName, exp.getMessage() };
			LOGGER.log(Level.SEVERE, "IAM-4062101", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062101", params);
			throw new AccessDeniedException("IAM-4062101", errorMessage,
					params, exp);
		}

		if (!hasAccess) {

			beneficiaryName = ProvisioningUtil
					.getUserLoginFromUserKey(beneficiaryId);

			Serializable[] params = { this.getClass().getName() + "/" + METHOD_NAME,
					loggedinUsrName, action.getId(), beneficiaryName,
					targetEntityName };

			LOGGER.log(Level.SEVERE, "IAM-4062102", params);
			errorMessage = LRB.DEFAULT.getString("IAM-4062102", params);

			throw new AccessDeniedException("IAM-4062102", errorMessage,
					params, null);
		}
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Changes the type of the given account.
	 */
	public void changeAccountType(final long accountId, final ACCOUNT_TYPE accountType) throws AccessDeniedException,
			AccountNotFoundException, GenericProvisioningException {
		final String METHOD_NAME = "changeAccountType";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "accountId: " + accountId);

		OIMTransactionManager txManager = Platform.getOIMTransactionManager();
		txManager.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		OIMTransactionResult txResult = txManager.oimExecute(new OIMTransactionCallbackWithoutResult() {

			@Override
			public void processWithoutResult(TransactionStatus txStatus) throws Throwable {
				// Changing the type counts as MODIFY_ACCOUNT for authorization, the same action
				// used by modify.
				Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT;

				final Account objAccount = getAccountDetailsInternal(accountId);

				checkAuthZAccessForAppInstance(objAccount, action);

				// The type is obtained through getAppInstanceTypeFromAccountId, which loads the
				// account a second time instead of reusing the one loaded above.
				ProvisioningMechanismIntf objProvisioningMechanism = ProvisioningMechanismFactory.getInstance().getProvisioningMechanism(getAppInstanceTypeFromAccountId(accountId));
				objProvisioningMechanism.changeAccountType(accountId, accountType);
			}
		});
		
		// Declared types are rethrown unchanged, and other exceptions are wrapped as
		// GenericProvisioningException.
		Throwable exception = txResult.getException();
		if (exception != null) {
			if (exception instanceof AccessDeniedException) {
				throw (AccessDeniedException) exception;
			} else if (exception instanceof AccountNotFoundException) {
				throw (AccountNotFoundException) exception;
			} else if (exception instanceof GenericProvisioningException) {
				throw (GenericProvisioningException) exception;
			} else if (exception instanceof Exception) {
				throw new GenericProvisioningException(exception);
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

	}

	/**
	 * Returns the entitlement instance for the given entitlementInstanceKey.
	 */
	public EntitlementInstance getEntitlementInstance(
			long entitlementInstanceKey) throws AccessDeniedException,
			EntitlementInstanceNotFoundException,
			GenericProvisioningException {

		final String METHOD_NAME = "getEntitlementInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"entitlementKey: " + entitlementInstanceKey);

		String entitlementKey = "";
		String usrKey = "";
		long accountId = 0L;

		// The user key, entitlement key and account key are each derived from the instance key by
		// a separate ProvisioningUtil call, before any authorization.
		usrKey = ProvisioningUtil
				.getUserIdFromEntitlementInstanceKey(entitlementInstanceKey
						+ "");
		entitlementKey = ProvisioningUtil
				.getEntitlementKeyFromEntitlementInstanceKey(entitlementInstanceKey
						+ "");
		accountId = ProvisioningUtil
				.getAccountKeyFromEntitlementInstanceKey(entitlementInstanceKey);

		Object taskNumberObj = ContextManager.getValue("TASKNUMBER");

		// A workflow task is authorized by assignment with both the account and entitlement keys.
		// Otherwise two policy checks must both pass: view on the user, then VIEW_SEARCH on the
		// entitlement.
		if(taskNumberObj != null){
			Long taskNumber = (Long)taskNumberObj;
			checkIfSOATaskIsAssignedToUser(taskNumber.intValue(),String.valueOf(accountId), entitlementKey);

		} else{
		checkAuthZAccessForUser(usrKey);

		checkAuthZAccessForEntitlement(usrKey, entitlementKey, null,
				PolicyConstants.EntitlementActions.VIEW_SEARCH);
		}
		DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();
		// The instance is read through the default mechanism only after authorization, so a denied
		// caller never triggers the read.
		EntitlementInstance entitlementInstance = objDOBProvisioningMechanism
				.getEntitlementInstance(entitlementInstanceKey);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return entitlementInstance;
	}

	/**
	 * Returns the entitlement instances for the given keys; keys that fail
	 * are logged and skipped.
	 */
	public List<EntitlementInstance> getEntitlementInstances(
			long[] entitlementInstanceKeys) throws GenericProvisioningException {

		final String METHOD_NAME = "getEntitlementInstances";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);

		List<EntitlementInstance> entitlementInstances = new ArrayList<EntitlementInstance>();

		// Unlike the account batch, every failure here is logged and skipped. For example, keys
		// {1, 2, 3} with 2 denied return two instances and no exception.
		for (long entitlementInstanceKey : entitlementInstanceKeys) {
			LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
					"entitlementKey: " + entitlementInstanceKey);

			try {
				entitlementInstances
						.add(getEntitlementInstance(entitlementInstanceKey));
			} catch (Exception e) {
				LOGGER.logp(Level.WARNING, this.getClass().getName(),
						METHOD_NAME, e.getMessage());
			}
		}

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return entitlementInstances;
	}

	/**
	 * @param userId
	 * @param populateAccountData
	 * @return list of Account details provisioned for the user.
	 */
	public List<Account> getAccountsProvisionedToUser(String userId,
			boolean populateAccountData) throws UserNotFoundException,
			GenericProvisioningException {
		final String METHOD_NAME = "getAccountsProvisionedToUser";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"userId: " + userId + " populateAccountData : "
						+ populateAccountData);

		// call getAccountsProvisionedToUser() API with '*' as search criteria
		// and
		// get the account details.

		SearchCriteria criteria = new SearchCriteria(
				ProvisioningConstants.AccountSearchAttribute.APPINST_KEY
						.getId(), "*", SearchCriteria.Operator.EQUAL);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return getAccountsProvisionedToUser(userId, criteria, null,
				populateAccountData);
	}

	/**
	 * @param accountId
	 * @return minimal set of Account details for the given accountId.
	 */
	public Account getMinimalAccountDetails(long accountId)
			throws AccountNotFoundException, AccessDeniedException,
			GenericProvisioningException {
		// Returns the minimal account set (details flag false) through the default mechanism, with
		// no authorization of its own. checkAuthZAccessForAccount relies on it to find the
		// app-instance key.
		final String METHOD_NAME = "getMinimalAccountDetails";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"accountId: " + accountId);

		DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		Account objAccount = objDOBProvisioningMechanism
				.getAccountDetails(accountId, false);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return objAccount;
	}

	/**
	 * @param accountId
	 * @param entitlementKey
	 * @return entitlement instance for the given account and entitlement.
	 */
	public EntitlementInstance getEntitlementInstance(long accountId,
			long entitlementKey) throws AccessDeniedException,
			EntitlementInstanceNotFoundException,
			GenericProvisioningException {

		final String METHOD_NAME = "getEntitlementInstance";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME,
				"entitlementKey: " + entitlementKey);

		// Converts the (account, entitlement) pair into an instance key and delegates, so that
		// overload's task or policy checks apply unchanged.
		long entitlementInstanceKey = ProvisioningUtil
				.getEntitlementInstanceKey(accountId, entitlementKey);
		EntitlementInstance entitlementInstance = getEntitlementInstance(entitlementInstanceKey);
		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);
		return entitlementInstance;
	}

	/**
	 * @param appInstance
	 *            application instance name
	 * @param crit
	 * @param configParams
	 * @return List of accounts provisioned in the application instance.
	 */
	public List<Account> getProvisionedAccountsForAppInstance(String appInstance, SearchCriteria crit, HashMap<String, Object> configParams)
			throws GenericProvisioningException, AccessDeniedException {

		final String METHOD_NAME = "getProvisionedAccountsForAppInstance";
		ApplicationInstance objAppInstance = null;
		// Resolves the instance by name. A not-found instance and a service failure are both
		// reported as GenericProvisioningException, not as ApplicationInstanceNotFoundException.
		ApplicationInstanceService appInstanceService = (ApplicationInstanceService) Platform
				.getService(ApplicationInstanceService.class);
		try {
			objAppInstance = appInstanceService
					.findApplicationInstanceByName(appInstance);
		} catch (GenericAppInstanceServiceException e) {
			LOGGER.log(Level.SEVERE, "IAM-4062105", appInstance);
			throw new GenericProvisioningException(e);
		} catch (ApplicationInstanceNotFoundException e) {
			LOGGER.log(Level.SEVERE, "IAM-4062105", appInstance);
			throw new GenericProvisioningException(e);
		}
		String appInstanceKey = String.valueOf(objAppInstance
				.getApplicationInstanceKey());

		Actions action = ApplicationInstanceActions.VIEW_ACCOUNT_MEMBERS;
		Resources entityType = Resources.APPLICATION_INSTANCE;
		String usrKey = (String) ContextManager.getUserPreference(USERDETAILS.KEY.getKey());

		// Access requires VIEW_ACCOUNT_MEMBERS on the app instance itself. No beneficiary user is
		// involved, unlike the relationship checks used elsewhere.
		boolean hasAccess = CommonUtil.hasAccessForAppInstance(usrKey, action, appInstanceKey);

		if (!hasAccess) {
			Serializable[] params = { usrKey, action.getId(), entityType, appInstanceKey };
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), METHOD_NAME, "IAM-4067013", params);
			throw new AccessDeniedException("IAM-4067013", LRB.DEFAULT.getString("IAM-4067013", params), params, null);
		} else {
			// The account query takes a list of app-instance keys. A single-element list restricts
			// it to this instance, and the caller's criteria and params are passed through.
			ArrayList<String> appInstKeys = new ArrayList<String>();
			appInstKeys.add(String.valueOf(objAppInstance.getApplicationInstanceKey()));

			DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
					.getInstance().getDefaultProvisioningMechanism();
			return objDOBProvisioningMechanism.getAccountsForAppInstance(appInstKeys, crit, configParams);

		}
	}

	/**
	 * @param accountId
	 * @param existingAccountPassword
	 * @return boolean true if matches and false otherwise.
	 */

	public boolean confirmAccountPassword(long accountId, char[] existingAccountPassword)
			throws AccessDeniedException, AccountNotFoundException, GenericProvisioningException {

		final String METHOD_NAME = "confirmAccountPassword";
		LOGGER.entering(this.getClass().getName(), METHOD_NAME);
		LOGGER.logp(Level.INFO, this.getClass().getName(), METHOD_NAME, "accountId: " + accountId);

		boolean pwdMatched = false;
		// Confirming a password requires the same MODIFY_ACCOUNT_PASSWORD right as changing it,
		// checked after the full account is loaded.
		Actions action = PolicyConstants.ApplicationInstanceActions.MODIFY_ACCOUNT_PASSWORD;
		Account objAccount = getAccountDetailsInternal(accountId);
		checkAuthZAccessForAppInstance(objAccount, action);

		DOBProvisioningMechanism objDOBProvisioningMechanism = (DOBProvisioningMechanism) ProvisioningMechanismFactory
				.getInstance().getDefaultProvisioningMechanism();

		// The comparison always runs through the default mechanism, outside any transaction,
		// whatever the application-instance type of the account.
		pwdMatched = objDOBProvisioningMechanism.confirmAccountPassword(accountId, existingAccountPassword);

		LOGGER.exiting(this.getClass().getName(), METHOD_NAME);

		return pwdMatched;
	}
}
