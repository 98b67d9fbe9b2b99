package oracle.iam.identity.orgmgmt.internal.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The organization service as the other services call it, without access checks: organizations,
 * their members and their membership rules.
 */
public interface OrganizationManagerInternal extends OrganizationManager {

    /** The organizations that match the criteria, with the attributes named. */
    List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params)
        throws OrganizationManagerException, AccessDeniedException;

    /** The organization's user membership rule; null when it has none. */
    SearchRule getUserMembershipRule(String orgKey) throws OrganizationManagerException, AccessDeniedException;

    boolean isUserMemberOf(String orgKey, String userKey) throws OrganizationManagerException, AccessDeniedException;

    /** The members of the organization that also match the criteria (if any). */
    List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
        throws OrganizationManagerException, AccessDeniedException;

    /** The organizations the user is a member of that also match the criteria (if any). */
    List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams)
        throws OrganizationManagerException, AccessDeniedException;

    /** The user's memberships, each with how the user came to be a member. */
    List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc,
        Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    /** The users that the membership rule selects. */
    List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs,
        Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    /** The roles that the rule selects. */
    List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs,
        Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;
}
