/*
 * Declares the organization service's contract: create, modify, enable, disable and delete
 * organizations singly or in sets; read their details, children and members; and read, set and
 * preview the rules for user membership and available roles. Most single-organization operations
 * come as overload pairs, one naming the organization by an id string plus an isOrgName flag and
 * one by an attribute name and value. Only the attribute-value forms declare
 * SearchKeyNotUniqueException. Every method except setUdfInMds and hasStaticUserMembers declares
 * AccessDeniedException.
 */
package oracle.iam.identity.orgmgmt.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.NoSuchOrganizationException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.exception.OrganizationCreateException;
import oracle.iam.identity.exception.OrganizationDeleteException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDeleteSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDeleteUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsExistException;
import oracle.iam.identity.exception.OrganizationDisableSubOrgsUsersExistException;
import oracle.iam.identity.exception.OrganizationDisableUsersExistException;
import oracle.iam.identity.exception.OrganizationEnableException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.OrganizationModificationException;
import oracle.iam.identity.exception.OrganizationOrphanedPublishedEntitiesException;
import oracle.iam.identity.exception.OrganizationStatusChangeException;
import oracle.iam.identity.exception.SearchKeyNotUniqueException;
import oracle.iam.identity.orgmgmt.vo.OrgUserRelationship;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.orgmgmt.vo.OrganizationManagerBulkResult;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The organization service: organizations' life cycle, look-ups, members and membership and
 * available-roles rules.
 */
public interface OrganizationManager {

    String create(Organization orgData) throws OrganizationCreateException, AccessDeniedException;

    /**
     * A Map second argument, or a bare null, resolves to this overload and not to delete(String,
     * Object), because Map is the more specific type. Cast the value to Object to reach the
     * attribute-value delete.
     */
    void delete(String orgID, Map<String,Object> controlParams) throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDeleteSubOrgsExistException, OrganizationDeleteSubOrgsUsersExistException, OrganizationDeleteUsersExistException, OrganizationOrphanedPublishedEntitiesException, AccessDeniedException;

    /**
     * Java's first overload phase does not unbox, so a boxed Boolean second argument binds here
     * rather than to delete(String, boolean). So do Strings, numbers and any other value that is
     * not a Map.
     */
    void delete(String attributeName, Object attributeValue) throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDeleteSubOrgsExistException, OrganizationDeleteSubOrgsUsersExistException, OrganizationDeleteUsersExistException, AccessDeniedException, OrganizationOrphanedPublishedEntitiesException, SearchKeyNotUniqueException;

    /**
     * All three single-organization deletes declare
     * OrganizationOrphanedPublishedEntitiesException, while the disable and enable forms do not,
     * so only delete callers must handle it.
     */
    void delete(String orgID, boolean isOrgName) throws OrganizationDeleteException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDeleteSubOrgsExistException, OrganizationDeleteSubOrgsUsersExistException, OrganizationDeleteUsersExistException, OrganizationOrphanedPublishedEntitiesException, AccessDeniedException;

    /**
     * The same overload rule applies as for delete: disable(id, Boolean.TRUE) binds to
     * disable(String, Object) and searches by attribute, while only a primitive true or false
     * reaches this form.
     */
    void disable(String orgID, boolean isOrgName) throws OrganizationDisableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDisableSubOrgsExistException, OrganizationDisableSubOrgsUsersExistException, OrganizationDisableUsersExistException, AccessDeniedException;

    void disable(String attributeName, Object attributeValue) throws OrganizationDisableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, OrganizationDisableSubOrgsExistException, OrganizationDisableSubOrgsUsersExistException, OrganizationDisableUsersExistException, AccessDeniedException, SearchKeyNotUniqueException;

    void enable(String orgID, boolean isOrgName) throws OrganizationEnableException, NoSuchOrganizationException, OrganizationAlreadyDeletedException, AccessDeniedException;

    void enable(String attributeName, Object attributeValue) throws OrganizationEnableException, OrganizationAlreadyDeletedException, NoSuchOrganizationException, AccessDeniedException, SearchKeyNotUniqueException;

    /**
     * The set forms return an OrganizationManagerBulkResult. In place of the specific failure
     * types of the single-organization forms they declare OrganizationStatusChangeException, plus
     * NoSuchOrganizationException and AccessDeniedException.
     */
    OrganizationManagerBulkResult enable(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    OrganizationManagerBulkResult disable(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    OrganizationManagerBulkResult delete(Set<String> orgIDs, boolean isOrgName) throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    /**
     * delete(orgIDs, null) binds here and not to the boolean form, since null cannot be converted
     * to a primitive boolean.
     */
    OrganizationManagerBulkResult delete(Set<String> orgIDs, Map<String, Object> controlParams) throws OrganizationStatusChangeException, NoSuchOrganizationException, AccessDeniedException;

    /**
     * The attribute-value modify below takes a HashMap, not a Map, so a map of any other type must
     * first be copied into a HashMap.
     */
    String modify(Organization org) throws NoSuchOrganizationException, OrganizationModificationException, AccessDeniedException;

    /**
     * SearchKeyNotUniqueException extends OrganizationManagerException, so a caller that catches
     * both must list SearchKeyNotUniqueException first. Otherwise the compiler rejects its catch
     * clause as unreachable.
     */
    String modify(String attributeName, Object attributeValue, HashMap<String, Object> attributes) throws OrganizationManagerException, AccessDeniedException, SearchKeyNotUniqueException;

    List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params) throws OrganizationManagerException, AccessDeniedException;

    Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName) throws OrganizationManagerException, AccessDeniedException;

    /**
     * The only lookup that accepts an OperationContext. Its other parameters match the
     * three-argument form above.
     */
    Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName, OperationContext opContext) throws OrganizationManagerException, AccessDeniedException;

    /**
     * Unlike the other two getDetails forms, this one declares NoSuchOrganizationException and
     * SearchKeyNotUniqueException explicitly; the retAttrs set moves to the third position.
     */
    Organization getDetails(String attributeName, Object attributeValue, Set<String> retAttrs) throws OrganizationManagerException, AccessDeniedException, NoSuchOrganizationException, SearchKeyNotUniqueException;

    /**
     * Differs from the two-argument form only by the evaluateMembershipLater flag, and likewise
     * returns a String.
     */
    String setUserMembershipRule(String orgKey, SearchRule userMembershipRule, boolean evaluateMembershipLater) throws OrganizationManagerException, AccessDeniedException;

    String setUserMembershipRule(String orgKey, SearchRule userMembershipRule) throws OrganizationManagerException, AccessDeniedException;

    SearchRule getUserMembershipRule(String orgKey) throws OrganizationManagerException, AccessDeniedException;

    boolean isUserMemberOf(String orgKey, String userKey) throws OrganizationManagerException, AccessDeniedException;

    /**
     * Parameter order here is key, retAttrs, SearchCriteria, configParams; getUserMemberships and
     * the two relation methods below use the same order.
     */
    List<User> getOrganizationMembers(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    List<Organization> getUserMemberships(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    List<User> previewDynamicUserMembership(String orgKey, SearchRule userMembershipRule, Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    SearchRule getAvailableRolesRule(String orgKey) throws OrganizationManagerException, AccessDeniedException;

    String setAvailableRolesRule(String orgKey, SearchRule searchRule) throws OrganizationManagerException, AccessDeniedException;

    /**
     * The SearchCriteria comes before retAttrs here and in getRolesAvailableToOrganization, the
     * reverse of getOrganizationMembers. The types differ, so swapped arguments fail to compile
     * instead of misbehaving.
     */
    List<Organization> getOrganizationsRoleIsAvailableTo(String roleKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    List<Role> getRolesAvailableToOrganization(String orgKey, SearchCriteria sc, Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    List<Role> previewDynamicAvailableRoles(String orgKey, SearchRule searchRule, Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    boolean isRoleAvailableTo(String orgKey, String roleKey) throws OrganizationManagerException, AccessDeniedException;

    boolean isRoleDynamicallyAvailableTo(String orgKey, String roleKey) throws OrganizationManagerException, AccessDeniedException;

    List<Organization> getChildOrganizations(String orgKey, Set<String> retAttrs, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    /**
     * Declares no checked exception, so callers need no try block around it.
     */
    void setUdfInMds();

    /**
     * The only method taking an organization key that does not declare AccessDeniedException.
     */
    boolean hasStaticUserMembers(String orgKey) throws OrganizationManagerException;

    /**
     * Same parameters as getUserMemberships, but returns OrgUserRelationship values in place of
     * Organization values.
     */
    List<OrgUserRelationship> getUserMembershipRelations(String userKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;

    /**
     * Same parameters as getOrganizationMembers, but returns OrgUserRelationship values in place
     * of User values.
     */
    List<OrgUserRelationship> getOrganizationMembersRelations(String orgKey, Set<String> retAttrs, SearchCriteria sc, Map<String, Object> configParams) throws OrganizationManagerException, AccessDeniedException;
}
