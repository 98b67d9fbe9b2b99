/*
 * Declares the role operations used by code inside the identity services: role lookups and
 * searches, grants and pending grants to users, the parent and child hierarchy, and rule-based
 * (dynamic) membership. The implementation shown extends the public role service with its
 * authorization check switched off. Every method except isRoleGranted still declares
 * AccessDeniedException. isRoleGranted declares only UserMembershipException, and the
 * implementation wraps any AccessDeniedException into it.
 */
package oracle.iam.identity.rolemgmt.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The role service as the other services call it, without access checks: roles, their grants,
 * hierarchy and membership rules.
 */
public interface RoleManagerInternal {

    Role getDetails(String roleKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleSearchException;

    /**
     * Takes a set of user keys, so a user named twice is revoked once. The result reports the
     * outcome rather than throwing for each user.
     */
    RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    /**
     * criteria narrows the users returned and retAttrs picks their attributes. The flag chooses
     * direct grants alone or also indirect ones.
     */
    List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Unlike its neighbours, this method can only fail with UserMembershipException, so callers
     * need not handle an access refusal.
     */
    boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect) throws UserMembershipException;

    List<Role> getUserMemberships(String userKey, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException;

    /**
     * This overload adds criteria, returned attributes and config parameters to the plain
     * membership lookup above.
     */
    List<Role> getUserMemberships(String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException;

    /**
     * Each returned grant carries grant, role and user attributes, each chosen by its own set.
     */
    List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String,Object> configParams, boolean directAndIndirect, Set <String> roleGrantRetAttrs, Set<String> roleRetAttrs, Set<String> userRetAttrs) throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException, RoleGrantLookupException, NoSuchUserException, UserLookupException;

    RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey) throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException;

    /**
     * With false, only direct parents are returned. removeImmediateRoleRelationships depends on
     * that to unlink just the role's own links.
     */
    List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Looks a role up by any attribute instead of its key. It therefore also declares
     * SearchKeyNotUniqueException.
     */
    Role getDetails(String attributeName, Object attributeValue, Set<String> retAttrs) throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleException, RoleLookupException;

    boolean isRoleParent(String parentRoleKey, String roleChildKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * The rule comes back as a SearchRule. RoleManagerUtils.getRole parses a rule stored as text
     * into one, evaluated against User.
     */
    SearchRule getUserMembershipRule (String roleKey) throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    boolean isRoleDynamicallyGranted(String roleKey, String userKey) throws AccessDeniedException, UserMembershipException;

    List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException;

    List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * Evaluates the rule passed in, not the role's stored rule. This lets a rule be tried before
     * it is set, and ValidationFailedException covers a rule that is refused.
     */
    List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws ValidationFailedException, AccessDeniedException, RoleMemberException;

    /**
     * The counterpart of revokeRoleGrant, also taking a set of user keys.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Reads the PendingRoleUser relation, which holds a grant until it takes effect at its start
     * date. Its date and request attributes carry the pug_ names.
     */
    oracle.iam.identity.vo.Relationship getPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    /**
     * Tests the pending relation only. A grant that is already in effect is checked with
     * isRoleGranted instead.
     */
    boolean isPendingRoleGrant(String roleKey, String userKey) throws AccessDeniedException, UserMembershipException;
}
