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
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable
{
	/** Class name. */
	protected String CLASS_NAME;
	
	protected enum RoleMembers
	{
		DIRECT,
		INDIRECT,
		UNASSIGNED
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
		
		Relationship roleGrant = null;

		try
		{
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
		if (OIMEnv.isLDAPDataProvider())
		{
			throw new UnsupportedOperationException();
		}
		
		final String METHOD_NAME = "updateRoleGrant";
		final String OPERATION = "MODIFY";
		
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
		
		String validRoleEntityId = null;
		String validUserEntityId = null;
		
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
			Utils.getEntityId("Role", roleKey, false);
		}
		catch(Exception e)
		{
			throw new RoleMemberException(e.getMessage(), e);
		}
		
		// Check authorization
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
		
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
		return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned, true);
	}

	private List<User> getRoleMembers(String METHOD_NAME, String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, MembersLookupable.MemberShipType memberShipType, boolean isUnassigned, boolean filterOutInactiveUsers) throws AccessDeniedException, RoleMemberException
	{
		List<User> users = new ArrayList<User>();

		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] {roleKey, criteria, retAttrs, configParams});

		if (retAttrs == null || retAttrs.size() == 0)
		{
			retAttrs = RoleManagerUtils.getEntityAttributes("User");
		}
		
		// Validate parameters
		try
		{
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

		if (!retAttrs.contains("usr_key"))
		{
			retAttrs.add("usr_key");
		}

		// Validate role
		if (roleKey == null || roleKey.trim().equals(""))
		{
			String message = LRB.DEFAULT.getString("IAM-3056118", new Object[] {roleKey});
			Serializable[] errorData = {roleKey};
			RoleMemberException rme = new RoleMemberException(message);
			rme.setErrorCode("IAM-3056118");
			rme.setErrorData(errorData);
			throw rme;
		}
		
		SearchCriteria obligation = hasAccessUserManager(retAttrs);
		if (retAttrs.isEmpty())
		{
			RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, 0);
			return users;
		}
		if (obligation != null)
		{
			criteria = new SearchCriteria(criteria, obligation, SearchCriteria.Operator.AND);
		}

		// Remove the password attribute if present
		String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();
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

			List<Entity> memberUsers = searcher.searchRoleMembers(roleKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);
			
			boolean checkPermissionsWithHasAccess = false;
			
			// Fill in list
			users = getUsers(memberUsers, retAttrs, checkPermissionsWithHasAccess);
		}
		catch(Exception e)
		{
			RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
			throw new RoleMemberException(e);
		}
		
		RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, users.size());
		return users;
	}
	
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
			String message = LRB.DEFAULT.getString("IAM-3056119", new Object[] {userKey});
			UserMembershipException ume = new UserMembershipException(message);
			ume.setErrorCode("IAM-3056119");
			ume.setErrorData(new Serializable[] {userKey});
			throw ume;
		}
		
		// Check that the user exists; in recon context deleted users are included
		try
		{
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
		if (!skipOESCheck && !isUnassigned)
		{
			String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
			skipOESCheck = loggedUserKey.equals(userKey);
		}

		if (!skipOESCheck)
		{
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
			if (!attrsDef.keySet().containsAll(retAttrs))
			{
				String message = LRB.DEFAULT.getString("IAM-3056007");
				UserMembershipException ex = new UserMembershipException(message);
				ex.setErrorCode("IAM-3056007");
				throw ex;
			}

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
	
			Set<String> additionalAttrs = RoleManagerUtils.filterReturnAttributes(retAttrs);
			
			RoleManagerSearch searcher = new RoleManagerSearch();
			List<Entity> membershipRoles = searcher.searchUserMemberships(userKey, criteria, retAttrs, configParams, memberShipType, isUnassigned);
			
			retAttrs.addAll(additionalAttrs);
			
			roles = getRoles(membershipRoles, retAttrs);
		}
		catch(Exception e)
		{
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
		return getRoleMembers(roleKey, RoleMembers.UNASSIGNED);
	}
	
	/**
	 * Returns unassigned role members of the specified role with pagination
	 */
	@Override
	public List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams) throws AccessDeniedException, RoleMemberException
	{
		final String METHOD_NAME = "getUnassignedRoleMembers (with pagination)";

		return getRoleMembers(METHOD_NAME, roleKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
	}
}
