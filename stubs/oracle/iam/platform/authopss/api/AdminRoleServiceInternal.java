/*
 * Stand-in for the authorization service's admin roles, as far as the organization services call
 * them.
 */
package oracle.iam.platform.authopss.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.authopss.vo.AdminRoleMembership;

public interface AdminRoleServiceInternal {

    /** The admin-role memberships in the organization's scope (of the role, if given). */
    List<AdminRoleMembership> listMembershipsInScope(String scopeId, String adminRoleName, boolean includeHierarchy,
        Map<String, Object> configParams);

    void removeAdminRoleMembership(AdminRoleMembership membership);
}
