/*
 * Declares role operations, mostly as pairs: a call that returns a RoleManagerResult and a Request
 * variant that returns a String. Overloads address a role by key, by a set of keys, or by an
 * attribute name and value. Every overload that looks up by attribute value also declares
 * SearchKeyNotUniqueException. Every method except updateEntityDefinition declares
 * AccessDeniedException. Many reads take a SearchCriteria, a set of attribute names to return and
 * a map of config parameters, and membership queries add a directAndIndirect flag.
 */
package oracle.iam.identity.rolemgmt.api;

import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleAlreadyExistsException;
import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.exception.RoleGrantException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleGrantRevokeException;
import oracle.iam.identity.exception.RoleGrantUpdateException;
import oracle.iam.identity.exception.RoleLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleModifyException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.UserSearchException;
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
 * The role service: roles, their grants to users, their hierarchy and membership rules; each
 * change directly or as a request.
 */
public interface RoleManager {

    /**
     * Declares RoleAlreadyExistsException and ValidationFailedException apart from the general
     * RoleCreateException, so callers can tell a duplicate or invalid role from other failures.
     */
    RoleManagerResult create(Role role) throws ValidationFailedException, AccessDeniedException, RoleAlreadyExistsException, RoleCreateException;

    /**
     * Same input and exceptions as create, but the result is a String instead of a
     * RoleManagerResult.
     */
    String createRequest(Role role) throws ValidationFailedException, AccessDeniedException, RoleAlreadyExistsException, RoleCreateException;

    /**
     * No key is passed, so the Role argument alone must identify the role to change.
     */
    RoleManagerResult modify(Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    String modifyRequest(Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * One Role's attributes are given for every key in the set.
     */
    RoleManagerResult modify(Set<String> roleKeys, Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    String modifyRequest(Set<String> roleKeys, Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * Same as the two-argument delete but without the forceUnlink flag.
     */
    RoleManagerResult delete(String roleKey) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(String roleKey, boolean forceUnlink) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String roleKey) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String roleKey, boolean forceUnlink) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * Takes a set of keys and returns one RoleManagerResult for the whole call.
     */
    RoleManagerResult delete(Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(Set<String> roleKeys, boolean forceUnlink) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(Set<String> roleKeys, boolean forceUnlink) throws ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * retAttrs names the attributes to fetch for the role with this key.
     */
    Role getDetails(String roleKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    /**
     * Returns a list of roles; criteria selects them, retAttrs limits their attributes and
     * configParams carries further options.
     */
    List<Role> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleSearchException;

    /**
     * One role, many users; relationshipAttrs supplies attribute values for the grants.
     */
    RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRoleRequest(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Adds an evaluatePolicies flag to the three-argument grantRole.
     */
    RoleManagerResult grantRole(String roleKey, Set<String> userKeys, Map<String, Object> relationshipAttrs, boolean evaluatePolicies) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Revokes from each user key in the set; the evaluatePolicies overload below adds that flag.
     */
    RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    String revokeRoleGrantRequest(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    RoleManagerResult revokeRoleGrant(String roleKey, Set<String> userKeys, boolean evaluatePolicies) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    /**
     * The reverse direction of grantRole: one user, many roles, with the same relationship
     * attributes map.
     */
    RoleManagerResult grantRoles(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    String grantRolesRequest(String userKey, Set<String> roleKeys, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * One user, many roles; the counterpart of grantRoles.
     */
    RoleManagerResult revokeRoleGrants(String userKey, Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    String revokeRoleGrantsRequest(String userKey, Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException;

    /**
     * Returns a Relationship, not a RoleGrant, with only the attributes named in retAttrs.
     */
    Relationship getRoleGrantDetails(String roleKey, String userKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    /**
     * args holds the new values for the grant between this role and this user.
     */
    RoleManagerResult updateRoleGrant(String roleKey, String userKey, Map<String,Object> args) throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException;

    /**
     * The directAndIndirect flag selects between direct members only and both kinds.
     */
    List<User> getRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Takes no flag; its name and arguments match the indirect half of getRoleMembers.
     */
    List<User> getRoleIndirectMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * The short form of getRoleMembers, without criteria, attribute selection or config
     * parameters.
     */
    List<User> getRoleMembers(String roleKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Has a short form and a form with criteria, retAttrs and configParams, like getRoleMembers.
     */
    List<User> getUnassignedRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException;

    List<User> getUnassignedRoleMembers(String roleKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * Returns a boolean and declares UserMembershipException rather than a role exception.
     */
    boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException;

    /**
     * Lists the roles of one user; the overload below adds criteria, retAttrs and configParams.
     */
    List<Role> getUserMemberships(String userKey, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException;

    List<Role> getUserMemberships(String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect) throws AccessDeniedException, UserMembershipException;

    /**
     * Takes three separate attribute sets, for the grant, the role and the user, and declares
     * lookup exceptions for grants and users as well as membership.
     */
    List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String,Object> configParams, boolean directAndIndirect, Set <String> roleGrantRetAttrs, Set<String> roleRetAttrs, Set<String> userRetAttrs) throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException, RoleGrantLookupException, NoSuchUserException, UserLookupException;

    List<Role> getUnassignedUserMemberships(String userKey, SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, UserMembershipException;

    /**
     * The parent key comes first and the child key second; swapping them changes which role is the
     * parent.
     */
    RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey) throws ValidationFailedException, AccessDeniedException, RoleRelationshipException;

    RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey) throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException;

    /**
     * Reads the relationship between a parent and a child role, limited to retAttrs.
     */
    Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException;

    /**
     * args holds the new values for the parent-child relationship.
     */
    RoleManagerResult updateRoleRelationship(String roleParentKey, String roleChildKey, Map<String, Object> args) throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException;

    /**
     * directAndIndirect chooses whether children below the first level are included.
     */
    List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Direct children only, with attribute selection and config parameters instead of a flag.
     */
    List<Role> getDirectRoleChildren(String roleParentKey, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * Mirrors getRoleChildren from the child's side.
     */
    List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Mirrors getDirectRoleChildren from the child's side.
     */
    List<Role> getDirectRoleParents(String roleChildKey, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * Takes and returns nothing, and is the only method here that declares no exception.
     */
    void updateEntityDefinition();

    /**
     * Looks the role up by an attribute name and value; SearchKeyNotUniqueException covers a value
     * that matches more than one role.
     */
    Role getDetails(String attributeName, Object attributeValue, Set<String> retAttrs) throws SearchKeyNotUniqueException, AccessDeniedException, NoSuchRoleException, RoleLookupException;

    /**
     * Attribute-value form of modifyRequest; NoSuchRoleException covers a value that matches no
     * role.
     */
    String modifyRequest(String attributeName, Object attributeValue, Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException, SearchKeyNotUniqueException;

    RoleManagerResult modify(String attributeName, Object attributeValue, Role role) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException, SearchKeyNotUniqueException;

    /**
     * Attribute-value form of deleteRequest without forceUnlink; the next overload adds it.
     */
    String deleteRequest(String attributeName, Object attributeValue) throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    String deleteRequest(String attributeName, Object attributeValue, boolean forceUnlink) throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * Attribute-value form of delete, returning a RoleManagerResult.
     */
    RoleManagerResult delete(String attributeName, Object attributeValue) throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    RoleManagerResult delete(String attributeName, Object attributeValue, boolean forceUnlink) throws SearchKeyNotUniqueException, ValidationFailedException, AccessDeniedException, RoleDeleteException, NoSuchRoleException;

    /**
     * Parent key first, child key second, with the same directAndIndirect flag as the child
     * queries.
     */
    boolean isRoleParent(String parentRoleKey, String roleChildKey, boolean directAndIndirect) throws AccessDeniedException, RoleMemberException;

    /**
     * Both role and user are found by attribute value, so NoSuchRoleException and
     * NoSuchUserException are declared as well as SearchKeyNotUniqueException.
     */
    RoleManagerResult grantRole(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    String grantRoleRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * Attribute-value form of getRoleGrantDetails, with retAttrs limiting the returned
     * Relationship.
     */
    Relationship getRoleGrantDetails(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    RoleManagerResult updateRoleGrant(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue, Map<String, Object> args) throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * Attribute-value form of revokeRoleGrant for one role and one user.
     */
    RoleManagerResult revokeRoleGrant(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    String revokeRoleGrantRequest(String roleAttributeName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue) throws ValidationFailedException, AccessDeniedException, RoleGrantRevokeException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * Both parent and child are found by attribute value; only NoSuchRoleException is declared for
     * a missing role, since no user is involved.
     */
    Relationship getRoleRelationshipDetails(String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException, SearchKeyNotUniqueException, NoSuchRoleException;

    /**
     * Attribute-value form of addRoleRelationship; parent first, then child.
     */
    RoleManagerResult addRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue) throws ValidationFailedException, AccessDeniedException, RoleRelationshipException, SearchKeyNotUniqueException, NoSuchRoleException;

    RoleManagerResult removeRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue) throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException, SearchKeyNotUniqueException, NoSuchRoleException;

    /**
     * Attribute-value form of updateRoleRelationship, with args holding the new values.
     */
    RoleManagerResult updateRoleRelationship (String parentAttrName, Object parentAttrValue, String childAttrName, Object childAttrValue, Map<String, Object> args) throws ValidationFailedException, AccessDeniedException, RoleRelationshipUpdateException, NoSuchRoleRelationshipException, SearchKeyNotUniqueException, NoSuchRoleException;

    /**
     * Returns the role's membership rule as a SearchRule.
     */
    SearchRule getUserMembershipRule (String roleKey) throws AccessDeniedException, NoSuchRoleException, RoleLookupException;

    /**
     * Sets the rule and declares RoleModifyException, the same as modify.
     */
    RoleManagerResult setUserMembershipRule (String roleKey, SearchRule userMembershipRule) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * Adds an evaluateMembershipLater flag to the two-argument setUserMembershipRule.
     */
    RoleManagerResult setUserMembershipRule (String roleKey, SearchRule userMembershipRule, boolean evaluateMembershipLater) throws ValidationFailedException, AccessDeniedException, RoleModifyException, NoSuchRoleException;

    /**
     * Returns a boolean for one role and one user, like isRoleGranted but without the
     * directAndIndirect flag.
     */
    boolean isRoleDynamicallyGranted(String roleKey, String userKey) throws AccessDeniedException, UserMembershipException;

    /**
     * Short form; the overload below adds retAttrs and configParams.
     */
    List<User> getDynamicRoleMembers(String roleKey) throws AccessDeniedException, RoleMemberException;

    List<User> getDynamicRoleMembers(String roleKey, Set<String> retAttrs, Map<String, Object> configParams) throws AccessDeniedException, RoleMemberException;

    /**
     * Takes a SearchRule as an argument, so the rule it evaluates need not be the one stored for
     * the role.
     */
    List<User> previewDynamicUserMembership(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws ValidationFailedException, AccessDeniedException, RoleMemberException;

    /**
     * Returns a map from String to user lists rather than one list, and is the only method here
     * that also declares UserSearchException.
     */
    Map<String, List<User>> previewDynamicUserMembershipChanges(String roleKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws ValidationFailedException, AccessDeniedException, RoleMemberException, UserSearchException;

    /**
     * The fully qualified return type is the same RoleManagerResult that is imported; this
     * overload takes no relationship attributes.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(String roleAttibuteName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue) throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * grantRole without relationship attributes or evaluatePolicies.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * grantRole with evaluatePolicies but no relationship attributes.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRole(String roleKey, Set<String> userKeys, boolean evaluatePolicies) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Request variant of the four-argument attribute-value grantRole.
     */
    String grantRoleRequest(String roleAttibuteName, Object roleAttributeValue, String userAttributeName, Object userAttributeValue) throws ValidationFailedException, AccessDeniedException, RoleGrantException, SearchKeyNotUniqueException, NoSuchRoleException, NoSuchUserException;

    /**
     * Request variant of the two-argument grantRole.
     */
    String grantRoleRequest(String roleKey, Set<String> userKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * grantRoles without a relationship attributes map.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult grantRoles(String userKey, java.util.Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Request variant of the two-argument grantRoles.
     */
    String grantRolesRequest(String userKey, java.util.Set<String> roleKeys) throws ValidationFailedException, AccessDeniedException, RoleGrantException;

    /**
     * Returns a Relationship for one role and one user, limited to retAttrs, and declares the same
     * exceptions as getRoleGrantDetails.
     */
    oracle.iam.identity.vo.Relationship getPendingRoleUserRelationshipAttributes(String roleKey, String userKey, Set<String> retAttrs) throws AccessDeniedException, NoSuchRoleGrantException, RoleGrantLookupException;

    /**
     * relationshipAttrs holds the values to set; declares the same exceptions as updateRoleGrant.
     */
    oracle.iam.identity.rolemgmt.vo.RoleManagerResult setPendingRoleUserRelationshipAttributes(String roleKey, String userKey, java.util.Map<String, Object> relationshipAttrs) throws ValidationFailedException, AccessDeniedException, RoleGrantUpdateException, NoSuchRoleGrantException;

    /**
     * Returns a boolean and declares UserMembershipException, like isRoleGranted.
     */
    boolean isPendingRoleGrant(String roleKey, String userKey) throws AccessDeniedException, UserMembershipException;
}
