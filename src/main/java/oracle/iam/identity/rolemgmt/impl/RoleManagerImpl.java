/*
 * Implements the role API: creating, changing and deleting roles, granting and revoking them to
 * users, editing the role hierarchy, membership lookups and rule-based membership. Direct writes
 * build an Orchestration or BulkOrchestration, run it on the orchestration engine and turn the
 * OrchestrationResult into a RoleManagerResult with succeeded and failed keys. create,
 * modify(Role), delete(String) and the *Request methods instead send RequestData to
 * Utils.invokeUnifiedService with DIRECT or REQUEST intent. Reads convert Entity records from the
 * entity manager, RoleManagerSearch or RoleManagerUtils into Role or User objects. Key-based
 * methods generally resolve keys and run hasAccess or hasRelationshipAccess before any work, and
 * attribute-based overloads first resolve one unique role or user.
 */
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
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.utils.EntityIds;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.vo.OperationResult;
import oracle.iam.exception.OIMServiceException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.request.vo.RequestData;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.utils.cache.Cache;
import java.util.Iterator;
import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserSearchException;
import java.util.Collection;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.authopss.api.AttributeObligation;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.ScopeObligation;
import oracle.iam.platform.entitymgr.spi.relation.Navigatable;
import oracle.iam.platform.entitymgr.spi.relation.Previewable;
import oracle.iam.platform.entitymgr.spi.relation.ProviderResult;
import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.request.exception.RequestServiceException;
import org.apache.commons.collections.CollectionUtils;

/**
 * The class is Serializable, but m_oimService is transient, so a deserialized instance holds null
 * there until getOIMServiceInstance looks it up again. The engine, entity manager, user manager
 * and internal role manager references it uses are inherited fields, filled by the constructor or
 * on demand.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
	@SuppressWarnings("compatibility:-3339101017113760941")
	private static final long serialVersionUID = 1L;

	/**
	 * Filled eagerly by the constructor and again lazily by getOIMServiceInstance whenever it is
	 * null, which is the case after deserialization.
	 */
	private transient OIMService m_oimService = null;

	/**
	 * Holds the name of the runtime class, so an instance of a subclass logs under the subclass
	 * name. It is the class argument passed to the RoleManagerUtils logging calls throughout.
	 */
	protected String CLASS_NAME;

	/**
	 * No-argument constructor.
	 */
	public RoleManagerImpl() {
		String METHOD_NAME = "RoleManagerImpl";

		CLASS_NAME = getClass().getName();
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		// Each service is taken from the Platform registry once, when the instance is built, and
		// reused by every later call on this instance.
		m_entityManager = (EntityManager) Platform.getService(EntityManager.class);
		m_orchEngine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
		// getOIMServiceInstance finds the field still null at this point, so this performs the
		// lookup and stores the result.
		m_oimService = getOIMServiceInstance();
        m_userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
		m_roleManagerInternal = null; // on-demand initialization

		// Runs only after the services are in place; building a new instance flushes the
		// RoleManagerUtils cache each time.
		RoleManagerUtils.flushCache();

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
	}

    /**
     * Returns the internal role manager, looking it up on first use.
     */
	protected RoleManagerInternal getRoleManagerInternal() {
		// Used by the attribute-based overloads, isRoleGranted, getDetails by attribute and the
		// dynamic-membership methods to call back into the API through the registered internal
		// service instead of through this instance.
		if (m_roleManagerInternal == null) {
			m_roleManagerInternal = (RoleManagerInternal) Platform.getService(RoleManagerInternal.class);
		}
		return m_roleManagerInternal;
	}

    /**
     * Selects the lookup in getRoleMembers(String, RoleMembers): DIRECT asks for direct members
     * only, INDIRECT for direct plus indirect members, UNASSIGNED routes to
     * getUnassignedRoleMembers.
     */
    protected enum RoleMembers { DIRECT, INDIRECT, UNASSIGNED };

    /*
     * top-level public interface methods.
     */

    /**
     * Creates a new role in the system.
     *
     * @param role - role to be created.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleAlreadyExistsException
     * @throws RoleCreateException
     */
	public RoleManagerResult create(Role role) throws ValidationFailedException, AccessDeniedException,
			RoleAlreadyExistsException, RoleCreateException {
		String METHOD_NAME = "create";

		// Runs through the unified-service path with DIRECT intent, so the role is created now and
		// an OrchestrationResult is available; the private create already maps thrown failures to
		// role exceptions, and the check below covers a FAILED status that arrives without one.
		OperationResult operResult = create(role, OIMService.Intent.DIRECT);
		OrchestrationResult orchResult = operResult.getOrchestrationResult();

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			// The engine stores the failure reason per process ID; it becomes the cause of the
			// RoleCreateException so the caller sees the original error.
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleCreateException(e.getMessage(), e);
		}

		// Uses the one-argument getRoleManagerResult, so unlike the keyed overloads further down
		// no succeeded or failed key sets are added to the result here.
		RoleManagerResult result = getRoleManagerResult(orchResult);

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
	}

    /**
     * Creates a new role in the system through the request mechanism.
     *
     * @param role - role to be created.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleAlreadyExistsException
     * @throws RoleCreateException
     */
	public String createRequest(Role role) throws ValidationFailedException, AccessDeniedException,
			RoleAlreadyExistsException, RoleCreateException {
		// REQUEST intent submits the creation as a request instead of running it; only the request
		// ID comes back, and the outcome has to be followed through that request.
		return create(role, OIMService.Intent.REQUEST).getRequestID();
	}

    /**
     * Modifies the role in the system.
     *
     * @param role - role to be modified.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleModifyException
     * @throws NoSuchRoleException
     */
	public RoleManagerResult modify(Role role) throws ValidationFailedException, AccessDeniedException,
			RoleModifyException, NoSuchRoleException {
		String METHOD_NAME = "modify";

		// The single entity ID is wrapped in a one-element set so that the set-based private
		// modify can be reused for one role.
		Set<String> keys = new HashSet<String>(1);
		keys.add(role.getEntityId());
		// Goes through the unified service with DIRECT intent, which runs the change immediately;
		// the set-based public modify below instead uses a bulk orchestration.
		OperationResult operResult = modify(keys, role, OIMService.Intent.DIRECT);
		OrchestrationResult orchResult = operResult.getOrchestrationResult();

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleModifyException(e.getMessage(), e);
		}

		RoleManagerResult result = getRoleManagerResult(orchResult);

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
	}

    /**
     * Modifies the role in the system through the request mechanism.
     *
     * @param role - role to be modified.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleModifyException
     * @throws NoSuchRoleException
     */
    public String modifyRequest(Role role) throws ValidationFailedException, AccessDeniedException,
			RoleModifyException, NoSuchRoleException {
		// Same one-element set as in modify(Role), but with REQUEST intent, so nothing is changed
		// until the request is processed.
		Set<String> keys = new HashSet<String>(1);
		keys.add(role.getEntityId());
		return modify(keys, role, OIMService.Intent.REQUEST).getRequestID();
	}

    /**
     * Modifies the role in the system for the specific keys.
     *
     * @param roleKeys - role keys to be modified.
     * @param role - role to be modified.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleModifyException
     * @throws NoSuchRoleException
     */
    public RoleManagerResult modify(Set<String> roleKeys, Role role) throws ValidationFailedException,
		    AccessDeniedException, RoleModifyException, NoSuchRoleException {
		String METHOD_NAME = "modify";
		String OPERATION = "MODIFY";
		String ENTITY = "Role";

        // Only the attribute map of the Role is used; its own entity ID is ignored, and roleKeys
        // alone decides which roles the bulk orchestration targets.
        Map<String, Object> args = role.getAttributes();
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;
		try {
			// Any failure while resolving the keys, not only a missing role, is reported as
			// NoSuchRoleException with the original as cause.
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		// Authorization is checked for the IDs that getEntityIds reports as valid; the
		// orchestration below is built from roleKeys as passed in.
		hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.MODIFY);

		// Builds one bulk orchestration for all keys, each carrying the same attribute map as its
		// MODIFY arguments.
		BulkOrchestration orch = RoleManagerUtils.getBulkOrchestration(roleKeys, ENTITY, OPERATION, args, true);
		RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(), args);

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			// The kernel ValidationFailedException is caught before the general Exception clause;
			// swapping the two catch blocks would not compile, and merging them would lose the
			// error code.
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { OPERATION, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
			// Converts the kernel exception into the identity ValidationFailedException, keeping
			// its message and code and copying its error data as string parameters.
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleModifyException(e.getMessage(), e);
		}

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleModifyException(e.getMessage(), e);
		}

		// The keyed overload compares roleKeys with the keys the engine reports as succeeded and
		// lists the rest as failed; roleKeys is copied into a list because that overload takes a
		// List.
		result = getRoleManagerResult(orchResult, new ArrayList<String>(roleKeys));

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
	}

    /**
     * Modifies the role in the system through the request mechanism
     * for the specific keys.
     *
     * @param roleKeys - the keys of the role to be modified.
     * @param role - role to be modified.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleModifyException
     * @throws NoSuchRoleException
     */
    public String modifyRequest(Set<String> roleKeys, Role role) throws ValidationFailedException,
            AccessDeniedException, RoleModifyException, NoSuchRoleException {
    	// Request-based variant for many keys; unlike modify(Set, Role) it does no bulk
    	// orchestration and hands all keys to the private modify with REQUEST intent.
    	return modify(roleKeys, role, OIMService.Intent.REQUEST).getRequestID();
    }
	
    /**
     * Deletes a role from the system.
     *
     * @param roleKey - the role to be deleted.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public RoleManagerResult delete(String roleKey) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
    	// Defaults forceUnlink to false, so roles still linked to users are not forcibly unlinked
    	// by this overload.
    	return delete(roleKey, false);
    }

    /**
     * Deletes a role from the system.
     *
     * @param roleKey - the role to be deleted.
     * @param forceUnlink - flag specifies whether force removal of associated user.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public RoleManagerResult delete(String roleKey, boolean forceUnlink) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
		String METHOD_NAME = "delete";

		Set<String> keys = new HashSet<String>(1);
		keys.add(roleKey);
		// Runs the private delete with DIRECT intent, passing forceUnlink through to the request
		// data.
		OperationResult operResult = delete(keys, OIMService.Intent.DIRECT, forceUnlink);
		OrchestrationResult orchResult = operResult.getOrchestrationResult();

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleDeleteException(e.getMessage(), e);
		}

		RoleManagerResult result = getRoleManagerResult(orchResult);

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
    }

    /**
     * Deletes a role from the system through the request mechanism.
     *
     * @param roleKey - the role to be deleted.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public String deleteRequest(String roleKey) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
    	// Delegates with forceUnlink false, the same default as delete(String).
    	return deleteRequest(roleKey, false);
    }

    /**
     * Deletes a role from the system through the request mechanism.
     *
     * @param roleKey - the role to be deleted.
     * @param forceUnlink - flag specifies whether force removal of associated user.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public String deleteRequest(String roleKey, boolean forceUnlink) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
    	Set<String> keys = new HashSet<String>(1);
		keys.add(roleKey);
    	// REQUEST intent: the deletion is only submitted and the request ID is returned.
    	return delete(keys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
    }

    /**
     * Deletes a role from the system.
     *
     * @param roleKeys - the roles keys to be deleted.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public RoleManagerResult delete(Set<String> roleKeys) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
		// Defaults forceUnlink to false and uses the bulk orchestration path below.
		return delete(roleKeys, false);
	}

    /**
     * Deletes a role from the system.
     *
     * @param roleKeys - the roles keys to be deleted.
     * @param forceUnlink - flag specifies whether force removal of associated user.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException
     */
    public RoleManagerResult delete(Set<String> roleKeys, boolean forceUnlink) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
    	String METHOD_NAME = "delete";
		String OPERATION = "DELETE";
		String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;
		try {
			// Any key-resolution failure is reported as NoSuchRoleException, mirroring the
			// set-based modify.
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.DELETE);

		// This getBulkOrchestration overload takes no parameter map, so the force-unlink flag is
		// inserted into each per-key parameter map afterwards.
		BulkOrchestration orch = RoleManagerUtils.getBulkOrchestration(roleKeys, ENTITY, OPERATION, true);
        HashMap<String, Serializable>[] bulkParams = orch.getBulkParameters();
        for (HashMap<String, Serializable> params : bulkParams) {
            // Every per-key map gets the flag under the "Force Unlink" key, so each role's delete
            // process sees the same value.
            params.put("Force Unlink", forceUnlink);
        }

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { OPERATION, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			// The cast is to the type already declared by the catch clause; ve and e refer to the
			// same exception.
			oracle.iam.platform.kernel.ValidationFailedException ve = (oracle.iam.platform.kernel.ValidationFailedException) e;
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
			// roles that cannot be found are reported as NoSuchRoleException
			if (ve.getErrorCode().equals(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId())) {
				throw new NoSuchRoleException(e.getMessage(), e);
			}
			// Validation codes other than CANNOT_FIND_ROLES propagate as the identity
			// ValidationFailedException with the error data copied as string parameters.
			ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
			throw exception;
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleDeleteException(e.getMessage(), e);
		}

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleDeleteException(e.getMessage(), e);
		}

		// Keys missing from the engine's succeeded list are reported as failed, each with the same
		// generic error message.
		result = getRoleManagerResult(orchResult, new ArrayList<String>(roleKeys));

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
    }

    /**
     * Deletes a role from the system through the request mechanism.
     *
     * @param roleKeys - the roles keys to be deleted.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException - no such role with this role key exists
     */
   public String deleteRequest(Set<String> roleKeys) throws ValidationFailedException,
            AccessDeniedException, RoleDeleteException, NoSuchRoleException {
   	// Delegates with forceUnlink false.
   	return deleteRequest(roleKeys, false);
   }

    /**
     * Deletes a role from the system through the request mechanism.
     *
     * @param roleKeys - the roles keys to be deleted.
     * @param forceUnlink - flag specifies whether force removal of associated user.
     * @return String represents the request id.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleDeleteException
     * @throws NoSuchRoleException - no such role with this role key exists
     */
   public String deleteRequest(Set<String> roleKeys, boolean forceUnlink) throws ValidationFailedException,
           AccessDeniedException, RoleDeleteException, NoSuchRoleException {
  	    // Request path for several roles; the returned string is the ID of the submitted request.
  	    return delete(roleKeys, OIMService.Intent.REQUEST, forceUnlink).getRequestID();
  }

   /**
	 * Gets the details for the role with roleKey using only the attributes
	 * details in the retAttrs list.
	 *
	 * @param roleKey unique identifier of the role
	 * @param retAttrs Set<String> of attributes required to get details for role
	 * @return Role with the key roleKey (and populated with the attributes set
	 *         as per retAttrs
	 * @throws AccessDeniedException
	 * @throws NoSuchRoleException
	 * @throws RoleLookupException
	 */
	public Role getDetails(String roleKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleException,
			RoleLookupException {
        String METHOD_NAME = "getDetails";
        String ENTITY = "Role";
        String operationError = RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId();

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleKey);

        // When authorization checks are not skipped, the key is validated first so an unknown key
        // raises NoSuchRoleException before any access decision; other lookup errors become
        // RoleLookupException carrying the key as error data.
        if (!skipAuthorizationCheck()) {
			try {
				Utils.getEntityId(ENTITY, roleKey, false); // verify role key is valid
			}
			catch (NoSuchRoleException e) {
				throw e;
			}
			catch (Exception e) {
				throw RoleManagerUtils.createRoleLookupException(e, operationError, 
				new Serializable[] { RoleManagerConstants.ROLE_KEY, roleKey });
			}
		}

		// A null or empty retAttrs means all Role attributes plus the foreign search attributes;
		// if the metadata yields no attribute set the lookup fails with RoleLookupException.
		if (retAttrs == null || retAttrs.size() == 0) {
			retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
			if (retAttrs == null) {
				throw RoleManagerUtils.createRoleLookupException(operationError, 
				new Serializable[] { RoleManagerConstants.ROLE_KEY, roleKey });
			}
			Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
		}

		// The access check runs after the attribute defaulting and before the entity is read, so a
		// denied caller never triggers the read.
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		Role role = null;

		try {
            // attributes filtered out of the lookup are added back before building the role
            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
			// findEntity only receives the attributes left after filtering; the filtered names are
			// added back before getRole builds the Role, so the result can still carry them.
			Entity entity = m_entityManager.findEntity(ENTITY, roleKey, retAttrs);
            // retAttrs is changed in place: a set supplied by the caller comes back with the
            // filtered names re-added.
            retAttrs.addAll(additionalAttrs);           
			role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
        } catch (NoSuchEntityException e) {
			throw RoleManagerUtils.createNoSuchRoleException(e, operationError, 
				new Serializable[] { RoleManagerConstants.ROLE_KEY, roleKey });
        } catch (UnknownAttributeException  e) {
            // findEntity threw before the filtered names were re-added, so the error data lists
            // the attributes that were actually requested, not only the unknown ones.
            String errCode = "IAM-3056008";
            Serializable[] badAttributes = new Serializable[retAttrs.size()];
            badAttributes = retAttrs.toArray(badAttributes);
			throw RoleManagerUtils.createRoleLookupException(e, errCode, badAttributes);
        } catch (Exception e) {
			throw RoleManagerUtils.createRoleLookupException(e, operationError);
		}

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, role);
		return role;
	}

	/**
	 * Removes the attributes that are not requested from the search
	 * from the set of return attributes.
	 * 
	 * @param retAttrs - Set of attribute names requested as search result values.
	 */
	protected void removeAttributesFromSearch(Set<String> retAttrs) {
		// Hook called by search before querying; only the user-membership-rule attribute is
		// dropped here, so it is not part of the attribute set passed to RoleManagerSearch.
		retAttrs.remove(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
	}

    /**
     * Searches for roles.
     * @param criteria is the search criteria for role attributes. It is
     *        combined with the criteria the caller is authorized for.
     * @param retAttrs return attributes available for search criteria or null to return all attributes
     * @param configParams provide parameters to fine-tune the search
              engine configs. Can be null.
     * @return List of roles that match the search criteria/return attribute.
     * @throws AccessDeniedException
     * @throws RoleSearchException
     */
	public List<Role> search(SearchCriteria criteria, Set<String> retAttrs, 
            Map<String, Object> configParams) 
            throws AccessDeniedException, RoleSearchException {
		String METHOD_NAME = "search";
        String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {criteria, retAttrs, configParams});

		// hasAccess returns the obligations for viewing roles; convertToSearchCriteria turns the
		// organization-scope ones into a criteria, or null when there are none, which is ANDed
		// with the caller's criteria below.
		List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);

		List<Entity> matchedRoles = new ArrayList<Entity>();
		List<Role> searchRoles = new ArrayList<Role>();

		try {

            // With no attributes requested, all Role attributes plus foreign search attributes are
            // used; a null metadata set raises RoleSearchException, which the outer catch wraps
            // again.
            if (retAttrs == null || retAttrs.size() == 0) {
                retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
                if (retAttrs == null) {
                    String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                    RoleSearchException rse = new RoleSearchException(message);
                    rse.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                    throw rse;
                }
                Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, " - retAttrs = " + retAttrs);
            }

            // With an LDAP data provider the namespace and category-name attributes are not
            // requested from the search.
            if (OIMEnv.isLDAPDataProvider()) {
                retAttrs.remove(RoleManagerConstants.ROLE_NAMESPACE);
                retAttrs.remove(RoleManagerConstants.ROLE_CATEGORY_NAME);
            }
            // The role key is not requested as an attribute; getRoles takes each key from
            // Entity.getID instead.
            retAttrs.remove(RoleManagerConstants.ROLE_KEY);
            removeAttributesFromSearch(retAttrs);
            // attributes filtered out of the search are added back before building the roles
            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

			// The caller's criteria is narrowed to the caller's scope by AND, so only roles within
			// scope can match.
			if (hasAccessSearchCriteria != null) {
				criteria = new SearchCriteria(criteria, hasAccessSearchCriteria, SearchCriteria.Operator.AND);
			} 
            RoleManagerSearch searcher = new RoleManagerSearch();
            matchedRoles = searcher.search(criteria, retAttrs, configParams);
			// A null result from the searcher returns the empty list built above.
			if (matchedRoles == null) {
				return searchRoles;
			}
            // Names removed by filterReturnAttributes are restored before conversion, so getRoles
            // sees the full requested set.
            retAttrs.addAll(additionalAttrs);            
			searchRoles = getRoles(matchedRoles, retAttrs);
		} catch (Exception e) {
            // Any failure in the block, including the RoleSearchException thrown for missing
            // metadata, is wrapped in a new RoleSearchException.
            RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e );
			throw new RoleSearchException(e);
		}

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(matchedRoles.size()));
		return searchRoles;
	}

    /**
     * Grants the role to a Set of users.
     * 
     * @param roleKey - the roleKey to be granted.
     * @param userKeys -  the Set of user's to whom the role will be granted.
     * @param relationshipAttrs - relationship level attributes.
     * @return <code>RoleManagerResult</code> result of the operation.
     * @throws ValidationFailedException
     * @throws AccessDeniedException
     * @throws RoleGrantException
     */
	public RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs)
			throws ValidationFailedException, AccessDeniedException, RoleGrantException {
		// Defaults evaluatePolicies to true.
		return grantRole(roleKey, userKeys, relationshipAttrs, true);
	}


	public String grantRoleRequest(String roleKey,
			Set<String> userKeys,
			Map<String, Object> relationshipAttrs)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantException {
		// The single role key becomes a one-element set because the private grantRoles works on
		// sets of roles and users.
		Set<String> roleKeys = new HashSet(1);
		roleKeys.add(roleKey);
		return grantRoles(roleKeys,
				userKeys,
				relationshipAttrs,
				OIMService.Intent.REQUEST).getRequestID();
	}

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
			// prepareRequestData builds the request for the "ASSIGNROLES" operation from the user
			// and role sets plus the relationship attributes; any failure here becomes
			// RoleGrantException.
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
			// Calls the static Utils.invokeUnifiedService, not this class's protected
			// invokeUnifiedService, so overriding the latter does not change this path.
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
			// These two error codes are turned into an authorization exception for the MODIFY role
			// action through createAuthzException.
			if (("IAM-2050140".equals(code)) || ("IAM-2050141".equals(code)))
				throw createAuthzException(PolicyConstants.RoleActions.MODIFY.getId(),
						ose);
			// Other service errors become RoleGrantException carrying the service exception's
			// message, code and data.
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
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getOperationStatus());
		return result;
	}

	/**
	 * Counterpart of the private grantRoles for revocation: builds "REMOVEROLES" request data
	 * without relationship attributes and maps failures to RoleGrantRevokeException instead of
	 * RoleGrantException.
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
			// Same static unified-service call as the grant path; intent decides whether the
			// revocation runs now or is only submitted.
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
			// The same two codes as on the grant path become an authorization exception for the
			// MODIFY role action.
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

	/**
	 * Resolves the role and the users first, then checks ADD_MEMBERS on every user/role pair
	 * before running the bulk grant; evaluatePolicies is passed on unchanged to the orchestration.
	 */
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
			// A missing role is reported as ValidationFailedException with the role exception's
			// code; other lookup errors use a null code.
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
			// User keys are resolved the same way, with NoSuchUserException mapped to
			// ValidationFailedException.
			userEntityIds = Utils.getEntityIds("User", userKeys, false);
		} catch (NoSuchUserException e) {
			throw new ValidationFailedException(e.getMessage(),
					e,
					e.getErrorCode());
		} catch (Exception e) {
			throw new ValidationFailedException(e.getMessage(), e, null);
		}
		// Builds a role list parallel to the user list, one copy of the role ID per user, so index
		// i pairs the role with the i-th user; for role R and users {U1, U2} this gives [R, R]
		// against [U1, U2] in the set's iteration order.
		ArrayList<String> roleKeys = new ArrayList();
		for (int i = 0; i < userKeys.size(); i++) {
			roleKeys.add(validRoleEntityId);
		}
		// The role list is turned back into a set, so the check sees one role and the valid user
		// IDs.
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				new ArrayList(userEntityIds.getValidIds()),
				PolicyConstants.Resources.ROLE,
				new HashSet(roleKeys),
				PolicyConstants.RoleActions.ADD_MEMBERS);

		// The user list passed on holds the keys as supplied, while the role list holds the
		// resolved role ID.
		return grantRoles("grantRole",
				"CREATE",
				roleKeys,
				new ArrayList(userKeys),
				relationshipAttrs,
				evaluatePolicies);
	}

	/**
	 * Runs a bulk grant over two parallel lists where roleKeys.get(i) is granted to
	 * userKeys.get(i); both lists must have the same length and order for the result mapping
	 * below.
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
		// The orchestration receives the pairs, the relationship attributes and the
		// evaluatePolicies flag in one bulk call.
		BulkOrchestration orch = RoleManagerUtils.getBulkRoleGrantOrchestration(roleKeys,
				userKeys,
				operation,
				true,
				relationshipAttrs,
				evaluatePolicies);
		// The user keys are also set as the orchestration's target users.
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
		// A FAILED status without an exception is still turned into RoleGrantException using the
		// engine's stored failure reason.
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
		// The three-argument getRoleManagerResult pairs the lists index by index to name which
		// grants failed.
		result = getRoleManagerResult(orchResult, roleKeys, userKeys);

		RoleManagerUtils.loggerEnd(CLASS_NAME, methodName, result.getStatus());
		return result;
	}

	public RoleManagerResult revokeRoleGrant(String roleKey,
			Set<String> userKeys)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		// Defaults evaluatePolicies to true.
		return revokeRoleGrant(roleKey, userKeys, true);
	}

	public String revokeRoleGrantRequest(String roleKey,
			Set<String> userKeys)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		// One-element role set for the request-based revocation path.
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
			// In a recon context the user lookup includes deleted users, and isNameAttribute is
			// false in both cases, so deleted users' keys still resolve during reconciliation.
			ContextManager.ContextTypes savedContextType = ContextManager
					.getContextType();
			Map<String, Object> controls = new HashMap();
			controls.put("isNameAttribute", Boolean.valueOf(false));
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
		// Same parallel-list construction as in grantRole: one copy of the role ID per user key.
		ArrayList<String> roleKeys = new ArrayList();
		for (int i = 0; i < userKeys.size(); i++) {
			roleKeys.add(validRoleEntityId);
		}
		// Revocation requires DELETE_MEMBERS on each user/role pair rather than ADD_MEMBERS.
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

	/**
	 * Bulk revocation over parallel lists; mirrors the protected grantRoles but builds the
	 * orchestration without relationship attributes and maps failures to RoleGrantRevokeException.
	 */
	protected RoleManagerResult revokeRoleGrants(String methodName,
			String operation,
			ArrayList<String> roleKeys,
			ArrayList<String> userKeys,
			boolean evaluatePolicies)
			throws ValidationFailedException,
					AccessDeniedException,
					RoleGrantRevokeException {
		// Each index pairs roleKeys.get(i) with userKeys.get(i), and the result mapping below
		// relies on that pairing.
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

	/**
	 * One user, many roles: the user ID is repeated once per role so the lists stay parallel; for
	 * roles {R1, R2} and user U this gives [R1, R2] against [U, U].
	 */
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
			// Role keys are resolved first; a missing role becomes ValidationFailedException with
			// the role exception's code.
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
		ArrayList<String> userKeys = new ArrayList();
		for (int i = 0; i < roleKeys.size(); i++) {
			userKeys.add(validUserEntityId);
		}
		// Checks ADD_MEMBERS using the repeated user ID list and the valid role IDs.
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				userKeys,
				PolicyConstants.Resources.ROLE,
				roleEntityIds.getValidIds(),
				PolicyConstants.RoleActions.ADD_MEMBERS);
		// evaluatePolicies is fixed to true; the role list holds the keys as supplied.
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
		Set<String> userKeys = new HashSet(1);
		userKeys.add(userKey);
		// The user key is wrapped in a one-element set and the grant goes through the request
		// path.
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
		// Same repeated-user-ID construction as grantRoles(String, Set, Map), here for revocation.
		ArrayList<String> userKeys = new ArrayList();
		for (int i = 0; i < roleKeys.size(); i++) {
			userKeys.add(validUserEntityId);
		}
		hasRelationshipAccess(PolicyConstants.Resources.USER,
				userKeys,
				PolicyConstants.Resources.ROLE,
				roleEntityIds.getValidIds(),
				PolicyConstants.RoleActions.DELETE_MEMBERS);
		// Revocation with evaluatePolicies fixed to true.
		return revokeRoleGrants("revokeRoleGrants",
				"DELETE",
				new ArrayList(roleKeys),
				userKeys,
				true);
	}

	

	/************************************************************************************************
	 * REVOKE FROM REQUEST CATALOG
	 ************************************************************************************************/

	/**
	 * Revokes specified roles from specified user through a request.
	 * 
	 * @param roleKeys		Role Keys
	 * @param userKey		User Key
	 * @return	Request ID
	 */
	@Override
	public String revokeRoleGrantsRequest(String userKey, Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException
	{
		Set<String> userKeys = new HashSet<String>(1);
		userKeys.add(userKey);
		
		// One user, several roles, submitted as a REMOVEROLES request; only the request ID is
		// returned.
		return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
	}
	
	/************************************************************************************************
	 * GETTERS
	 ************************************************************************************************/

	/**
	 * Returns the role grant details of the specified user for the specified role.
	 * 
	 * @param roleKey		Role Key
	 * @param userKey		User Key
	 * @param retAttrs		Attributes to return
	 * @return	Role Grant details
	 */
	@Override
	public Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException
	{
		final String METHOD_NAME = "getRoleGrantDetails";
		final String ENTITY = "RoleUser";
		
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleKey,userKey});
		
		// With no attributes requested, the relation attributes of "RoleUser" are used; a null set
		// from the metadata raises RoleGrantLookupException.
		if (retAttrs == null || retAttrs.size() == 0)
		{
			retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
			
			if (retAttrs == null)
			{
				String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
				RoleGrantLookupException rgle = new RoleGrantLookupException(message);
				rgle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
				throw rgle;
			}
		}

		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
		// The view check above covers the role only; neither key is resolved first, so an unknown
		// key surfaces from the lookup below.
		Relationship roleGrant = null;

		try
		{
			// Any failure of the lookup, not only a missing grant, is reported as
			// NoSuchRoleGrantException.
			roleGrant = RoleManagerUtils.getRoleGrantRelation(roleKey, userKey, retAttrs);
		}
		catch(Exception e)
		{
			throw new NoSuchRoleGrantException(e);
		}
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleGrant);
		return roleGrant;
	}
		
	/**
	 * Updates a role grant membership.
	 * 
	 * @param roleKey		Role Key
	 * @param userKey		User Key
	 * @param args			Attributes to update
	 * @return	Role Grant update result
	 */
	@Override
	public RoleManagerResult updateRoleGrant(String roleKey, String userKey, Map<String,Object> args) throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException
	{
		// With an LDAP data provider, grant attributes cannot be updated and the call fails
		// immediately.
		if (OIMEnv.isLDAPDataProvider())
		{
			throw new UnsupportedOperationException();
		}
		
		final String METHOD_NAME = "updateRoleGrant";
		final String OPERATION = "MODIFY";
		
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
		
		String validRoleEntityId = null;
		String validUserEntityId = null;
		
		// An unknown role or user key is reported as NoSuchRoleGrantException, since no grant can
		// exist for it.
		try
		{
			validRoleEntityId = Utils.getEntityId("Role", roleKey, false);
		}
		catch(Exception e)
		{
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		}

		try
		{
			validUserEntityId = Utils.getEntityId("User", userKey, false);
		}
		catch(Exception e)
		{
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		}

		// Check authorization
		hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE, validRoleEntityId, PolicyConstants.RoleActions.ADD_MEMBERS);
		hasRelationshipAccess(PolicyConstants.Resources.USER, validUserEntityId, PolicyConstants.Resources.ROLE, validRoleEntityId, PolicyConstants.RoleActions.DELETE_MEMBERS);
		
		// Build the orchestration object
		Orchestration orch = RoleManagerUtils.getRoleGrantorchestration(roleKey, userKey, OPERATION, true);
		// The orchestration is built from the keys as supplied, and the new grant attribute values
		// are added as its parameters.
		RoleManagerUtils.addParameters(orch, args);
		orch.setTargetUserIds(new String[] {userKey});
		
		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		
		try
		{
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] {OPERATION, orchResult.getResult()});
		}
		catch(oracle.iam.platform.kernel.ValidationFailedException e)
		{
			// A validation failure during the update is reported as NoSuchRoleGrantException;
			// other errors become RoleGrantUpdateException.
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		}
		catch(Exception e)
		{
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleGrantUpdateException(e.getMessage(), e);
		}
		
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus())
		{
			Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleGrantUpdateException(e.getMessage(), e);
		}

		// Create result to return
		result = getRoleManagerResult(orchResult);
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
		return result;
	}

	/** 
	 * Search role members
	 */
	@Override
	public List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException
	{
		final String METHOD_NAME = "getRoleMembers";

		// Validate role
		try
		{
			// The role is validated before the access check, so an unknown key gives
			// RoleMemberException rather than an access error.
			Utils.getEntityId("Role", roleKey, false);
		}
		catch(Exception e)
		{
			throw new RoleMemberException(e.getMessage(), e);
		}
		
		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
		// directAndIndirect selects DIRECT_AND_INDIRECT or DIRECT membership; the helper also
		// filters out inactive users.
		if (directAndIndirect)
		{
			return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
		}
		else
		{
			return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
		}
	}
	
	/** 
	 * Search role indirect members
	 */
	@Override
	public List<User> getRoleIndirectMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams) throws AccessDeniedException, RoleMemberException
	{
		final String METHOD_NAME = "getRoleIndirectMembers";
		
		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
			
		// Unlike getRoleMembers, the key is not validated first; the helper checks role existence
		// later unless authorization checks are skipped.
		return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.INDIRECT, false);
	}
	
	/**
	 * Get all role members.
	 */
	@Override
	public List<User> getRoleMembers(String roleKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException
	{
		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
		// true maps to RoleMembers.INDIRECT, which leads back to the public getRoleMembers with
		// directAndIndirect true, so the access check runs again there.
		if (directAndIndirect)
		{
			return getRoleMembers(roleKey, RoleMembers.INDIRECT);
		}
		return getRoleMembers(roleKey, RoleMembers.DIRECT);
	}
	
	/** 
	 * Returns members of a role, filtering out inactive users.
	 */
	private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws AccessDeniedException, RoleMemberException
	{
		// Inactive users are filtered out by default.
		return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned, true);
	}

	private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned, boolean filterOutInactiveUsers) throws AccessDeniedException, RoleMemberException
	{
		List<User> users = new ArrayList<User>();

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleKey, criteria, retAttrs, configParams});

		// With no attributes requested, all User attributes are used.
		if (retAttrs == null || retAttrs.size() == 0)
		{
			retAttrs = RoleManagerUtils.getEntityAttributes("User");
		}
		
		// Validate parameters
		try
		{
			// Validates the criteria, attributes and config parameters against the User entity and
			// the "RoleUser" relation; any failure becomes RoleMemberException carrying the role
			// key.
			RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams, "User", false, "RoleUser");
		}
		catch(Exception e)
		{
			String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
			String message = LRB.DEFAULT.getString(errorCode);
			Serializable[] errorData = new String[] {roleKey};
			RoleMemberException rme = new RoleMemberException(e);
			rme.setErrorCode(errorCode);
			rme.setErrorData(errorData);
			rme.setErrorMessage(message);
			throw rme;
		}

		// usr_key is added so it is always among the requested user attributes.
		if (!retAttrs.contains("usr_key"))
		{
			retAttrs.add("usr_key");
		}

		// Validate role
		if (roleKey == null || roleKey.trim().equals(""))
		{
			// A null or blank role key is rejected with error code IAM-3056118 and the key as
			// error data.
			String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] {roleKey});
			Serializable[] errorData = {roleKey};
			RoleMemberException rme = new RoleMemberException(message);
			rme.setErrorCode("IAM-3056118");
			rme.setErrorData(errorData);
			throw rme;
		}
		
		// hasAccessUserManager trims retAttrs in place to the attributes the caller may view and
		// returns the caller's user scope as a criteria, or null when there is no scope.
		SearchCriteria obligation = hasAccessUserManager(retAttrs);
		// If no viewable attribute remains, the result is an empty list rather than an error.
		if (retAttrs.isEmpty())
		{
			RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, 0);
			return users;
		}
		if (obligation != null)
		{
			// The caller's criteria is narrowed to the user scope by AND.
			criteria = new SearchCriteria(criteria, obligation, SearchCriteria.Operator.AND);
		}

		// Remove the password attribute if present
		String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
		// The password attribute is dropped so it is not returned with member data.
		if (retAttrs.contains(pwdAttr))
		{
			retAttrs.remove(pwdAttr);
		}
		
		try
		{
			// Get the USR key for each result and lookup the actual user based on this key
			// The following code checks for both valid return attributes, and valid role.
			// This avoids to have extra code that checks twice the role and/or return attributes.
			Map<String,AttributeDefinition> attrsDef = m_entityManager.getEntityMetadata("User").getAttributes();
			// Every requested attribute must be defined on the User entity; otherwise the call
			// fails with IAM-3050009.
			if (!attrsDef.keySet().containsAll(retAttrs))
			{
				String message = LRB.DEFAULT.getString("IAM-3050009");
				RoleMemberException rme = new RoleMemberException(message);
				rme.setErrorCode("IAM-3050009");
				throw rme;
			}
			
			// Avoid validation for particular use cases, that check role existence
			if (!skipAuthorizationCheck())
			{
				// A null entity for the key is reported with IAM-3056118, the same code used for a
				// blank key.
				Entity role = m_entityManager.findEntity("Role", roleKey);
				if (role == null)
				{
					String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] {roleKey});
					Serializable[] errorData = {roleKey};
					RoleMemberException rme = new RoleMemberException(message);
					rme.setErrorCode("IAM-3056118");
					rme.setErrorData(errorData);
					throw rme;
				}
			}
	
			//
			// Search users for the role
			//
			RoleManagerSearch searcher = new RoleManagerSearch();
			
			// Make sure to return active accounts
			if (filterOutInactiveUsers)
			criteria = RoleManagerUtils.appendActiveUsersCriteria(criteria, true);

			// isUnassigned and memberShipType are passed straight to the searcher, which decides
			// between assigned, unassigned, direct and indirect members.
			List<Entity> memberUsers = searcher.searchRoleMembers(roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);
			
			// Per-user authorization in getUsers is turned off here; access was already handled by
			// hasAccessUserManager above.
			boolean checkPermissionsWithHasAccess = false;
			
			// Fill in list
			users = getUsers(memberUsers, retAttrs, checkPermissionsWithHasAccess);
		}
		catch(Exception e)
		{
			// Any failure in the block, including the RoleMemberException instances thrown inside
			// it, is wrapped in a new RoleMemberException.
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, users.size());
		return users;
	}
	
	/**
	 * Converts member entities to User objects keyed by Entity.getID, keeping the search order;
	 * the callers in this class pass false for checkPermissionsWithHasAccess.
	 */
	private List<User> getUsers(List<Entity> memberUsers, Set<String> retAttrs, boolean checkPermissionsWithHasAccess)
	{
		long startTime = -1L;
		
		if (RoleManagerUtils.isDebugPerf())
		{
			startTime = RoleManagerUtils.startTime();
		}

		List<User> users = new ArrayList<User>();
		
		for(Entity userEntity : memberUsers)
		{
			String userKey = userEntity.getID();

			// When enabled, hasAccessUserManager runs once per user and trims the shared retAttrs
			// set in place; any exception from it is ignored and the user is still added.
			if (checkPermissionsWithHasAccess)
			{
				// Check authorization; failures are ignored
				try
				{
					hasAccessUserManager(retAttrs);
				}
				catch(Exception e)
				{
					// Never mind
				}
			}

			User user = RoleManagerUtils.getUser(userKey, userEntity, retAttrs);
			users.add(user);
		}
		
		// With performance debugging on, the count and elapsed time are printed to standard
		// output.
		if (RoleManagerUtils.isDebugPerf())
		{
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer str = new StringBuffer();
			str.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			str.append(" - getUsers checkPermissionsWithHasAccess = ").append(checkPermissionsWithHasAccess);
			str.append(" - return ").append(users.size()).append(" - time = ").append(endTime);
			System.out.println(str.toString());
		}

		return users;
	}

	/** 
	 * Returns all user's membership.
	 * If search criteria, searches memberships matching the search.
	 * Membership: returns direct (and indirect) memberships.
	 * Option isUnassigned: returns unassigned memberships only.
	 * memberShipType: returned membership -> Direct membership / Indirect membership / Both
	 * isUnAssigned: returned membership -> Assigned or Unassigned to user
	 */
	private List<Role> getUserMemberships(String METHOD_NAME, String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned) throws AccessDeniedException, UserMembershipException
	{
		List<Role> roles = new ArrayList<Role>();

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {userKey, criteria, retAttrs, configParams});
		
		if (retAttrs == null || retAttrs.size() == 0)
		{
			// With no attributes requested, all Role attributes are used.
			retAttrs = RoleManagerUtils.getEntityAttributes("Role");
		}

		// Add by default the ROLE_KEY attribute
		if (!retAttrs.contains(RoleManagerConstants.ROLE_KEY))
		{
			retAttrs.add(RoleManagerConstants.ROLE_KEY);
		}
		
		// Validate parameters
		try
		{
			// Validates criteria, attributes and config parameters against the Role entity and the
			// "RoleUser" relation; failures carry the user key as error data.
			RoleManagerUtils.validateSearchAttributes(criteria, retAttrs, configParams, "Role", false, "RoleUser");
		}
		catch(Exception e)
		{
			String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);
			String message = LRB.DEFAULT.getString(errorCode);
			Serializable[] errorData = new String[] {userKey};
			UserMembershipException ume = new UserMembershipException(e);
			ume.setErrorCode(errorCode);
			ume.setErrorData(errorData);
			ume.setErrorMessage(message);
			throw ume;
		}

		// Validate user
		if (userKey == null || userKey.trim().equals(""))
		{
			// A null or blank user key is rejected with IAM-3056119.
			String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] {userKey});
			UserMembershipException ume = new UserMembershipException(message);
			ume.setErrorCode("IAM-3056119");
			ume.setErrorData(new Serializable[] {userKey});
			throw ume;
		}
		
		// Check that the user exists; in recon context deleted users are included
		try
		{
			// When the context type is null, no existence lookup is made in this block.
			ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
			if (savedContextType != null)
			{
				if (savedContextType == ContextManager.ContextTypes.RECON)
				{
					Map<String,Object> controls = new HashMap<String,Object>();
					controls.put("isNameAttribute", false);
					controls.put("includeDeletedUsers", true);
					Utils.getEntityId("User", userKey, controls);
				}
				else
				{
					Utils.getEntityId("User", userKey, false);
				}
			}
		}
		catch(Exception e)
		{
			throw new UserMembershipException(e.getMessage(), e);
		}

		// Check authorization
		PolicyConstants.Actions PRIVILEGE = PolicyConstants.RoleActions.VIEW_SEARCH;

		// Skip the check when the logged in user looks up own assigned memberships
		boolean skipOESCheck = skipAuthorizationCheck();
		// Unassigned lookups are never exempted, so they go through the role view check even for
		// the caller's own key.
		if (!skipOESCheck && !isUnassigned)
		{
			String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
			skipOESCheck = loggedUserKey.equals(userKey);
		}

		if (!skipOESCheck)
		{
			// The caller's role scope from the obligations is ANDed into the criteria, so only
			// roles the caller may view are returned.
			List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PRIVILEGE);
			SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);

			if (hasAccessSearchCriteria != null)
			{
				criteria = new SearchCriteria(criteria, hasAccessSearchCriteria, SearchCriteria.Operator.AND);
			}
		}
	
		try
		{
			// The following code checks for both valid return attributes, and valid user.
			// This avoids to have extra code that checks twice the user and/or return attributes.
			Map<String,AttributeDefinition> attrsDef = m_entityManager.getEntityMetadata("Role").getAttributes();
			// Every requested attribute must exist on the Role entity, else IAM-3056007.
			if (!attrsDef.keySet().containsAll(retAttrs))
			{
				String message = LRB.DEFAULT.getString("IAM-3056007");
				UserMembershipException ex = new UserMembershipException(message);
				ex.setErrorCode("IAM-3056007");
				throw ex;
			}

			// The user existence check is tied to the same flag, so it is skipped when the caller
			// looks up their own assigned memberships.
			if (!skipOESCheck)
			{
				Entity user = m_entityManager.findEntity("User", userKey);
				if (user == null)
				{
					String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] {userKey});
					UserMembershipException ex = new UserMembershipException(message);
					ex.setErrorCode("IAM-3056119");
					ex.setErrorData(new Serializable[] {userKey});
					throw ex;
				}
			}
	
			// Names removed here are added back after the search, so the search sees the reduced
			// set and getRoles the full set.
			Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
			
			RoleManagerSearch searcher = new RoleManagerSearch();
			List<Entity> membershipRoles = searcher.searchUserMemberships(userKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);
			
			retAttrs.addAll(additionalAttrs);
			
			roles = getRoles(membershipRoles, retAttrs);
		}
		catch(Exception e)
		{
			// Any failure, including the UserMembershipException instances thrown above, is
			// wrapped in a new UserMembershipException.
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new UserMembershipException(e);
		}
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());
		return roles;
	}
	
	/** Returns all (unassigned) members of a role. */
	@Override
	public List<User> getUnassignedRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException
	{
		// Delegates with RoleMembers.UNASSIGNED, which uses the default criteria, sorting and
		// attributes of getRoleMembers(String, RoleMembers).
		return getRoleMembers(roleKey, RoleMembers.UNASSIGNED);
	}
	
	/**
	 * Returns unassigned role members of the specified role with pagination
	 */
	@Override
	public List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams) throws AccessDeniedException, RoleMemberException
	{
		final String METHOD_NAME = "getUnassignedRoleMembers (with pagination)";

		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		// Unassigned members are looked up as DIRECT with isUnassigned true, and inactive users
		// are filtered out.
		return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
	}

        
    

    protected List<User> getRoleMembers(String roleKey, RoleMembers roleMembers)
    throws AccessDeniedException, RoleMemberException {

        // The criteria usr_key greater than -1 serves as a match-all filter, and results are
        // sorted ascending by usr_key; null retAttrs later defaults to all User attributes.
        SearchCriteria criteria = new SearchCriteria("usr_key", -1, SearchCriteria.Operator.GREATER_THAN);
        Set <String> retAttrs = null;
        Map<String,Object> configParams = new HashMap<String, Object>();
        configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING);
        configParams.put("SORTEDBY", "usr_key");

        List<User> users = new ArrayList<User>();
        // Each branch goes through a public overload, so that overload's validation and access
        // check run as well.
        if(roleMembers.equals(RoleMembers.DIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, false);
        } else if(roleMembers.equals(RoleMembers.INDIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, true);
        } else if(roleMembers.equals(RoleMembers.UNASSIGNED)) {
            users = getUnassignedRoleMembers(roleKey, criteria, retAttrs, configParams);
        }
        return users;
    }

    /*
     * Checks if the role is granted to the user either directly (or) indirectly.
     *
     * @param roleKey Key of the role
     * @param userKey Key of the user
     * @param directAndIndirect if true, do the lookup including indirect memberships also else only direct.
     *
     * @return True if the role is granted to the user, else False
     *
     * @throws AccessDeniedException If caller does not have privilege to access role and its members
     * @throws UserMembershipException If an error occurred while processing request
     */
    @Override
    public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect)
    throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "isRoleGranted";
        // A null role or user key returns false at once, without logging or any check.
        if (roleKey == null || userKey == null)
        {
            return false;
        }
        Object[] args = { roleKey, userKey, Boolean.valueOf(directAndIndirect)};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        boolean isRoleGranted = false;
        // Both keys are validated when checks are not skipped; lookup errors become
        // UserMembershipException.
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

        /*
         * If it is the logged in user, don't do the authorization check; if it is not,
         * the logged in user should be authorized to the VIEW_SEARCH action on the role.
         */
        if (!skipAuthorizationCheck()) {
            // The caller may always ask about their own grants; for any other user the role view
            // check applies.
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            if (!loggedUserKey.equals(userKey)) {
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
            }
        }

        boolean cacheMiss = true;
        boolean USE_USER_DETAILS_CACHE = true;
        // The user-details cache is consulted only for direct-plus-indirect lookups; direct-only
        // lookups always go to the grant table below.
        if(USE_USER_DETAILS_CACHE && directAndIndirect) {
            Cache cache = (Cache) Cache.getInstance();
            // The cache entry is keyed by "User.key." plus the user key and holds a map whose
            // ROLES entry lists the user's role keys.
            Object userPreferences = cache.getFromCache("User.key." + userKey);
            if(userPreferences != null){
                cacheMiss = false;
                Map<String,Object> map = (Map<String,Object>) userPreferences;
                @SuppressWarnings("unchecked")
                List<String> usrRoleList = (List<String>) map.get(ContextManager.USERDETAILS.ROLES.getKey());
                // On a cache hit the answer comes from the cached role list and no store is
                // queried; for cached roles [R1, R2], asking about R2 returns true.
                isRoleGranted = usrRoleList.contains(roleKey);
            }
        }

        if(cacheMiss) {
            /*
             * Direct lookups use getRoleGrantDetails(); lookups that include
             * indirect memberships use getRoleMembers().
             */
            boolean useGetRoleGrantDetais = true;
            // Direct-only lookups ask the internal service for the grant; finding it means true
            // and NoSuchRoleGrantException means false.
            if((!directAndIndirect) && useGetRoleGrantDetais) { // If indirect members are requested, can't use this.
                try {
                    getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, null);
                    isRoleGranted = true;
                } catch (NoSuchRoleGrantException e) {
                    isRoleGranted = false;
                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }
            } else {
                try {
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add("usr_key");
                    // Otherwise a member search restricted to usr_key equal to the user returns at
                    // most that one user, so exactly one result means the role is granted.
                    SearchCriteria criteria = new SearchCriteria("usr_key", userKey, SearchCriteria.Operator.EQUAL);
                    Map<String,Object> configParams = null;
                    List<User> users = getRoleManagerInternal().getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect);
                    if (users.size() == 1) {
                        isRoleGranted = true;
                    }
                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }
            }
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Boolean.valueOf(isRoleGranted));
        return isRoleGranted;
    }

    /*
     * Gets roles that are assigned to the given user.
     *
     * @param userKey Key of the user
     * @param directAndIndirect If true, get both direct and indirect roles,
     *        else only direct roles of the given user.
     *
     * @return List of roles that are assigned to the given user
     *
     * @throws AccessDeniedException If caller does not have privilege to access role and its members
     * @throws UserMembershipException If an error occurred while processing request
     */
    @Override
    public List<Role> getUserMemberships(String userKey, boolean directAndIndirect)
    throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "getUserMemberships";
        // The criteria ROLE_KEY greater than -1 serves as a match-all filter; attributes and
        // config parameters stay null and are defaulted in the helper.
        SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, -1, SearchCriteria.Operator.GREATER_THAN);
        if(directAndIndirect) {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /*
     * Gets roles that are assigned to the given user. 
     * @param userKey The user primary key.
     * @param criteria Search criteria
     * @param retAttrs Set of returnable roles attributes the given roles are to contain.
     * @param configParams role member retrieval configuration parameters.
     * @param directAndIndirect If true, get both direct and indirect roles,
     *        else only direct roles of the given user.
     *
     * @return List of roles that are assigned to the given user
     * @throws AccessDeniedException If the caller does not have privileges
     * to access role and its members.
     * @throws UserMembershipException If an error occurred while processing request.
     */
    @Override
    public List<Role> getUserMemberships(String userKey, SearchCriteria criteria,
                                         Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        final String METHOD_NAME = "getUserMemberships";
        // Delegates as assigned memberships, directAndIndirect choosing DIRECT_AND_INDIRECT or
        // DIRECT.
        if(directAndIndirect) {
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /*
     * Gets the role grants of the given user.
     *
     * @param userKey Key of the user
     *
     * @param criteria Search criteria used to qualify roles.
     * @param configParams Parameters to configure these search results.
     * @param directAndIndirect True: indirect roles are returned too,
     * false: only those roles that are granted to the user directly.
     * @param roleGrantRetAttrs Set of returnable role grant attributes the role
     * grant details are to contain.
     * @param roleRetAttrs Set of returnable role attributes the given role is to
     * contain.
     * @param userRetAttrs Set of returnable user attributes user entity is
     * to contain. Pass null if you are not interested in user attributes.
     *
     * @return List of RoleGrant objects for the direct and, if requested, indirect roles.
     * @exception AccessDeniedException Caller does not have privileges to access role grant details.
     * @exception UserMembershipException If an error occurred while looking up the memberships.
     * @exception NoSuchRoleGrantException If role grants do not exist for the given attributes.
     * @exception RoleGrantLookupException If an error occurred while processing request for role grants.
     * @exception NoSuchUserException If user doesn't exist for the given attributes.
     * @exception UserLookupException If an error occurred while processing request for user.
     */
    @Override
    public List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String,Object> configParams,
                                             boolean directAndIndirect, Set <String> roleGrantRetAttrs, Set<String> roleRetAttrs,
                                             Set<String> userRetAttrs)
            throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException,
            RoleGrantLookupException, NoSuchUserException, UserLookupException {

        final String METHOD_NAME = "getUserRelationships";

        List<RoleGrant> results = new ArrayList<RoleGrant>();
        List<Role> roles =  new ArrayList<Role>();
        List<Role> rolesWithRelation =  new ArrayList<Role>();
        Map<String, Object> attrs = new HashMap<String, Object>();

        // Direct memberships are fetched first because only they have stored grant records.
        rolesWithRelation = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);

        if (directAndIndirect) {
            // With indirect roles requested, all memberships are fetched and the direct ones
            // removed below; removeAll matches entries through Role.equals.
            roles = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

            /*
             * If a relationship exists, the relationship is returned
             * and not the membership.
             */
            roles.removeAll(rolesWithRelation);
            
            // Indirect roles get a synthesized RoleGrant; when userRetAttrs is given, user details
            // are fetched once per role, so for five indirect roles the user lookup runs five
            // times.
            for (Role role : roles) {
                String roleKey = role.getEntityId();
                // The same empty attrs map instance is shared by every synthesized grant.
                RoleGrant roleGrant = new RoleGrant(roleKey, userKey, attrs);
                if(userRetAttrs != null) {
                    User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);
                }
                roleGrant.setId1Entity(role);
                results.add(roleGrant);
            }
        }

        for (Role role : rolesWithRelation) {
            String roleKey = role.getEntityId();
            RoleGrant roleGrant;
            // In LDAP mode the grant is built here instead of being looked up.
            if(!OIMEnv.isLDAPDataProvider()) {
                // In database mode the stored grant is read through getRoleGrantDetails, which
                // also applies its access check and maps lookup failures to
                // NoSuchRoleGrantException.
                Relationship relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
                roleGrant = (RoleGrant) relationship;
            } else {
                roleGrant = new RoleGrant(roleKey, userKey, attrs);
            }
            if(userRetAttrs != null) {
                User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                roleGrant.setId2Entity(user);
            }
            roleGrant.setId1Entity(role);
            results.add(roleGrant);
        }
        // The list holds the indirect grants first, followed by the direct ones.
        return results;
    }


    /*
     * Gets the roles that are not assigned to the given user.
     *
     * @param userKey Key of the user
     * @param criteria SearchCriteria used to qualify roles
     * @param retAttrs Identifiers of the attributes the roles are to contain
     * @param configParams Parameters to configure these search results
     *
     * @throws AccessDeniedException Unauthorized access, the caller does not
     *         have privileges to access role
     * @throws UserMembershipException If an error occurred while processing request.
     */
    @Override
    public List<Role> getUnassignedUserMemberships(
            String userKey, SearchCriteria criteria, Set<String> retAttrs,
            Map<String, Object> configParams)
            throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "getUnassignedUserMemberships";
        // Unassigned memberships are looked up as DIRECT with isUnassigned true; the caller's own
        // key gets no exemption from the access check in this mode.
        return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
    }

    /*
     * Adds a role relationship between two roles.
     * This method throws the following Exceptions:
     * 1. ValidationFailedException, if a validation error occurred during
     * the operation.
     * 2. AccessDeniedException, if the caller does not have privileges to
     * perform the operation.
     * 3. RoleRelationshipException, if another error occurred while processing
     * the request.
     *
     * @param roleParentKey Key of the parent role
     * @param roleChildKey Key of the child role
     *
     * @return RoleManagerResult object
     *
     * @throws ValidationFailedException if a validation error occurred during the operation
     * @throws AccessDeniedException If caller does not have privileges to update the relationship
     * @throws RoleRelationshipException If an error occurred during processing the request
     *
    */
    @Override
    public RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey)
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipException {
        final String METHOD_NAME = "addRoleRelationship";
        final String OPERATION = "CREATE";
        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        try {
            // A missing parent role becomes ValidationFailedException with its code; other lookup
            // errors become RoleRelationshipException.
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // Both roles need CHANGE_HIERARCHY, so rights on only one side of the link are not enough.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        // A single orchestration of the "RoleRole" kind is run for the pair in the CREATE
        // direction.
        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            args = new Object[]{OPERATION, orchResult.getResult()};
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), args);
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // A FAILED status returned without an exception is still raised as
        // RoleRelationshipException.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /**
     * removes a role relationship between two roles.
     *
     * @param roleParentKey Key of the parent role
     * @param roleChildKey Key of the child role
     *
     * @return Object of RoleManagerResult that represents the status of the operation
     * @throws ValidationFailedException if a validation error occurred during the operation
     * @throws AccessDeniedException Caller does not have privileges to remove relationship
     * @throws RoleRelationshipRemoveException error removing the role relationship
     */
    @Override
    public RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey)
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException {
        final String METHOD_NAME = "removeRoleRelationship";
        final String OPERATION = "DELETE";
        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        try {
            // Same key validation as addRoleRelationship, but generic failures become
            // RoleRelationshipRemoveException.
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        // Removing a link needs CHANGE_HIERARCHY on both roles, as adding one does.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            args = new Object[]{OPERATION, orchResult.getResult()};
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), args);
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /*
     * Gets role relationship details.
     *
     * @param roleParentKey Key of the parent role of the relationship
     * @param roleChildKey Key of the child role of the relationship
     * @param retAttrs Attributes to return; if null or empty, the relation attributes are used.
     *
     * @return Details of the role relationship
     *
     * @throws AccessDeniedException Caller does not have privileges to access the parent role
     * @throws NoSuchRoleRelationshipException Role relationship not found for the given attributes
     * @throws RoleRelationshipLookupException If the relation attributes could not be determined
     */
    @Override
    public Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey,
                                                   Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException {
        final String METHOD_NAME = "getRoleRelationshipDetails";
        final String ENTITY = "RoleRole";

        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        // With no attributes requested, the relation attributes of "RoleRole" are used; a null set
        // raises RoleRelationshipLookupException.
        if(retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
            if (retAttrs == null) {
                String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleRelationshipLookupException rrle =
                    new RoleRelationshipLookupException(message);
                rrle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rrle;
            }
        }

        // Only the parent role's view right is checked, and neither key is validated first.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

        Relationship roleRelationship = null;
        try {
            // Any failure in the lookup is reported as NoSuchRoleRelationshipException, which
            // isRoleParent relies on to answer false.
            roleRelationship = RoleManagerUtils.getRoleRelationshipRelation(roleParentKey, roleChildKey, retAttrs);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleRelationship);
        return roleRelationship;
    }



    
    /**
     * Updates the attributes of an existing parent/child link through a MODIFY orchestration;
     * invalid keys and validation failures are both reported as NoSuchRoleRelationshipException,
     * other failures as RoleRelationshipUpdateException.
     */
    @Override
    public RoleManagerResult updateRoleRelationship(String roleParentKey,
                                                    String roleChildKey,
                                                    Map<String, Object> args) throws ValidationFailedException,
                                                                                     AccessDeniedException,
                                                                                     RoleRelationshipUpdateException,
                                                                                     NoSuchRoleRelationshipException {
        if (OIMEnv.isLDAPDataProvider()) {
            // relationships are not supported in LDAP data provider
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleRelationship";
        final String OPERATION = "MODIFY";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        }

        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        Orchestration orch =
            RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        // The new relationship attribute values are added as parameters of the orchestration.
        RoleManagerUtils.addParameters(orch, args);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;

        try {
            orchResult = m_orchEngine.orchestrate(orch);

            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                   new Object[] { OPERATION, orchResult.getResult() });

        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            // A validation failure is treated as a missing relationship rather than passed on as
            // ValidationFailedException.
            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }

        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }

        result = getRoleManagerResult(orchResult);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }
    
    @Override
    public List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect)
        throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getRoleChildren";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleParentKey);

        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> roles = new ArrayList<Role>();
        try {
            // The parent entity is read here; RoleManagerUtils walks the hierarchy from it, down
            // one level or transitively depending on directAndIndirect.
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);

            // Callers cannot choose attributes here; all Role attributes are returned for each
            // child.
            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }
            List<Entity> childrenRoles = RoleManagerUtils.getRoleChildren(parentRole, m_entityManager,
                    directAndIndirect);

            roles = getRoles(childrenRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    @Override
    public List<Role> getDirectRoleChildren(String roleParentKey,
                                            Set<String> retAttrs,
                                            Map<String, Object> configParams) throws AccessDeniedException,
                                                                                     RoleMemberException {
        final String METHOD_NAME = "getDirectRoleChildren";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, retAttrs, configParams });

        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

       List<Role> roles = new ArrayList<Role>();
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);

             // The caller's attributes are used only for converting the children; the lookup
             // itself receives the parent entity and configParams.
             if (retAttrs == null || retAttrs.size() == 0) {
                retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            }
            // The null check comes after defaulting because the metadata lookup itself can return
            // null.
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }
            List<Entity> childrenRoles = RoleManagerUtils.getDirectRoleChildren(parentRole, m_entityManager,
                    configParams);

            roles = getRoles(childrenRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    /**
     * Answers whether a direct link exists by asking for its details: found means true,
     * NoSuchRoleRelationshipException means false. A null key returns false without lookup.
     */
    private boolean isRoleParent(String roleParentKey, String roleChildKey) throws AccessDeniedException,
                                                                                   RoleMemberException{
         final String METHOD_NAME = "isRoleParent";
        if (roleParentKey != null && roleChildKey != null) {

            try {
                // getRoleRelationshipDetails maps any lookup error to
                // NoSuchRoleRelationshipException, so such errors also yield false here.
                getRoleRelationshipDetails(roleParentKey, roleChildKey, null);
            } catch (NoSuchRoleRelationshipException e) {
                return false;
            } catch (AccessDeniedException e) {
                throw e;
            } catch (Exception e) {
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new RoleMemberException(e);
            }

            return true;
        }

        return false;
    }

    /**
     * Transitive check: loads all ancestors of the child and scans them for the parent key; for
     * ancestors [A, B, C] and parent B the scan stops at B and returns true.
     */
    private boolean isAllRoleParent(String roleParentKey, String roleChildKey) throws AccessDeniedException,
                                                                                      RoleMemberException{
        if (roleParentKey != null && roleChildKey != null) {
            List<Role> parentRoles =
                getRoleParents(roleChildKey, true);
            Iterator parentIterator1 = parentRoles.iterator();

            Identity parentRole;

            do {
                // Reaching the end of the ancestor list without a match returns false.
                if (!parentIterator1.hasNext()) {
                    return false;
                }

                parentRole = (Role)parentIterator1.next();
            } while (!parentRole.getEntityId().equals(roleParentKey));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect)
        throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getRoleParents";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleChildKey, directAndIndirect });

        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> parentRoles = new ArrayList<Role>();
        try {
            Entity childRole =
                m_entityManager.findEntity("Role", roleChildKey);

            Set<String> retAttrs =
                RoleManagerUtils.getEntityAttributes("Role");
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }

            // directAndIndirect chooses between immediate parents and all ancestors.
            List<Entity> parentEntityRoles = RoleManagerUtils.getRoleParents(childRole, m_entityManager,
                    directAndIndirect);
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());

        return parentRoles;
    }
    @Override
    public List<Role> getDirectRoleParents(String roleChildKey,
                                           Set<String> retAttrs,
                                           Map<String, Object> configParams) throws AccessDeniedException,
                                                                                    RoleMemberException {
        final String METHOD_NAME = "getDirectRoleParents";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleChildKey, retAttrs, configParams });

        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        
         // Validate the search attribute names.
        try {
            // Attribute names and config parameters are validated against the Role entity and the
            // "RoleRole" relation before the access check.
            RoleManagerUtils.validateSearchAttributes(null,
                                     retAttrs,
                                     configParams,
                                     "Role", true,
                                     "RoleRole");

        } catch (Exception e) {
            // Log the exception details.
            String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);

            String message = LRB.DEFAULT.getString(errorCode);
            Serializable[] errorData = new String[] { roleChildKey };

            RoleMemberException rme = new RoleMemberException(e);
            rme.setErrorCode(errorCode);
            rme.setErrorData(errorData);
            rme.setErrorMessage(message);
            throw rme;
        }
        
        // The view check runs after validation, so bad attribute names fail with
        // RoleMemberException before any access decision.
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

        List<Role> parentRoles = new ArrayList<Role>();
        try {
            Entity childRole =
                m_entityManager.findEntity("Role", roleChildKey);

             // Null or empty retAttrs means all Role attributes.
             if (retAttrs == null || retAttrs.size() == 0) {
                retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            }

            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }

            List<Entity> parentEntityRoles = RoleManagerUtils.getDirectRoleParents(childRole, m_entityManager,
                    configParams);
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException rme) {
            throw rme;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());

        return parentRoles;
    }

    /**
     * Converts entities to Role objects with each key from Entity.getID; the generic return type
     * is met by an unchecked cast, so callers assign it to List<Role>.
     */
    private <T extends Identity> List<T> getRoles(List<Entity> roleEntities,
                                                         Set<String> retAttrs) throws Exception {
        // for performance debugging
        long startTime = -1;
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }

        List<Role> roles = new ArrayList<Role>();
        for (final Entity entity : roleEntities) {
            final String roleKey = entity.getID();
            final Role role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
            roles.add(role);
        }

        // for performance debugging
        if (RoleManagerUtils.isDebugPerf()) {
            final long endTime = RoleManagerUtils.elapsedTime(startTime);
            final StringBuffer perfLog = new StringBuffer();
            perfLog.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            perfLog.append(" - getRoles ");
            perfLog.append(" - return ").append(roles.size()).append(" - time = ").append(endTime);
            System.out.println(perfLog.toString());
        }

        // The list holds Role objects, so a caller binding T to another Identity type would fail
        // at the first element access.
        return (List<T>)(List<?>)roles;
    }

    /**
     * Builds the result for keyed bulk operations: the engine's action result lists succeeded
     * keys, and every key absent from it is reported as failed with one generic message.
     */
    @SuppressWarnings("unchecked")
    private RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult,
                                                   List<String> keys) {
        final String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult result = getRoleManagerResult(orchResult);

        List<String> succeededKeys = new ArrayList<String>();
        // Only a List action result is used; any other value leaves succeededKeys empty, so all
        // keys count as failed.
        Object actionResult = m_orchEngine.getActionResult(orchResult.getProcessId());
        if (actionResult != null && actionResult instanceof List) {
            succeededKeys = (List<String>)actionResult;
            result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());

        // Failed sub-processes are only logged at debug level; they do not change the succeeded or
        // failed sets.
        List<Long> failedList = orchResult.getFailedProcesses();
        if (failedList != null) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - failedList = " + failedList);
            for (Long failedProcessId : failedList) {
                Throwable e = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, e);
            }
        }

        // Equal sizes mean nothing failed and no failed-results map is set.
        if (keys.size() == succeededKeys.size()) {
            return result;
        }

        // The array size assumes succeededKeys is a duplicate-free subset of keys; for keys [A, B,
        // C] and succeeded [A, C] it holds one entry, B.
        String[] failedKeys = new String[keys.size() - succeededKeys.size()];
        int counter = 0;
        for (String key : keys) {
            if (!succeededKeys.contains(key)) {
                failedKeys[counter] = key;
                counter++;
            }
        }

        setFailedResults(result, failedKeys, errorMessage);

        return result;
    }   
    
    /**
     * Pair version for grants and revocations: index i of keys1 and keys2 form one relation, and
     * the relation key comes from RoleManagerUtils.getRelationResult.
     */
    @SuppressWarnings("unchecked")
    protected RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult,
                                                     List<String> keys1,
                                                     List<String> keys2) {
        final String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult result = getRoleManagerResult(orchResult);

        List<String> succeededKeys = new ArrayList<String>();
        Object actionResult = m_orchEngine.getActionResult(orchResult.getProcessId());
        if (actionResult != null && actionResult instanceof List) {
            succeededKeys = (List<String>)actionResult;
            result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());

        List<Long> failedList = orchResult.getFailedProcesses();
        if (failedList != null) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "failedList = " + failedList);
            for (Long failedProcessId : failedList) {
                Throwable e = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, e);
            }
        }

        // The size of keys2 counts the pairs, since both lists have one entry per pair.
        if (keys2.size() == succeededKeys.size()) {
            return result;
        }

        String[] failedKeys = new String[keys2.size() - succeededKeys.size()];
        int failedCounter = 0;
        int roleKeysCount = keys2.size();
        for (int i = 0; i < roleKeysCount; i++) {
            // For roles [R, R] and users [U1, U2] with only (R, U1) succeeded, the failed array
            // holds the relation key of (R, U2).
            String relKey = RoleManagerUtils.getRelationResult(keys1.get(i), keys2.get(i));
            if (!succeededKeys.contains(relKey)) {
                failedKeys[failedCounter] = relKey;
                failedCounter++;
            }
        }

        setFailedResults(result, failedKeys, errorMessage);

        return result;
    }

    /**
     * Every failed key gets the same error message, so callers cannot tell different failure
     * reasons apart from this map.
     */
    private void setFailedResults(RoleManagerResult result, String[] keys, String errorMessage) {

        HashMap<String, String> failedResults = new HashMap<String, String>();
        for (int i=0; i<keys.length; i++) {
            failedResults.put(keys[i], errorMessage);
        }

        result.setFailedResults(failedResults);
    }

    private void debugEx(String methodName, Throwable e) {
        // A null throwable is ignored; otherwise the class and message of the exception and of its
        // direct cause are logged, not deeper causes.
        if (e == null) {
            return;
        }
        RoleManagerUtils.debug(methodName + " - exception name = " + e.getClass().getName());
        RoleManagerUtils.debug(methodName + " - exception message = " + e.getMessage());
        Throwable cause = e.getCause();
        if (cause != null) {
            RoleManagerUtils.debug(methodName + " - exception cause name = " + cause.getClass().getName());
            RoleManagerUtils.debug(methodName + " - exception cause message = " + cause.getMessage());
        }
    }

    /**
     * Builds a scope criteria from authorization obligations; an empty list returns null, which
     * callers treat as no extra restriction.
     */
    private SearchCriteria convertToSearchCriteria(List<Obligation> obligations) {
        SearchCriteria searchCriteria = null;

        for (Obligation obligation : obligations) {
            SearchCriteria obligationSearchCriteria = null;

            // An organization-scope obligation becomes a SCOPE condition on the role key, with the
            // obligation itself as the value.
            if (obligation.getName().equals(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId())) {
                obligationSearchCriteria =
                        new SearchCriteria(RoleManagerConstants.ROLE_KEY, obligation, SearchCriteria.Operator.SCOPE);
            }

            if (searchCriteria == null) {
                searchCriteria = obligationSearchCriteria;
            } else {
                // Several organization-scope obligations are ORed, so two give (first OR second)
                // and a role in either scope matches.
                searchCriteria =
                        new SearchCriteria(searchCriteria, obligationSearchCriteria, SearchCriteria.Operator.OR);
            }
        }

        return searchCriteria;
    }

    @Override
    public void updateEntityDefinition() {
        final String METHOD_NAME = "updateEntityDefinition";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        // Refreshes the platform's stored definition of the role entity.
        Utils.updateEntityDefinition(Constants.Entity.ROLE);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
    }



	/**
	 * Resolves a role by one attribute value through the internal search: zero matches raise
	 * NoSuchRoleException, more than one SearchKeyNotUniqueException, and exactly one is returned
	 * after a view check on its key.
	 */
	@Override
	public Role getDetails(String attributeName, Object attributeValue,
			Set<String> retAttrs) throws SearchKeyNotUniqueException,
			AccessDeniedException, NoSuchRoleException,
			RoleLookupException {

		final String METHOD_NAME = "getDetails";
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		// Equality match on the given attribute; the value type must suit that attribute's search.
		SearchCriteria criteria = new SearchCriteria(attributeName,
				attributeValue, SearchCriteria.Operator.EQUAL);

		List<Role> roles = new ArrayList<Role>();

		try {
			// search changes retAttrs in place, so a set passed here can come back altered.
			roles = getRoleManagerInternal().search(criteria, retAttrs, null);

		} catch (RoleSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
		    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			final RoleLookupException rle = new RoleLookupException(e);
			throw rle;
		}

		// Two or more matches mean the attribute is not a unique key; name and value go into the
		// error data.
		if (roles.size() > 1) {
			String errCode = "IAM-3056141";
			Serializable[] errData = new Serializable[] { attributeName,
					(Serializable) attributeValue };
			String message = LRB.DEFAULT.getString(errCode, errData);
			message = Utils.getErrorMessage(message, errCode, errData);
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					message);
			SearchKeyNotUniqueException sknue = new SearchKeyNotUniqueException(
					message);
			sknue.setErrorData(errData);
			sknue.setErrorCode(errCode);
			throw sknue;
		}

		if (roles.size() == 0) {
			// There is no role with the attribute name "attributeName" and
			// attribute value "attributeValue".
			String errCode = "IAM-3056140";
			Serializable[] errData = new Serializable[] { attributeName,
					(Serializable) attributeValue };
			throw RoleManagerUtils.createNoSuchRoleException(errCode, errData);
		}

		Role role = roles.get(0);

		// The view check runs on the single match after the search has already applied the
		// caller's scope.
		this.hasAccess(role.getEntityId(), PolicyConstants.Resources.ROLE,
				PolicyConstants.RoleActions.VIEW_SEARCH);
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);

		return role;
	}

	@Override
	public String modifyRequest(String attributeName, Object attributeValue,
			Role role) throws ValidationFailedException, AccessDeniedException,
			RoleModifyException, NoSuchRoleException,
			SearchKeyNotUniqueException {

		final String METHOD_NAME = "modifyRequest";
		
		HashMap<String, Object> args = role.getAttributes();
		try {
			Set<String> retAttrs = new HashSet<String>(1);
			// we don't need any attribute in the return. so just set it to
			// dummy.
			retAttrs.add(RoleManagerConstants.ROLE_NAME);
			// Only the role name is requested because just the entity ID of the match is needed.
			Role roleDetails = getRoleManagerInternal().getDetails(attributeName,
					attributeValue, retAttrs);
			String roleKey = roleDetails.getEntityId();
			// A new Role with the resolved key and the caller's attributes is submitted, so the
			// Role's own entity ID is ignored.
			Role roleVO = new Role(roleKey, args);
			return modifyRequest(roleVO);
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                            RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			RoleModifyException rme = new RoleModifyException(e);
			throw rme;
		}
	}

	@Override
	public RoleManagerResult modify(String attributeName,
			Object attributeValue, Role role) throws ValidationFailedException,
			AccessDeniedException, RoleModifyException, NoSuchRoleException,
			SearchKeyNotUniqueException {
			final String METHOD_NAME = "modify";
		RoleManagerResult result = null;
		HashMap<String, Object> args = role.getAttributes();
		try {
			// A null attribute set here means the lookup fetches all role attributes, although
			// only the key is used.
			Role roleDetails = getRoleManagerInternal().getDetails(attributeName,
					attributeValue, null);
			String roleKey = roleDetails.getEntityId();
			Role roleVO = new Role(roleKey, args);
			result = modify(roleVO);
			return result;
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			RoleModifyException rme = new RoleModifyException(e);
			throw rme;
		}
	}

	@Override
	public String deleteRequest(String attributeName, Object attributeValue)
			throws SearchKeyNotUniqueException, ValidationFailedException,
			AccessDeniedException, RoleDeleteException, NoSuchRoleException {
		// Defaults forceUnlink to false.
		return deleteRequest(attributeName, attributeValue, false);
	}

	@Override
	public String deleteRequest(String attributeName, Object attributeValue,
			boolean forceUnlink) throws SearchKeyNotUniqueException,
			ValidationFailedException, AccessDeniedException,
			RoleDeleteException, NoSuchRoleException {

		final String METHOD_NAME = "delete";
		
		try {
			Set<String> retAttrs = new HashSet<String>(1);
			retAttrs.add(RoleManagerConstants.ROLE_NAME);
			// The role is resolved by attribute and then deleted by key through the request path;
			// only a lookup failure becomes RoleDeleteException.
			Role role = getRoleManagerInternal().getDetails(attributeName,
					attributeValue, retAttrs);
			String roleKey = role.getEntityId();
			return deleteRequest(roleKey, forceUnlink);
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			RoleDeleteException rde = new RoleDeleteException(e);
			throw rde;
		}
	}

	@Override
	public RoleManagerResult delete(String attributeName, Object attributeValue)
			throws SearchKeyNotUniqueException, ValidationFailedException,
			AccessDeniedException, RoleDeleteException, NoSuchRoleException {
		// Defaults forceUnlink to false.
		return delete(attributeName, attributeValue, false);
	}

	@Override
	public RoleManagerResult delete(String attributeName, Object attributeValue,
			boolean forceUnlink) throws SearchKeyNotUniqueException,
			ValidationFailedException, AccessDeniedException,
			RoleDeleteException, NoSuchRoleException {
		final String METHOD_NAME = "delete";
		RoleManagerResult result = null;
		try {
			// Resolves the unique role and deletes it directly by key.
			Role role = getRoleManagerInternal().getDetails(attributeName,
					attributeValue, null);
			String roleKey = role.getEntityId();
			result = delete(roleKey, forceUnlink);
			return result;
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			RoleDeleteException rde = new RoleDeleteException(e);
			throw rde;
		}
	}

	@Override
	public boolean isRoleParent(String parentRoleKey, String roleChildKey,
			boolean directAndIndirect) throws AccessDeniedException,
			RoleMemberException {
		try {
			Utils.getEntityId("Role", parentRoleKey, false);
		} catch (Exception e) {
			throw new RoleMemberException(e.getMessage(), e);
		}

		try {
			Utils.getEntityId("Role", roleChildKey, false);
		} catch (Exception e) {
			throw new RoleMemberException(e.getMessage(), e);
		}

		// The direct check reads the link itself and the transitive check scans the child's
		// ancestors; the access checks come from the lookups each one calls.
		if (directAndIndirect)
			return isAllRoleParent(parentRoleKey, roleChildKey);
		else
			return isRoleParent(parentRoleKey, roleChildKey);
	}

	@Override
	public RoleManagerResult grantRole(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue, Map<String, Object> relationshipAttrs)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException, SearchKeyNotUniqueException,
			NoSuchRoleException, NoSuchUserException {
			final String METHOD_NAME = "grantRole";
			final String OPERATION = "CREATE";

			RoleManagerUtils.loggerBegin(
				CLASS_NAME,
				METHOD_NAME,
				new Object[] { roleAttributeName, roleAttributeValue,
					userAttributeName, userAttributeValue });

		ArrayList<String> roleKeys = new ArrayList<String>();
		ArrayList<String> userKeys = new ArrayList<String>();

		try {
			// Both ends are resolved by attribute; NoSuchRoleException, NoSuchUserException and
			// SearchKeyNotUniqueException pass through unchanged.
			Role role = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, null);
			// getUserDetails searches users by the given attribute and returns the single match.
			Identity user = getUserDetails(userAttributeName, userAttributeValue, null);

			roleKeys.add(role.getEntityId());
			userKeys.add(user.getEntityId());

			// user and role should be role grantable to perform grant
			// or revoke role grant operation
			hasRelationshipAccess(PolicyConstants.Resources.USER, user.getEntityId(),
					PolicyConstants.Resources.ROLE, role.getEntityId(), PolicyConstants.RoleActions.ADD_MEMBERS);
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantException rge = new RoleGrantException(e);
			throw rge;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantException rge = new RoleGrantException(e);
			throw rge;
		}

		// Grants through the protected bulk method with one pair and evaluatePolicies true.
		return grantRoles(METHOD_NAME, OPERATION, roleKeys, userKeys,
				relationshipAttrs, true);
	}

	@Override
	public String grantRoleRequest(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue, Map<String, Object> relationshipAttrs)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException, SearchKeyNotUniqueException,
			NoSuchRoleException, NoSuchUserException {
		final String METHOD_NAME = "grantRoleRequest";
		Set<String> roleKeys = new HashSet<String>();
		Set<String> userKeys = new HashSet<String>();
		try {
			// we need only role name attribute to be in return
			Set<String> retAttrs = new HashSet<String>(1);
			// The same set is reused: it asks only for the role name, is cleared after the role
			// lookup, then asks only for the user login.
			retAttrs.add(RoleManagerConstants.ROLE_NAME);
			Identity role = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, retAttrs);

			// for user we need only user key and userid
			retAttrs.clear();
			retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());

			Identity user = getUserDetails(userAttributeName, userAttributeValue, retAttrs);

			roleKeys.add(role.getEntityId());
			userKeys.add(user.getEntityId());
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                          RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantException rge = new RoleGrantException(e);
			throw rge;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantException rge = new RoleGrantException(e);
			throw rge;
		}

		// Submits the grant as a request for the single resolved pair and returns its ID.
		return grantRoles(roleKeys, userKeys, relationshipAttrs,
				OIMService.Intent.REQUEST).getRequestID();
	}

	@Override
	public Relationship getRoleGrantDetails(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue, Set<String> retAttrs)
			throws AccessDeniedException, NoSuchRoleGrantException,
			RoleGrantLookupException, SearchKeyNotUniqueException,
			NoSuchRoleException, NoSuchUserException {
		final String METHOD_NAME = "getRoleGrantDetails";
		String roleKey = null;
		String userKey = null;
		try {
			Role roles = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, null);
			Identity users = getUserDetails(userAttributeName, userAttributeValue, null);

			roleKey = roles.getEntityId();
			userKey = users.getEntityId();
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantLookupException rgle = new RoleGrantLookupException(e);
			throw rgle;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantLookupException rgle = new RoleGrantLookupException(e);
			throw rgle;
		}

		// After resolution, the key-based getRoleGrantDetails applies its own view check and
		// attribute defaulting.
		return getRoleGrantDetails(roleKey, userKey, retAttrs);
	}

	@Override
	public RoleManagerResult updateRoleGrant(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue, Map<String, Object> args)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantUpdateException, NoSuchRoleGrantException,
			SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException {

		// LDAP data providers cannot update grant attributes, so this fails before any lookup.
		if (OIMEnv.isLDAPDataProvider())
			throw new UnsupportedOperationException();
		final String METHOD_NAME = "updateRoleGrant";
		String roleKey = null;
		String userKey = null;
		try {
			Role roles = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, null);
			Identity users = getUserDetails(userAttributeName, userAttributeValue, null);

			roleKey = roles.getEntityId();
			userKey = users.getEntityId();
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantUpdateException rgue = new RoleGrantUpdateException(e);
			throw rgue;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
              RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantUpdateException rgue = new RoleGrantUpdateException(e);
			throw rgue;
		}

		// The key-based update repeats key validation and requires both ADD_MEMBERS and
		// DELETE_MEMBERS.
		return updateRoleGrant(roleKey, userKey, args);
	}

	@Override
	public RoleManagerResult revokeRoleGrant(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue) throws ValidationFailedException,
			AccessDeniedException, RoleGrantRevokeException,
			SearchKeyNotUniqueException, NoSuchRoleException,
			NoSuchUserException {
	    final String METHOD_NAME = "revokeRoleGrant";
		final String OPERATION = "DELETE";
		RoleManagerUtils.loggerBegin(
                    CLASS_NAME,
                    METHOD_NAME,
                    new Object[] { roleAttributeName, roleAttributeValue,
                        userAttributeName, userAttributeValue });

		ArrayList<String> roleKeys = new ArrayList<String>();
		ArrayList<String> userKeys = new ArrayList<String>();

		try {
			Role role = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, null);
			Identity user = getUserDetails(userAttributeName, userAttributeValue, null);

			roleKeys.add(role.getEntityId());
			userKeys.add(user.getEntityId());

			// user and role should be role grantable to perform grant
			// or revoke role grant operation
			hasRelationshipAccess(PolicyConstants.Resources.USER, user.getEntityId(),
					PolicyConstants.Resources.ROLE, role.getEntityId(),
					PolicyConstants.RoleActions.DELETE_MEMBERS);
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
 RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantRevokeException rgre = new RoleGrantRevokeException(e);
			throw rgre;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                          RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantRevokeException rgre = new RoleGrantRevokeException(e);
			throw rgre;
		}

		// Revokes the single pair with evaluatePolicies true.
		return revokeRoleGrants(METHOD_NAME, OPERATION, roleKeys, userKeys, true);
	}

	@Override
	public String revokeRoleGrantRequest(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue) throws ValidationFailedException,
			AccessDeniedException, RoleGrantRevokeException,
			SearchKeyNotUniqueException, NoSuchRoleException,
			NoSuchUserException {
		final String METHOD_NAME = "revokeRoleGrantRequest";
		Set<String> roleKeys = new HashSet<String>();
		Set<String> userKeys = new HashSet<String>();

		try {
			Set<String> retAttrs = new HashSet<String>(1);
			retAttrs.add(RoleManagerConstants.ROLE_NAME);
			Identity role = getRoleManagerInternal().getDetails(roleAttributeName,
					roleAttributeValue, retAttrs);

			// for user we need only user key and user id attribute
			retAttrs.clear();
			retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
			Identity user = getUserDetails(userAttributeName, userAttributeValue, retAttrs);

			roleKeys.add(role.getEntityId());
			userKeys.add(user.getEntityId());
		} catch (RoleLookupException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                                RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantRevokeException rgre = new RoleGrantRevokeException(e);
			throw rgre;
		} catch (UserSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                          RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

			RoleGrantRevokeException rgre = new RoleGrantRevokeException(e);
			throw rgre;
		}

		// Submits a REMOVEROLES request for the resolved pair.
		return revokeRoles(roleKeys, userKeys, OIMService.Intent.REQUEST).getRequestID();
	}

        @Override
    public Relationship getRoleRelationshipDetails(String parentAttrName,
            Object parentAttrValue, String childAttrName,
            Object childAttrValue, Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleRelationshipException,
            RoleRelationshipLookupException, SearchKeyNotUniqueException,
            NoSuchRoleException {
        final String METHOD_NAME = "getRoleRelationshipDetails";
        String parentRoleKey = null;
        String childRoleKey = null;
        try {
            // Parent and child are each resolved by their own attribute; either being missing or
            // not unique stops the call.
            Role parentRoles = getRoleManagerInternal().getDetails(parentAttrName,
                    parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);

            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
          RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            RoleRelationshipLookupException rgle = new RoleRelationshipLookupException(e);
            throw rgle;
        }

        return getRoleRelationshipDetails(parentRoleKey, childRoleKey, retAttrs);
    }




	@Override
	public RoleManagerResult addRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue) 
																	throws ValidationFailedException,
																	       AccessDeniedException,
																	       RoleRelationshipException,
																	       SearchKeyNotUniqueException,
																	       NoSuchRoleException
	{
		String METHOD_NAME = "addRoleRelationship";
		
		String parentRoleKey = null;
		String childRoleKey = null;
		
		try
		{
			Role parentRoles = getRoleManagerInternal().getDetails(parentAttrName, parentAttrValue, null);
			Role childRoles = getRoleManagerInternal().getDetails(childAttrName, childAttrValue, null);
			
			parentRoleKey = parentRoles.getEntityId();
			childRoleKey = childRoles.getEntityId();
			
		}
		catch (RoleLookupException e) 
		{
			RoleManagerUtils
					.logger(Level.SEVERE,
							CLASS_NAME,
							METHOD_NAME,
							RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
									.getId(), e);
			throw new RoleRelationshipException(e);
		}
		
		// The key-based method validates both keys again and checks CHANGE_HIERARCHY on each.
		return addRoleRelationship(parentRoleKey, childRoleKey);
	}

	@Override
	public RoleManagerResult removeRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue) 
																	throws ValidationFailedException,
																	       AccessDeniedException,
																	       RoleRelationshipRemoveException,
																	       SearchKeyNotUniqueException,
																	       NoSuchRoleException 
	{
		String METHOD_NAME = "removeRoleRelationship";
		
		String parentRoleKey = null;
		String childRoleKey = null;
		
		try
		{
			Role parentRoles = getRoleManagerInternal().getDetails(parentAttrName, parentAttrValue, null);
			Role childRoles = getRoleManagerInternal().getDetails(childAttrName, childAttrValue, null);
			
			parentRoleKey = parentRoles.getEntityId();
			childRoleKey = childRoles.getEntityId();
		}
		catch (RoleLookupException e)
		{
			RoleManagerUtils
					.logger(Level.SEVERE,
							CLASS_NAME,
							METHOD_NAME,
							RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
									.getId(), e);
			throw new RoleRelationshipRemoveException(e);
		}
		
		// Delegates removal by key after resolving both ends.
		return removeRoleRelationship(parentRoleKey, childRoleKey);
	}

	@Override
	public RoleManagerResult updateRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue, Map<String, Object> args) 
																	throws ValidationFailedException,
																	       AccessDeniedException,
																	       RoleRelationshipUpdateException,
																	       NoSuchRoleRelationshipException,
																	       SearchKeyNotUniqueException,
																	       NoSuchRoleException 
	{
		// LDAP data providers cannot update relationship attributes, so this fails before any
		// lookup.
		if (OIMEnv.isLDAPDataProvider())
        	throw new UnsupportedOperationException();

		String METHOD_NAME = "updateRoleRelationship";
		
		String parentRoleKey = null;
		String childRoleKey = null;
		
		try
		{
			Role parentRoles = getRoleManagerInternal().getDetails(parentAttrName, parentAttrValue, null);
			Role childRoles = getRoleManagerInternal().getDetails(childAttrName, childAttrValue, null);
			
			parentRoleKey = parentRoles.getEntityId();
			childRoleKey = childRoles.getEntityId();
			
		} 
		catch (RoleLookupException e) 
		{
			RoleManagerUtils
					.logger(Level.SEVERE,
							CLASS_NAME,
							METHOD_NAME,
							RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
									.getId(), e);
			throw new RoleRelationshipUpdateException(e);
		}

		return updateRoleRelationship(parentRoleKey, childRoleKey, args);
	}


	private Identity getUserDetails(String userAttributeName,
            Object userAttributeValue, Set<String> retAttrs)
            throws AccessDeniedException, SearchKeyNotUniqueException,
            NoSuchUserException, UserSearchException {

		final String METHOD_NAME = "getUserDetails";

		SearchCriteria userCriteria =
				new SearchCriteria(userAttributeName, userAttributeValue,
				                   SearchCriteria.Operator.EQUAL);

		List<User> users = new ArrayList<User>();


        // Users are searched by equality on the given attribute through the user manager, which
        // applies its own access rules.
        users = m_userManager.search(userCriteria, retAttrs, null);


		// Several matches mean the attribute is not unique; the value's string form goes into the
		// error data, so the value must not be null on this path.
		if (users.size() > 1)
		{
			final String errCode = "IAM-3056146";

			Serializable[] errData = {userAttributeName, userAttributeValue.toString()};

			String error =
					LRB.DEFAULT.getString(errCode, errData);

			RoleManagerUtils.logger(Level.SEVERE, this.CLASS_NAME, METHOD_NAME, error);
			
			SearchKeyNotUniqueException keyNotUnique = new SearchKeyNotUniqueException(error);
			keyNotUnique.setErrorCode(errCode);
			keyNotUnique.setErrorData(errData);

			throw keyNotUnique;
		}

		// No match raises NoSuchUserException with code IAM-3056145 and the name and value as
		// parameters.
		if (users.size() == 0)
		{
			final String errCode = "IAM-3056145";
			Object[] errData = { userAttributeName, userAttributeValue };

			String errorMessage = LRB.DEFAULT.getString(errCode, errData);
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorMessage);

			NoSuchUserException exception = new NoSuchUserException(errorMessage, errCode);
			exception.setParameters(new String[] {userAttributeName, userAttributeValue.toString()});

			throw exception;
		}

		// Exactly one user remains at this point, since the other counts were rejected above.
		return users.get(0);
	}

	@Override
	public SearchRule getUserMembershipRule (String roleKey) 
																	            throws AccessDeniedException,
																	                   NoSuchRoleException,
																	                   RoleLookupException 
	{
		// Only the membership-rule attribute is requested, because it is the only value this
		// method reads.
		Set<String> retAttrs = new HashSet<String>();
		
		retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		
		try
		{
			Utils.getEntityId("Role", roleKey, false);
		}
        catch(Exception e)
        {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		Role roleVO = null;	
		// getDetails validates the key and checks access again.
		roleVO = getDetails(roleKey, retAttrs); 
				
		String userMembershipRuleStr = null;
		
		Object userMembershipRule = roleVO.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		
		// The stored rule may be a String, a collection whose first element is the rule text, or a
		// SearchRule already; for ["rule"] the text is "rule".
		if (userMembershipRule instanceof String)
			userMembershipRuleStr = (String)userMembershipRule;
		else if (userMembershipRule instanceof Collection<?>)
			userMembershipRuleStr = (String)((Collection<?>)userMembershipRule).iterator().next();
		
		SearchRule searchRule = null;
		// An existing SearchRule is returned as is; otherwise the text is parsed against the User
		// entity.
		if (userMembershipRule instanceof SearchRule)
			searchRule = (SearchRule)userMembershipRule;
		else
			searchRule = SearchRuleUtils.getSearchRule(userMembershipRuleStr, "User");
		
		return searchRule;
	}

	@Override
	public RoleManagerResult setUserMembershipRule (String roleKey,
			SearchRule userMembershipRule) throws ValidationFailedException,
			AccessDeniedException, RoleModifyException, NoSuchRoleException {
		
		// LDAP data providers evaluate membership at once, since deferred evaluation is rejected
		// for them by the three-argument overload; other providers defer it.
		if(OIMEnv.isLDAPDataProvider()){
			return setUserMembershipRule(roleKey, userMembershipRule, false);
		}
		else
			return setUserMembershipRule(roleKey, userMembershipRule, true);
	}

	@Override
	public RoleManagerResult setUserMembershipRule (String roleKey,
			SearchRule userMembershipRule, boolean evaluateMembershipLater) throws ValidationFailedException,
			AccessDeniedException, RoleModifyException, NoSuchRoleException 
	{
		final String METHOD_NAME = "setUserMembershipRule";
		final String OPERATION = "MODIFY_RULE";
		final String ENTITY = "Role";
		
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
		
		try
		{
			Utils.getEntityId("Role", roleKey, false);
		}
        catch(Exception e)
        {
            throw new NoSuchRoleException(e.getMessage(), e);
        }
		
		// Changing the rule requires the MODIFY right on the role.
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.MODIFY);
		
		// Deferred evaluation is not allowed with an LDAP data provider and fails with the message
		// for IAM-3051330.
		if(OIMEnv.isLDAPDataProvider() && evaluateMembershipLater){
			throw new RoleModifyException(LRB.DEFAULT.getString("IAM-3051330"));
		}

		// The rule and the deferral flag travel together as orchestration parameters; the flag is
		// passed as the string "true" or "false".
		final HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
		modifyAttributes.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, userMembershipRule);
		modifyAttributes.put("evaluateRoleUserRuleLater", String.valueOf(evaluateMembershipLater));

		// A single MODIFY_RULE orchestration on the role, unlike the bulk orchestration used by
		// modify.
		Orchestration orch = RoleManagerUtils.getOrchestration(roleKey, ENTITY, OPERATION, modifyAttributes, true);

		RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(), modifyAttributes);
		RoleManagerResult result = null;
		
    	OrchestrationResult orchResult = null;

    	try
    	{
    		orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] {OPERATION, orchResult.getResult()});
    	}
    	catch (oracle.iam.platform.kernel.ValidationFailedException e)
    	{
    		RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
    		ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
    		exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
    		throw exception;
    	}
    	catch (Exception e)
    	{
    		RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
    		throw new RoleModifyException(e.getMessage(), e);
    	}
    	
    	// A FAILED status without an exception still becomes RoleModifyException.
    	if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus())
    	{
    		Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
    		RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
    		throw new RoleModifyException(e.getMessage(), e);
    	}

    	result = getRoleManagerResult(orchResult);
    	
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

		return result;
	}

	@Override
	public boolean isRoleDynamicallyGranted(String roleKey, String userKey) throws AccessDeniedException,
			UserMembershipException {
		final String METHOD_NAME = "isRoleDynamicallyGranted";

		boolean isRoleDynamicallyGranted = false;

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey, userKey});

		try
		{
			Utils.getEntityId("Role", roleKey, false);
		}
        catch(Exception e)
        {
            throw new UserMembershipException(e.getMessage(), e);
        }
		
		try
		{ 
			Utils.getEntityId("User", userKey, false);
		}
        catch(Exception e)
        {
            throw new UserMembershipException(e.getMessage(), e);
        }
		
		// Check Permission.
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);


		try
		{
			SearchRule	userMembershipRule = null;
			// Roles without a membership rule have no dynamic members, so the answer is false.
			userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
			
			if(userMembershipRule == null)
				return isRoleDynamicallyGranted;
				
			// Outside database mode the rule is run as a preview and the user is searched for
			// among the resulting members, a linear scan of all of them.
			if(!OIMEnv.isDBDataProvider()){
				
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add("usr_key");
				
				List<User> dynamicUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, null);
				
				for(User dynamicUser : dynamicUsers){
					if(dynamicUser.getEntityId().equals(userKey)){
						isRoleDynamicallyGranted = true;
						break;
					}
				}
			}else{	
				
				// In database mode the stored grant records whether it came from a rule; only the
				// rule-based attribute is requested.
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
	
				try
				{
					Relationship rel = getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, retAttrs);
					
					Object obj = rel.getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
	
					// The grant counts as dynamic only when that attribute equals the string "1".
					if (obj.equals("1"))
						isRoleDynamicallyGranted = true;
				}
				catch (Exception e) {
					// Any failure here, including a missing grant or a null attribute value,
					// yields false rather than an error.
					isRoleDynamicallyGranted = false;
				}
			}
				
		} catch (AccessDeniedException e) {
			throw e;
		} catch (Exception e) {
			throw new UserMembershipException(e);
		}

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Boolean.valueOf(isRoleDynamicallyGranted));

		return isRoleDynamicallyGranted;
	}

	@Override
	public List<User> getDynamicRoleMembers(String roleKey)
			throws AccessDeniedException, RoleMemberException {
		// Uses default attributes and no configuration parameters.
		return getDynamicRoleMembers(roleKey, null, null);
	}

	@Override
	public List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
			throws AccessDeniedException, RoleMemberException {
		final String METHOD_NAME = "getDynamicRoleMembers";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey});
        
		// The view check runs first; the role key itself is not validated in this method.
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		List<User> dynamicUsers = new ArrayList<User>();

		try
		{
			// In database mode the stored dynamic members are searched directly; other providers
			// preview the role's rule instead.
			if(OIMEnv.isDBDataProvider()){

				if (retAttrs == null)
					retAttrs = RoleManagerUtils.getEntityAttributes("User");

				// usr_key is added so it is always among the requested user attributes; a null
				// retAttrs defaults to all User attributes, while an empty set is kept as is.
				if (!retAttrs.contains("usr_key"))
					retAttrs.add("usr_key");

				// Trims retAttrs to the attributes the caller may view and returns the caller's
				// user scope.
				SearchCriteria obligation = hasAccessUserManager(retAttrs);

				if (retAttrs.isEmpty())
				{
					RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
					return dynamicUsers;
				}
				
				// Active-user conditions are appended to the scope criteria so only active members
				// are returned.
				SearchCriteria activeUsers =  RoleManagerUtils.appendActiveUsersCriteria(obligation);

				String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();

				if (retAttrs.contains(pwdAttr))
					retAttrs.remove(pwdAttr);

				RoleManagerSearch searcher = new RoleManagerSearch();

				// The searcher returns the users granted the role by rule, within scope and
				// active.
				List<Entity> memberUsers = searcher.searchDynamicMembers(roleKey, activeUsers, retAttrs, configParams);
				dynamicUsers = getUsers(memberUsers, retAttrs, false);
				
			}else{

				// Without a rule there is nothing to preview, so an empty list is returned.
				SearchRule userMembershipRule =  getRoleManagerInternal().getUserMembershipRule(roleKey);
					
				
				if(userMembershipRule == null){
					RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
					return dynamicUsers;
				}
				
				dynamicUsers = previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, configParams);
			}
		} catch (AccessDeniedException e) {
			throw e;
		} catch (Exception e) {
			throw new RoleMemberException(e);
		}

	    RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(dynamicUsers.size()));

		return dynamicUsers;
	}



	@Override
	public List<User> previewDynamicUserMembership(String roleKey,
			SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams) throws ValidationFailedException,
			AccessDeniedException, RoleMemberException {
		final String METHOD_NAME = "previewDynamicUserMembership";
		String targetEntity = "User";
		String targetRelationship = "RoleUser";
		List<User> users = new ArrayList<User>();
		SearchCriteria obligation = null;
		SearchCriteria activeUsers = null;
		boolean isFromRuleEngine = false;

		// Presence of the "fromRuleEngine" key, whatever its value, skips validation,
		// authorization, active-user filtering, password removal and conversion of the result
		// attributes.
		if (null != configParams
				&& configParams
						.containsKey("fromRuleEngine")) {
			isFromRuleEngine = true;
		}
		if (!isFromRuleEngine) {
			/* Check if we have retAttrs, if not add the default attrs */
			if (retAttrs == null || retAttrs.size() == 0) {
				// With no attributes requested, all User attributes are used.
				retAttrs = RoleManagerUtils.getEntityAttributes(targetEntity);

			}
			/* Validate the return attributes and search attributes */
			try {
				RoleManagerUtils.validateSearchAttributes(null, retAttrs,
						configParams, "User", true,
						"RoleUser");
			} catch (Exception e) {
				String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
				RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
						errorCode, e);
				String message = LRB.DEFAULT.getString(errorCode);
				Serializable[] errorData = new String[] { roleKey };
				RoleMemberException rme = new RoleMemberException(e);
				rme.setErrorCode(errorCode);
				rme.setErrorData(errorData);
				rme.setErrorMessage(message);
				throw rme;
			}

			// If user key is not part of the retAttrs add it explicitly
			if (!retAttrs.contains("usr_key")) {
				// usr_key is always requested in this mode.
				retAttrs.add("usr_key");
			}

			/* Validate that role is existing or not */
			try {
				Utils.getEntityId("Role", roleKey, false);
			} catch (Exception e) {
				throw new RoleMemberException(e.getMessage(), e);
			}

			/* Validate rolemanager obligations contain the search permission */
			hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
			/* Validate attribute and organization obligations */
			obligation = hasAccessUserManager(retAttrs);
			// If no viewable attribute is left after trimming, an empty list is returned.
			if (retAttrs.isEmpty()) {
				RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, 0);
				return users;
			}
			/* Append the active user criteria */
			activeUsers = RoleManagerUtils.appendActiveUsersCriteria(null);
			// The rule is first expressed in User entity attribute names, then ANDed with the
			// active-user criteria.
			userMembershipRule = SearchRuleUtils.convertRuleForEntityAttrs(
					userMembershipRule, "User");
			userMembershipRule = SearchRuleUtils.addSearchCriteria(
					userMembershipRule, activeUsers, SearchCriteria.Operator.AND);

			String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
			if (retAttrs.contains(pwdAttr)) {
				retAttrs.remove(pwdAttr);
			}

		}

		/* Fetching attribute to column mapping */
		Map<String, String> attributesAndColumnsMap = RoleManagerUtils
				.getAttributesAndColumnsMap(targetEntity);

		try {
			// The preview runs through the Previewable capability of the "RoleUser" relation,
			// working with physical column names rather than attribute names.
			Previewable previewable = (Previewable) m_entityManager
					.getRelationCapability(targetRelationship, Previewable.class);
			// Requested attributes and the rule are both translated to physical columns before the
			// preview.
			Set<String> lookupablePhysicalAttrs = RoleManagerUtils
					.mapAttributes2Columns(targetEntity, retAttrs);
			/* Convert search rule into the physical column names search rule */
			userMembershipRule = SearchRuleUtils.convertSearchRule(
					userMembershipRule, attributesAndColumnsMap, targetEntity);
			
			List<SearchRule> userMembershipRules = new ArrayList<SearchRule>();

			// With an LDAP data provider the rule is searched in subtree scope, once per search
			// base; bases [b1, b2] give two rules, and no bases give the single original rule.
			if (OIMEnv.isLDAPDataProvider()) {
				// Set the user membership rule to SUBTREE_SCOPE
				userMembershipRule
						.setSearchDepth(SearchRule.SearchDepth.SUBTREE_SCOPE);

				// Fetch available search bases
				List<String> availableSearchBases = SearchRuleUtils
						.getAvailableOrganizationsSearchBases(roleKey);

				// If no search bases are returned, add the user membership rule
				// to the list of rules provided no searchbase
				if (availableSearchBases.size() == 0) {
					userMembershipRules.add(userMembershipRule);
				} else {
					// For each available search base, add in scope search rule
					for (String availableSearchBase : availableSearchBases) {
						// Each copy keeps the rule's arguments, operator and depth and differs
						// only in its search base.
						SearchRule newUserMembershipRules = new SearchRule(
								userMembershipRule.getFirstArgument(),
								userMembershipRule.getSecondArgument(),
								userMembershipRule.getOperator(),
								availableSearchBase,
								userMembershipRule.getSearchDepth());
						userMembershipRules.add(newUserMembershipRules);
					}
				}
			} else {
				userMembershipRules.add(userMembershipRule);
			}
			// Defaults: rows from 1 with no upper limit, ascending by "Display Name".
			long minIndex = 1;
			long maxIndex = -1;
			Navigatable.SortOrder order = Navigatable.SortOrder.ASCENDING;
			String sortedby = "Display Name";
			// STARTROW, ENDROW, SORTEDBY and SORTORDER override the defaults; empty strings are
			// ignored. An error while reading one aborts the rest, keeping values already set.
			if (configParams != null && configParams.size() > 0) {
				try {
					if (configParams
							.get("STARTROW") != null
							&& !configParams.get(
									"STARTROW")
									.toString().equals("")) {
						minIndex = RoleManagerUtils
								.extractLongFromObject(configParams
										.get("STARTROW"));
					}
					if (configParams
							.get("ENDROW") != null
							&& !configParams.get(
									"ENDROW")
									.toString().equals("")) {
						maxIndex = RoleManagerUtils
								.extractLongFromObject(configParams
										.get("ENDROW"));
					}
					if (configParams
							.get("SORTEDBY") != null
							&& !configParams.get(
									"SORTEDBY")
									.toString().equals("")) {
						sortedby = configParams.get(
								"SORTEDBY")
								.toString();
					}
					if (configParams
							.get("SORTORDER") != null
							&& !configParams
									.get("SORTORDER")
									.toString().equals("")) {
						// SORTORDER is compared by reference with the Searchable constants; any
						// other value leaves the order ascending.
						if (configParams
								.get("SORTORDER") == Searchable.SortOrder.ASCENDING) {
							order = Navigatable.SortOrder.ASCENDING;
						} else if (configParams
								.get("SORTORDER") == Searchable.SortOrder.DESCENDING) {
							order = Navigatable.SortOrder.DESCENDING;
						}
					}
				} catch (Exception e) {
					if (RoleManagerUtils.isLoggable(Level.FINE)) {
						RoleManagerUtils
								.logger(Level.FINE,
										getClass().getName(),
										METHOD_NAME,
										"Error while setting search configuration parameters",
										e);
					}
					RoleManagerUtils
							.logger(Level.SEVERE,
									getClass().getName(),
									METHOD_NAME,
									"IAM-3051203",
									e.getMessage());
				}
			}
			/* Do the preview operation with the newly converted search rule */
			sortedby = RoleManagerUtils.mapAttribute2Column(targetEntity,
					sortedby);
			// sortedby was mapped to its column just before this call, so a caller passes an
			// attribute name, not a column.
			RelationshipNavigateResult result = previewable.navigatePreview(
					userMembershipRules, obligation, lookupablePhysicalAttrs,
					1, minIndex, maxIndex, sortedby, order);
			// A FAILURE status from the provider is raised as RoleMemberException with the
			// provider's reason as cause.
			if (result.getStatus() == ProviderResult.Status.FAILURE) {
				Throwable e = result.getReason();
				RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
				throw new RoleMemberException(e);
			}

			for (String key : result.getRelationList()) {
				HashMap<String, Object> logicalAttrs = null;
				// In rule-engine mode no attributes are converted, so the returned User objects
				// carry only their keys.
				if (!isFromRuleEngine) {
					HashMap<String, Object> physicalAttrs = (HashMap<String, Object>) result
							.getRelationData().get(key);
					logicalAttrs = RoleManagerUtils
							.mapColumns2Attributes(targetEntity, physicalAttrs);
				}
				users.add(new User(key, logicalAttrs));
			}

		} catch (Exception e) {
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, users.size());
		return users;
	}

	@Override
	public Map<String, List<User>> previewDynamicUserMembershipChanges(
			String roleKey, SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams)
			throws ValidationFailedException, AccessDeniedException,
			RoleMemberException, UserSearchException {

		// With no attributes requested, only the user key is fetched, which is all the comparison
		// below needs.
		if (retAttrs == null) {
			retAttrs = new HashSet<String>();
			retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		}

		Map<String, List<User>> result = new HashMap<String, List<User>>(2);

		RoleManagerInternal rmi = getRoleManagerInternal();

		Map<String, Object> sortParams = null;
		// Copy the config params and fetch all rows; paging is applied to the computed differences below.
		if (configParams != null) {
			// The copy leaves the caller's configParams untouched, so the paging read below still
			// sees the original values.
			sortParams = new HashMap<String, Object>(configParams);
			sortParams.put("STARTROW", 1);
			sortParams.put("ENDROW", -1L);
		}

		// Goes through the internal service, so current members are fetched with that service's
		// own access checks.
		List<User> currentMembers = rmi.getDynamicRoleMembers(roleKey, retAttrs, sortParams);
		
		if (configParams != null) {
			// The preview gets Integer.MAX_VALUE as its end row so it also returns every would-be
			// member.
			sortParams.put("ENDROW", Integer.MAX_VALUE);
		}
		
		List<User> wouldBeMembers = rmi.previewDynamicUserMembership(roleKey, userMembershipRule, retAttrs, sortParams);

		List<String> currentMemberIds = new ArrayList<String>();
		for (User user : currentMembers) {
			currentMemberIds.add(user.getEntityId());
		}

		List<String> wouldBeMemberIds = new ArrayList<String>();
		for (User user : wouldBeMembers) {
			wouldBeMemberIds.add(user.getEntityId());
		}

		// Set arithmetic on key lists: for current [A, B, C] and would-be [B, C, D], the
		// intersection is [B, C], added is [D] and removed is [A].
		Collection<String> intersection = CollectionUtils.intersection(
				currentMemberIds, wouldBeMemberIds);

		// The ArrayList casts below rely on CollectionUtils.subtract returning an ArrayList.
		Collection<String> addedIds = CollectionUtils.subtract(
				wouldBeMemberIds, intersection);
		Collection<String> removedIds = CollectionUtils.subtract(
				currentMemberIds, intersection);
		
		//If config params are passed, return the corresponding sublists.
		
		int start = 0;
		// Without config parameters the whole added list is returned; otherwise STARTROW and
		// ENDROW give a one-based inclusive window, capped at the list size.
		int end = addedIds.size();
		
		if(configParams != null){
			//Get start index
			start = getMinIndexFromConfigParams(start, configParams);
			//Get end index
			end = getMaxIndexFromConfigParams(end, configParams);

			//New interval may have only some of the elements in the current range
			if (end > addedIds.size()) {
				end = addedIds.size();
			}
		}
		
		// For STARTROW 2, ENDROW 5 and ten added keys this takes subList(1, 5), four entries;
		// Math.min keeps start from passing end, so STARTROW 20 on three keys yields an empty
		// list.
		addedIds = ((ArrayList<String>) addedIds).subList(Math.min(start, end), end);

		List<User> membersToAdd = new ArrayList<User>();
		// Users are taken from the preview in its order, keeping only those whose key lies in the
		// window.
		for (User user : wouldBeMembers) {
			if (addedIds.contains(user.getEntityId())) {
				membersToAdd.add(user);
			}
		}

		// The removed list uses the same start index and its own capped end.
		end = removedIds.size();
		
		if (configParams != null) {
			end = getMaxIndexFromConfigParams(end, configParams);
		
			if (end > removedIds.size()) {
				end = removedIds.size();
			}
		}
		
		removedIds = ((ArrayList<String>) removedIds).subList(Math.min(start, end), end);
		
		List<User> membersToRemove = new ArrayList<User>();
		for (User user : currentMembers) {
			if (removedIds.contains(user.getEntityId())) {
				membersToRemove.add(user);
			}
		}

		//Place results into map:
		result.put("Would Be Added", membersToAdd);
		// The map holds exactly two entries, keyed "Would Be Added" and "Would Be Removed".
		result.put("Would Be Removed", membersToRemove);

		return result;
	}

	private int getMinIndexFromConfigParams(int defaultValue,
			Map<String, Object> configParams) {
		int minIndex = defaultValue;
		if (configParams != null
				&& configParams.size() > 0
				&& configParams
						.get("STARTROW") != null
				&& !configParams
						.get("STARTROW")
						.toString().equals("")) {
			// STARTROW must be an Integer here; another numeric type would fail the cast.
			minIndex = (Integer) configParams
					.get("STARTROW");
		}
		// Converts the one-based row to a zero-based index, so STARTROW 1 becomes 0; zero or
		// negative values are kept unchanged.
		if (minIndex > 0) {
			minIndex--; // decrement minindex by 1 for proper indexing
		}
		return minIndex;
	}

	private int getMaxIndexFromConfigParams(int defaultValue,
			Map<String, Object> configParams) {
		int maxIndex = defaultValue;
		if (configParams != null
				&& configParams.size() > 0
				&& configParams.get("ENDROW") != null
				&& !configParams
						.get("ENDROW").toString()
						.equals("")) {
			// ENDROW must be an Integer; used as the exclusive end of a zero-based subList it
			// equals the one-based inclusive last row, so ENDROW 3 keeps rows 1 to 3.
			maxIndex = (Integer) configParams
					.get("ENDROW");
		}
		// Can't decrement maxIndex as it would return one less element than
		// required.
		return maxIndex;
	}

	/**
	 * Checks the caller's right to view users, trims retAttrs in place to the allowed attributes
	 * and returns the caller's user scope as a criteria, or null when no scope applies.
	 */
	private SearchCriteria hasAccessUserManager(Set<String> retAttrs)
			throws AccessDeniedException {
		EntityDefinition ed = null;
		// Fetching all the entity attributes in User Entity
		try {
			EntityManager m_entityMgr = (EntityManager) Platform
					.getService(EntityManager.class);
			ed = m_entityMgr.getEntityDefinition("User");
		} catch (Exception e) {
		}
		Set<String> allEntityAttrs = ed.getAttributeNames();

		// Maintaining a list of attributes for which we have permission
		Set<String> allowedAttrs = new HashSet<String>();

		// The check is made for the logged-in user's key taken from the context.
		String loggedUserKey = (String) ContextManager
				.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
		AuthorizationService authzService = (AuthorizationService) Platform
				.getService(AuthorizationService.class);
		// Verify if the user has permission on the User Resource
		AuthorizationResult authzResult = authzService.hasAccess(
				loggedUserKey, PolicyConstants.Resources.USER, PolicyConstants.UserActions.VIEW_SEARCH);
		// Without the user view right the call fails with AccessDeniedException and code
		// IAM-3054126.
		if (!authzResult.isAllowed()) {
			String message = LRB.DEFAULT
					.getString("IAM-3054126");
			Log.LOGGER.logp(Level.FINE, this.getClass().getName(), "search",
					message);
			AccessDeniedException ade = new AccessDeniedException(message);
			ade.setErrorCode("IAM-3054126");
			throw ade;

		}

		// Get the attribute obligation and fetch the allowed attrs from
		// AttributeObligation
		AttributeObligation attributeObligation = (AttributeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.ATTRIBUTES_OBLIGATION.getId());
		if (attributeObligation != null) {
			// All attributes for which view search permission is required
			Set<String> lookupableAttrs = new HashSet<String>(retAttrs);
			// With an attribute obligation, only the attributes it allows among those requested
			// are kept.
			allowedAttrs = new HashSet<String>(
					attributeObligation.getAllowedAttributes(
							new ArrayList<String>(),
							new ArrayList<String>(lookupableAttrs)));
		} else {
			// Without an attribute obligation every entity attribute is allowed
			allowedAttrs.addAll(allEntityAttrs);
		}
		// For requested {a, b, c} and allowed {a, c}, the caller's set becomes {a, c}; callers
		// then return an empty result if the set is empty.
		retAttrs.retainAll(allowedAttrs);

		// Gets the org scope and management scope searchcriteria and merges
		// them with OR
		ScopeObligation orgScopeObligation = (ScopeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
		SearchCriteria orgScopeCriteria = null;
		if (orgScopeObligation != null) {
			orgScopeCriteria = orgScopeObligation.getSearchCriteria();
		}
		ScopeObligation mgmtScopeObligation = (ScopeObligation) authzResult
				.getObligation(PolicyConstants.Obligations.MANAGEMENT_SCOPE.getId());
		SearchCriteria mgmtScopeCriteria = null;
		if (mgmtScopeObligation != null) {
			mgmtScopeCriteria = mgmtScopeObligation.getSearchCriteria();
		}

		// Organization and management scope are ORed when both are present; otherwise whichever
		// exists is returned, or null.
		if (orgScopeCriteria != null && mgmtScopeCriteria != null) {
			SearchCriteria scopeCriteria = new SearchCriteria(orgScopeCriteria,
					mgmtScopeCriteria, SearchCriteria.Operator.OR);
			return scopeCriteria;
		} else if (mgmtScopeCriteria != null) {
			return mgmtScopeCriteria;
		} else {
			return orgScopeCriteria;
		}

	}

	private OperationResult create(Role role, OIMService.Intent intent)
			throws RoleCreateException, AccessDeniedException,
			ValidationFailedException, RoleAlreadyExistsException {
		final String METHOD_NAME = "create";

		final String OPERATION = "CREATE";

		final String ENTITY = "Role";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		RequestData requestData = null;
		try {
			// The role becomes RequestData for "Create Role"; request-service errors keep their
			// code and data inside RoleCreateException.
			requestData = Utils.prepareRequestData(role, "Create Role");
		} catch (RequestServiceException rse) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), rse);
			RoleCreateException rce = new RoleCreateException(rse);
			rce.setErrorMessage(rse.getErrorMessage());
			rce.setErrorCode(rse.getErrorCode());
			rce.setErrorData(rse.getErrorData());
			throw rce;
		} catch (oracle.iam.platform.kernel.ValidationFailedException vfe) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), vfe);
			ValidationFailedException exception = new ValidationFailedException(
					vfe.getMessage(), vfe, vfe.getErrorCode());
			exception.setParameters(Utils.copyToStringArray(vfe.getErrorData()));
			throw exception;
		}
		// String.valueOf turns a missing name into the text "null", which only reaches the log.
		String name = String.valueOf(role.getAttribute(RoleManagerConstants.ROLE_NAME));
		RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
				RoleManagerConstants.ErrorCodes.CREATE_PARAMS.getId(), role);
		OperationResult result = null;
		try {
			RoleManagerUtils.logger(Level.FINER, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.SUBMITTED_ORCH_REQUEST.getId(), new Object[] {
							OPERATION, ENTITY, name });

			// intent decides whether the role is created now (DIRECT) or a request is submitted
			// (REQUEST).
			result = Utils.invokeUnifiedService(requestData, intent);

			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
					new Object[] { OPERATION, result.getOperationStatus() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			oracle.iam.platform.kernel.ValidationFailedException ve = e;
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
			String errCode = ve.getErrorCode();
			// Any of the three name-exists validation codes becomes RoleAlreadyExistsException;
			// other codes stay validation failures.
			if (errCode
					.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS
							.getId())
					|| errCode
							.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_HIERARCHY
									.getId())
					|| errCode
							.equals(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS_NAMESPACE
									.getId())) {
				throw new RoleAlreadyExistsException(e.getMessage(), e);
			} else {
				ValidationFailedException exception = new ValidationFailedException(
						e.getMessage(), e, e.getErrorCode());
				exception.setParameters(Utils.copyToStringArray(e
						.getErrorData()));
				throw exception;
			}
		} catch (OIMServiceException ose) {
			String code = ose.getErrorCode();

			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), ose);
			// These two service codes become an authorization exception for the CREATE role
			// action.
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code)) {
				throw createAuthzException(
						PolicyConstants.RoleActions.CREATE.getId(), ose);
			} else if ("IAM-2040450".equals(code)) {
				// This service code is reported as RoleAlreadyExistsException under the
				// ROLE_WITH_NAME_EXISTS code.
				RoleAlreadyExistsException raee = new RoleAlreadyExistsException(
						ose.getMessage(), ose);
				raee.setErrorCode(RoleManagerConstants.ErrorCodes.ROLE_WITH_NAME_EXISTS.getId());
				raee.setErrorMessage(ose.getErrorMessage());
				raee.setErrorData(ose.getErrorData());
				throw raee;
			} else {
				RoleCreateException rce = new RoleCreateException(
						ose.getMessage(), ose);
				rce.setErrorMessage(ose.getErrorMessage());
				rce.setErrorCode(ose.getErrorCode());
				rce.setErrorData(ose.getErrorData());
				throw rce;
			}
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			// Exceptions not matched above become RoleCreateException.
			throw new RoleCreateException(e.getMessage(), e);
		}
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME,
				result.getOperationStatus());
		return result;
	}


	

	private oracle.iam.vo.OperationResult modify(java.util.Set<String> roleKeys,
			Role role, oracle.iam.api.OIMService.Intent intent)
			throws ValidationFailedException, AccessDeniedException,
			RoleModifyException, NoSuchRoleException {

		String METHOD_NAME = "modify";
		String OPERATION = "MODIFY";
		String ENTITY = "Role";

		EntityIds roleEntityIds = null;

		try {
			// Keys are resolved before logging starts; any failure becomes NoSuchRoleException.
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		RequestData requestData = null;
		try {
			// The request covers only the valid IDs, each modified with the attributes of the
			// given role.
			requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
					role, "Modify Role");
		} catch (RequestServiceException rse) {
			RoleManagerUtils.logger(Level.SEVERE,
					CLASS_NAME,
					METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), rse);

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

			// intent decides whether the change runs now or is submitted as a request.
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
			// These two codes become an authorization exception for the MODIFY role action.
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
				throw createAuthzException(
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.MODIFY.getId(),
						ose);
			else if ("IAM-2040451".equals(code)) {
				// This service code is reported as NoSuchRoleException under the
				// NO_SUCH_ROLE_EXISTS code.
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
			// Exceptions not matched above are reported as NoSuchRoleException rather than
			// RoleModifyException.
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
		// Defaults forceUnlink to false.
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
		// An empty Role is enough, since deletion needs only the IDs; the force-unlink flag is
		// then written into the request data.
		Role role = new Role(new HashMap<String, Object>());

		oracle.iam.vo.OperationResult result;
		try {
			requestData = Utils.prepareRequestData(roleEntityIds.getValidIds(),
					role, "Delete Role");

			result = null;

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
			// With an empty key set, iterator().next() throws inside this try and the last catch
			// turns it into NoSuchRoleException before any request is sent.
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

			// CANNOT_FIND_ROLES is reported as NoSuchRoleException; other validation codes stay
			// validation failures.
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
			// These two codes become an authorization exception for the DELETE role action.
			if ("IAM-2050141".equals(code) || "IAM-2050140".equals(code))
				throw createAuthzException(
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.DELETE
								.getId(), ose);
			else if ("IAM-2040452".equals(code)) {
				// This service code is reported as NoSuchRoleException under the
				// NO_SUCH_ROLE_EXISTS code.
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
			// Exceptions not matched above are reported as NoSuchRoleException rather than
			// RoleDeleteException.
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

		// Grants by attributes without relationship attributes.
		return grantRole(roleAttibuteName, roleAttributeValue,
				userAttributeName, userAttributeValue, null);
	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(
			String roleKey, Set<String> userKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {
		// Grants without relationship attributes, evaluating policies.
		return grantRole(roleKey, userKeys, null);

	}
	
	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(
			String roleKey, Set<String> userKeys, boolean evaluatePolicies)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {

		// Grants without relationship attributes, passing evaluatePolicies on.
		return grantRole(roleKey, userKeys, null, evaluatePolicies);

	}

	@Override
	public String grantRoleRequest(String roleAttibuteName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue) throws ValidationFailedException,
			AccessDeniedException, RoleGrantException,
			SearchKeyNotUniqueException, NoSuchRoleException,
			NoSuchUserException {

		// Submits a grant request by attributes without relationship attributes.
		return grantRoleRequest(roleAttibuteName, roleAttributeValue,
				userAttributeName, userAttributeValue, null);
	}

	@Override
	public String grantRoleRequest(String roleKey, Set<String> userKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {
		// Submits a grant request by key without relationship attributes.
		return grantRoleRequest(roleKey, userKeys, null);

	}

	@Override
	public oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRoles(
			String userKey, java.util.Set<String> roleKeys)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantException {

		// Grants several roles to one user without relationship attributes.
		return grantRoles(userKey, roleKeys, null);
	}

	@Override
	public String grantRolesRequest(String userKey,
			java.util.Set<String> roleKeys) throws ValidationFailedException,
			AccessDeniedException, RoleGrantException {

		// Submits a request granting several roles to one user, without relationship attributes.
		return grantRolesRequest(userKey, roleKeys, null);
	}

	@Override
	public oracle.iam.identity.vo.Relationship getPendingRoleUserRelationshipAttributes(
			String roleKey, String userKey, Set<String> retAttrs)
			throws AccessDeniedException, NoSuchRoleGrantException,
			RoleGrantLookupException {

		String METHOD_NAME = "getRoleGrantDetails";
		final String ENTITY = "PendingRoleUser";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {
				roleKey, userKey });

		// Same pattern as getRoleGrantDetails, but reading the "PendingRoleUser" relation, whose
		// relation attributes serve as the default set.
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

		// Only the role view right is checked; the keys are not validated first.
		hasAccess(roleKey,
				oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
				oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.VIEW_SEARCH);

		oracle.iam.identity.vo.Relationship roleGrant = null;
		try {
			// Any failure of the lookup is reported as NoSuchRoleGrantException, which
			// isPendingRoleGrant treats as false.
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
		
		// LDAP data providers cannot update pending grant attributes.
		if (OIMEnv.isLDAPDataProvider()) {
			throw new UnsupportedOperationException();
		}
		
		String METHOD_NAME = "setPendingRoleUserRelationshipAttributes";
		String OPERATION = "MODIFY";

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		String validRoleEntityId = null;
		String validUserEntityId = null;
		try {
			// Unknown role or user keys are reported as NoSuchRoleGrantException, as in
			// updateRoleGrant.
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

		// The pending-grant orchestration is built from the keys as supplied and carries the new
		// attributes as parameters.
		Orchestration orch = RoleManagerUtils.getPendingRoleGrantorchestration(
				roleKey, userKey, OPERATION, true);

		RoleManagerUtils.addParameters(orch, relationshipAttrs);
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

			// A validation failure is reported as NoSuchRoleGrantException; other failures become
			// RoleGrantUpdateException.
			throw new NoSuchRoleGrantException(e.getMessage(), e);
		} catch (Exception e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
					RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION
							.getId(), e);
			throw new RoleGrantUpdateException(e.getMessage(), e);
		}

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

		// A null key returns false at once, without logging or checks.
		if (roleKey == null || userKey == null) {
			return false;
		}

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {
				roleKey, userKey });

		boolean isPendingRoleGrant = false;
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
			// Looking up one's own pending grants needs no role view right; other users' grants
			// do.
			if (!loggedUserKey.equals(userKey)) {
				hasAccess(roleKey,
						oracle.iam.platform.authopss.api.PolicyConstants.Resources.ROLE,
						oracle.iam.platform.authopss.api.PolicyConstants.RoleActions.VIEW_SEARCH);
			}
		}

		try {
			// Goes through the internal service, whose lookup reports any failure as
			// NoSuchRoleGrantException.
			oracle.iam.identity.vo.Relationship r = getRoleManagerInternal()
					.getPendingRoleUserRelationshipAttributes(roleKey, userKey,
							null);

			// A pending grant is recognized by a non-null start date; a record without one yields
			// false.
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
	
    private OIMService getOIMServiceInstance()
    {
       // Fills the transient field on first use, including after deserialization when the
       // constructor has not run.
       if(m_oimService == null)
          m_oimService = (OIMService)oracle.iam.platform.Platform.getService(oracle.iam.api.OIMService.class);
        
       return m_oimService;
    }

	protected OperationResult invokeUnifiedService(RequestData requestData,
			oracle.iam.api.OIMService.Intent intent)
			throws oracle.iam.exception.OIMServiceException {
		
		// Runs the request through the OIM service's doOperation with the given intent; the
		// request paths in this class call Utils.invokeUnifiedService instead.
		OperationResult result = getOIMServiceInstance().doOperation(
				requestData, intent);
		return result;
	}
}
