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
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Each overload here takes an attribute name and value instead of an entity key. It resolves the
 * role (and the user, where one is given) through an exact-match lookup and passes the resulting
 * entity key to the key-based overload. Lookup failures are wrapped in the exception type of that
 * operation. NoSuchRoleException, NoSuchUserException and SearchKeyNotUniqueException are passed
 * through unchanged.
 */
public class RoleManagerImpl extends RoleManagerCommon
	implements RoleManager, Serializable {

    protected String CLASS_NAME;

	@Override
	public Role getDetails(String attributeName, Object attributeValue,
			Set<String> retAttrs) throws SearchKeyNotUniqueException,
			AccessDeniedException, NoSuchRoleException,
			RoleLookupException {

		final String METHOD_NAME = "getDetails";
		RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

		// The match is an exact EQUAL on a single attribute, so partial or wildcard values find
		// nothing unless stored that way.
		SearchCriteria criteria = new SearchCriteria(attributeName,
				attributeValue, SearchCriteria.Operator.EQUAL);

		List<Role> roles = new ArrayList<Role>();

		try {
			roles = getRoleManagerInternal().search(criteria, retAttrs, null);

		} catch (RoleSearchException e) {
			RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
		    RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
			final RoleLookupException rle = new RoleLookupException(e);
			throw rle;
		}

		// Ambiguity is tested before absence, and more than one match is never narrowed to the
		// first hit. A caller must choose an attribute that identifies one role, otherwise
		// SearchKeyNotUniqueException is thrown.
		if (roles.size() > 1) {
			String errCode = "IAM-3056141";
			// attributeValue must be Serializable: this cast runs only on the not-unique and
			// not-found paths, and any other type turns the intended lookup exception into a
			// ClassCastException.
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

		// No match at all is reported as NoSuchRoleException built from the same attribute name
		// and value.
		if (roles.size() == 0) {
			// There is no role with the attribute name "attributeName" and
			// attribute value "attributeValue".
			String errCode = "IAM-3056140";
			Serializable[] errData = new Serializable[] { attributeName,
					(Serializable) attributeValue };
			throw RoleManagerUtils.createNoSuchRoleException(errCode, errData);
		}

		// At this point the list holds exactly one role.
		Role role = roles.get(0);

		// The view check needs the entity id, so it can only run once exactly one role has
		// matched. An AccessDeniedException leaves the method without the end-of-method log entry.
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
			Role roleDetails = getRoleManagerInternal().getDetails(attributeName,
					attributeValue, retAttrs);
			String roleKey = roleDetails.getEntityId();
			// Only the entity id is taken from the found role; the attribute map comes from the
			// caller's Role. Any entity id the caller set on that Role is ignored.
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
			// The whole lookup result is discarded except the entity id.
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
		// The short form never forces unlinking; it always passes false.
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
			// The role is looked up only to get its entity key, so a single attribute is
			// requested.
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
		// As with deleteRequest, this form always passes forceUnlink as false.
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
			// A null attribute set is passed here, unlike deleteRequest, which asks only for the
			// role name. Only the entity id is used afterwards.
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
		// Both keys are checked before any hierarchy query. Any failure, including a runtime
		// exception, is rethrown as RoleMemberException with the original message.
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

		// true asks whether parentRoleKey is an ancestor at any depth; false considers only a
		// direct parent.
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

		// Each list holds exactly one key, so grantRoles handles a single user and a single role.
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
		// In the request form, duplicate keys are collapsed by the sets. Each set still ends up
		// holding one key.
		Set<String> roleKeys = new HashSet<String>();
		Set<String> userKeys = new HashSet<String>();
		try {
			// we need only role name attribute to be in return
			Set<String> retAttrs = new HashSet<String>(1);
			retAttrs.add(RoleManagerConstants.ROLE_NAME);
			// Only the role name is requested. The entity id used below comes with the lookup
			// whatever attributes are asked for.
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

		// With REQUEST intent the grant is submitted as a request, and only its request id is
		// returned.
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
			// Both the role and the user must resolve to exactly one entity before the grant
			// itself is read by key.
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

		return getRoleGrantDetails(roleKey, userKey, retAttrs);
	}

	@Override
	public RoleManagerResult updateRoleGrant(String roleAttributeName,
			Object roleAttributeValue, String userAttributeName,
			Object userAttributeValue, Map<String, Object> args)
			throws ValidationFailedException, AccessDeniedException,
			RoleGrantUpdateException, NoSuchRoleGrantException,
			SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException {

		// On an LDAP data provider this is rejected before any lookup. The exception is unchecked,
		// so it does not show in the throws clause.
		if (OIMEnv.isLDAPDataProvider())
			throw new UnsupportedOperationException();
		final String METHOD_NAME = "updateRoleGrant";
		String roleKey = null;
		String userKey = null;
		try {
			// Both ends are resolved first. A missing grant is reported by the key-based update,
			// not by these lookups.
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

		// The revocation is submitted as a request, and only the request id is returned to the
		// caller.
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
            // Both the parent and the child are resolved with the same exact-match rules. The
            // child lookup runs only after the parent has been found.
            Role parentRoles = getRoleManagerInternal().getDetails(parentAttrName,
                    parentAttrValue, null);
            Role childRoles = getRoleManagerInternal().getDetails(childAttrName,
                    childAttrValue, null);

            parentRoleKey = parentRoles.getEntityId();
            childRoleKey = childRoles.getEntityId();
        } catch (RoleLookupException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
          RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            // Only lookup failures are wrapped here. A missing or ambiguous role still surfaces as
            // NoSuchRoleException or SearchKeyNotUniqueException.
            RoleRelationshipLookupException rgle = new RoleRelationshipLookupException(e);
            throw rgle;
        }

        return getRoleRelationshipDetails(parentRoleKey, childRoleKey, retAttrs);
    }

}
