package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.api.OIMService;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.vo.RequestData;
import oracle.iam.vo.OperationResult;

/**
 * Role operations are mapped onto request data and the unified OIM service, or onto direct
 * orchestration for pending grants. Platform and service failures are translated into the identity
 * exceptions declared by RoleManager.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager,
		Serializable {

	private transient oracle.iam.api.OIMService m_oimService = null;
	
	protected String CLASS_NAME;

	private oracle.iam.vo.OperationResult modify(java.util.Set<String> roleKeys,
			Role role, oracle.iam.api.OIMService.Intent intent)
			throws ValidationFailedException, AccessDeniedException,
			RoleModifyException, NoSuchRoleException {

		String METHOD_NAME = "modify";
		String OPERATION = "MODIFY";
		String ENTITY = "Role";

		EntityIds roleEntityIds = null;

		try {
			// Keys are resolved before anything else, and any resolution failure is reported as
			// NoSuchRoleException. This happens before loggerBegin, so a bad key leaves no begin
			// log entry.
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		RequestData requestData = null;
		try {
			requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
					role, "Modify Role");
		} catch (RequestServiceException rse) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), rse);

			// The service's message, code and data are copied onto the wrapper, so callers see the
			// original error details.
			RoleModifyException rme = new RoleModifyException(rse);
			rme.setErrorMessage(rse.getErrorMessage());
			rme.setErrorCode(rse.getErrorCode());
			rme.setErrorData(rse.getErrorData());
			throw rme;

		} catch (oracle.iam.platform.kernel.ValidationFailedException vfe) {

			RoleManagerUtils.logger(
					Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
							.getId(), vfe);

			oracle.iam.identity.exception.ValidationFailedException exception = new oracle.iam.identity.exception.ValidationFailedException(
					vfe.getMessage(), vfe, vfe.getErrorCode());
			// The platform exception is turned into the identity-layer ValidationFailedException,
			// and its error data is carried over as string parameters.
			exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));

			throw exception;
		}

		RoleManagerUtils.logger(
				Level.INFO,
				CLASS_NAME,
				METHOD_NAME,
				RoleManagerConstants.ErrorCodes.MODIFY_PARAMS
						.getId(), role);

		oracle.iam.vo.OperationResult result = null;

		try {
			RoleManagerUtils.logger(
					Level.FINER,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST
							.getId(), new Object[] { OPERATION, ENTITY,
							roleKeys });

			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(
					Level.INFO,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
							.getId(), new Object[] { OPERATION,
							result.getOperationStatus() });

		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(
					Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
							.getId(), e);
			oracle.iam.identity.exception.ValidationFailedException exception = new oracle.iam.identity.exception.ValidationFailedException(
					e.getMessage(), e, e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));

			throw exception;
		} catch (oracle.iam.exception.OIMServiceException ose) {
			RoleManagerUtils.logger(
					Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), ose);

			String code = ose.getErrorCode();
			// These two service error codes become an authorization exception for the MODIFY role
			// action. Any other code keeps its own code, message and data and is wrapped as
			// RoleModifyException.
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
				throw createAuthzException(
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.MODIFY.getId(),
						ose);
			else if ("IAM-2040451".equals(code)) {
				NoSuchRoleException nsre = new NoSuchRoleException(
						ose.getMessage(), ose);
				nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS
						.getId());
				nsre.setErrorMessage(ose.getErrorMessage());
				nsre.setErrorData(ose.getErrorData());
				throw nsre;
			} else {
				RoleModifyException rme = new RoleModifyException(
						ose.getMessage(), ose);
				rme.setErrorMessage(ose.getErrorMessage());
				rme.setErrorCode(ose.getErrorCode());
				rme.setErrorData(ose.getErrorData());
				throw rme;
			}

		} catch (Exception e) {
			RoleManagerUtils.logger(
					Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), e);
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
				result.getOperationStatus());
		return result;

	}

	private oracle.iam.vo.OperationResult delete(java.util.Set<String> roleKeys,
			oracle.iam.api.OIMService.Intent intent)
			throws ValidationFailedException, AccessDeniedException,
			RoleDeleteException, NoSuchRoleException {
		// The flag defaults to false, so deletion through this overload does not force unlinking.
		return delete(roleKeys, intent, false);
	}

	private oracle.iam.vo.OperationResult delete(java.util.Set<String> roleKeys,
			oracle.iam.api.OIMService.Intent intent, boolean forceUnlink)
			throws ValidationFailedException, AccessDeniedException,
			RoleDeleteException, NoSuchRoleException {

		String METHOD_NAME = "delete";
		String OPERATION = "DELETE";
		String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;

		try {
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}

		RequestData requestData = null;
		// Delete needs only the role keys, so the request carries a role with an empty attribute
		// map.
		Role role = new Role(new HashMap<String, Object>());

		oracle.iam.vo.OperationResult result;
		try {
			requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
					role, "Delete Role");

			result = null;

			// The force-unlink flag is written into the request data after it is built, so this
			// call must stay after prepareRequestData.
			Utils.populateForceUnlink(requestData, forceUnlink);

		} catch (RequestServiceException rse) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), rse);
			RoleDeleteException rde = new RoleDeleteException(rse);
			rde.setErrorMessage(rse.getErrorMessage());
			rde.setErrorCode(rse.getErrorCode());
			rde.setErrorData(rse.getErrorData());
			throw rde;

		} catch (oracle.iam.platform.kernel.ValidationFailedException vfe) {

			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
							.getId(), vfe);

			ValidationFailedException exception = new ValidationFailedException(
					vfe.getMessage(), vfe, vfe.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));

			throw exception;
		}

		try {
			// Only the first key of the set is logged. If the set is empty, iterator().next()
			// throws NoSuchElementException, and the generic catch below reports it as
			// NoSuchRoleException.
			RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST
							.getId(), new Object[] { OPERATION, ENTITY,
							roleKeys.iterator().next() });

			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
							.getId(), new Object[] { OPERATION,
							result.getOperationStatus() });

		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			oracle.iam.platform.kernel.ValidationFailedException ve = e;
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
							.getId(), ve);

			// Inside delete, a validation failure with the CANNOT_FIND_ROLES code is reported as
			// NoSuchRoleException rather than as a validation error.
			if (ve.getErrorCode().equals(
					RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId()))
				throw new NoSuchRoleException(e.getMessage(), e);
			else {
				ValidationFailedException exception = new ValidationFailedException(
						e.getMessage(), e, e.getErrorCode());
				exception.setParameters(Utils.copyToStringArray(e
						.getErrorData()));
				throw exception;
			}

		} catch (oracle.iam.exception.OIMServiceException ose) {

			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), ose);

			String code = ose.getErrorCode();
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
				throw createAuthzException(
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.DELETE
								.getId(), ose);
			else if ("IAM-2040452".equals(code)) {
				NoSuchRoleException nsre = new NoSuchRoleException(
						ose.getMessage(), ose);
				nsre.setErrorCode(RoleManagerConstants.ErrorCodes.NO_SUCH_ROLE_EXISTS
						.getId());
				nsre.setErrorMessage(ose.getErrorMessage());
				nsre.setErrorData(ose.getErrorData());
				throw nsre;
			} else {
				RoleDeleteException rde = new RoleDeleteException(
						ose.getMessage(), ose);
				rde.setErrorMessage(ose.getErrorMessage());
				rde.setErrorCode(ose.getErrorCode());
				rde.setErrorData(ose.getErrorData());
				throw rde;
			}

		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), e);
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
				result.getOperationStatus());
		return result;
	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(
			String roleAttibuteName, Object roleAttributeValue,
			String userAttributeName, Object userAttributeValue)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException, SearchKeyNotUniqueException,
			NoSuchRoleException, NoSuchUserException {

		// Delegates to the wider overload with null for its trailing argument.
		return grantRole(roleAttibuteName, roleAttributeValue,
				userAttributeName, userAttributeValue, null);
	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(
			String roleKey, Set<String> userKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {
		return grantRole(roleKey, userKeys, null);

	}
	
	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(
			String roleKey, Set<String> userKeys, boolean evaluatePolicies)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {

		// Same as the two-argument form, but passes the evaluatePolicies flag through.
		return grantRole(roleKey, userKeys, null, evaluatePolicies);

	}

	@Override
	public String grantRoleRequest(String roleAttibuteName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue) throws ValidationFailedException,
			AccessDeniedException, RoleGrantException,
			SearchKeyNotUniqueException, NoSuchRoleException,
			NoSuchUserException {

		return grantRoleRequest(roleAttibuteName, roleAttributeValue,
				userAttributeName, userAttributeValue, null);
	}

	@Override
	public String grantRoleRequest(String roleKey, Set<String> userKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {
		return grantRoleRequest(roleKey, userKeys, null);

	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRoles(
			String userKey, java.util.Set<String> roleKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {

		return grantRoles(userKey, roleKeys, null);
	}

	@Override
	public String grantRolesRequest(String userKey,
			java.util.Set<String> roleKeys) throws ValidationFailedException,
			AccessDeniedException, RoleGrantException {

		return grantRolesRequest(userKey, roleKeys, null);
	}

	@Override
	public oracle.iam.identity.vo.Relationship getPendingRoleUserRelationshipAttributes(
			String roleKey, String userKey, Set<String> retAttrs)
			throws AccessDeniedException, NoSuchRoleGrantException,
			RoleGrantLookupException {

		// Log entries for this method appear under this name, not under the method's own name.
		String METHOD_NAME = "getRoleGrantDetails";
		final String ENTITY = "PendingRoleUser";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {
				roleKey, userKey });

		// A null or empty attribute set is replaced by the default relation attributes for
		// PendingRoleUser. If no defaults exist, the lookup fails with RoleGrantLookupException
		// instead of running unbounded.
		if (retAttrs == null || retAttrs.size() == 0) {
			retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
			if (retAttrs == null) {
				String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
						.getId());
				RoleGrantLookupException rgle = new RoleGrantLookupException(
						message);
				rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
						.getId());
				throw rgle;
			}
		}

		// VIEW_SEARCH on the role is checked before the grant is read.
		hasAccess(roleKey,
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
				oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.VIEW_SEARCH);

		oracle.iam.identity.vo.Relationship roleGrant = null;
		try {
			roleGrant = RoleManagerUtils.getPendingRoleGrantRelation(roleKey,
					userKey, retAttrs);
		} catch (Exception e) {
			throw new NoSuchRoleGrantException(e);
		}

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);

		return roleGrant;
	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult setPendingRoleUserRelationshipAttributes(
			String roleKey, String userKey,
			java.util.Map<String, Object> relationshipAttrs)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantUpdateException, NoSuchRoleGrantException {
		
		// Pending grant attributes cannot be updated under the LDAP data provider. The method
		// stops here, before any logging or checks.
		if (OIMEnv.isLDAPDataProvider()) {
			throw new UnsupportedOperationException();
		}
		
		String METHOD_NAME = "setPendingRoleUserRelationshipAttributes";
		String OPERATION = "MODIFY";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		String validRoleEntityId = null;
		String validUserEntityId = null;
		try {
			// If either key fails to resolve, the caller gets NoSuchRoleGrantException rather than
			// a lookup error.
			validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
		} catch (Exception e) {
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		}

		try {
			validUserEntityId = Utils.getEntityId("User", userKey, false);
		} catch (Exception e) {
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		}

		// check for add member permissions
		hasRelationshipAccess(
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.USER,
				validUserEntityId,
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
				validRoleEntityId,
				oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.ADD_MEMBERS);

		// check for remove member permissions
		hasRelationshipAccess(
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.USER,
				validUserEntityId,
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
				validRoleEntityId,
				oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.DELETE_MEMBERS);

		// The orchestration is built from the caller's keys, not from the resolved ids above.
		Orchestration orch = RoleManagerUtils.getPendingRoleGrantorchestration(
				roleKey, userKey, OPERATION, true);

		RoleManagerUtils.addParameters(orch, relationshipAttrs);
		// Exactly one target user is set: the user whose pending grant is being changed.
		orch.setTargetUserIds(new String[] { userKey });

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;

		try {
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(
					Level.INFO,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS
							.getId(), new Object[] { OPERATION,
							orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION
							.getId(), e);

			// A validation failure during orchestration is reported as a missing grant. All other
			// failures become RoleGrantUpdateException.
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), e);
			throw new RoleGrantUpdateException(e.getMessage(), e);
		}

		// Orchestration can finish with FAILED status without throwing, so the status is checked
		// here. The failure reason is fetched from the engine by process id and rethrown as
		// RoleGrantUpdateException.
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult
				.getProcessStatus()) {
			Throwable e = m_orchEngine.getFailureReason(orchResult
					.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), e);
			throw new RoleGrantUpdateException(e.getMessage(), e);
		}
		result = getRoleManagerResult(orchResult);

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

		return result;

	}

	@Override
	public boolean isPendingRoleGrant(String roleKey, String userKey)
			throws AccessDeniedException, UserMembershipException {

		String METHOD_NAME = "isPendingRoleGrant";

		// A null key means there is no pending grant. The method returns before logging or any
		// checks.
		if (roleKey == null || userKey == null) {
			return false;
		}

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {
				roleKey, userKey });

		boolean isPendingRoleGrant = false;
		// Keys are validated only when authorization is enforced. With checks skipped, an unknown
		// key reaches the lookup below.
		if (!skipAuthorizationCheck()) {
			try {
				Utils.getEntityId("Role", roleKey, false);
			} catch (Exception e) {
				throw new UserMembershipException(e.getMessage(), e);
			}

			try {
				Utils.getEntityId("User", userKey, false);
			} catch (Exception e) {
				throw new UserMembershipException(e.getMessage(), e);
			}
		}

		if (!skipAuthorizationCheck()) {

			// access check only in case what we are fetching
			// membership other than the logged in user.
			String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
			if (!loggedUserKey.equals(userKey)) {
				hasAccess(roleKey,
						oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.VIEW_SEARCH);
			}
		}

		try {
			oracle.iam.identity.vo.Relationship r = getRoleManagerInternal()
					.getPendingRoleUserRelationshipAttributes(roleKey, userKey,
							null);

			// A grant counts as pending only when it has a pending start date. A relationship
			// without one returns false.
			if (r.getAttribute(RoleManagerConstants.PENDING_ROLE_GRANT_START_DATE) != null)
				isPendingRoleGrant = true;

		} catch (NoSuchRoleGrantException e) {
			isPendingRoleGrant = false; 
		} catch (Exception e) {

			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new UserMembershipException(e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
				isPendingRoleGrant);

		return isPendingRoleGrant;

	}
	
    /**
     * The service is looked up on first use and cached. The field is transient, so after
     * deserialization it is null and is looked up again.
     */
    private OIMService getOIMServiceInstance()
    {
       if(m_oimService == null)
          m_oimService = (OIMService)oracle.iam.platform.Platform.getService(oracle.iam.api.OIMService.class);
        
       return m_oimService;
    }

	protected OperationResult invokeUnifiedService(RequestData requestData,
			oracle.iam.api.OIMService.Intent intent)
			throws oracle.iam.exception.OIMServiceException {
		
		OperationResult result = getOIMServiceInstance().doOperation(
				requestData, intent);
		return result;
	}

}
