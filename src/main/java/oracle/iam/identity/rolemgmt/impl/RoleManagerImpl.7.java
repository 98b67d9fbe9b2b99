package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

/**
 * This class is used to implement RoleManager interfaces.
 */
public class RoleManagerImpl extends RoleManagerCommon implements
		RoleManager, Serializable {

	protected String			CLASS_NAME;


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
			// Both roles are resolved before anything changes, so a failed lookup leaves the
			// relationship untouched. Lookup failures are wrapped in RoleRelationshipException,
			// and the key-based overload does the work.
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
			// Both roles are resolved first. A lookup failure becomes
			// RoleRelationshipRemoveException, and nothing is removed.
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
		// Updating a relationship is not supported with an LDAP provider. This is checked before
		// any role lookup.
		if (OIMEnv.isLDAPDataProvider())
        	throw new UnsupportedOperationException();

		String METHOD_NAME = "updateRoleRelationship";
		
		String parentRoleKey = null;
		String childRoleKey = null;
		
		try
		{
			// A lookup failure becomes RoleRelationshipUpdateException, and args are passed
			// unchanged to the key-based overload.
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


        users = m_userManager.search(userCriteria, retAttrs, null);


		// The attribute must match exactly one user. More than one match raises
		// SearchKeyNotUniqueException and is checked before the no-match case, which raises
		// NoSuchUserException.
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

		return users.get(0);
	}

	@Override
	public SearchRule getUserMembershipRule (String roleKey) 
																	            throws AccessDeniedException,
																	                   NoSuchRoleException,
																	                   RoleLookupException 
	{
		Set<String> retAttrs = new HashSet<String>();
		
		retAttrs.add(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		
		try
		{
			// The result is discarded; this call only proves the role exists. Any exception from
			// it is reported as NoSuchRoleException before the access check runs.
			Utils.getEntityId("Role", roleKey, false);
		}
        catch(Exception e)
        {
            throw new NoSuchRoleException(e.getMessage(), e);
        }

		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		Role roleVO = null;	
		roleVO = getDetails(roleKey, retAttrs); 
				
		String userMembershipRuleStr = null;
		
		Object userMembershipRule = roleVO.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		
		// The stored rule may be a String, a Collection whose first element is used as the rule
		// text, or a SearchRule used as is. Only text is parsed against the User entity.
		if (userMembershipRule instanceof String)
			userMembershipRuleStr = (String)userMembershipRule;
		else if (userMembershipRule instanceof Collection<?>)
			userMembershipRuleStr = (String)((Collection<?>)userMembershipRule).iterator().next();
		
		SearchRule searchRule = null;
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
		
		// With an LDAP provider the rule is applied at once. Otherwise it is evaluated later,
		// which the three-argument overload would reject under LDAP.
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
		
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.MODIFY);
		
		// Deferred evaluation is refused under an LDAP provider. The check runs only after the
		// existence and MODIFY checks, so a missing role or denied access is reported first.
		if(OIMEnv.isLDAPDataProvider() && evaluateMembershipLater){
			throw new RoleModifyException(LRB.DEFAULT.getString("IAM-3051330"));
		}

		final HashMap<String, Object> modifyAttributes = new HashMap<String, Object>();
		modifyAttributes.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, userMembershipRule);
		// The flag travels to the orchestration as the string "true" or "false", not as a Boolean.
		modifyAttributes.put("evaluateRoleUserRuleLater", String.valueOf(evaluateMembershipLater));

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
    	
    	// orchestrate can return normally and still report FAILED, so the status is checked here
    	// too. The stored failure reason becomes a RoleModifyException, just as a thrown error
    	// does.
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
			// Both keys must resolve before access is checked. A missing role or user surfaces as
			// UserMembershipException, not as a lookup error.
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
			userMembershipRule = getRoleManagerInternal().getUserMembershipRule(roleKey);
			
			// A role with no membership rule has no dynamic members, so the answer is false.
			if(userMembershipRule == null)
				return isRoleDynamicallyGranted;
				
			// Without a DB provider, grants are not read from storage. The rule is evaluated now
			// and the user counts only if a returned usr_key equals userKey.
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
				
				Set<String> retAttrs = new HashSet<String>();
				retAttrs.add(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
	
				// Any failure reading the grant yields false rather than an error. That includes a
				// missing grant or a missing rule-based attribute, whose null value throws on
				// equals.
				try
				{
					Relationship rel = getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, retAttrs);
					
					Object obj = rel.getAttribute(RoleManagerConstants.ROLE_GRANT_RULE_BASED);
	
					// The grant is rule based only when the stored flag equals the string "1".
					if (obj.equals("1"))
						isRoleDynamicallyGranted = true;
				}
				catch (Exception e) {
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
		// Null attributes and config are passed through: under a DB provider that means all User
		// attributes.
		return getDynamicRoleMembers(roleKey, null, null);
	}

	@Override
	public List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams)
			throws AccessDeniedException, RoleMemberException {
		final String METHOD_NAME = "getDynamicRoleMembers";

        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[]{roleKey});
        
		hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

		List<User> dynamicUsers = new ArrayList<User>();

		try
		{
			if(OIMEnv.isDBDataProvider()){

				// Under a DB provider, a null retAttrs means every User attribute. The caller's
				// set is changed in place: usr_key is added and the password attribute removed.
				if (retAttrs == null)
					retAttrs = RoleManagerUtils.getEntityAttributes("User");

				if (!retAttrs.contains("usr_key"))
					retAttrs.add("usr_key");

				SearchCriteria obligation = hasAccessUserManager(retAttrs);

				// If no attributes remain once the user-access obligation is built, an empty list
				// is returned without searching.
				if (retAttrs.isEmpty())
				{
					RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Integer.valueOf(0));
					return dynamicUsers;
				}
				
				// Only active users are searched, within the access obligation.
				SearchCriteria activeUsers =  RoleManagerUtils.appendActiveUsersCriteria(obligation);

				String pwdAttr = UserManagerConstants.AttributeName.PASSWORD.getId();

				// The password is never requested, even if the caller asked for it.
				if (retAttrs.contains(pwdAttr))
					retAttrs.remove(pwdAttr);

				RoleManagerSearch searcher = new RoleManagerSearch();

				List<Entity> memberUsers = searcher.searchDynamicMembers(roleKey, activeUsers, retAttrs, configParams);
				dynamicUsers = getUsers(memberUsers, retAttrs, false);
				
			}else{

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
}
