package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchRoleGrantException;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.RoleGrantLookupException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipException;
import oracle.iam.identity.exception.RoleRelationshipLookupException;
import oracle.iam.identity.exception.RoleRelationshipRemoveException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserMembershipException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.MembersLookupable;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleGrant;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Relationship;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Role manager: public operations check that roles exist, then check the caller's policy rights,
 * then either look data up or run an orchestration. Checked failures are mapped to the exceptions
 * that the RoleManager methods declare.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable{
        
    protected String CLASS_NAME;
    
    /*
     * Kind of role members looked up by getRoleMembers(String, RoleMembers).
     */
    protected enum RoleMembers {
        DIRECT, INDIRECT, UNASSIGNED
    };

    /**
     * Returns the role's direct members, its direct plus indirect members, or the users not
     * assigned to it. A null kind fails on equals.
     */
    protected List<User> getRoleMembers(String roleKey, RoleMembers roleMembers)
    throws AccessDeniedException, RoleMemberException {

        // usr_key greater than -1 matches every user, so the role alone limits the result, which
        // is sorted ascending by usr_key.
        SearchCriteria criteria = new SearchCriteria("usr_key", -1, SearchCriteria.Operator.GREATER_THAN);
        // A null attribute set is passed through unchanged to the lookups below.
        Set <String> retAttrs = null;
        Map<String,Object> configParams = new HashMap<String, Object>();
        configParams.put("SORTORDER", Searchable.SortOrder.ASCENDING);
        configParams.put("SORTEDBY", "usr_key");

        List<User> users = new ArrayList<User>();
        if(roleMembers.equals(RoleMembers.DIRECT)) {
            // The trailing false limits the lookup to direct members, and true below adds indirect
            // ones.
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, false);
        } else if(roleMembers.equals(RoleMembers.INDIRECT)) {
            users = getRoleMembers(roleKey, criteria, retAttrs, configParams, true);
        } else if(roleMembers.equals(RoleMembers.UNASSIGNED)) {
            users = getUnassignedRoleMembers(roleKey, criteria, retAttrs, configParams);
        }
        return users;
    }

    /*
     * Checks if the role is granted to the user either directly (or) indirectly.
     *
     * @param roleKey Key of the role
     * @param userKey Key of the user
     * @param directAndIndirect if true, do the lookup including indirect memberships also else only direct.
     *
     * @return True if the role is granted to the user, else False
     *
     * @throws AccessDeniedException If caller does not have privilege to access role and its members
     * @throws UserMembershipException If an error occurred while processing request
     */
    @Override
    public boolean isRoleGranted(String roleKey, String userKey, boolean directAndIndirect)
    throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "isRoleGranted";
        // Null keys return false at once, with no existence check, access check or logging.
        if (roleKey == null || userKey == null)
        {
            return false;
        }
        Object[] args = { roleKey, userKey, Boolean.valueOf(directAndIndirect)};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        boolean isRoleGranted = false;
        // A role or user that is missing or cannot be read becomes UserMembershipException. This
        // check and the access check below both run only when skipAuthorizationCheck() is false.
        if (!skipAuthorizationCheck()) {
            try {
                Utils.getEntityId("Role", roleKey, false);
            } catch (Exception e) {
                throw new UserMembershipException(e.getMessage(), e);
            }
            try {
                Utils.getEntityId("User", userKey, false);
            } catch (Exception e) {
                throw new UserMembershipException(e.getMessage(), e);
            }
        }

        /*
         * If it is the logged in user, don't do the authorization check; if it is not,
         * the logged in user should be authorized to the VIEW_SEARCH action on the role.
         */
        if (!skipAuthorizationCheck()) {
            String loggedUserKey = RoleManagerUtils.getLoggedUserKey();
            // Users may ask about their own grants without VIEW_SEARCH on the role.
            if (!loggedUserKey.equals(userKey)) {
                hasAccess(roleKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
            }
        }

        boolean cacheMiss = true;
        // The cached role list is read only when indirect roles count too, so a direct-only query
        // always goes to the store. USE_USER_DETAILS_CACHE is a local flag that is always true.
        boolean USE_USER_DETAILS_CACHE = true;
        if(USE_USER_DETAILS_CACHE && directAndIndirect) {
            Cache cache = (Cache) Cache.getInstance();
            // Cache entries are keyed per user; user key "42" is read from "User.key.42". On a hit
            // the cached role list decides the answer, and the store is not consulted.
            Object userPreferences = cache.getFromCache("User.key." + userKey);
            if(userPreferences != null){
                cacheMiss = false;
                Map<String,Object> map = (Map<String,Object>) userPreferences;
                @SuppressWarnings("unchecked")
                List<String> usrRoleList = (List<String>) map.get(ContextManager.USERDETAILS.ROLES.getKey());
                isRoleGranted = usrRoleList.contains(roleKey);
            }
        }

        if(cacheMiss) {
            /*
             * Direct lookups use getRoleGrantDetails(); lookups that include
             * indirect memberships use getRoleMembers().
             */
            boolean useGetRoleGrantDetais = true;
            // useGetRoleGrantDetais is always true, so every direct-only query on a cache miss
            // takes this branch.
            if((!directAndIndirect) && useGetRoleGrantDetais) { // If indirect members are requested, can't use this.
                try {
                    getRoleManagerInternal().getRoleGrantDetails(roleKey, userKey, null);
                    isRoleGranted = true;
                } catch (NoSuchRoleGrantException e) {
                    isRoleGranted = false;
                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }
            } else {
                try {
                    Set<String> retAttrs = new HashSet<String>();
                    retAttrs.add("usr_key");
                    SearchCriteria criteria = new SearchCriteria("usr_key", userKey, SearchCriteria.Operator.EQUAL);
                    Map<String,Object> configParams = null;
                    List<User> users = getRoleManagerInternal().getRoleMembers(roleKey, criteria, retAttrs, configParams, directAndIndirect);
                    // The criteria match this one user key, so only exactly one returned member
                    // counts as a grant. Zero rows leave the answer false.
                    if (users.size() == 1) {
                        isRoleGranted = true;
                    }
                } catch (Exception e) {
                    RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                    throw new UserMembershipException(e);
                }
            }
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, Boolean.valueOf(isRoleGranted));
        return isRoleGranted;
    }

    /*
     * Gets roles that are assigned to the given user.
     *
     * @param userKey Key of the user
     * @param directAndIndirect If true, get both direct and indirect roles,
     *        else only direct roles of the given user.
     *
     * @return List of roles that are assigned to the given user
     *
     * @throws AccessDeniedException If caller does not have privilege to access role and its members
     * @throws UserMembershipException If an error occurred while processing request
     */
    @Override
    public List<Role> getUserMemberships(String userKey, boolean directAndIndirect)
    throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "getUserMemberships";
        // ROLE_KEY greater than -1 matches every role. Null attributes and config parameters are
        // passed through unchanged.
        SearchCriteria criteria = new SearchCriteria(RoleManagerConstants.ROLE_KEY, -1, SearchCriteria.Operator.GREATER_THAN);
        if(directAndIndirect) {
            // The trailing false asks for roles the user holds. getUnassignedUserMemberships
            // passes true instead.
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, null, null, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /*
     * Gets roles that are assigned to the given user. 
     * @param userKey The user primary key.
     * @param criteria Search criteria
     * @param retAttrs Set of returnable roles attributes the given roles are to contain.
     * @param configParams role member retrieval configuration parameters.
     * @param directAndIndirect If true, get both direct and indirect roles,
     *        else only direct roles of the given user.
     *
     * @return List of roles that are assigned to the given user
     * @throws AccessDeniedException If the caller does not have privileges
     * to access role and its members.
     * @throws UserMembershipException If an error occurred while processing request.
     */
    @Override
    public List<Role> getUserMemberships(String userKey, SearchCriteria criteria,
                                         Set<String> retAttrs, Map<String,Object> configParams, boolean directAndIndirect)
            throws AccessDeniedException, UserMembershipException {

        final String METHOD_NAME = "getUserMemberships";
        if(directAndIndirect) {
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);
        } else {
            return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);
        }
    }

    /*
     * Gets the role grants of the given user.
     *
     * @param userKey Key of the user
     *
     * @param criteria Search criteria used to qualify roles.
     * @param configParams Parameters to configure these search results.
     * @param directAndIndirect True: indirect roles are returned too,
     * false: only those roles that are granted to the user directly.
     * @param roleGrantRetAttrs Set of returnable role grant attributes the role
     * grant details are to contain.
     * @param roleRetAttrs Set of returnable role attributes the given role is to
     * contain.
     * @param userRetAttrs Set of returnable user attributes user entity is
     * to contain. Pass null if you are not interested in user attributes.
     *
     * @return List of RoleGrant objects for the direct and, if requested, indirect roles.
     * @exception AccessDeniedException Caller does not have privileges to access role grant details.
     * @exception UserMembershipException If an error occurred while looking up the memberships.
     * @exception NoSuchRoleGrantException If role grants do not exist for the given attributes.
     * @exception RoleGrantLookupException If an error occurred while processing request for role grants.
     * @exception NoSuchUserException If user doesn't exist for the given attributes.
     * @exception UserLookupException If an error occurred while processing request for user.
     */
    @Override
    public List<RoleGrant> getUserRoleGrants(String userKey, SearchCriteria criteria, Map<String,Object> configParams,
                                             boolean directAndIndirect, Set <String> roleGrantRetAttrs, Set<String> roleRetAttrs,
                                             Set<String> userRetAttrs)
            throws AccessDeniedException, UserMembershipException, NoSuchRoleGrantException,
            RoleGrantLookupException, NoSuchUserException, UserLookupException {

        final String METHOD_NAME = "getUserRelationships";

        List<RoleGrant> results = new ArrayList<RoleGrant>();
        List<Role> roles =  new ArrayList<Role>();
        List<Role> rolesWithRelation =  new ArrayList<Role>();
        Map<String, Object> attrs = new HashMap<String, Object>();

        // Direct roles are always fetched, because they are returned as grants and also subtracted
        // from the full list.
        rolesWithRelation = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, false);

        if (directAndIndirect) {
            roles = getUserMemberships(METHOD_NAME, userKey, criteria, roleRetAttrs, configParams, MembersLookupable.MemberShipType.DIRECT_AND_INDIRECT, false);

            /*
             * If a relationship exists, the relationship is returned
             * and not the membership.
             */
            roles.removeAll(rolesWithRelation);
            
            // After the direct roles are removed above, only indirect roles remain here, and each
            // gets a bare grant with no stored details. The removal depends on Role.equals
            // matching entries from the two lookups.
            for (Role role : roles) {
                String roleKey = role.getEntityId();
                // Every indirect grant, and every LDAP-mode grant below, is built on the same
                // empty attrs map instance.
                RoleGrant roleGrant = new RoleGrant(roleKey, userKey, attrs);
                // User details are fetched again for every grant, so ten roles mean ten identical
                // user lookups.
                if(userRetAttrs != null) {
                    User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                    roleGrant.setId2Entity(user);
                }
                roleGrant.setId1Entity(role);
                results.add(roleGrant);
            }
        }

        // Direct grants are appended after the indirect ones, so callers see the indirect grants
        // first.
        for (Role role : rolesWithRelation) {
            String roleKey = role.getEntityId();
            RoleGrant roleGrant;
            // In LDAP mode the grant is built here instead of being looked up.
            if(!OIMEnv.isLDAPDataProvider()) {
                // A failure in this lookup ends the whole call, and no partial list is returned.
                Relationship relationship = getRoleGrantDetails(roleKey, userKey, roleGrantRetAttrs);
                roleGrant = (RoleGrant) relationship;
            } else {
                roleGrant = new RoleGrant(roleKey, userKey, attrs);
            }
            if(userRetAttrs != null) {
                User user = m_userManager.getDetails(userKey, userRetAttrs, false);
                roleGrant.setId2Entity(user);
            }
            roleGrant.setId1Entity(role);
            results.add(roleGrant);
        }
        return results;
    }


    /*
     * Gets the roles that are not assigned to the given user.
     *
     * @param userKey Key of the user
     * @param criteria SearchCriteria used to qualify roles
     * @param retAttrs Identifiers of the attributes the roles are to contain
     * @param configParams Parameters to configure these search results
     *
     * @throws AccessDeniedException Unauthorized access, the caller does not
     *         have privileges to access role
     * @throws UserMembershipException If an error occurred while processing request.
     */
    @Override
    public List<Role> getUnassignedUserMemberships(
            String userKey, SearchCriteria criteria, Set<String> retAttrs,
            Map<String, Object> configParams)
            throws AccessDeniedException, UserMembershipException {
        final String METHOD_NAME = "getUnassignedUserMemberships";
        // The trailing true turns the lookup into roles the user does not hold.
        return getUserMemberships(METHOD_NAME, userKey, criteria, retAttrs, configParams, MembersLookupable.MemberShipType.DIRECT, true);
    }

    /*
     * Adds a role relationship between two roles.
     * This method throws the following Exceptions:
     * 1. ValidationFailedException, if a validation error occurred during
     * the operation.
     * 2. AccessDeniedException, if the caller does not have privileges to
     * perform the operation.
     * 3. RoleRelationshipException, if another error occurred while processing
     * the request.
     *
     * @param roleParentKey Key of the parent role
     * @param roleChildKey Key of the child role
     *
     * @return RoleManagerResult object
     *
     * @throws ValidationFailedException if a validation error occurred during the operation
     * @throws AccessDeniedException If caller does not have privileges to update the relationship
     * @throws RoleRelationshipException If an error occurred during processing the request
     *
    */
    @Override
    public RoleManagerResult addRoleRelationship(String roleParentKey, String roleChildKey)
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipException {
        final String METHOD_NAME = "addRoleRelationship";
        final String OPERATION = "CREATE";
        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        // Both roles must exist before any access check runs. A missing role is reported as
        // ValidationFailedException with its error code, and other lookup errors as
        // RoleRelationshipException.
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // The caller needs CHANGE_HIERARCHY on both the parent role and the child role.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        // Parent and child keys are passed in that order together with the operation name, so
        // swapping them changes which role becomes the parent.
        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            args = new Object[]{OPERATION, orchResult.getResult()};
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), args);
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            // A kernel validation failure is rethrown as the identity ValidationFailedException,
            // keeping its error code and passing its error data on as string parameters.
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // The engine can report FAILED without throwing. The recorded failure reason then becomes
        // the cause of the thrown exception.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipException(e.getMessage(), e);
        }

        // A result is built only after the orchestration has completed without a FAILED status.
        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /**
     * removes a role relationship between two roles.
     *
     * @param roleParentKey Key of the parent role
     * @param roleChildKey Key of the child role
     *
     * @return Object of RoleManagerResult that represents the status of the operation
     * @throws ValidationFailedException if a validation error occurred during the operation
     * @throws AccessDeniedException Caller does not have privileges to remove relationship
     * @throws RoleRelationshipRemoveException error removing the role relationship
     */
    @Override
    public RoleManagerResult removeRoleRelationship(String roleParentKey, String roleChildKey)
    throws ValidationFailedException, AccessDeniedException, RoleRelationshipRemoveException {
        final String METHOD_NAME = "removeRoleRelationship";
        final String OPERATION = "DELETE";
        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        // The order matches addRoleRelationship: existence of both roles, then CHANGE_HIERARCHY on
        // both, then the DELETE orchestration. Failures that are not validation failures become
        // RoleRelationshipRemoveException.
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (NoSuchRoleException e) {
            throw new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
        } catch (Exception e) {
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        Orchestration orch = RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;
        try {
            orchResult = m_orchEngine.orchestrate(orch);
            args = new Object[]{OPERATION, orchResult.getResult()};
            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(), args);
        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);
            ValidationFailedException exception = new ValidationFailedException(e.getMessage(), e, e.getErrorCode());
            exception.setParameters(Utils.copyToStringArray(e.getErrorData()));
            throw exception;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        // As in addRoleRelationship, a FAILED status is turned into an exception that carries the
        // engine's recorded failure reason.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
            throw new RoleRelationshipRemoveException(e.getMessage(), e);
        }

        result = getRoleManagerResult(orchResult);
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());
        return result;
    }

    /*
     * Gets role relationship details.
     *
     * @param roleParentKey Key of the parent role of the relationship
     * @param roleChildKey Key of the child role of the relationship
     * @param retAttrs Attributes to return; if null or empty, the relation attributes are used.
     *
     * @return Details of the role relationship
     *
     * @throws AccessDeniedException Caller does not have privileges to access the parent role
     * @throws NoSuchRoleRelationshipException Role relationship not found for the given attributes
     * @throws RoleRelationshipLookupException If the relation attributes could not be determined
     */
    @Override
    public Relationship getRoleRelationshipDetails(String roleParentKey, String roleChildKey,
                                                   Set<String> retAttrs)
            throws AccessDeniedException, NoSuchRoleRelationshipException, RoleRelationshipLookupException {
        final String METHOD_NAME = "getRoleRelationshipDetails";
        final String ENTITY = "RoleRole";

        Object[] args = {roleParentKey, roleChildKey};
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, args);

        // A null or empty retAttrs falls back to the RoleRole relation attributes. If none are
        // defined, the call fails before any access check.
        if(retAttrs == null || retAttrs.size() == 0) {
            retAttrs = RoleManagerUtils.getRelationAttributes(ENTITY);
            if (retAttrs == null) {
                String message = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleRelationshipLookupException rrle =
                    new RoleRelationshipLookupException(message);
                rrle.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rrle;
            }
        }

        // Only VIEW_SEARCH on the parent role is checked. The child role is not checked, and
        // neither key is checked for existence here.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

        Relationship roleRelationship = null;
        try {
            // Every lookup failure, not only a missing relationship, surfaces as
            // NoSuchRoleRelationshipException.
            roleRelationship = RoleManagerUtils.getRoleRelationshipRelation(roleParentKey, roleChildKey, retAttrs);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roleRelationship);
        return roleRelationship;
    }

}
