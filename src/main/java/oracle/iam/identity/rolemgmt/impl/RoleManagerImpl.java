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

/**
 * Role management entry point. Each direct operation runs an orchestration at once and returns its
 * result, while each *Request variant submits the same operation with REQUEST intent and returns
 * only the request id.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {
	@SuppressWarnings("compatibility:-3339101017113760941")
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so Java serialization skips it and a deserialized instance holds null here.
	 */
	private transient OIMService m_oimService = null;

	/**
	 * Taken from getClass() so that a subclass logs under its own class name rather than this one.
	 */
	protected String CLASS_NAME;

	/**
	 * No-argument constructor.
	 */
	public RoleManagerImpl() {
		String METHOD_NAME = "RoleManagerImpl";

		// Must be set before the first logger call, which takes CLASS_NAME as its source.
		CLASS_NAME = getClass().getName();
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		m_entityManager = (EntityManager) Platform.getService(EntityManager.class);
		m_orchEngine = (OrchestrationEngine) Platform.getService(OrchestrationEngine.class);
		m_oimService = getOIMServiceInstance();
        m_userManager = (UserManagerInternal) Platform.getService(UserManagerInternal.class);
		// Code in this class that needs the internal manager goes through
		// getRoleManagerInternal(), because this field stays null until that first call.
		m_roleManagerInternal = null; // on-demand initialization

		// Runs on every construction, so each new instance clears the RoleManagerUtils cache.
		RoleManagerUtils.flushCache();

		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
	}

    /**
     * Returns the internal role manager, looking it up on first use.
     */
	protected RoleManagerInternal getRoleManagerInternal() {
		// The check and the assignment are not synchronized. Two threads on their first call can
		// both look the service up, and the field keeps whichever result was assigned last.
		if (m_roleManagerInternal == null) {
			m_roleManagerInternal = (RoleManagerInternal) Platform.getService(RoleManagerInternal.class);
		}
		return m_roleManagerInternal;
	}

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

		OperationResult operResult = create(role, OIMService.Intent.DIRECT);
		OrchestrationResult orchResult = operResult.getOrchestrationResult();

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new RoleCreateException(e.getMessage(), e);
		}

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
		// Only the request id is returned. No process status is checked on this path.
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

		// A single-key set lets the one-role call share the bulk modify path.
		Set<String> keys = new HashSet<String>(1);
		keys.add(role.getEntityId());
		OperationResult operResult = modify(keys, role, OIMService.Intent.DIRECT);
		OrchestrationResult orchResult = operResult.getOrchestrationResult();

		// just in case we're getting a FAILED status with no exception
		if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
			Throwable e = (Throwable) m_orchEngine.getFailureReason(orchResult.getProcessId());
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			throw new NoSuchRoleException(e.getMessage(), e);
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

        // This one attribute map is applied to every key in roleKeys, so all listed roles receive
        // the same changes.
        Map<String, Object> args = role.getAttributes();
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		EntityIds roleEntityIds = null;
		try {
			// Any failure while resolving the keys is reported as NoSuchRoleException.
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		// Access is checked only for the ids that resolved as valid, and the check runs before any
		// orchestration starts.
		hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.MODIFY);

		BulkOrchestration orch = RoleManagerUtils.getBulkOrchestration(roleKeys, ENTITY, OPERATION, args, true);
		RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.MODIFY_PARAMS.getId(), args);

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { OPERATION, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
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

		// The keys are passed in so that the result can report status per role.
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
    	// Without a flag, users linked to the role are not force-unlinked.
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
    	// Defaults forceUnlink to false, as the direct delete does.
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
		// Defaults forceUnlink to false.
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
			roleEntityIds = Utils.getEntityIds(ENTITY, roleKeys, false);
		} catch (Exception e) {
			throw new NoSuchRoleException(e.getMessage(), e);
		}
		hasAccess(roleEntityIds.getValidIds(), PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.DELETE);

		// Unlike modify, this overload carries no attribute map, because delete only needs the
		// keys.
		BulkOrchestration orch = RoleManagerUtils.getBulkOrchestration(roleKeys, ENTITY, OPERATION, true);
        // Each key has its own parameter map in the bulk orchestration. The flag is written into
        // every map after the orchestration is built and before orchestrate() runs, since a later
        // write would not reach the handlers.
        HashMap<String, Serializable>[] bulkParams = orch.getBulkParameters();
        for (HashMap<String, Serializable> params : bulkParams) {
            // The map key must match the exact string the delete handlers read, space included.
            params.put("Force Unlink", forceUnlink);
        }

		RoleManagerResult result = null;
		OrchestrationResult orchResult = null;
		try {
			orchResult = m_orchEngine.orchestrate(orch);
			RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), new Object[] { OPERATION, orchResult.getResult() });
		} catch (oracle.iam.platform.kernel.ValidationFailedException e) {
			oracle.iam.platform.kernel.ValidationFailedException ve = (oracle.iam.platform.kernel.ValidationFailedException) e;
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), ve);
			// roles that cannot be found are reported as NoSuchRoleException
			if (ve.getErrorCode().equals(RoleManagerConstants.ErrorCodes.CANNOT_FIND_ROLES.getId())) {
				throw new NoSuchRoleException(e.getMessage(), e);
			}
			// Any other validation failure keeps its platform error code and error data, the same
			// way modify does.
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
   	// Defaults forceUnlink to false.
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

        // When the authorization check is skipped, the key is not verified in advance either, so
        // an unknown key only surfaces at findEntity below.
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

		// A null or empty set means all role attributes plus the foreign search attributes. A
		// caller's non-empty set is used as given and is added to below, so it must be modifiable.
		if (retAttrs == null || retAttrs.size() == 0) {
			retAttrs = RoleManagerUtils.getEntityAttributes(ENTITY);
			if (retAttrs == null) {
				throw RoleManagerUtils.createRoleLookupException(operationError, 
				new Serializable[] { RoleManagerConstants.ROLE_KEY, roleKey });
			}
			Utils.insertForeignSearchAttrs(retAttrs, ENTITY);
		}

		// Runs after key verification, so an unknown key gives NoSuchRoleException before any
		// access decision is made.
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		Role role = null;

		try {
            // attributes filtered out of the lookup are added back before building the role
            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
			// The lookup receives the set without the filtered attributes. Those attributes are
			// restored right after, so getRole still builds them.
			Entity entity = m_entityManager.findEntity(ENTITY, roleKey, retAttrs);
            retAttrs.addAll(additionalAttrs);           
			role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
        } catch (NoSuchEntityException e) {
			throw RoleManagerUtils.createNoSuchRoleException(e, operationError, 
				new Serializable[] { RoleManagerConstants.ROLE_KEY, roleKey });
        } catch (UnknownAttributeException  e) {
            // Every attribute that was sent to the lookup is listed, not only the unknown ones.
            // The filtered attributes are not among them, because the add-back has not run yet.
            String errCode = "IAM-3056008";
            Serializable[] badAttributes = new Serializable[retAttrs.size()];
            badAttributes = retAttrs.toArray(badAttributes);
			throw RoleManagerUtils.createRoleLookupException(e, errCode, badAttributes);
        } catch (Exception e) {
			// Any other failure becomes a RoleLookupException carrying the general operation error
			// code.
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
		// The membership rule is never fetched by search. A subclass can override this method to
		// drop more attributes.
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

		// The obligations on the caller's VIEW_SEARCH permission are turned into criteria. A null
		// result means no extra restriction applies.
		List<Obligation> obligations = hasAccess(PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		SearchCriteria hasAccessSearchCriteria = convertToSearchCriteria(obligations);

		List<Entity> matchedRoles = new ArrayList<Entity>();
		List<Role> searchRoles = new ArrayList<Role>();

		try {

            // The same defaulting rules as getDetails apply. A caller's non-empty set is changed
            // in place by the removals and the add-back below.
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

            // With an LDAP data provider, namespace and category are not requested from the
            // search.
            if (OIMEnv.isLDAPDataProvider()) {
                retAttrs.remove(RoleManagerConstants.ROLE_NAMESPACE);
                retAttrs.remove(RoleManagerConstants.ROLE_CATEGORY_NAME);
            }
            // The role key is taken out of the requested attributes on every search.
            retAttrs.remove(RoleManagerConstants.ROLE_KEY);
            removeAttributesFromSearch(retAttrs);
            // attributes filtered out of the search are added back before building the roles
            Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);

			if (hasAccessSearchCriteria != null) {
				// The caller's criteria are narrowed to the roles the caller may view by AND-ing
				// in the access criteria.
				criteria = new SearchCriteria(criteria, hasAccessSearchCriteria, SearchCriteria.Operator.AND);
			} 
            RoleManagerSearch searcher = new RoleManagerSearch();
            matchedRoles = searcher.search(criteria, retAttrs, configParams);
			// A null search result is returned as an empty list, never as null.
			if (matchedRoles == null) {
				return searchRoles;
			}
            // The filtered attributes are restored only after the search, so the search itself
            // never requests them.
            retAttrs.addAll(additionalAttrs);            
			searchRoles = getRoles(matchedRoles, retAttrs);
		} catch (Exception e) {
            RoleManagerUtils.logger(Level.WARNING, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e );
			throw new RoleSearchException(e);
		}

		// Logs the number of entities the search matched.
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
		// The role is granted with the fourth argument set to true.
		return grantRole(roleKey, userKeys, relationshipAttrs, true);
	}

}
