package oracle.iam.identity.rolemgmt.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The role service as the other services call it, without access checks: roles, their grants and
 * their membership rules.
 */
public interface RoleManagerInternal {

    /** The role with the key, with the attributes named; the membership rule as a SearchRule. */
    Role getDetails(String roleKey, Set<String> retAttrs) throws AccessDeniedException;

    /** The roles that match the criteria, with the attributes named. */
    List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
        throws AccessDeniedException;

    /**
     * The user's grants of the roles that match the criteria, each with the grant attributes
     * named.
     */
    List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String, Object> configParams,
        boolean directAndIndirect, Set<String> roleGrantRetAttrs, Set<String> roleRetAttrs, Set<String> userRetAttrs)
        throws AccessDeniedException;

    /** The users that a membership rule granted the role to. */
    List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException;

    boolean isRoleDynamicallyGranted(String roleKey, String userKey) throws AccessDeniedException;

    /** The users that the membership rule selects. */
    List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs,
        Map<String, Object> configParams) throws AccessDeniedException, UserSearchException;
}
