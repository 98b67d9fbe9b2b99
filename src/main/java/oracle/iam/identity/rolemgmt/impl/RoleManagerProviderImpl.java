/*
 * Adapts the internal role manager service to the platform's RoleManagerProvider interface,
 * turning checked exceptions and unsuccessful bulk results into SuperRuntimeException. The
 * constructor fetches RoleManagerInternal from Platform once, and every role lookup, search, grant
 * and revoke goes through that field. The grant and revoke methods wrap one user in a set, call
 * the bulk operation and treat anything but a COMPLETED status with exactly one success as
 * failure. When RoleManagerUtils.isDebugPerf() is on, the grant check, hierarchy and owner methods
 * time themselves and print one line to standard output.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.RoleManagerProvider;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;

public class RoleManagerProviderImpl implements Serializable, RoleManagerProvider {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Excluded from serialization; set only by the constructor from the platform service lookup.
	 */
	private transient RoleManagerInternal roleMgrInternal = null;
	
	public RoleManagerProviderImpl (){
		roleMgrInternal = (RoleManagerInternal)Platform.getService(RoleManagerInternal.class);
	}

	public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect) {
		// The start time is taken only when perf debugging is on, and the same check guards the
		// elapsed-time print below.
		long startTime = -1;
		if(RoleManagerUtils.isDebugPerf())
			startTime = RoleManagerUtils.startTime();
		boolean isRoleGranted = false;
		// Both checked exceptions from the internal call are wrapped in SuperRuntimeException,
		// since this method declares no checked exceptions.
		try {
			isRoleGranted = roleMgrInternal.isRoleGranted(roleKey, userKey,
					directAndIndirect);
		} catch (UserMembershipException e) {
			throw new SuperRuntimeException(e);
		} catch (AccessDeniedException e) {
			throw new SuperRuntimeException(e);
		}
		if(RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer debugMsg = new StringBuffer();
			debugMsg.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			debugMsg.append(" - isRoleGranted roleKey = ").append(roleKey).append(", userKey = ").append(userKey);
			debugMsg.append(", directAndIndirect = ").append(directAndIndirect);
			debugMsg.append(" - return ").append(isRoleGranted).append(" - time = ").append(endTime);
			System.out.println(debugMsg.toString());
		}
		return isRoleGranted;
	}

	/**
	 * Returns the role's own key first, followed by whatever parent keys
	 * RoleManagerUtils.getParentsKeys yields, in that order; for example role 5 with parents 3 and
	 * 1 gives [5, 3, 1]. A new list is built on each call.
	 */
	public List<String> getHierarchyRoleKeys(String roleKey) {
		long startTime = -1;
		if(RoleManagerUtils.isDebugPerf())
			startTime = RoleManagerUtils.startTime();
		List<String> parentRoleKeys = new ArrayList<String>();
		parentRoleKeys.add(roleKey);
		parentRoleKeys.addAll(RoleManagerUtils.getParentsKeys(roleKey));
		
		if(RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer debugMsg = new StringBuffer();
			debugMsg.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			debugMsg.append(" - getHierarchyRoleKeys roleKey = ").append(roleKey);
			debugMsg.append(" - return ").append(parentRoleKeys).append(" - time = ").append(endTime);
			System.out.println(debugMsg.toString());
		}
		return parentRoleKeys;
	}

	public boolean isUserOwnerOf(String roleKey, String userKey) {
		long startTime = -1;
		if(RoleManagerUtils.isDebugPerf())
			startTime = RoleManagerUtils.startTime();
		boolean isUserOwnerOf = false;
		// A null role key skips the search and reports false, while a null user key still runs the
		// search.
		if (roleKey != null) {
			SearchCriteria roleOwnerCriteria = new SearchCriteria(RoleManagerConstants.ROLE_OWNER_KEY, userKey,
					SearchCriteria.Operator.EQUAL);
			SearchCriteria roleKeyCriteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, roleKey,
					SearchCriteria.Operator.EQUAL);
			// Both conditions must hold, so a match means a role with this key whose owner key
			// equals the user key; any non-empty result counts as ownership.
			SearchCriteria criteria = new SearchCriteria(roleOwnerCriteria, roleKeyCriteria, SearchCriteria.Operator.AND);
			try {
				List<Role> roles = roleMgrInternal.search(criteria, null, null);
				if (roles != null && !roles.isEmpty()) {
					isUserOwnerOf = true;
				}
			} catch (Exception e) {
				throw new SuperRuntimeException(e);
			}
		}
		if(RoleManagerUtils.isDebugPerf()) {
			long endTime = RoleManagerUtils.elapsedTime(startTime);
			StringBuffer debugMsg = new StringBuffer();
			debugMsg.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
			debugMsg.append(" - isUserOwnerOf roleKey = ").append(roleKey).append(", userKey = ").append(userKey);
			debugMsg.append(" - return ").append(isUserOwnerOf).append(" - time = ").append(endTime);
			System.out.println(debugMsg.toString());
		}
		return isUserOwnerOf;
	}

	@Override
	public List<String> getUserMemberships(String userKey, boolean directAndIndirect) {
		List<String> groupList = new ArrayList<String>();
		
		  // Only the role key is requested, since just the entity id of each role is used.
		  Set<String> retAttr = new HashSet<String>(); 
		  retAttr.add(RoleManagerConstants.ROLE_KEY);
		  
		  // The single filter is role key greater than -1, with no control map, so membership
		  // alone decides the result for every role whose key exceeds -1.
		  Map<String, Object> control = null; SearchCriteria query = new
				  SearchCriteria( RoleManagerConstants.ROLE_KEY, new Integer(-1),
						SearchCriteria.Operator.GREATER_THAN);
		 
		try {
			java.util.List<Role> rolesList = roleMgrInternal.getUserMemberships(userKey, query, retAttr, control,
					directAndIndirect);
			// Entity ids come back in the order the internal service lists the roles.
			for (Role role : rolesList) {
				groupList.add(role.getEntityId());
			}
			return groupList;
		} catch (UserMembershipException e) {
			throw new SuperRuntimeException(e);
		} catch (AccessDeniedException e) {
			throw new SuperRuntimeException(e);
		}

	}

	/**
	 * Grants one role to one user through the bulk grant call; it returns true or throws, never
	 * false.
	 */
	@Override
	public boolean grantRole(String userId, String roleKey) {
		boolean isGrantSuccess = false;
		try {
			Set<String> users = new HashSet<String>(1);
			users.add(userId);

			RoleManagerResult result = roleMgrInternal.grantRole(roleKey, users);

			// Exactly one succeeded result is required because the set holds exactly one user, and
			// any status other than COMPLETED also fails.
			if ((!result.getStatus().equals("COMPLETED"))
					|| (result.getSucceededResults().size() != 1)) {
				String errCode = "IAM-3056162";
				Serializable[] errData = new Serializable[] { roleKey, userId };
				String errorMsg = LRB.DEFAULT.getString(errCode, errData);
				throw new SuperRuntimeException(errCode, errorMsg, errData);
			}

		} catch (SuperRuntimeException sre) {
			// Rethrown as is so the failure raised above keeps its code instead of being rewrapped
			// by the generic catch below.
			throw sre;
		} catch (Exception e) {
			// Any other exception, including one from a null result or status, is wrapped with the
			// message for this code, keeping the original as cause.
			String errCode = "IAM-3056161";
			Serializable[] errData = new Serializable[] { roleKey, userId };
			String errorMsg = LRB.DEFAULT.getString(errCode, errData);
			throw new SuperRuntimeException(errorMsg, e);
		}

		isGrantSuccess = true;
		return isGrantSuccess;
	}

	/**
	 * Mirrors grantRole using the bulk revoke call, with the same success rule of a COMPLETED
	 * status and one succeeded result.
	 */
	@Override
	public boolean revokeRole(String userId, String roleKey) {
		boolean isRevokeSuccess = false;
		try {
			Set<String> users = new HashSet<String>(1);
			users.add(userId);

			RoleManagerResult result = roleMgrInternal.revokeRoleGrant(roleKey, users);

			if ((!result.getStatus().equals("COMPLETED"))
					|| (result.getSucceededResults().size() != 1)) {
				String errCode = "IAM-3056161";
				Serializable[] errData = new Serializable[] { roleKey, userId };
				String errorMsg = LRB.DEFAULT.getString(errCode, errData);
				throw new SuperRuntimeException(errCode, errorMsg, errData);
			}

		} catch (SuperRuntimeException sre) {
			throw sre;
		} catch (Exception e) {
			String errCode = "IAM-3056161";
			Serializable[] errData = new Serializable[] { roleKey, userId };
			String errorMsg = LRB.DEFAULT.getString(errCode, errData);
			throw new SuperRuntimeException(errorMsg, e);
		}

		isRevokeSuccess = true;
		return isRevokeSuccess;

	}

	
	/**
	 * Checks only direct grants, and reorders the arguments since isRoleGranted takes the role key
	 * first.
	 */
	@Override
	public boolean isRoleGrantedToUser(String userId, String roleKey) {
		try {
			return isRoleGranted(roleKey, userId, false);
		} catch (SuperRuntimeException sre) {
			throw sre;
		} catch (Exception e) {
			throw new SuperRuntimeException("Search of role with id:" + roleKey + " for user-id :" + userId + " failed.",
					e);
		}
	}

	/**
	 * Looks up a single role by its name attribute, asking only for the key, and returns its
	 * entity id; no match and any lookup failure both end in an exception with code IAM-3056163.
	 */
	public String resolveRoleNameToKey(String legacyRoleName) {

		Set<String> returnAttrs = new HashSet<String>();
		returnAttrs.add(RoleManagerConstants.RoleAttributeName.KEY.getId());
		Role matchedRole = null;

		try {
			matchedRole = roleMgrInternal.getDetails(RoleManagerConstants.RoleAttributeName.NAME.getId(), legacyRoleName,
					returnAttrs);
			if (matchedRole == null) {
				String errCode = "IAM-3056163";
				Serializable[] errData = new Serializable[] { legacyRoleName };
				String errorMsg = LRB.DEFAULT.getString(errCode, errData);
				throw new SuperRuntimeException(errCode, errorMsg, errData);
			}
		} catch (SuperRuntimeException sre) {
			throw sre;
		} catch (Exception e) {
			String errCode = "IAM-3056163";
			Serializable[] errData = new Serializable[] { legacyRoleName };
			String errorMsg = LRB.DEFAULT.getString(errCode, errData);
			throw new SuperRuntimeException(errorMsg, e);
		}
		return matchedRole.getEntityId();
	}
}
