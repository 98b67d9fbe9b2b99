package oracle.iam.oimcommon.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

/** The role grants of users and the catalog entries and risks of roles. */
public interface RoleService {

	void setDefaultItemRisksInCatalog(Integer roleRisk);

	Map<Long, List<RoleGrant>> getRoleGrantsMap(List<Long> userIds);

	List<Catalog> findCatalogs(List<Long> roleIds);

	void updateRoleGrantRiskAttributes(List<RoleGrant> roleGrants);

	Role getRole(Long roleId);

	List<Role> getRoles(List<Long> roleIds);

	/** Those of the roles whose catalog item has the risk. */
	Set<Long> filterRolesByItemRisk(List<Long> roleIds, Integer itemRisk);

	/** The members of the role. */
	List<User> getUsersByRole(Long roleId);

	/** The role's grants to its members, with their risks. */
	List<UserRoleAssignment> getRoleUserAssignments(Role role);

	/** The names of the role categories by key. */
	Map<Long, String> getRoleCatMap();
}
