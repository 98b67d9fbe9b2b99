package oracle.iam.identity.rolemgmt.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.exception.NoSuchRoleRelationshipException;
import oracle.iam.identity.exception.RoleMemberException;
import oracle.iam.identity.exception.RoleRelationshipUpdateException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.rolemgmt.vo.RoleManagerResult;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.OIMEnv;

/**
 * Each public method here follows the same order: confirm the role key exists, check the caller's
 * permission on it, then do the work. A missing role therefore fails before any access check runs.
 */
public class RoleManagerImpl extends RoleManagerCommon implements RoleManager, Serializable {

    protected String CLASS_NAME;

    
    @Override
    public RoleManagerResult updateRoleRelationship(String roleParentKey,
                                                    String roleChildKey,
                                                    Map<String, Object> args) throws ValidationFailedException,
                                                                                     AccessDeniedException,
                                                                                     RoleRelationshipUpdateException,
                                                                                     NoSuchRoleRelationshipException {
        if (OIMEnv.isLDAPDataProvider()) {
            // relationships are not supported in LDAP data provider
            throw new UnsupportedOperationException();
        }

        final String METHOD_NAME = "updateRoleRelationship";
        final String OPERATION = "MODIFY";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);
        // Both keys are checked for existence before any permission check. A missing parent or
        // child is reported as NoSuchRoleRelationshipException, not as a lookup or access error.
        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        }
        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        }

        // The caller needs CHANGE_HIERARCHY on both ends of the relationship. Permission on the
        // parent alone is not enough.
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.CHANGE_HIERARCHY);

        Orchestration orch =
            RoleManagerUtils.getRoleRelationshipOrchestration(roleParentKey, roleChildKey, OPERATION, true);

        RoleManagerUtils.addParameters(orch, args);

        RoleManagerResult result = null;
        OrchestrationResult orchResult = null;

        try {
            orchResult = m_orchEngine.orchestrate(orch);

            RoleManagerUtils.logger(Level.INFO, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.RESULT_OF_OPERATION_IS.getId(),
                   new Object[] { OPERATION, orchResult.getResult() });

        } catch (oracle.iam.platform.kernel.ValidationFailedException e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId(), e);

            throw new NoSuchRoleRelationshipException(e.getMessage(), e);
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }

        // orchestrate can return normally and still report FAILED. The cause is then fetched by
        // process id and raised as an update failure.
        if (OrchestrationEngine.ProcessStatus.FAILED == orchResult.getProcessStatus()) {
            Throwable e = m_orchEngine.getFailureReason(orchResult.getProcessId());
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME,
                   RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);

            throw new RoleRelationshipUpdateException(e.getMessage(), e);
        }

        // A result is built only after the process has not failed, so every exit before this point
        // is an exception.
        result = getRoleManagerResult(orchResult);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, result.getStatus());

        return result;
    }
    
    @Override
    public List<Role> getRoleChildren(String roleParentKey, boolean directAndIndirect)
        throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getRoleChildren";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, roleParentKey);

        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> roles = new ArrayList<Role>();
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);

            Set<String> retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            // With no role attribute set to load, the error carries an explicit error code. The
            // catch below rethrows it unchanged.
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }
            List<Entity> childrenRoles = RoleManagerUtils.getRoleChildren(parentRole, m_entityManager,
                    directAndIndirect);

            roles = getRoles(childrenRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    @Override
    public List<Role> getDirectRoleChildren(String roleParentKey,
                                            Set<String> retAttrs,
                                            Map<String, Object> configParams) throws AccessDeniedException,
                                                                                     RoleMemberException {
        final String METHOD_NAME = "getDirectRoleChildren";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleParentKey, retAttrs, configParams });

        try {
            Utils.getEntityId("Role", roleParentKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleParentKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

       List<Role> roles = new ArrayList<Role>();
        try {
            Entity parentRole = m_entityManager.findEntity("Role", roleParentKey);

             // A null or empty attribute set means all Role attributes are returned.
             if (retAttrs == null || retAttrs.size() == 0) {
                retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            }
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }
            List<Entity> childrenRoles = RoleManagerUtils.getDirectRoleChildren(parentRole, m_entityManager,
                    configParams);

            roles = getRoles(childrenRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, roles.size());

        return roles;
    }

    /**
     * The relationship-details lookup decides this. NoSuchRoleRelationshipException means "not a
     * parent", access denial goes through unchanged, and other failures become
     * RoleMemberException. A null key on either side gives false without a lookup.
     */
    private boolean isRoleParent(String roleParentKey, String roleChildKey) throws AccessDeniedException,
                                                                                   RoleMemberException{
         final String METHOD_NAME = "isRoleParent";
        if (roleParentKey != null && roleChildKey != null) {

            try {
                getRoleRelationshipDetails(roleParentKey, roleChildKey, null);
            } catch (NoSuchRoleRelationshipException e) {
                return false;
            } catch (AccessDeniedException e) {
                throw e;
            } catch (Exception e) {
                RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
                throw new RoleMemberException(e);
            }

            return true;
        }

        return false;
    }

    /**
     * This searches both direct and indirect parents of the child, so a grandparent counts. A null
     * key on either side gives false.
     */
    private boolean isAllRoleParent(String roleParentKey, String roleChildKey) throws AccessDeniedException,
                                                                                      RoleMemberException{
        if (roleParentKey != null && roleChildKey != null) {
            List<Role> parentRoles =
                getRoleParents(roleChildKey, true);
            Iterator parentIterator1 = parentRoles.iterator();

            Identity parentRole;

            // The loop stops with true on the first parent whose entity id equals roleParentKey.
            // It returns false once the iterator is exhausted, which includes an empty parent
            // list.
            do {
                if (!parentIterator1.hasNext()) {
                    return false;
                }

                parentRole = (Role)parentIterator1.next();
            } while (!parentRole.getEntityId().equals(roleParentKey));

            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<Role> getRoleParents(String roleChildKey, boolean directAndIndirect)
        throws AccessDeniedException, RoleMemberException {
        final String METHOD_NAME = "getRoleParents";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleChildKey, directAndIndirect });

        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);
        
        List<Role> parentRoles = new ArrayList<Role>();
        try {
            Entity childRole =
                m_entityManager.findEntity("Role", roleChildKey);

            Set<String> retAttrs =
                RoleManagerUtils.getEntityAttributes("Role");
            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }

            List<Entity> parentEntityRoles = RoleManagerUtils.getRoleParents(childRole, m_entityManager,
                    directAndIndirect);
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException ex) {
            throw ex;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());

        return parentRoles;
    }
    @Override
    public List<Role> getDirectRoleParents(String roleChildKey,
                                           Set<String> retAttrs,
                                           Map<String, Object> configParams) throws AccessDeniedException,
                                                                                    RoleMemberException {
        final String METHOD_NAME = "getDirectRoleParents";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME, new Object[] { roleChildKey, retAttrs, configParams });

        try {
            Utils.getEntityId("Role", roleChildKey, false);
        } catch (Exception e) {
            throw new RoleMemberException(e.getMessage(), e);
        }
        
         // Validate the search attribute names.
        try {
            // Requested attribute names are validated before the access check. A bad name fails
            // with FAILED_DUE_TO_VALIDATION, and the child key is passed as error data.
            RoleManagerUtils.validateSearchAttributes(null,
                                     retAttrs,
                                     configParams,
                                     "Role", true,
                                     "RoleRole");

        } catch (Exception e) {
            // Log the exception details.
            String errorCode = RoleManagerConstants.ErrorCodes.FAILED_DUE_TO_VALIDATION.getId();
            RoleManagerUtils.logger(Level.SEVERE, CLASS_NAME, METHOD_NAME, errorCode, e);

            String message = LRB.DEFAULT.getString(errorCode);
            Serializable[] errorData = new String[] { roleChildKey };

            RoleMemberException rme = new RoleMemberException(e);
            rme.setErrorCode(errorCode);
            rme.setErrorData(errorData);
            rme.setErrorMessage(message);
            throw rme;
        }
        
        hasAccess(roleChildKey, PolicyConstants.Resources.ROLE, PolicyConstants.RoleActions.VIEW_SEARCH);

        List<Role> parentRoles = new ArrayList<Role>();
        try {
            Entity childRole =
                m_entityManager.findEntity("Role", roleChildKey);

             // Defaulting happens after validation, so an empty set passes validation and is then
             // expanded to all Role attributes.
             if (retAttrs == null || retAttrs.size() == 0) {
                retAttrs = RoleManagerUtils.getEntityAttributes("Role");
            }

            if (retAttrs == null) {
                String message =
                    LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                RoleMemberException rme = new RoleMemberException(message);
                rme.setErrorCode(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());
                throw rme;
            }

            List<Entity> parentEntityRoles = RoleManagerUtils.getDirectRoleParents(childRole, m_entityManager,
                    configParams);
            parentRoles = getRoles(parentEntityRoles, retAttrs);
        } catch (RoleMemberException rme) {
            throw rme;
        } catch (Exception e) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, e);
            throw new RoleMemberException(e);
        }
        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME, parentRoles.size());

        return parentRoles;
    }

    /**
     * Converts entities to Role objects in the order given. An empty list gives an empty list.
     */
    private <T extends Identity> List<T> getRoles(List<Entity> roleEntities,
                                                         Set<String> retAttrs) throws Exception {
        // for performance debugging
        long startTime = -1;
        // Timing is measured and printed to standard output only when performance debugging is on.
        if (RoleManagerUtils.isDebugPerf()) {
            startTime = RoleManagerUtils.startTime();
        }

        List<Role> roles = new ArrayList<Role>();
        for (final Entity entity : roleEntities) {
            final String roleKey = entity.getID();
            final Role role = RoleManagerUtils.getRole(roleKey, entity, retAttrs);
            roles.add(role);
        }

        // for performance debugging
        if (RoleManagerUtils.isDebugPerf()) {
            final long endTime = RoleManagerUtils.elapsedTime(startTime);
            final StringBuffer perfLog = new StringBuffer();
            perfLog.append("RM_DEBUG_PERF - ").append(RoleManagerUtils.timestamp());
            perfLog.append(" - getRoles ");
            perfLog.append(" - return ").append(roles.size()).append(" - time = ").append(endTime);
            System.out.println(perfLog.toString());
        }

        // A List<Role> cannot be cast straight to List<T>, so the cast goes through List<?>
        // unchecked. The caller's T must be Role or a supertype of it. Otherwise a
        // ClassCastException appears later, when elements are read.
        return (List<T>)(List<?>)roles;
    }

    /**
     * Keys missing from the orchestration's action result are marked as failed. If the action
     * result is not a List, nothing counts as succeeded and every key fails.
     */
    @SuppressWarnings("unchecked")
    private RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult,
                                                   List<String> keys) {
        final String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult result = getRoleManagerResult(orchResult);

        List<String> succeededKeys = new ArrayList<String>();
        Object actionResult = m_orchEngine.getActionResult(orchResult.getProcessId());
        if (actionResult != null && actionResult instanceof List) {
            succeededKeys = (List<String>)actionResult;
            result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());

        // Failed subprocesses are only written to the debug log. They do not change the result.
        List<Long> failedList = orchResult.getFailedProcesses();
        if (failedList != null) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "orchestration - failedList = " + failedList);
            for (Long failedProcessId : failedList) {
                Throwable e = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, e);
            }
        }

        // When every key succeeded, the result is returned with no failed map set.
        if (keys.size() == succeededKeys.size()) {
            return result;
        }

        // The array size assumes every succeeded key is one of keys and appears once. For example,
        // 5 keys with 3 succeeded gives room for 2 failures.
        String[] failedKeys = new String[keys.size() - succeededKeys.size()];
        int counter = 0;
        for (String key : keys) {
            if (!succeededKeys.contains(key)) {
                failedKeys[counter] = key;
                counter++;
            }
        }

        setFailedResults(result, failedKeys, errorMessage);

        return result;
    }   
    
    /**
     * keys1 and keys2 are parallel lists of parent and child keys. Each pair is turned into a
     * relation key and matched against the succeeded results. keys1 must hold at least as many
     * entries as keys2.
     */
    @SuppressWarnings("unchecked")
    protected RoleManagerResult getRoleManagerResult(OrchestrationResult orchResult,
                                                     List<String> keys1,
                                                     List<String> keys2) {
        final String METHOD_NAME = "getRoleManagerResult";

        RoleManagerResult result = getRoleManagerResult(orchResult);

        List<String> succeededKeys = new ArrayList<String>();
        Object actionResult = m_orchEngine.getActionResult(orchResult.getProcessId());
        if (actionResult != null && actionResult instanceof List) {
            succeededKeys = (List<String>)actionResult;
            result.setSucceededResults(new HashSet<String>(succeededKeys));
        }
        
        String errorMessage = LRB.DEFAULT.getString(RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId());

        List<Long> failedList = orchResult.getFailedProcesses();
        if (failedList != null) {
            RoleManagerUtils.debug(CLASS_NAME, METHOD_NAME, "failedList = " + failedList);
            for (Long failedProcessId : failedList) {
                Throwable e = m_orchEngine.getFailureReason(failedProcessId);
                debugEx(METHOD_NAME, e);
            }
        }

        if (keys2.size() == succeededKeys.size()) {
            return result;
        }

        // For example, parents [P1, P2] and children [C1, C2] with only the P1/C1 relation
        // succeeded give a failed array of size 1. That one entry holds the relation key for
        // P2/C2.
        String[] failedKeys = new String[keys2.size() - succeededKeys.size()];
        int failedCounter = 0;
        int roleKeysCount = keys2.size();
        for (int i = 0; i < roleKeysCount; i++) {
            String relKey = RoleManagerUtils.getRelationResult(keys1.get(i), keys2.get(i));
            if (!succeededKeys.contains(relKey)) {
                failedKeys[failedCounter] = relKey;
                failedCounter++;
            }
        }

        setFailedResults(result, failedKeys, errorMessage);

        return result;
    }

    /**
     * Every failed key gets the same generic error message. A key that repeats in the array
     * becomes a single map entry.
     */
    private void setFailedResults(RoleManagerResult result, String[] keys, String errorMessage) {

        HashMap<String, String> failedResults = new HashMap<String, String>();
        for (int i=0; i<keys.length; i++) {
            failedResults.put(keys[i], errorMessage);
        }

        result.setFailedResults(failedResults);
    }

    /**
     * A null throwable is ignored. Only the first level of cause is logged, not the full chain.
     */
    private void debugEx(String methodName, Throwable e) {
        if (e == null) {
            return;
        }
        RoleManagerUtils.debug(methodName + " - exception name = " + e.getClass().getName());
        RoleManagerUtils.debug(methodName + " - exception message = " + e.getMessage());
        Throwable cause = e.getCause();
        if (cause != null) {
            RoleManagerUtils.debug(methodName + " - exception cause name = " + cause.getClass().getName());
            RoleManagerUtils.debug(methodName + " - exception cause message = " + cause.getMessage());
        }
    }

    /**
     * Each ORGANIZATION_SCOPE obligation becomes a SCOPE criterion on the role key. The criteria
     * are combined left-nested with OR, so A, B, C gives (A OR B) OR C. An empty obligation list
     * returns null.
     */
    private SearchCriteria convertToSearchCriteria(List<Obligation> obligations) {
        SearchCriteria searchCriteria = null;

        for (Obligation obligation : obligations) {
            SearchCriteria obligationSearchCriteria = null;

            if (obligation.getName().equals(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId())) {
                obligationSearchCriteria =
                        new SearchCriteria(RoleManagerConstants.ROLE_KEY, obligation, SearchCriteria.Operator.SCOPE);
            }

            if (searchCriteria == null) {
                searchCriteria = obligationSearchCriteria;
            } else {
                searchCriteria =
                        new SearchCriteria(searchCriteria, obligationSearchCriteria, SearchCriteria.Operator.OR);
            }
        }

        return searchCriteria;
    }

    @Override
    public void updateEntityDefinition() {
        final String METHOD_NAME = "updateEntityDefinition";
        RoleManagerUtils.loggerBegin(CLASS_NAME, METHOD_NAME);

        Utils.updateEntityDefinition(Constants.Entity.ROLE);

        RoleManagerUtils.loggerEnd(CLASS_NAME, METHOD_NAME);
    }
    
}
