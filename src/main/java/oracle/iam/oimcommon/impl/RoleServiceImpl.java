/*
 * Serves role data by delegating to the DAOs, IDCCatalogUtil and the user service, each injected
 * through its setter before use. It also runs a few direct queries on UGP and USG. Role grants
 * come from one DAO call and are grouped by user. A single role is built from a name query and a
 * catalog lookup, and getRoles repeats that for each key. The USG select and row mapper are
 * borrowed from UserServiceImpl, so both classes read role grants the same way.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.impl.dao.RoleDao;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.jdbc.core.JdbcTemplate;

/** The role grants of users by user, the roles' catalog entries and their risks. Collaborators are set. */
public class RoleServiceImpl implements RoleService {

	private RoleGrantDao roleGrantDao;
	private CatalogDao catalogDao;
	private RoleDao roleDao;
	private UserService userService;
	private IDCCatalogUtil idcCatalogUtil;

	@Override
	public void setDefaultItemRisksInCatalog(Integer roleRisk) {
		// The risk is passed with the catalog package's own Role type value, not with the platform
		// OIMType imported above, which findCatalogs uses.
		catalogDao.setItemRisks(roleRisk, oracle.iam.catalog.vo.OIMType.Role.getValue());
	}

	@Override
	public Map<Long, List<RoleGrant>> getRoleGrantsMap(List<Long> userIds) {
		Map<Long, List<RoleGrant>> grants = new HashMap<Long, List<RoleGrant>>();
		// Grants are grouped by user key, creating each list on first sight. A user with no grants
		// gets no entry, so callers receive null for that user rather than an empty list.
		for (RoleGrant grant : roleGrantDao.findRoleGrantsJDBC(userIds)) {
			grants.computeIfAbsent(grant.getUserId(), k -> new ArrayList<RoleGrant>()).add(grant);
		}
		return grants;
	}

	@Override
	public List<Catalog> findCatalogs(List<Long> roleIds) {
		return idcCatalogUtil.findCatalogs(OIMType.Role, roleIds);
	}

	@Override
	public void updateRoleGrantRiskAttributes(List<RoleGrant> roleGrants) {
		roleGrantDao.updateRoleGrantRiskAttributes(roleGrants);
	}

	/** The role of the key, without its policies (loaded separately). */
	@Override
	public Role getRole(Long roleId) {
		// The Role is returned even when no UGP row exists; then only the id is set, and the name
		// and catalog stay unset.
		Role role = new Role();
		role.setId(roleId);
		// Looping over the result list avoids an exception when no row is found; with no row the
		// name is left unset.
		for (String name : new JdbcTemplate(Platform.getOperationalDS()).queryForList("SELECT UGP_NAME FROM UGP WHERE UGP_KEY = ?", String.class, roleId)) {
			role.setName(name);
		}
		// The catalog follows the same pattern: if several entries came back, the last one would
		// win.
		for (Catalog catalog : findCatalogs(List.of(roleId))) {
			role.setCatalog(catalog);
		}
		return role;
	}

	@Override
	public List<Role> getRoles(List<Long> roleIds) {
		List<Role> roles = new ArrayList<Role>();
		// Each key costs a name query and a catalog lookup, so n keys mean 2n calls.
		for (Long roleId : roleIds) {
			roles.add(getRole(roleId));
		}
		return roles;
	}

	@Override
	public Set<Long> filterRolesByItemRisk(List<Long> roleIds, Integer itemRisk) {
		return roleDao.getFilteredRoleIdsByItemRisk(roleIds, itemRisk);
	}

	@Override
	public List<User> getUsersByRole(Long roleId) {
		// Member keys are read from USG, then the injected user service turns them into full User
		// objects.
		return userService.getUsers(new JdbcTemplate(Platform.getOperationalDS()).queryForList("SELECT USR_KEY FROM USG WHERE UGP_KEY = ?",
				Long.class, roleId));
	}

	@Override
	public List<UserRoleAssignment> getRoleUserAssignments(Role role) {
		// The role condition is appended to the shared USG select, so rows map exactly as in the
		// per-user lookup.
		return new JdbcTemplate(Platform.getOperationalDS()).query(UserServiceImpl.ROLE_ASSIGNMENTS + "UGP_KEY = ?",
				UserServiceImpl.ROLE_ASSIGNMENT, role.getId());
	}

	@Override
	public Map<Long, String> getRoleCatMap() {
		return roleDao.getRoleCatMap();
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public void setRoleDao(RoleDao roleDao) {
		this.roleDao = roleDao;
	}

	public void setRoleGrantDao(RoleGrantDao roleGrantDao) {
		this.roleGrantDao = roleGrantDao;
	}

	public void setCatalogDao(CatalogDao catalogDao) {
		this.catalogDao = catalogDao;
	}

	public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
		this.idcCatalogUtil = idcCatalogUtil;
	}
}
