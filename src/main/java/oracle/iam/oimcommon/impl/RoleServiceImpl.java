package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.impl.dao.CatalogDao;
import oracle.iam.oimcommon.impl.dao.RoleDao;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.platform.utils.vo.OIMType;

/** The role grants of users by user, the roles' catalog entries and their risks. Collaborators are set. */
public class RoleServiceImpl implements RoleService {

	private RoleGrantDao roleGrantDao;
	private CatalogDao catalogDao;
	private RoleDao roleDao;
	private IDCCatalogUtil idcCatalogUtil;

	@Override
	public void setDefaultItemRisksInCatalog(Integer roleRisk) {
		catalogDao.setItemRisks(roleRisk, oracle.iam.catalog.vo.OIMType.Role.getValue());
	}

	@Override
	public Map<Long, List<RoleGrant>> getRoleGrantsMap(List<Long> userIds) {
		Map<Long, List<RoleGrant>> grants = new HashMap<Long, List<RoleGrant>>();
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
		Role role = new Role();
		role.setId(roleId);
		return role;
	}

	@Override
	public List<Role> getRoles(List<Long> roleIds) {
		List<Role> roles = new ArrayList<Role>();
		for (Long roleId : roleIds) {
			roles.add(getRole(roleId));
		}
		return roles;
	}

	@Override
	public Set<Long> filterRolesByItemRisk(List<Long> roleIds, Integer itemRisk) {
		return roleDao.getFilteredRoleIdsByItemRisk(roleIds, itemRisk);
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
