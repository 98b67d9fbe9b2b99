package oracle.iam.accesspolicy.impl;

import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.tcResultSet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationUnauthorizedException;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.NoSuchPolicyException;
import oracle.iam.accesspolicy.exception.UserNotActiveException;
import oracle.iam.accesspolicy.exception.UserPolicyEvalLifecycleMgmtException;
import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;
import oracle.iam.accesspolicy.resources.LRB;
import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Checks that users, roles, organizations and access policies exist, then drives per-user
 * policy-evaluation state through UserPolicyEvalLifecycleManager. Exit is logged only on success
 * paths; the throwing branches log at SEVERE or WARNING instead.
 */
public class AccessPolicyServiceInternalImpl implements AccessPolicyServiceInternal {
    /**
     * Attribute name used as the filter key when looking up an access policy by key.
     */
    public static final String POLICY_KEY = "Access Policies.Key";

    /**
     * Schedules policy evaluation for the user when called by the scheduler.
     */
    @Override
    public void evaluatePoliciesForUser(String userKey) throws NoSuchUserException, UserNotActiveException,
            AccessPolicyEvaluationUnauthorizedException, AccessPolicyServiceException,
            AccessPolicyEvaluationException {

	// Only scheduler-initiated calls are handled.
	// If the user is active, an EVALUATE_POLICIES orchestration is started for the user.
	// If the user is disabled, UserNotActiveException is raised.
	// If the user is deleted or rejected, the evaluation is marked as completed without evaluating.

	final String METHOD_NAME = "evaluatePoliciesForUser";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	final String operationInitiator = (String) ContextManager.getValue("operationInitiator");

	// Only a case-insensitive "scheduler" initiator proceeds. A missing or empty context value, or
	// any other initiator, skips evaluation silently: no exception is thrown and only the entry
	// and exit are logged.
	if ((!isNullOrEmpty(operationInitiator)) && (operationInitiator.equalsIgnoreCase("scheduler"))) {

	    // Get user details
	    final User user = getUserDetails(userKey);

	    final Object[] params = { userKey };

	    // Check User Status
	    if (isUserActive(user)) {
		// Schedule Evaluate Policies orchestration for the user.
		AccessPolicyLogger.LOGGER.log(Level.INFO, "IAM-40302014", params);

		OrchestrationEngine orchestrationEngine = (OrchestrationEngine) Platform
			.getService(OrchestrationEngine.class);
		// The orchestration is aimed at the User entity identified by this key.
		OrchestrationTarget target = new EntityOrchestration("User", userKey);
		Orchestration evaluatePoliciesAction = new Orchestration("EVALUATE_POLICIES", true, target);
		// The target user list holds only the user being evaluated.
		evaluatePoliciesAction.setTargetUserIds(new String[] { userKey });
		orchestrationEngine.orchestrate(evaluatePoliciesAction);

	    } else {
		if (isUserDisabled(user)) {
		    // Throw UserNotActiveException
		    String errMessage = LRB.DEFAULT.getString("IAM-4030202", new Object[] { userKey });
		    AccessPolicyLogger.LOGGER.log(Level.WARNING, "IAM-4030202", params);
		    throw new UserNotActiveException(errMessage);
		} else {

		    if (isUserDeleted(user)) {
			try {
			    final UserPolicyEvalLifecycleManager upeLCManager = new UserPolicyEvalLifecycleManager(
				    userKey);
			    // Both transitions are made back to back, so the user's lifecycle ends in the
			    // completed state although no policy was evaluated.
			    upeLCManager.setPolicyEvaluationInProgess();
			    upeLCManager.setPolicyEvaluationCompleted();
			    AccessPolicyLogger.LOGGER.log(Level.WARNING, "IAM-4030206", params);
			} catch (UserPolicyEvalLifecycleMgmtException e) {
			    // Lifecycle failures reach callers as AccessPolicyServiceException, the type this
			    // method declares.
			    throw new AccessPolicyServiceException(e);
			}
		    }
		}
	    }
	}

	AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);
    }

    /**
     * Marks one user as needing policy evaluation. The existence check runs first, so an unknown
     * key never reaches the lifecycle manager.
     */
    @Override
    public void setPolicyEvaluationRequiredForUser(String userKey) throws UserPolicyEvalLifecycleMgmtException,
            AccessPolicyServiceException, NoSuchUserException {

	// If userKey is valid then mark the user as requiring policy evaluation
	// Else, raise NoSuchUserException

	final String METHOD_NAME = "setPolicyEvaluationRequiredForUser";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	if (isValidUser(userKey)) {

	    new UserPolicyEvalLifecycleManager(userKey).setPolicyEvaluationRequiredForUser();

	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	} else {
	    // Throw NoSuchUserException
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] { userKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
	    // The message code and the key are both attached so callers can rebuild the localized
	    // message.
	    NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
	    e.setParameters(new String[] { userKey });
	    throw e;
	}

    }

    /**
     * Sets policy evaluation as required for all the members of a role.
     */
    @Override
    public void setPolicyEvaluationRequiredForRoleMembers(String roleKey) throws NoSuchRoleException,
            UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
	// If roleKey is valid then mark the role members as requiring policy evaluation
	// Else, raise NoSuchRoleException

	final String METHOD_NAME = "setPolicyEvaluationRequiredForRoleMembers";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " roleKey: " + roleKey);

	if (isValidRole(roleKey)) {
	    UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForRoleMembers(roleKey);
	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " roleKey: " + roleKey);

	} else {
	    // Throw NoSuchRoleException
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030203", new Object[] { roleKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030203", roleKey);
	    // Unlike NoSuchUserException, this exception carries only the localized message, without a
	    // code or parameters.
	    NoSuchRoleException e = new NoSuchRoleException(errorMessage);
	    throw e;
	}
    }

    /**
     * Sets policy evaluation as required for all the members of an organization.
     */
    @Override
    public void setPolicyEvaluationRequiredForOrganizationMembers(String orgKey) throws NoSuchOrganizationException,
            UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
	// If orgKey is valid then mark the organization members as requiring policy evaluation
	// Else, raise NoSuchOrganizationException

	final String METHOD_NAME = "setPolicyEvaluationRequiredForOrganizationMembers";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " orgKey: " + orgKey);

	if (isValidOrganization(orgKey)) {
	    UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForOrganizationMembers(orgKey);
	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " orgKey: " + orgKey);

	} else {
	    // Throw NoSuchOrganizationException
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030204", new Object[] { orgKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030204", orgKey);
	    NoSuchOrganizationException e = new NoSuchOrganizationException(errorMessage);
	    throw e;
	}
    }

    /**
     * Sets policy evaluation as required for all the users of an access policy.
     */
    @Override
    public void setPolicyEvaluationRequiredForPolicyMembers(String policyKey) throws NoSuchPolicyException,
            UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
	// If policyKey is valid then mark the policy members as requiring policy evaluation
	// Else, raise NoSuchPolicyException

	final String METHOD_NAME = "setPolicyEvaluationRequiredForPolicyMembers";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " policyKey: " + policyKey);

	if (isValidPolicy(policyKey)) {
	    UserPolicyEvalLifecycleManager.setPolicyEvaluationRequiredForPolicyMembers(policyKey);
	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " policyKey: " + policyKey);
	} else {

	    // Throw NoSuchPolicyException
	    Serializable[] params = { policyKey };
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030205", new Object[] { policyKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030205", policyKey);
	    // The code, the message and the key are all passed so the exception can be re-localized.
	    NoSuchPolicyException e = new NoSuchPolicyException("IAM-4030205", errorMessage, params);
	    throw e;
	}

    }

    /**
     * Reports whether policy evaluation is still required for an existing user. Lookup failures
     * surface as AccessPolicyServiceException, not as false.
     */
    @Override
    public boolean isPolicyEvaluationPending(String userKey) throws NoSuchUserException,
            UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {

	// If userKey is valid then return whether policy evaluation is required for the user
	// Else, raise NoSuchUserException

	boolean pendingPolicyEvaluation = false;

	final String METHOD_NAME = "isPolicyEvaluationPending";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	if (isValidUser(userKey)) {
	    UserPolicyEvalLifecycleManager upeLCMananger = new UserPolicyEvalLifecycleManager(userKey);
	    pendingPolicyEvaluation = upeLCMananger.isPolicyEvaluationRequired();
	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey
		    + " pendingPolicyEvaluation: " + pendingPolicyEvaluation);
	    return pendingPolicyEvaluation;
	} else {
	    // Throw NoSuchUserException
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] { userKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
	    NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
	    e.setParameters(new String[] { userKey });
	    throw e;
	}
    }

    /**
     * Reports whether evaluation is currently in progress for an existing user. The local variable
     * reuses the "pending" name but holds the in-progress flag.
     */
    @Override
    public boolean isPolicyEvaluationInProgress(String userKey) throws NoSuchUserException,
            UserPolicyEvalLifecycleMgmtException, AccessPolicyServiceException {
	// If userKey is valid then return whether policy evaluation is in progress for the user
	// Else, raise NoSuchUserException

	final String METHOD_NAME = "isPolicyEvaluationInProgress";

	AccessPolicyLogger.LOGGER.entering(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey);

	boolean pendingPolicyEvaluation = false;

	if (isValidUser(userKey)) {
	    UserPolicyEvalLifecycleManager upeLCMananger = new UserPolicyEvalLifecycleManager(userKey);
	    pendingPolicyEvaluation = upeLCMananger.isPolicyEvaluationInProgress();
	    AccessPolicyLogger.LOGGER.exiting(this.getClass().getName(), METHOD_NAME, " userKey: " + userKey
		    + " pendingPolicyEvaluation: " + pendingPolicyEvaluation);
	    return pendingPolicyEvaluation;
	} else {
	    // Throw NoSuchUserException
	    String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] { userKey });
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
	    NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
	    e.setParameters(new String[] { userKey });
	    throw e;
	}
    }

    /**
     * Checks if the user is in an active state.
     */
    private boolean isUserActive(User user) {
	String userStatus = user.getStatus();
	// Active is defined by exclusion. Any non-empty status other than deleted, disabled or
	// disabled-until-start-date counts as active, so a new status value would start an evaluation.
	return ((!isNullOrEmpty(userStatus))
		&& (!userStatus.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId()))
		&& (!userStatus.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId())) && (!userStatus
		.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId())));
    }

    /**
     * Disabled covers both the plain disabled status and disabled-until-start-date; both lead to
     * UserNotActiveException.
     */
    private boolean isUserDisabled(User user) {
	String userStatus = user.getStatus();
	return ((!isNullOrEmpty(userStatus)) && ((userStatus.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED
		.getId())) || (userStatus
		.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId()))));
    }

    /**
     * Rejected is compared as a literal, case-insensitively, alongside the deleted status
     * constant.
     */
    private boolean isUserDeleted(User user) {
	String userStatus = user.getStatus();
	return ((!isNullOrEmpty(userStatus)) && ((userStatus.equalsIgnoreCase(UserManagerConstants.AttributeValues.USER_STATUS_DELETED
		.getId())) || (userStatus.equalsIgnoreCase("Rejected"))));
    }

    /**
     * Gets User details of the given user.
     */
    private User getUserDetails(String userKey) throws NoSuchUserException, AccessPolicyServiceException {

	User user = null;
	try {
	    // Only login and status are fetched, and status is the only attribute the checks read.
	    Set<String> userAttributes = new HashSet<String>();
	    userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
	    userAttributes.add(UserManagerConstants.AttributeName.STATUS.getId());

	    UserManagerInternal userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
	    // String.valueOf turns a null key into the text "null", so a null key is looked up rather
	    // than rejected here.
	    user = userManager.getDetails(String.valueOf(userKey), userAttributes, false);

	    if (user == null) {
		String errorMessage = LRB.DEFAULT.getString("IAM-4030201", new Object[] { userKey });
		AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030201", userKey);
		NoSuchUserException e = new NoSuchUserException(errorMessage, "IAM-4030201");
		e.setParameters(new String[] { userKey });
		throw e;
	    }

	    return user;

	} catch (NoSuchUserException e) {
	    throw e;
	} catch (Exception e) {
	    // Catch all exceptions from the user manager API, log them and rethrow as AccessPolicyServiceException
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
	    throw new AccessPolicyServiceException(e);

	}
    }

    /**
     * Checks if the user is a valid user.
     */
    private boolean isValidUser(String userKey) throws AccessPolicyServiceException {

	User user = null;
	try {

	    Set<String> userAttributes = new HashSet<String>();
	    userAttributes.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
	    userAttributes.add(UserManagerConstants.AttributeName.STATUS.getId());

	    UserManagerInternal userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
	    // A null result means no such user. Only an exception from the user manager turns into
	    // AccessPolicyServiceException.
	    user = userManager.getDetails(String.valueOf(userKey), userAttributes, false);

	    return (user != null);

	} catch (Exception e) {
	    // Catch all exceptions from the user manager API, log them and rethrow as AccessPolicyServiceException
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030200", String.valueOf(userKey));
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
	    throw new AccessPolicyServiceException(e);

	}
    }

    /**
     * Checks if the role is a valid role.
     */
    private boolean isValidRole(String roleKey) throws AccessPolicyServiceException {
	// Role keys are matched with EQUAL on the role key attribute; the other two search arguments
	// are passed as null.
	boolean isValidRole = false;
	try {
	    RoleManagerInternal roleManager = (RoleManagerInternal) Platform.getService(RoleManagerInternal.class);
	    List<Role> roles = roleManager.search(new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKey,
		    SearchCriteria.Operator.EQUAL), null, null);
	    // Exactly one match is required. Zero matches, or several for the same key, both make the
	    // role invalid.
	    isValidRole = (roles.size() == 1);
	    return isValidRole;

	} catch (Exception e) {
	    // Catch all exceptions from the role manager API, log them and rethrow as AccessPolicyServiceException
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
	    throw new AccessPolicyServiceException(e);

	}

    }

    /**
     * Organization validation is not implemented; every organization is reported as invalid.
     */
    private boolean isValidOrganization(String orgKey) {
	return false;
    }

    /**
     * Looks up the policy through the access policy operations service using a one-entry attribute
     * map.
     */
    private boolean isValidPolicy(String policyKey) throws AccessPolicyServiceException {

	boolean isValidPolicy = false;
	try {

	    HashMap<String, String> policyAttributes = new HashMap<String, String>();
	    policyAttributes.put(AccessPolicyServiceInternalImpl.POLICY_KEY, policyKey);

	    tcAccessPolicyOperationsIntf accessPolicyOperationsService = (tcAccessPolicyOperationsIntf) Platform
		    .getService(tcAccessPolicyOperationsIntf.class);
	    tcResultSet policies = accessPolicyOperationsService.findAccessPolicies(policyAttributes);

	    // As with roles, the key must match exactly one access policy row; none or several count
	    // as invalid.
	    isValidPolicy = (policies.getRowCount() == 1);
	    return isValidPolicy;

	} catch (Exception e) {
	    // Catch all exceptions from the access policy API, log them and rethrow as AccessPolicyServiceException
	    AccessPolicyLogger.LOGGER.log(Level.SEVERE, "IAM-4030000", AccessPolicyUtil.getPrintableStackTrace(e));
	    throw new AccessPolicyServiceException(e);

	}

    }

    /**
     * Only null and the zero-length string count as empty; a whitespace-only value is treated as
     * set.
     */
    private boolean isNullOrEmpty(String value) {
	if ((value == null) || (value.equals(""))) {
	    return true;
	} else {
	    return false;
	}
    }

}
