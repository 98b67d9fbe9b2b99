package oracle.iam.identity.rolemgmt.api;

import java.util.List;

import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.authz.exception.AccessDeniedException;

/**
 * The role service.
 */
public interface RoleManager {

    /**
     * The roles the user is a member of: only directly granted ones, or with directAndIndirect also
     * those inherited through role hierarchies.
     */
    List<Role> getUserMemberships(String userKey, boolean directAndIndirect)
        throws AccessDeniedException, UserMembershipException;
}
