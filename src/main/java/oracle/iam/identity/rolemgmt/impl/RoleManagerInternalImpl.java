package oracle.iam.identity.rolemgmt.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The role service for the other services, as far as the rule engine and the request approvals
 * call it: roles through the Role entity, their grants to users from USG (USG_RULE_BASED '1' on a
 * rule-made grant).
 */
public class RoleManagerInternalImpl implements RoleManagerInternal, RoleManager {

	/** The roles granted to the user; role hierarchies are not in the build, so none is inherited. */
	public List<Role> getUserMemberships(String userKey, boolean directAndIndirect) {
		List<Role> roles = new ArrayList<Role>();
		for (RoleGrant grant : getUserRoleGrants(userKey, null, null, directAndIndirect, null, null, null)) {
			roles.add(getDetails(grant.getID1(), null));
		}
		return roles;
	}

	public Role getDetails(String roleKey, Set<String> retAttrs) {
		Entity entity = Platform.getService(EntityManager.class).findEntity("Role", roleKey, retAttrs);
		return entity == null ? null : toRole(entity);
	}

	public List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) {
		List<Role> roles = new ArrayList<Role>();
		for (Entity entity : Platform.getService(EntityManager.class).findEntities("Role", criteria, retAttrs, 1, -1, null, null)) {
			roles.add(toRole(entity));
		}
		return roles;
	}

	/** The role of the entity, its membership rule text parsed. */
	private static Role toRole(Entity entity) {
		Role role = new Role(entity.getID());
		role.getAttributes().putAll(entity.getAttributes());
		Object rule = role.getAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
		if (rule instanceof String) {
			role.setAttribute(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, SearchRuleUtils.getSearchRule((String) rule, "User"));
		}
		return role;
	}

	public List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String, Object> configParams,
			boolean directAndIndirect, Set<String> roleGrantRetAttrs, Set<String> roleRetAttrs, Set<String> userRetAttrs) {
		Map<String, HashMap<String, Object>> grants = new HashMap<String, HashMap<String, Object>>();
		for (Map<String, Object> row : query("SELECT UGP_KEY, USG_RULE_BASED FROM USG WHERE USR_KEY = ?", userKey)) {
			HashMap<String, Object> attrs = new HashMap<String, Object>();
			attrs.put(RoleManagerConstants.ROLE_GRANT_RULE_BASED, row.get("USG_RULE_BASED"));
			grants.put(String.valueOf(row.get("UGP_KEY")), attrs);
		}
		List<RoleGrant> result = new ArrayList<RoleGrant>();
		if (grants.isEmpty()) {
			return result;
		}
		SearchCriteria granted = new SearchCriteria(RoleManagerConstants.ROLE_KEY, grants.keySet(), SearchCriteria.Operator.IN);
		for (Role role : search(criteria == null ? granted : new SearchCriteria(granted, criteria, SearchCriteria.Operator.AND), roleRetAttrs, null)) {
			result.add(new RoleGrant(role.getEntityId(), userKey, grants.get(role.getEntityId())));
		}
		return result;
	}

	public List<User> getDynamicRoleMembers(String roleKey) {
		List<User> users = new ArrayList<User>();
		for (Map<String, Object> row : query("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USG_RULE_BASED = '1'", roleKey)) {
			users.add(new User(String.valueOf(row.get("USR_KEY"))));
		}
		return users;
	}

	public boolean isRoleDynamicallyGranted(String roleKey, String userKey) {
		return !query("SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USG_RULE_BASED = '1' AND USR_KEY = ?", roleKey, userKey).isEmpty();
	}

	public List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs,
			Map<String, Object> configParams) throws UserSearchException {
		return Platform.getService(UserManagerInternal.class).search(userMembershipRule, retAttrs,
				configParams == null ? null : new HashMap<String, Object>(configParams));
	}

	/** The rows of the query, column name to value. */
	private static List<Map<String, Object>> query(String sql, Object... args) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		try (Connection conn = Platform.getOperationalDS().getConnection();
			 PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					Map<String, Object> row = new HashMap<String, Object>();
					for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
						row.put(rs.getMetaData().getColumnName(c), rs.getObject(c));
					}
					rows.add(row);
				}
			}
		} catch (SQLException e) {
			throw new SuperRuntimeException(e.getMessage(), e);
		}
		return rows;
	}
}
