package oracle.iam.oimcommon.impl.dao;

import java.util.List;

import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.UserRoleAssignment;

/** Reads role grants (USG) and writes their risk columns. */
public interface RoleGrantDao {

	List<RoleGrant> findRoleGrantsJDBC(List<Long> userIds);

	void updateRoleGrantRiskAttributes(List<RoleGrant> roleGrants);

	List<UserRoleAssignment> findRoleMembersJDBC(Long roleId);

	List<RoleGrant> findRoleMembers(Long roleId);
}
