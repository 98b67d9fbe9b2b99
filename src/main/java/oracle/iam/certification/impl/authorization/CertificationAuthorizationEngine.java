package oracle.iam.certification.impl.authorization;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Provides access control for core Identity Certification operations.
 * <p/>
 * Decisions combine Authorization-OPSS (AuthOpss) checks with certification, task and entity data that AuthOpss cannot evaluate on its own
 * (e.g., primary reviewer, task reviewer and the entities contained in a certification).
 */
public class CertificationAuthorizationEngine {

    // Attributes

    /** Name of the class is used by the logging infrastructure. */
    private static final String CLASSNAME = CertificationAuthorizationEngine.class.getName();
    /** The ApplicationInstanceCertificationManager */
    private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
    /** The IDCManager */
    private IDCManager certificationManager;
    /** The CertificationTaskManager */
    private CertificationTaskManager certificationTaskManager;
    /** Direct access to the CertificationTaskService which allows workflow task access to be validated for non-task-owners */
    private CertificationTaskService certificationTaskService;
    /** The EntitlementCertificationManager */
    private EntitlementCertificationManager entitlementCertificationManager;
    /** The PlatformServicesWrapper */
    private PlatformServicesWrapper platformServices;
    /** The RoleCertificationManager */
    private RoleCertificationManager roleCertificationManager;
    /** The UserCertificationManager */
    private UserCertificationManager userCertificationManager;

    // Methods

    /**
     * Determines if a user has access to search certifications.
     * 
     * @param subjectId The user's internal identifier (e.g., IAM_USERS.USER_KEY)
     * @param action The action that the user wants to perform on the resources
     * @return An {@link oracle.iam.certification.impl.authorization.CertificationAuthorizationResult authorization result} that encapsulates the
     *         allow/deny decision made by the service and any additional information about the decision (e.g., reason for denial)
     */
    CertificationAuthorizationResult hasCertificationSearchAccess(Long subjectId, PolicyConstants.CertificationActions action) {
        // subjectId and action must be non-null when FINER logging is enabled, since both are
        // dereferenced while the log arguments are built.
        final String METHODNAME = "hasCertificationSearchAccess";
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            final String[] logArgs = { subjectId.toString(), action.getId() };
            Log.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        try {
            final AuthorizationService authOpss = platformServices.getAuthorizationService();
            final AuthorizationResult authOpssResult = authOpss.hasAccess(subjectId.toString(), PolicyConstants.Resources.CERTIFICATION, action);
            // No instance is named, since the query covered the certification resource type and
            // not a particular certification.
            final CertificationAuthorizationResult result = CertificationAuthorizationResult.fromAuthorizationResult(
                authOpssResult,
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                null);
            // Only an allow is returned here. An AuthOpss deny falls through to the restricted
            // search below.
            if (result.isAllowed()) {
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
                return result;
            }
        }
        catch (final Exception ex) {
            // An AuthOpss error is logged and treated like a deny, so it leads to the same
            // primary-reviewer restriction.
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
        }

        // Otherwise allow the search, restricted to certifications where the subject is the primary reviewer
        final SearchCriteria obligation = CertificationAuthorizationUtil.createPrimaryReviewerObligation(subjectId);
        // This is reached when AuthOpss denies the search or throws. The search is still allowed,
        // but the obligation limits it to certifications where the subject is the primary
        // reviewer. A failed policy check therefore narrows the results rather than blocking the
        // search.
        final CertificationAuthorizationResult result = new AccessAllowedResult(obligation);
        Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }

    /**
     * Determines if a user has access to a certification.
     * 
     * @param subjectId The user's internal identifier (e.g., IAM_USERS.USER_KEY)
     * @param certificationId The certification ID for the request.
     * @param action The action that the user wants to perform on the resources
     * @return An {@link oracle.iam.certification.impl.authorization.CertificationAuthorizationResult authorization result} that encapsulates the
     *         allow/deny decision made by the service and any additional information about the decision (e.g., reason for denial)
     */
    CertificationAuthorizationResult hasCertificationInstanceAccess(Long subjectId,
                                                                    Long certificationId,
                                                                    PolicyConstants.CertificationActions action) {
        final String METHODNAME = "hasCertificationInstanceAccess";
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            final String[] logArgs = { subjectId.toString(), certificationId.toString(), action.getId() };
            Log.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Get the certification

        IdentityCertification certification = null;
        try {
            // A load failure is logged and leaves certification null, so it is reported in the
            // same way as a missing certification.
            certification = certificationManager.loadCertification(certificationId);
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
        }

        // If the certification is not found, then deny access

        if (null == certification) {
            // An unknown certification ID is denied before AuthOpss is consulted, with the ID in
            // the reason.
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                certificationId.toString());
            result.setReason("IAM-8050005", new String[] { certificationId.toString() });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // Check AuthOpss to see if access to this certification was specifically allowed

        try {
            final AuthorizationService authOpss = platformServices.getAuthorizationService();
            // The query names only the subject, the certification resource type and the action,
            // never certificationId. An allow here therefore applies in the same way to every
            // certification.
            final AuthorizationResult authOpssResult = authOpss.hasAccess(subjectId.toString(),
                PolicyConstants.Resources.CERTIFICATION,
                action);
            final CertificationAuthorizationResult result = CertificationAuthorizationResult.fromAuthorizationResult(
                authOpssResult,
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                null);
            if (result.isAllowed()) {
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
                return result;
            }
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
        }

        // If this is a viewing action, then check if the user is the primary reviewer of the certification
        if (PolicyConstants.CertificationActions.VIEW_CERTIFICATION == action) {

            // Allow access to the reviewer

            if (certificationManager.isPrimaryReviewer(subjectId, certificationId)) {
                // The primary-reviewer test is reached only for VIEW_CERTIFICATION when AuthOpss
                // has not allowed the action. Every other action needs an AuthOpss allow.
                final CertificationAuthorizationResult result = new AccessAllowedResult();
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
                return result;
            }

            // If not the primary reviewer, deny access

            final String certificationName = certification.getName();
            // A view request from anyone other than the primary reviewer is denied, with the
            // certification name and ID in the reason.
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                certificationId.toString());
            result.setReason("IAM-8050014", new String[] { certificationName, certificationId.toString() });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // If this is a non-viewing action not allowed by AuthOpss, then this action is not allowed
        final AccessDeniedResult result = new AccessDeniedResult(
            subjectId,
            action,
            PolicyConstants.Resources.CERTIFICATION,
            certificationId.toString());
        // Non-view actions are denied without reason text, unlike the other denials in this
        // method.
        Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }

    /**
     * Determines if a user has access to a certification task.
     * <p>
     * NOTE: In some cases, a workflow task's assignee may not be the current policy-enforced reviewer for the task based on the reassignment
     * configuration.
     * 
     * @param subjectId The user's internal identifier (e.g., IAM_USERS.USER_KEY)
     * @param taskUid The certification task ID for the request.
     * @param action The action that the user wants to perform on the resources
     * @return An {@link oracle.iam.certification.impl.authorization.CertificationAuthorizationResult authorization result} that encapsulates the
     *         allow/deny decision made by the service and any additional information about the decision (e.g., reason for denial)
     */
    CertificationAuthorizationResult hasCertificationTaskAccess(Long subjectId,
                                                                Long certificationId,
                                                                final String taskUid,
                                                                final PolicyConstants.CertificationActions action) {

        final String METHODNAME = "hasCertificationTaskAccess";
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            final String[] logArgs = { subjectId.toString(), certificationId.toString(), taskUid, action.getId() };
            Log.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Ensure the task record can be found and loaded

        CertificationTaskInfo taskInfo;
        try {
            // Lookup errors are logged and turned into a null record. A failing lookup and an
            // unknown task therefore both deny with the same reason.
            taskInfo = certificationTaskManager.getTaskInfo(taskUid);
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
            taskInfo = null;
        }
        if (null == taskInfo) {
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason("IAM-8050006", new String[] { taskUid });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // Ensure the task certification identifier is correct

        if (!taskInfo.getCertificationId().equals(certificationId)) {
            // This is checked before any reviewer test, so that a reviewer of one certification's
            // task cannot name that task to reach a different certification. A null
            // certificationId never equals the stored ID, so it is denied here.
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason(
                "IAM-8050007",
                new String[] { taskUid, String.valueOf(certificationId), String.valueOf(taskInfo.getCertificationId()) });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // If the task reviewer does not match the subject, query if the subject is actually in the workflow assignees
        final Long taskReviewerId = taskInfo.getReviewerId();
        // The workflow assignee query runs only when the recorded reviewer differs from the
        // subject, because || short-circuits. A null reviewer ID makes equals return false, so in
        // that case the subject qualifies only as a workflow assignee.
        boolean isTaskReviewer = subjectId.equals(taskReviewerId) || certificationTaskService.isWorkflowTaskAssignee(taskUid, subjectId);

        // If the user is not a task-reviewer, then deny access
        if (!isTaskReviewer) {

            // Deny with a specific reason when the user has workflow access to the task but is not its reviewer
            if (certificationTaskService.hasWorkflowTaskAccess(taskUid, subjectId)) {
                // This is reached when the subject is neither the recorded reviewer nor a workflow
                // assignee, yet hasWorkflowTaskAccess reports access. The reason then names both
                // the subject and the recorded reviewer.
                String taskName;
                try {
                    taskName = certificationTaskService.getTaskTitle(taskUid);
                }
                catch (final Exception ex) {
                    Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8019001", ex);
                    // If the title cannot be read, the task UID is used as the name, so the denial
                    // can still be built.
                    taskName = taskUid;
                }
                // This overload is given the task name and the reviewer ID, rather than the
                // certification resource and the task UID.
                final AccessDeniedResult result = new AccessDeniedResult(subjectId, action, taskName, taskReviewerId);
                result.setReason(
                    "IAM-8050009",
                    new String[] {
                        CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId),
                        taskUid,
                        CertificationAuthorizationUtil.getUserLoginIdFromKey(taskReviewerId) });
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
                return result;
            }

            // Generic access is not allowed to this task
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason(
                "IAM-8050008",
                new String[] {
                    taskUid,
                    CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId),
                    CertificationAuthorizationUtil.getUserLoginIdFromKey(taskReviewerId) });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // If the user is a task-reviewer and is accessing a read-only operation, then allow
        if (PolicyConstants.CertificationActions.VIEW_CERTIFICATION == action) {
            // Viewing is allowed to a reviewer or assignee whatever the task's state. Only updates
            // check whether the task is active.
            final CertificationAuthorizationResult result = new AccessAllowedResult();
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // If the user is a task-reviewer and is accessing an update operation and the task is active, then allow
        if (PolicyConstants.CertificationActions.UPDATE_CERTIFICATION == action) {
            // Updates additionally require the task to be active. Otherwise even the reviewer is
            // denied below, with a reason naming the subject and task.
            if (isTaskReviewer && certificationTaskManager.isTaskActive(taskUid)) {
                final CertificationAuthorizationResult result = new AccessAllowedResult();
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
                return result;
            }

            // If the user is a task-reviewer and is attempting to update an inactive task, then deny the update
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason("IAM-8050010", new String[] { CertificationAuthorizationUtil.getUserLoginIdFromKey(subjectId), taskUid });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // Any other action is not allowed
        final AccessDeniedResult result = new AccessDeniedResult(
            subjectId,
            action,
            PolicyConstants.Resources.CERTIFICATION,
            certificationId.toString());
        // Actions other than view and update are denied for reviewers too. This denial names the
        // certification ID rather than the task UID, and gives no reason.
        Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }

    /**
     * Used to determine if a workflow is allowed to make a programmatic call (i.e., callback) to update the certification task status.
     * 
     * @param subjectId The user's internal identifier (e.g., IAM_USERS.USER_KEY)
     * @param taskUid The certification task ID for the request.
     * @param action The action that the user wants to perform on the resources
     * @return An {@link oracle.iam.certification.impl.authorization.CertificationAuthorizationResult authorization result} that encapsulates the
     *         allow/deny decision made by the service and any additional information about the decision (e.g., reason for denial)
     */
    CertificationAuthorizationResult hasCertificationWorkflowCallbackAccess(Long subjectId,
                                                                            Long certificationId,
                                                                            final String taskUid,
                                                                            final PolicyConstants.CertificationActions action) {

        final String METHODNAME = "hasCertificationWorkflowCallbackAccess";
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            final String[] logArgs = { subjectId.toString(), certificationId.toString(), taskUid, action.getId() };
            Log.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Ensure the task record can be found and loaded

        CertificationTaskInfo taskInfo = null;
        try {
            taskInfo = certificationTaskManager.getTaskInfo(taskUid);
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
        }
        if (null == taskInfo) {
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason("IAM-8050006", new String[] { taskUid });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // Ensure the task certification identifier is correct

        if (!taskInfo.getCertificationId().equals(certificationId)) {
            // Same rule as for task access: the task must belong to the named certification before
            // AuthOpss is consulted.
            final AccessDeniedResult result = new AccessDeniedResult(
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                taskUid);
            result.setReason(
                "IAM-8050007",
                new String[] { taskUid, certificationId.toString(), taskInfo.getCertificationId().toString() });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
            return result;
        }

        // The decision is left to AuthOpss; an error there denies access

        CertificationAuthorizationResult result;
        try {
            // No reviewer or primary-reviewer check is made for callbacks. Once the task and
            // certification IDs agree, AuthOpss alone decides.
            final AuthorizationService authOpss = platformServices.getAuthorizationService();
            final AuthorizationResult authOpssResult = authOpss.hasAccess(subjectId.toString(),
                PolicyConstants.Resources.CERTIFICATION,
                action);
            result = CertificationAuthorizationResult.fromAuthorizationResult(
                authOpssResult,
                subjectId,
                action,
                PolicyConstants.Resources.CERTIFICATION,
                null);
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
            // Unlike the search check, an AuthOpss error here is a denial and not a fallback. This
            // denial names no instance.
            result = new AccessDeniedResult(subjectId, action, PolicyConstants.Resources.CERTIFICATION, null);
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, result);
        return result;
    }

    /**
     * Determines if a user has access to a specific entity associated with an assigned certification instance.
     * <p>
     * Access check is made on the certification before attempting to access any of the child entities in that certification.
     * 
     * @param subjectId The user's internal identifier (e.g., IAM_USERS.USER_KEY)
     * @param certificationId The certification ID for the request.
     * @param taskUid The certification task ID for the request.
     * @param entityType The type of entity in the certification (e.g., USER)
     * @param entityId The internal identifier for the entity in the certification (e.g., IAM_USERS.USER_KEY)
     * @return An {@link oracle.iam.certification.impl.authorization.CertificationAuthorizationResult authorization result} that encapsulates the
     *         allow/deny decision made by the service and any additional information about the decision (e.g., reason for denial)
     */
    CertificationAuthorizationResult hasCertificationAccessToEntity(final Long subjectId,
                                                                    final long certificationId,
                                                                    final String taskUid,
                                                                    final PolicyConstants.Resources entityType,
                                                                    final String entityId) {
        final String METHODNAME = "hasCertificationAccessToEntity";
        if (Log.LOGGER.isLoggable(Level.FINER)) {
            final String[] logArgs = { String.valueOf(certificationId), taskUid, entityType.getId(), entityId };
            Log.LOGGER.entering(CLASSNAME, METHODNAME, logArgs);
        }

        // Verify that the user has access to the certification

        CertificationAuthorizationResult certAccess = null == taskUid
                ? this.hasCertificationInstanceAccess(
                    subjectId,
                    certificationId,
                    PolicyConstants.CertificationActions.VIEW_CERTIFICATION)
                : this.hasCertificationTaskAccess(subjectId, certificationId, taskUid, PolicyConstants.CertificationActions.VIEW_CERTIFICATION);
        // The entity check always asks for VIEW_CERTIFICATION. It uses instance access when no
        // task UID is given and task access otherwise. A certification-level denial is returned
        // unchanged, with its own reason, before any entity search runs.
        if (!certAccess.isAllowed()) {
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, certAccess);
            return certAccess;
        }

        // Get the certification

        IdentityCertification certification = null;
        try {
            // The certification is loaded here because the task branch above never loads it, and
            // its type selects the search below. A load error is logged and treated as not found.
            certification = certificationManager.loadCertification(certificationId);
        }
        catch (final Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8050011", ex);
        }

        // If the certification is not found, then deny access

        if (null == certification) {
            // Denials from here on name the entity type, the entity ID and VIEW_SEARCH_ENTITY,
            // instead of the certification resource and the requested action.
            final AccessDeniedResult deniedResult = new AccessDeniedResult(
                subjectId,
                PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                entityType,
                String.valueOf(entityId));
            deniedResult.setReason("IAM-8050005", new String[] { String.valueOf(certificationId) });
            Log.LOGGER.exiting(CLASSNAME, METHODNAME, deniedResult);
            return deniedResult;
        }

        // Search the certification to see if the entity is in consideration

        boolean isPresent = false;
        // Type codes map to searches as follows: 1, 2 and 3 search user certifications; 4, 8 and
        // 12 search role certifications; 16 searches application instance certifications; 32
        // searches entitlement certifications. Any other value, including 0, is denied with the
        // type in the reason.
        final int certType = certification.getType();
        switch (certType) {
            case 1:
            case 2:
            case 3: {
                // User certification

                isPresent = this.searchUserCertificationForEntity(certificationId, taskUid, entityType, entityId);
                break;
            }
            case 4:
            case 8:
            case 12: {
                // Role certification

                isPresent = this.searchRoleCertificationForEntity(certificationId, taskUid, entityType, entityId);
                break;
            }
            case 16: {
                // Application instance certification

                isPresent = this.searchApplicationInstanceCertificationForEntity(certificationId, taskUid, entityType, entityId);
                break;
            }
            case 32: {
                // Entitlement instance certification

                isPresent = this.searchEntitlementCertificationForEntity(certificationId, taskUid, entityType, entityId);
                break;
            }
            default: {
                // Unknown certification type

                final AccessDeniedResult deniedResult = new AccessDeniedResult(
                    subjectId,
                    PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                    entityType,
                    String.valueOf(entityId));
                deniedResult.setReason("IAM-8050012", new String[] { String.valueOf(certType) });
                Log.LOGGER.exiting(CLASSNAME, METHODNAME, deniedResult);
                return deniedResult;
            }
        }

        final CertificationAuthorizationResult authzResult;
        if (isPresent) {
            // The specified target entity is present in the current task - allow access

            authzResult = new AccessAllowedResult();
        }
        else {
            // The specified target entity is not present in the current task - deny access

            final AccessDeniedResult deniedResult = new AccessDeniedResult(
                subjectId,
                PolicyConstants.CommonActions.VIEW_SEARCH_ENTITY,
                entityType,
                String.valueOf(entityId));
            deniedResult.setReason(
                "IAM-8050013",
                new String[] {
                    String.valueOf(entityId),
                    entityType.getId(),
                    Long.toString(certificationId),
                    null == taskUid ? "<none>" : taskUid });
            authzResult = deniedResult;
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, authzResult);
        return authzResult;
    }

    /**
     * Determines if a specified entity is present in a user certification instance.
     * 
     * @param certificationId The certification ID for the request.
     * @param taskUid The certification task ID for the request.
     * @param entityType The type of entity in the certification (e.g., USER)
     * @param entityId The internal identifier for the entity in the certification (e.g., IAM_USERS.USER_KEY)
     * @return TRUE if the target entity is considered by the specified user certification instance, otherwise FALSE
     */
    private boolean searchUserCertificationForEntity(final long certificationId,
                                                     final String taskUid,
                                                     final PolicyConstants.Resources entityType,
                                                     final String entityId) {
        final String METHODNAME = "searchUserCertificationForEntity";
        Log.LOGGER.entering(CLASSNAME, METHODNAME);

        // Initialize

        boolean isPresent = false;
        // One empty map is shared by both manager queries in this method that take a parameter
        // map, so neither query applies extra filters.
        final Map<String, Object> emptyParams = new HashMap<String, Object>();

        // Search for the user or resource that corresponds to the entity type

        switch (entityType) {
            case USER: {
                // A negative key cannot match, so it ends the search with the entity absent. The
                // same guard precedes every numeric comparison in these search methods.
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                // Query for the users from the user certification

                final List<IDCUser> users = userCertificationManager.getIDCUsersByBatch(
                    certificationId,
                    taskUid,
                    null,
                    emptyParams,
                    false);
                for (final IDCUser user : users) {
                    final Long userKey = user.getIamUserId();
                    // Comparing a Long with a long unboxes the Long, so this is a numeric test,
                    // not a reference test. A stored key of 1000 matches an entity key of 1000
                    // even though that value is outside the small-value Long cache. The null check
                    // must come first, because unboxing a null Long throws NullPointerException.
                    // The same pattern is used in every key comparison in these search methods.
                    if (null != userKey && userKey == entityKey) {
                        isPresent = true;
                        break;
                    }
                }

                // If the user was not a direct user, the user may be a certifier

                if (!isPresent) {
                    // Query for the certifiers of the user's catalog items

                    final List<IDCAccountAttributeAndRoleWrapper> catalogItems = userCertificationManager.loadBatchUserEntitlements(
                        certificationId,
                        null,
                        taskUid,
                        null,
                        emptyParams);
                    // A user who is the data owner of any catalog item counts as present, so a
                    // certifier of the items is treated as part of the certification.
                    for (final IDCAccountAttributeAndRoleWrapper item : catalogItems) {
                        final Long certifierKey = item.getDataOwner();
                        if (null != certifierKey && certifierKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                }
                break;
            }
            case IT_RESOURCE_ENTITLEMENT:
            case APPLICATION_INSTANCE:
            case ROLE: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                // Query for the catalog items from the user certification

                final List<IDCAccountAttributeAndRoleWrapper> entitlementList = userCertificationManager.loadBatchUserEntitlements(
                    certificationId,
                    null,
                    taskUid,
                    null,
                    emptyParams);
                // Only catalog items whose entity type matches the requested resource are
                // compared. This means an application instance with key 42 cannot match a user
                // role that also has key 42. The three enclosing cases are the only values that
                // reach this switch, so t is never left as NONE.
                CertificationConstants.EntityType t = CertificationConstants.EntityType.NONE;
                switch (entityType) {
                    case APPLICATION_INSTANCE:
                        t = CertificationConstants.EntityType.ACCOUNT;
                        break;
                    case IT_RESOURCE_ENTITLEMENT:
                        t = CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE;
                        break;
                    case ROLE:
                        t = CertificationConstants.EntityType.USER_ROLE;
                        break;
                }
                for (final IDCAccountAttributeAndRoleWrapper entitlement : entitlementList) {
                    if (t.equals(entitlement.getEntityType())) {
                        final Long entitlementKey = entitlement.getIamId();
                        if (null != entitlementKey && entitlementKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                }
                break;
            }
            // Request IDs are compared as strings, so no negative-key guard applies here, and
            // entityId must be non-null. Only items provisioned by request are considered.
            case PROVISIONED_BY_REQUEST: {
                // Query for the catalog items from the user certification

                final List<IDCAccountAttributeAndRoleWrapper> catalogItems = userCertificationManager.loadBatchUserEntitlements(
                    certificationId,
                    taskUid,
                    null,
                    (SearchCriteria)null,
                    null);
                for (final IDCAccountAttributeAndRoleWrapper item : catalogItems) {
                    if (RiskConstants.PROVISIONING_METHOD_REQUEST.equals(item.getProvisioningMethod())) {
                        final String requestId = item.getRequestId();
                        if (null != requestId && entityId.equals(requestId)) {
                            isPresent = true;
                            break;
                        }
                    }
                }
                break;
            }
            // Entity types with no meaning for a user certification are logged at INFO and
            // reported as absent, which makes the caller deny access.
            default: {
                // Log incompatible entity type
                Log.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
                break;
            }
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
        return isPresent;
    }

    /**
     * Determines if a specified entity is present in a role certification instance.
     * 
     * @param certificationId The certification ID for the request.
     * @param taskUid The certification task ID for the request.
     * @param entityType The type of entity in the certification (e.g., USER)
     * @param entityId The internal identifier for the entity in the certification (e.g., IAM_USERS.USER_KEY)
     * @return TRUE if the target entity is considered by the specified role certification instance, otherwise FALSE
     */
    private boolean searchRoleCertificationForEntity(final long certificationId,
                                                     final String taskUid,
                                                     final PolicyConstants.Resources entityType,
                                                     final String entityId) {
        final String METHODNAME = "searchRoleCertificationForEntity";
        Log.LOGGER.entering(CLASSNAME, METHODNAME);

        // Initialize

        boolean isPresent = false;

        // Query for the roles from the role certification

        SearchCriteria searchCriteria = null;
        // Roles are loaded once, before the entity type is examined, and every case reuses them.
        // An unsupported entity type still costs this query.
        final List<IDCRole> roles = roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, null, searchCriteria, true);

        // Search for the user or resource that corresponds to the entity type

        switch (entityType) {
            case ROLE: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                for (final IDCRole role : roles) {
                    final Long roleKey = role.getIamRoleId();
                    if (null != roleKey && roleKey == entityKey) {
                        isPresent = true;
                        break;
                    }
                }
                break;
            }
            case APPLICATION_INSTANCE:
            case IT_RESOURCE_ENTITLEMENT: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                for (final IDCRole role : roles) {
                    // Each role costs one query for its policy entitlements. The loops stop at the
                    // first match.
                    final List<IDCPolicyAttributeWrapper> attrs = roleCertificationManager.getRolePolicyEntitlementsByBatch(
                        certificationId,
                        taskUid,
                        role.getEntityId(),
                        null,
                        searchCriteria);
                    for (final IDCPolicyAttributeWrapper attr : attrs) {
                        final Long entitlementKey = PolicyConstants.Resources.APPLICATION_INSTANCE == entityType
                                ? attr.getEndPointId()
                                : attr.getIamAttributeValueId();
                        if (null != entitlementKey && entitlementKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                    // The inner break leaves only the attribute loop. This break stops querying
                    // the remaining roles.
                    if (isPresent) {
                        break;
                    }
                }
                break;
            }
            case USER: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                for (final IDCRole role : roles) {
                    final List<IDCRoleUser> users = roleCertificationManager.getRoleMembersByBatch(
                        certificationId,
                        taskUid,
                        role.getEntityId(),
                        null,
                        searchCriteria);
                    for (final IDCRoleUser user : users) {
                        final Long userKey = user.getIamUserId();
                        if (null != userKey && userKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                    // A user counts as present either as a member of the role or as its data
                    // owner, and members are checked first. The break below leaves the role loop
                    // directly.
                    if (!isPresent) {
                        final Long certifierKey = role.getDataOwner();
                        if (null != certifierKey && certifierKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                    else {
                        // A member match was found, so the loop stops before querying members of
                        // further roles.
                        break;
                    }
                }
                break;
            }
            default: {
                // Log incompatible entity type
                Log.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
                break;
            }
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
        return isPresent;
    }

    /**
     * Determines if a specified entity is present in an application instance certification instance.
     * 
     * @param certificationId The certification ID for the request.
     * @param taskUid The certification task ID for the request.
     * @param entityType The type of entity in the certification (e.g., USER)
     * @param entityId The internal identifier for the entity in the certification
     * @return True if the target entity is considered by the specified application instance certification instance, otherwise False
     */
    private boolean searchApplicationInstanceCertificationForEntity(final long certificationId,
                                                                    final String taskUid,
                                                                    final PolicyConstants.Resources entityType,
                                                                    final String entityId) {

        final String METHODNAME = "searchApplicationInstanceCertificationForEntity";
        Log.LOGGER.entering(CLASSNAME, METHODNAME);

        // Initialize

        boolean isPresent = false;

        // Query for the application instance from the application instance certification

        SearchCriteria searchCriteria = null;
        // Application instances are loaded once, before the entity type is examined, and both
        // cases reuse them.
        final List<IDCApplicationInstance> appInstances = applicationInstanceCertificationManager.getBatchIDCApplicationInstancesByCertification(
            certificationId,
            taskUid,
            null,
            searchCriteria,
            true);

        // Search for the application instance or certifier that corresponds to the entity type

        switch (entityType) {
            case APPLICATION_INSTANCE: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                for (final IDCApplicationInstance appInst : appInstances) {
                    final Long iamAppInstKey = appInst.getIamApplicationInstanceId();
                    if (null != iamAppInstKey && iamAppInstKey == entityKey) {
                        isPresent = true;
                        break;
                    }
                }
                break;
            }
            case USER: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                // The user may be a certifier of an application instance

                for (final IDCApplicationInstance appInst : appInstances) {
                    // In this certification type, a user is matched only as the data owner of an
                    // application instance.
                    final Long certifierKey = appInst.getDataOwner();
                    if (null != certifierKey && certifierKey == entityKey) {
                        isPresent = true;
                        break;
                    }
                }
                break;
            }
            default: {
                // Log incompatible entity type
                Log.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
                break;
            }
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
        return isPresent;
    }

    /**
     * Determines if a specified entity is present in an entitlement certification instance.
     * 
     * @param certificationId The certification ID for the request.
     * @param taskUid The certification task ID for the request.
     * @param entityType The type of entity in the certification (e.g., USER)
     * @param entityId The internal identifier for the entity in the certification
     * @return True if the target entity is considered by the specified entitlement certification instance, otherwise False
     */
    private boolean searchEntitlementCertificationForEntity(final long certificationId,
                                                            final String taskUid,
                                                            final PolicyConstants.Resources entityType,
                                                            final String entityId) {

        final String METHODNAME = "searchEntitlementCertificationForEntity";
        Log.LOGGER.entering(CLASSNAME, METHODNAME);

        // Initialize

        boolean isPresent = false;

        // Query for the certification entitlements

        Map<String, Object> params = new HashMap<String, Object>();
        // The empty map applies no filters to the entitlement query.
        final List<IDCEndPointAttributeValue> attributeValues = entitlementCertificationManager.getIDCEntitlementsByBatch(
            certificationId,
            taskUid,
            null,
            params,
            false);

        switch (entityType) {
            case IT_RESOURCE_ENTITLEMENT: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                for (final IDCEndPointAttributeValue attrVal : attributeValues) {
                    final Long iamEntitlementKey = attrVal.getIamAttributeValueId();
                    if (null != iamEntitlementKey && iamEntitlementKey == entityKey) {
                        isPresent = true;
                        break;
                    }
                }
                break;
            }
            case USER: {
                final long entityKey = CertificationAuthorizationUtil.entityIdToLong(entityId);
                if (entityKey < 0) {
                    break;
                }

                // Search the certification users and certifiers

                for (final IDCEndPointAttributeValue attrVal : attributeValues) {
                    // Each entitlement value carries its own users, so this case needs no extra
                    // queries per value.
                    final List<IDCEndPointUser> users = attrVal.getUsers();
                    for (final IDCEndPointUser user : users) {
                        final Long userKey = user.getIamUserId();
                        if (null != userKey && userKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                    // A user counts as present either as a holder of the value or as its data
                    // owner. The break below leaves the value loop directly.
                    if (!isPresent) {
                        final Long certifierKey = attrVal.getDataOwner();
                        if (null != certifierKey && certifierKey == entityKey) {
                            isPresent = true;
                            break;
                        }
                    }
                    else {
                        // A holder match was found, so the remaining values are skipped.
                        break;
                    }
                }
                break;
            }
            default: {
                // Log incompatible entity type
                Log.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "IAM-8050032", entityType.getId());
                break;
            }
        }

        Log.LOGGER.exiting(CLASSNAME, METHODNAME, Boolean.valueOf(isPresent));
        return isPresent;
    }

    /**
     * Sets the manager used to load application instance certification data.
     * 
     * @param applicationInstanceCertificationManager The application instance certification manager
     */
    public void setApplicationInstanceCertificationManager(final ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
        this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
    }

    /**
     * Sets the manager used to load certifications and check primary reviewers.
     * 
     * @param certificationManager The certification manager
     */
    public void setCertificationManager(final IDCManager certificationManager) {
        this.certificationManager = certificationManager;
    }

    /**
     * Sets the manager used to load certification task information.
     * 
     * @param certificationTaskManager The certification task manager
     */
    public void setCertificationTaskManager(final CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }

    /**
     * Sets the service used to validate workflow task access.
     * 
     * @param certificationTaskService The certification task service
     */
    public void setCertificationTaskService(final CertificationTaskService certificationTaskService) {
        this.certificationTaskService = certificationTaskService;
    }

    /**
     * Sets the manager used to load entitlement certification data.
     * 
     * @param entitlementCertificationManager The entitlement certification manager
     */
    public void setEntitlementCertificationManager(final EntitlementCertificationManager entitlementCertificationManager) {
        this.entitlementCertificationManager = entitlementCertificationManager;
    }

    /**
     * Sets the wrapper that provides the AuthOpss authorization service.
     * 
     * @param platformServices The platform services wrapper
     */
    public void setPlatformServices(final PlatformServicesWrapper platformServices) {
        this.platformServices = platformServices;
    }

    /**
     * Sets the manager used to load role certification data.
     * 
     * @param roleCertificationManager The role certification manager
     */
    public void setRoleCertificationManager(final RoleCertificationManager roleCertificationManager) {
        this.roleCertificationManager = roleCertificationManager;
    }

    /**
     * Sets the manager used to load user certification data.
     * 
     * @param userCertificationManager The user certification manager
     */
    public void setUserCertificationManager(final UserCertificationManager userCertificationManager) {
        this.userCertificationManager = userCertificationManager;
    }
}
