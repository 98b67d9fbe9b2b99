package oracle.iam.identity.rolemgmt.internal.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleManagerImpl;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;

/**
 * The role service for the other services: the role service without its access checks, and the
 * removal of a role's own hierarchy links.
 */
public class RoleManagerInternalImpl extends RoleManagerImpl implements RoleManagerInternal {

	@Override
	protected boolean skipAuthorizationCheck() {
		return true;
	}

	/** Whether the user holds the role; there is no access check to refuse it. */
	@Override
	public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect) throws UserMembershipException {
		try {
			return super.isRoleGranted(roleKey, userKey, directAndIndirect);
		} catch (AccessDeniedException e) {
			throw new UserMembershipException(e.getMessage(), e);
		}
	}

	/** Removes the role's links to its direct parents and its direct children (RoleRole). */
	public void removeImmediateRoleRelationships(String roleKey) throws Exception {
		List<String> parents = new ArrayList<String>();
		List<String> children = new ArrayList<String>();
		for (Role parent : getRoleParents(roleKey, false)) {
			parents.add((String) parent.getAttribute(RoleManagerConstants.ROLE_KEY));
			children.add(roleKey);
		}
		for (Role child : getRoleChildren(roleKey, false)) {
			parents.add(roleKey);
			children.add((String) child.getAttribute(RoleManagerConstants.ROLE_KEY));
		}
		if (!parents.isEmpty()) {
			Platform.getService(EntityManager.class).deleteRelations("RoleRole", parents, children, new ArrayList<Date>());
		}
	}
}
