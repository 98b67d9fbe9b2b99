package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

/**
 * Base of the role handlers: what a role's deletion does before the role goes.
 */
public abstract class RoleHandler {

	/**
	 * With forceUnlink, revokes the role's grants and removes its links to its parents and
	 * children, so that the role can be deleted; without, leaves them (the validation handler
	 * refuses a role that is still linked).
	 */
	protected void processPreDelete(String roleKey, Boolean forceUnlink) throws Exception {
		if (forceUnlink == null || !forceUnlink) {
			return;
		}
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		Entity role = RoleManagerUtils.getRoleEntity(roleKey);
		List<String> roles = new ArrayList<String>();
		List<String> users = new ArrayList<String>();
		for (Entity user : RoleManagerUtils.getDirectRoleMembers(role, entityMgr)) {
			roles.add(roleKey);
			users.add(user.getID());
		}
		if (!users.isEmpty()) {
			entityMgr.deleteRelations("RoleUser", roles, users, new ArrayList<Date>());
			RoleManagerUtils.flushUserCaches(users);
		}
		List<String> parents = new ArrayList<String>();
		List<String> children = new ArrayList<String>();
		for (Entity parent : RoleManagerUtils.getDirectRoleParents(role, entityMgr)) {
			parents.add(parent.getID());
			children.add(roleKey);
		}
		for (Entity child : RoleManagerUtils.getDirectRoleChildren(role, entityMgr)) {
			parents.add(roleKey);
			children.add(child.getID());
		}
		if (!parents.isEmpty()) {
			entityMgr.deleteRelations("RoleRole", parents, children, new ArrayList<Date>());
		}
	}
}
