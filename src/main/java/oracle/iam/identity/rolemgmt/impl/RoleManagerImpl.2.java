package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Role manager implementation. Holds the grant and revoke operations for roles
 * and users: request submission, direct orchestration, and validation of the
 * entity keys before the access check.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager,
		Serializable {
	protected String CLASS_NAME;

	public String grantRoleRequest(String roleKey,
			Set<String> userKeys,
			Map<String, Object> relationshipAttrs)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		// A one-element set lets the single role share the multi-role request path. Only the
		// request ID of the result is returned.
		Set<String> roleKeys = new HashSet(1);
		roleKeys.add(roleKey);
		return grantRoles(roleKeys,
				userKeys,
				relationshipAttrs,
				OIMService.Intent.REQUEST).getRequestID();
	}

	/**
	 * Builds "ASSIGNROLES" request data and hands it to the unified service with the given intent.
	 * A failure while building the data becomes a RoleGrantException before the service is called.
	 */
	private OperationResult grantRoles(Set<String> roleKeys,
			Set<String> userKeys,
			Map<String, Object> relationshipAttrs,
			OIMService.Intent intent)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		String METHOD_NAME = "grantRoleRequest";
		String OPERATION = "CREATE";
		String ENTITY = "RoleUser";
		RequestData requestData = null;
		OperationResult result = null;
		try {
			requestData = prepareRequestData(userKeys,
					roleKeys,
					relationshipAttrs,
					"ASSIGNROLES");
			result = null;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantException(e.getMessage(), e);
		}
		try {
			RoleManagerUtils.logger(Level.FINER,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(),
					new Object[] { "CREATE", "RoleUser", roleKeys });
			result = Utils.invokeUnifiedService(requestData, intent);
			RoleManagerUtils.logger(Level.INFO,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { "CREATE", result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
					e);
			// The kernel validation error is rethrown as the identity-level type, with its error
			// data copied as string parameters.
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (OIMServiceException ose) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					ose);
			String code = ose.getErrorCode();
			// These two service error codes are reported as an authorization failure on the role
			// MODIFY action, not as a grant failure.
			if (("IAM-2050140".equals(code)) || ("IAM-2050141".equals(code)))
				throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(),
						ose);
			// Any other service error is wrapped with its message, code and data copied over, so
			// callers see the service's own error details.
			RoleGrantException rge = new RoleGrantException(ose.getMessage(),
					ose);
			rge.setErrorMessage(ose.getErrorMessage());
			rge.setErrorCode(ose.getErrorCode());
			rge.setErrorData(ose.getErrorData());

			throw rge;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantException(e.getMessage(), e);
		}
		// Every catch path above throws, so result is set whenever this line is reached.
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getOperationStatus());
		return result;
	}

	/**
	 * Mirror of the grant path for "REMOVEROLES". The same two service codes map to an
	 * authorization failure, and all other failures become RoleGrantRevokeException.
	 */
	private OperationResult revokeRoles(Set<String> roleKeys,
			Set<String> userKeys,
			OIMService.Intent intent)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		String METHOD_NAME = "grantRoleRequest";
		String OPERATION = "CREATE";
		String ENTITY = "RoleUser";
		RequestData requestData = null;
		OperationResult result = null;
		try {
			requestData = prepareRequestData(userKeys,
					roleKeys,
					"REMOVEROLES");
			result = null;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantRevokeException(e.getMessage(), e);
		}
		try {
			RoleManagerUtils.logger(Level.FINER,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(),
					new Object[] { "CREATE", "RoleUser", roleKeys });
			result = Utils.invokeUnifiedService(requestData, intent);
			RoleManagerUtils.logger(Level.INFO,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { "CREATE", result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
					e);
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (OIMServiceException ose) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					ose);
			String code = ose.getErrorCode();
			if (("IAM-2050140".equals(code)) || ("IAM-2050141".equals(code)))
				throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(),
						ose);
			RoleGrantRevokeException rgre = new RoleGrantRevokeException(ose
					.getMessage(),
					ose);
			rgre.setErrorMessage(ose.getErrorMessage());
			rgre.setErrorCode(ose.getErrorCode());
			rgre.setErrorData(ose.getErrorData());

			throw rgre;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantRevokeException(e.getMessage(), e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getOperationStatus());
		return result;
	}

	public RoleManagerResult grantRole(String roleKey,
			Set<String> userKeys,
			Map<String, Object> relationshipAttrs,
			boolean evaluatePolicies)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		String METHOD_NAME = "grantRole";
		String OPERATION = "CREATE";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		String validRoleEntityId = null;
		EntityIds userEntityIds;
		try {
			// The role is looked up before the users, so an unknown role is reported even when
			// some user keys are also bad. NoSuchRoleException keeps its error code, while any
			// other lookup failure becomes a validation error with a null code.
			validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
			userEntityIds = null;
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		try {
			userEntityIds = Utils.getEntityIds("User", userKeys, false);
		} catch (NoSuchUserException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		// One copy of the role id per user key makes two index-aligned lists, so entry i of each
		// forms one grant. For example, three user keys give ["R","R","R"] paired with the three
		// users. An empty user set gives two empty lists.
		ArrayList<String> roleKeys = new ArrayList();
		for (int i = 0; i < userKeys.size(); i++) {
			roleKeys.add(validRoleEntityId);
		}
		// This access check runs after both lookups and before any orchestration. Its return value
		// is not used, so it can only stop the grant by throwing.
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				new ArrayList(userEntityIds.getValidIds()),
				PolicyConstants.Resources.ROLE,
				new HashSet(roleKeys),
				PolicyConstants.RoleActions.ADD_MEMBERS);

		// The orchestration receives the caller's user keys in the set's iteration order. Every
		// role entry is the same, so that order cannot mispair a grant.
		return grantRoles("grantRole",
				"CREATE",
				roleKeys,
				new ArrayList(userKeys),
				relationshipAttrs,
				evaluatePolicies);
	}

	/**
	 * Callers pass index-aligned role and user lists, where position i of each names one grant.
	 */
	protected RoleManagerResult grantRoles(String methodName,
			String operation,
			List<String> roleKeys,
			List<String> userKeys,
			Map<String, Object> relationshipAttrs,
			boolean evaluatePolicies)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys,
				userKeys,
				operation,
				true,
				relationshipAttrs,
				evaluatePolicies);
		// The targeted user ids are the raw user keys from the list, in list order, duplicates
		// included.
		orch.setTargetUserIds((String[]) userKeys.toArray(new String[0]));

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			orchResult = this.m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { operation, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
					e);
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantException(e.getMessage(), e);
		}
		// A FAILED process status does not throw from orchestrate. The cause has to be fetched by
		// process id and rethrown as a grant failure.
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult
				.getProcessStatus()) {
			Throwable e = this.m_orchEngine.getFailureReason(orchResult
					.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantException(e.getMessage(), e);
		}
		// Reached only when orchestration did not throw and its status is not FAILED.
		result = getRoleManagerResult(orchResult, roleKeys, userKeys);

		RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());
		return result;
	}

	public RoleManagerResult revokeRoleGrant(String roleKey,
			Set<String> userKeys)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		// The two-argument form always evaluates policies.
		return revokeRoleGrant(roleKey, userKeys, true);
	}

	public String revokeRoleGrantRequest(String roleKey,
			Set<String> userKeys)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		Set<String> roleKeys = new HashSet(1);
		roleKeys.add(roleKey);

		return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST)
				.getRequestID();
	}

	public RoleManagerResult revokeRoleGrant(String roleKey,
			Set<String> userKeys,
			boolean evaluatePolicies)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		String METHOD_NAME = "revokeRoleGrant";
		String OPERATION = "DELETE";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		String validRoleEntityId = null;
		EntityIds userEntityIds;
		try {
			validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
			userEntityIds = null;
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		try {
			// The user lookup here takes a controls map instead of the boolean flag used by the
			// grant path.
			ContextManager.ContextTypes savedContextType = ContextManager
					.getContextType();
			Map<String, Object> controls = new HashMap();
			controls.put("isNameAttribute", Boolean.valueOf(false));
			// In a reconciliation context deleted users are also accepted, so grants held by them
			// can still be revoked.
			if (savedContextType == ContextManager.ContextTypes.RECON) {
				controls.put("includeDeletedUsers", Boolean.valueOf(true));
			}
			userEntityIds = Utils.getEntityIds("User", userKeys, controls);
		} catch (NoSuchUserException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		// Same index-aligned pairing as in grantRole: one role id per user key.
		ArrayList<String> roleKeys = new ArrayList();
		for (int i = 0; i < userKeys.size(); i++) {
			roleKeys.add(validRoleEntityId);
		}
		// Revocation checks DELETE_MEMBERS where granting checks ADD_MEMBERS.
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				new ArrayList(userEntityIds.getValidIds()),
				PolicyConstants.Resources.ROLE,
				new HashSet(roleKeys),
				PolicyConstants.RoleActions.DELETE_MEMBERS);

		return revokeRoleGrants("revokeRoleGrant",
				"DELETE",
				roleKeys,
				new ArrayList(userKeys),
				evaluatePolicies);
	}

	protected RoleManagerResult revokeRoleGrants(String methodName,
			String operation,
			ArrayList<String> roleKeys,
			ArrayList<String> userKeys,
			boolean evaluatePolicies)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		// This overload takes no relationship attributes, unlike the grant path.
		BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys,
				userKeys,
				operation,
				true,
				evaluatePolicies);
		orch.setTargetUserIds((String[]) userKeys.toArray(new String[0]));

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			orchResult = this.m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { operation, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(),
					e);
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantRevokeException(e.getMessage(), e);
		}
		// As with grants, a FAILED status is detected here rather than by an exception, and its
		// cause is rethrown as RoleGrantRevokeException.
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult
				.getProcessStatus()) {
			Throwable e = this.m_orchEngine.getFailureReason(orchResult
					.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					methodName,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(),
					e);
			throw new RoleGrantRevokeException(e.getMessage(), e);
		}
		result = getRoleManagerResult(orchResult, roleKeys, userKeys);

		RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());
		return result;
	}

	public RoleManagerResult grantRoles(String userKey,
			Set<String> roleKeys,
			Map<String, Object> relationshipAttrs)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		String METHOD_NAME = "grantRoles";
		String OPERATION = "CREATE";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;
		String validUserEntityId;
		try {
			// Here the roles are the many side. Role lookup still runs first, then the single
			// user.
			roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
			validUserEntityId = null;
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		try {
			validUserEntityId = Utils.getEntityId("User", userKey, false);
		} catch (NoSuchUserException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		// The single user id is repeated once per role key, giving a list aligned with the role
		// list built from the same set. For example, roles {A,B} give ["U","U"].
		ArrayList<String> userKeys = new ArrayList();
		for (int i = 0; i < roleKeys.size(); i++) {
			userKeys.add(validUserEntityId);
		}
		// The valid role ids are passed to the access check directly, while the orchestration
		// below receives the caller's role keys.
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				userKeys,
				PolicyConstants.Resources.ROLE,
				roleEntityIds.getValidIds(),
				PolicyConstants.RoleActions.ADD_MEMBERS);
		// This entry point always evaluates policies.
		return grantRoles("grantRoles",
				"CREATE",
				new ArrayList(roleKeys),
				userKeys,
				relationshipAttrs,
				true);
	}

	public String grantRolesRequest(String userKey,
			Set<String> roleKeys,
			Map<String, Object> relationshipAttrs)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		// The single user is wrapped in a set so that it can share the request path with the
		// single-role request form.
		Set<String> userKeys = new HashSet(1);
		userKeys.add(userKey);
		return grantRoles(roleKeys,
				userKeys,
				relationshipAttrs,
				OIMService.Intent.REQUEST).getRequestID();
	}

	public RoleManagerResult revokeRoleGrants(String userKey,
			Set<String> roleKeys)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		String METHOD_NAME = "revokeRoleGrants";
		String OPERATION = "DELETE";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;
		String validUserEntityId;
		try {
			roleEntityIds = Utils.getEntityIds("Role", roleKeys, false);
			validUserEntityId = null;
		} catch (NoSuchRoleException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		try {
			validUserEntityId = Utils.getEntityId("User", userKey, false);
		} catch (NoSuchUserException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		// Same single-user pairing as in grantRoles: one copy of the user id per role key.
		ArrayList<String> userKeys = new ArrayList();
		for (int i = 0; i < roleKeys.size(); i++) {
			userKeys.add(validUserEntityId);
		}
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				userKeys,
				PolicyConstants.Resources.ROLE,
				roleEntityIds.getValidIds(),
				PolicyConstants.RoleActions.DELETE_MEMBERS);
		// This entry point always evaluates policies.
		return revokeRoleGrants("revokeRoleGrants",
				"DELETE",
				new ArrayList(roleKeys),
				userKeys,
				true);
	}

}
