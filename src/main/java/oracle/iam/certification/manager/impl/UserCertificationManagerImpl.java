/*
 * Serves the user side of identity certifications. It reads pages of certified users and their
 * roles, accounts and entitlements for review screens, records reviewer decisions in the decision
 * tables and task-action rows, and moves line items between reviewers through delegation,
 * undelegation and reassignment. persistUsersBatch bulk-loads a new certification's users, reusing
 * stored user and role snapshots when nothing changed; for incremental certifications it also
 * merges in roles, accounts and decisions from earlier certifications. Later phases build
 * primary-reviewer, verification and final-review tasks, copy task decisions into phase columns,
 * and in calculateFRD bring stored decisions in line with the final decision of each item.
 * Decision writes keep a fixed order: the decision row comes before its task-action row, and
 * cascades go to roles, then accounts, then account attributes.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.OIMType;
import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.UserCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.exception.CertificationEntityNotFoundException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.CertificationUtil.CertificationDecision;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.BeanUtils;

/**
 * Besides the fields below, the class relies on inherited collaborators such as
 * certificationTaskDao, certificationTaskManager, identityCertificationDao, udfUserDao,
 * actionHistoryHelper and userService, and on inherited status and phase constants. Setters inject
 * the collaborators declared here, and only ConfigManager and MetaDataDefinitionManager have a
 * lazy Platform lookup. userCertificationDao, idcManager, certificationStatsDao and
 * certificationUtil must therefore be set before any method that uses them is called.
 */
public class UserCertificationManagerImpl extends AbstractCertificationManager
implements UserCertificationManager {
    /**
     * Used only as the source class name passed to logger.throwing when delegateItemsPhaseOne
     * rejects a delegation.
     */
    private static String CLASSNAME = UserCertificationManagerImpl.class
            .getName();
    private Logger logger = SuperLogger.getLogger();
    /**
     * Read through getConfigManager, which resolves it from Platform the first time it is still
     * null, so injecting it through setConfigManager is optional.
     */
    private ConfigManager configManager;
    /**
     * Main persistence gateway for user decision rows, UI task info and child-entity updates. It
     * has no lazy fallback, so it must be injected before use.
     */
    private UserCertificationDao userCertificationDao;
    /**
     * Read through getMetaDataDefinitionManager, which looks it up from Platform when nothing was
     * injected. getCatalogUDFAttributes is its only consumer here.
     */
    private MetaDataDefinitionManager metaDataDefinitionManager;
    /**
     * Used to load a certification's configuration and to look up the certification name placed in
     * not-found exceptions.
     */
    private IDCManager idcManager;
    /**
     * Source of the completion counts behind getUserCertPhase2Progress and of the per-user
     * statistics attached in the SearchCriteria variant of getIDCUsersByBatch.
     */
    private CertificationStatsDao certificationStatsDao;
    /**
     * Supplies per-phase decisions and user lookups for calculateFRD. Unlike the managers above,
     * it has no lazy lookup.
     */
    private CertificationUtil certificationUtil;

    /**
     * Get a batch of users of the certification, optionally limited to a task.
     * 
     * @return A List of IDCUser objects contained within the certification task.
     */
    @Override
    public List<IDCUser> getIDCUsersByBatch(Long certificationId,
            String taskUid, PaginationContext context, Map<String, Object> filters,
            boolean excludeReassignedLineItems) {
        // A null filter map is replaced so that the keys below can be added. A non-null map from
        // the caller is changed in place: keys are added here, and convertUDF removes certifiable
        // user attributes from it.
        if (filters == null)
            filters = new HashMap<String, Object>();
        // Sort settings are copied from the pagination context only when one is given, so a call
        // without a context leaves ordering to the DAO.
        filters.put("certificationId", certificationId);
        if(context!=null){
        filters.put("sortAttribute", context.getSortAttribute());
        filters.put("sortOrder", context.getSortOrder());
        }
        // Leaving taskUid out of the filters lets the query span every user of the certification
        // instead of one reviewer task, which is how calculateFRD reads all users.
        if (taskUid != null)
            filters.put("taskUid", taskUid);

        // convertUDF moves every filter key that the config service reports as a certifiable user
        // attribute into udfMap. It runs after the fixed keys are added but checks the whole map,
        // so those keys stay unless they match such an attribute.
        Map<String, Object> udfMap = convertUDF(filters);
        List<IDCUser> list = null;
        // The UDF-aware DAO query is chosen only when at least one UDF filter was split off;
        // otherwise the plain user DAO handles the ordinary filters.
        if (!udfMap.isEmpty())
            list = udfUserDao.getIDCUsersByBatchWithUDF(filters, context, udfMap,
                    excludeReassignedLineItems);
        else
            list = userCertificationDao.getIDCUsersByBatch(filters, context, excludeReassignedLineItems);

        if (list != null && !list.isEmpty()) {
            // The list is replaced by the result of DaoUtils.cloneIDCUserList before setUDFData
            // runs on each element. The loop below then attaches, for each user, the UDF values
            // that udfUserDao returns for that user id and the UDF filter map.
            list = DaoUtils.cloneIDCUserList(list);
            // Set the UDF data to any certified user
            for (IDCUser u : list)
                u.setUDFData(udfUserDao.getUDFMap(u.getId(), udfMap));
        }
        // Returns whatever the DAO produced when the list is null or empty; no UDF data is
        // attached in that case.
        return list;
    }

    /**
     * Filter user catalog UDF attributes by searching through the AttributeDefinition collection.
     * Note: This is a destructive method - certifiable UDFs are removed from the filter
     * @param filters The filters to split
     */
    private Map<String, Object> convertUDF(Map<String, Object> filters) {
        // Collects the filters that leave the caller's map. On failure it holds only the entries
        // moved before the exception.
        Map<String, Object> udfMap = new HashMap<String, Object>();
        try { // Search UDFs from the config service attribute collection
            // Attribute definitions for the USER entity come from the config service and are keyed
            // by attribute name, which is compared directly with the filter keys.
            Map<String, AttributeDefinition> attrMap = getConfigManager()
                    .getAttributes(Constants.Entity.USER);
            // Iterating over a copy of the key set is what allows filters.remove below; removing
            // through the live key set during iteration would raise
            // ConcurrentModificationException.
            for (String filterKey: new ArrayList<String>(filters.keySet())) {
                if (attrMap.containsKey(filterKey)){
                    AttributeDefinition attrDef = attrMap.get(filterKey);
                    // Only certifiable attributes move. A known but non-certifiable attribute
                    // stays in filters and reaches the DAO as an ordinary filter.
                    if (attrDef.isCertifiable()){
                        udfMap.put(filterKey, filters.get(filterKey));
                        filters.remove(filterKey);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a config-service lookup error, is logged at INFO and
            // swallowed. The caller then proceeds with whatever split was reached, possibly an
            // empty UDF map.
            logger.info("Error:" + e.getMessage());
        }
        return udfMap;
    }

    /**
     * Only the UDF names matter to the DAO here; the values returned by getUserUDFNames are
     * dropped. The literal true is passed through unchanged.
     */
    @Override
    public List<Long> getUserEntityIdsByFilter(Long certificationId,
            String taskUid, SearchCriteria sc) {
        Map<String, Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());
        return userCertificationDao.getUserEntityIdsByFilter(certificationId, taskUid, 
                sc, true, udfNames);
    }

    /**
     * The criteria are converted to a map only to find the catalog UDF filters; the DAO still
     * receives the original SearchCriteria with udfMap beside it.
     */
    @Override
    public Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(
            Long certificationId, String taskUid, Long userEntityId, SearchCriteria sc) {
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(sc);
        Map<String, Object> udfMap = filterCatalogUDF(filters);
        // The DAO query takes the user snapshot id, so the decision entity id is first resolved to
        // its user row; the entity id must refer to an existing user.
        IDCUser user = userCertificationDao.getIDCertUserByEntityId(userEntityId);
        return userCertificationDao
                .getUserEntitlementEntityTypeMapByCriteria(certificationId, user.getId(), taskUid, sc, null, udfMap);
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(
            Long certificationId, Long userId, String taskUid,
            PaginationContext context, Map<String, Object> params) {
        // Catalog UDF filters are split out of params by the inherited filterCatalogUDF and passed
        // to the DAO next to params.
        Map<String, Object> udfMap = filterCatalogUDF(params);
        return userCertificationDao
                .getIDCAccountAttributesFlatByCertificationAndUser(
                        certificationId, userId, taskUid, context, params, udfMap);
    }

    @Override
    public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(
            Long certificationId, String taskUid, PaginationContext context, SearchCriteria sc) {
        // EntityType.ALL asks the inherited filter for catalog UDFs of every item type, since this
        // list mixes roles, application instances and entitlement definitions.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ALL);
        return userCertificationDao.getUserCertPh2Pg1ItemList(certificationId,
                taskUid, context, sc, udfMap);
    }

    /**
     * A pass-through to the DAO. onlyNonCertifiedEntities narrows the result to entities not yet
     * certified; counterRotatePhaseTwoItems passes false.
     */
    @Override
    public Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId,
            String taskUid, Set<Long> itemIds, EntityType itemEntityType, boolean onlyNonCertifiedEntities) {
        Set<Long> itemEntityIds = userCertificationDao
                .getUserCertEntityIdsByRotatedItemIds(certificationId, taskUid,
                        itemIds, itemEntityType, onlyNonCertifiedEntities);
        return itemEntityIds;
    }

    @Override
    public void certifyUsers(Long certId, String taskUid,
            List<Long> userEntityIds, Integer certified, String comments) {
        // Each entity is certified in its own call and in list order. A missing entity throws from
        // certifyUser and stops the loop, leaving earlier users already persisted.
        for(Long entityId: userEntityIds)
            certifyUser(certId, taskUid, entityId, certified, comments);
    }

    /**
     * Records one user-level decision. It writes the user decision row and its task-action row,
     * then cascades a revoke, an abstain or a status-changing decision to the user's roles,
     * accounts and account attributes.
     */
    private void certifyUser(Long certId, String taskUid, Long entityId,
            Integer certified, String comments) {
        // Throws CertificationEntityNotFoundException when the entity is not found, scoped to the
        // task when taskUid is given.
        IDCUser currentUser = getIDCertUserByEntityId(entityId, certId, taskUid);

        // A fresh IDCUser carries only what the decision update needs, so currentUser keeps the
        // stored status used in the checks below.
        IDCUser user = new IDCUser();
        user.setId(currentUser.getId());
        user.setEntityId(entityId);
        user.setCertificationId(certId);
        // worksForMe and lastAction both take the new decision; the user row does not keep them as
        // separate values for a fresh decision.
        user.setWorksForMe(certified);
        user.setLastAction(certified);
        user.setCertificationComments(comments);
        user.setCertificationDate(new Date());
        user.setCertifiedBy(whoami());
        Long userId = currentUser.getId();

        // The stored lastAction is the state that gates the two early returns and the
        // status-change check.
        Integer currentStatus = currentUser.getLastAction();
        // A delegated user can't be decided from within a task; the item belongs to the delegate
        // until it is undelegated. With no taskUid this check is skipped.
        if (taskUid != null && (currentStatus != null)
                && (currentStatus.equals(LINE_ITEM_DELEGATED))){
            logger.info(" user id:" + userId + " is delegated in task:" + taskUid + " cannot be certified again, certification id:" + certId );
            return;
        }

        // Reassigned users are rejected whatever the task, because reassignment moved them to
        // another certification.
        if ((currentStatus != null)
                && (currentStatus.equals(LINE_ITEM_REASSIGNED))){
            logger.info(" user id:" + userId + " is already reassigned in certification id:" + certId);
            return;
        }

        // findLatestTaskUid (inherited) picks the task uid written with the action.
        // createUserAction reads it from this field, so it must be set before the action is built.
        user.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentUser, EntityType.USER, certId));

        /*** persist a single user record in the decision table ***/
        userCertificationDao.certifyUser(user);

        /*** persist a single row to the line item action history table ***/
        CertificationTaskAction action = createUserAction(user);
        // The task-action row is written after the decision row. The status end date is null
        // because user-level decisions carry none.
        certificationTaskDao.updateTaskActionJDBC(action.getTaskUid(),
                action.getEntityId(), action.getEntityType(),
                action.getAction(), action.getActionComments(),
                action.getRecipientId(), action.getActionDate(), null);

        List<Long> lineItemEIds = new ArrayList<Long>();
        lineItemEIds.add(entityId);

        /*** persist user roles, accounts and entitlements in this order, depending on certified action ***/
        if (certified != null && certified.equals(LINE_ITEM_REVOKED)) {
            // A revoke cascades STATUS_REVOKED, not the line-item code itself, to roles, accounts
            // and account attributes in that order; the child task-action rows are then updated.
            identityCertificationDao.certifyUserRoles(user, STATUS_REVOKED);
            identityCertificationDao.certifyUserAccounts(user, STATUS_REVOKED, null);
            identityCertificationDao.certifyUserAccountAttributes(user, STATUS_REVOKED, null);
            updateChildEntityActions(user, false);
        } else if (certified != null && certified.equals(LINE_ITEM_ABSTAINED)) {
            // An abstain cascades LINE_ITEM_ABSTAINED itself to every child level in the same
            // order as a revoke.
            identityCertificationDao.certifyUserRoles(user, LINE_ITEM_ABSTAINED);
            identityCertificationDao.certifyUserAccounts(user, LINE_ITEM_ABSTAINED, null);
            identityCertificationDao.certifyUserAccountAttributes(user, LINE_ITEM_ABSTAINED, null);
            updateChildEntityActions(user, false);
        } else if (hasUserStatusChanged(currentStatus, certified))  {

            // For any other decision, children are touched only when the inherited
            // hasStatusChanged reports a change. The user row is already saved, so these nulls
            // only shape what the child updates receive: every child decision is reset to null.
            user.setCertified(null);
            user.setLastAction(null);
            user.setCertificationDate(null);
            user.setCertifiedBy(null);
            user.setCertificationComments(null);

            // Passing null as the status clears the child decisions, so children decided under the
            // old user status return to undecided.
            identityCertificationDao.certifyUserRoles(user, null);
            identityCertificationDao.certifyUserAccounts(user, null, null);
            identityCertificationDao.certifyUserAccountAttributes(user, null, null);
            // The child task-action rows are rewritten in the same role, account, attribute order
            // with certifyRemainingItems false.
            updateChildEntityActions(user, false);
        }
    }

    /**
     * A named alias for the inherited status comparison, applied to the user's stored lastAction
     * and the new decision.
     */
    private boolean hasUserStatusChanged(Integer currentStatus,Integer certified){
        return hasStatusChanged(currentStatus, certified);
    }

    /**
     * Builds the task-action row for a user decision. The caller must already have set
     * lastReviewerTaskUid, because that value becomes the action's task uid.
     */
    private CertificationTaskAction createUserAction(IDCUser user) {
        CertificationTaskAction action = new CertificationTaskAction();
        // The action code is the worksForMe value, which certifyUser sets to the new decision.
        action.setAction(user.getWorksForMe());
        action.setActionComments(user.getCertificationComments());
        action.setActionDate(new Date());
        action.setEntityId(user.getEntityId());
        action.setEntityType(EntityType.USER);
        action.setTaskUid(user.getLastReviewerTaskUid());
        action.setReviewerId(user.getLastReviewerId());
        // The recipient comes from reportsToUserId on the passed user, not from the loaded one.
        action.setRecipientId(user.getReportsToUserId());
        return action;
    }

    /**
     * Opens the reviewer task of a user certification and links every user line item to it.
     */
    @Override
    public String initializeCertificationTask(IdentityCertification idc){
        // The task is created for the certifier with no item list and no entity type; the decision
        // rows are tied to it only by the update that follows.
        String taskUid = certificationTaskManager.createTask(null, null, idc.getCertifier(), idc);        
        // Needs the uid from the step above, which is why the task is created first; it stamps the
        // certification's users with that task and the certifier's id.
        userCertificationDao.updateCertUserTaskInformation(idc.getId(), taskUid, idc.getCertifier().getId());
        // Runs after the task information is in place, as the last setup step for the
        // certification.
        userCertificationDao.initializeUserCertTask(idc.getId());
        return taskUid;
    }

    /**
     * Claims all undecided content of each listed user. Users without a decision get a claimed
     * user row and task-action row; previously decided users keep their row, and only their
     * children are claimed.
     */
    @Override
    public void certifyRemainingUserContent(Long certId, String taskUid,
            List<Long> userEntityIds, String comments) {
        //action history
        List<IDCActionHistory> actionHistoryList = new  ArrayList<IDCActionHistory>();
        List<IDCActionHistoryScope> actionHistoryScopeList = new  ArrayList<IDCActionHistoryScope>();
        // One complete-event and its scopes are built up front for every id passed in, including
        // ids the loop later skips as delegated or reassigned. They are inserted once after the
        // loop.
        actionHistoryHelper.createCompleteEventForRemainingUserContent(certId, new Date(), taskUid, userEntityIds, comments, actionHistoryList, actionHistoryScopeList);

        // Each user is handled on its own; a skipped user does not stop the loop, but a missing
        // entity throws and ends it before any history is inserted.
        for (Long entityId : userEntityIds) {
            // Throws CertificationEntityNotFoundException when the entity can't be found, scoped
            // to the task when one is given.
            IDCUser currentUser = getIDCertUserByEntityId(entityId, certId, taskUid);

            IDCUser user = new IDCUser();
            user.setEntityId(entityId);
            user.setId(currentUser.getId());
            user.setCertificationId(certId);
            // Remaining content is claimed, so both worksForMe and lastAction take
            // LINE_ITEM_CLAIMED.
            user.setWorksForMe(LINE_ITEM_CLAIMED);
            user.setLastAction(LINE_ITEM_CLAIMED);
            user.setCertificationComments(comments);
            user.setCertificationDate(new Date());
            user.setCertifiedBy(whoami());

            // The stored lastAction decides which of the branches below applies to this user.
            Integer currentStatus = currentUser.getLastAction();

            // Delegated users are left to their delegate when working from a task; continue moves
            // on to the next user.
            if (taskUid != null && (currentStatus != null)
                    && (currentStatus.equals(LINE_ITEM_DELEGATED))){
                logger.info(" user entity id:" + entityId + " is delegated in task:" + taskUid + " cannot be certified again, certification id:" + certId );
                continue;
            }

            // Reassigned users belong to another certification and are skipped whatever the task.
            if ((currentStatus != null)
                    && (currentStatus.equals(LINE_ITEM_REASSIGNED))){
                logger.info(" user entity id:" + entityId + " is already reassigned in certification id:" + certId);
                continue;
            }

            // The action's task uid must be set before createUserAction runs in the null-status
            // branch.
            user.setLastReviewerTaskUid(findLatestTaskUid(taskUid, currentUser, EntityType.USER, certId));

            Long userId = currentUser.getId();

            // No decision yet: the user decision row and its task-action row are written through
            // the JDBC variants, then roles, accounts and account attributes are claimed in that
            // order.
            if (currentStatus == null) {
                /*** persist a single user record in the decision table ***/
                userCertificationDao.certifyUserJDBC(user);

                /*** persist a single row to the line item action history table ***/
                CertificationTaskAction action = createUserAction(user);
                // Same parameters as in certifyUser: the recipient comes from the IDCUser, and the
                // status end date is null.
                certificationTaskDao.updateTaskActionJDBC(
                        action.getTaskUid(), action.getEntityId(),
                        action.getEntityType(), action.getAction(),
                        action.getActionComments(),
                        action.getRecipientId(),
                        action.getActionDate(), null);

                /*
                 * persist user roles, accounts and entitlements in this order,
                 * depending on certified action
                 */
                userCertificationDao.certifyRemainingUserRolesJDBC(user);
                // Accounts are claimed after roles and before account attributes, matching the
                // cascade order of certifyUser.
                userCertificationDao.certifyRemainingUserAccountsJDBC(user);
                userCertificationDao
                .certifyRemainingUserAccountAttributesJDBC(user);
            } else if (currentStatus != USER_DOES_NOT_WORK_FOR_ME) {
                // Only the child levels are claimed here; the user's own decision row and its
                // task-action row stay as they were.
                userCertificationDao.certifyRemainingUserRolesJDBC(user);
                userCertificationDao.certifyRemainingUserAccountsJDBC(user);
                userCertificationDao
                .certifyRemainingUserAccountAttributesJDBC(user);
            }
            // Runs for every user not skipped above. true makes the child task-action updates act
            // as remaining-items updates.
            updateChildEntityActions(user, true);
        } // end of for loop
        // All collected events and scopes go to the action-history store in one insert, after
        // every user has been processed.
        actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
    }

    /**
     * Resolves a user decision row by entity id, through the task-scoped query when a task uid is
     * given. It throws CertificationEntityNotFoundException instead of returning null.
     */
    private IDCUser getIDCertUserByEntityId(Long entityId, Long certificationId, String taskUid) {
        IDCUser user = (null == taskUid) ?
                userCertificationDao.getIDCertUserByEntityId(entityId) :
                    userCertificationDao.getIDCertUserByEntityIdAndTaskId(entityId, taskUid);
        if (null == user) {
            IdentityCertification cert = idcManager.getCertification(certificationId);
            // When the certification itself can't be read, a localized text from the inherited
            // resource bundle takes the place of the certification name in the exception.
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUser.class, entityId, certName, certificationId, taskUid);
        }
        return user;
    }
    /**
     * Writes the task-action rows of a user's roles, accounts and account attributes in that
     * order. The flag passes through to the DAO to tell a remaining-items claim from a direct
     * decision.
     */
    private void updateChildEntityActions(IDCUser user, boolean certifyRemainingItems) {
        /*** persist a single row to the line item task action table ***/
        userCertificationDao.updateUserRoleTaskActionJDBC(user, certifyRemainingItems);
        userCertificationDao.updateUserAccountTaskActionJDBC(user, certifyRemainingItems);
        userCertificationDao.updateUserAccountAttributeTaskActionJDBC(user, certifyRemainingItems);
    }

    @Override
    public void updateUserCertificationComments(Long certId, String taskUid, List<Long> userEntityIds, String comments) {
        // A single DAO call writes the same comment to every listed user of the certification; no
        // task-action rows are written.
        userCertificationDao.updateUserCertificationComments(certId, userEntityIds, comments);
    }

    @Override
    public List<Long> activeLineItemFilterPhaseOne(
            Collection<Long> lineItemEntityIds, String currentTaskUid) {
        // Delegates to the inherited filter with phase one and the USER type. It returns those
        // line items still active for the current task.
        List<Long> activeEntityIds = activeLineItemFilter(lineItemEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.USER);
        return activeEntityIds;
    }
    
    @Override
    public List<Long> undelegationFilterPhaseOne(
            Collection<Long> lineItemEntityIds, String currentTaskUid) {
        // Inherited phase-one filter for the USER type. It returns the line items that can be
        // undelegated from the current task.
        List<Long> delegatedEntityIds = undelegationLineItemFilter(lineItemEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.USER);
        return delegatedEntityIds;
    }

    @Override
    public Map<EntityType, Set<Long>> activeLineItemDetailFilterPhaseTwo(
            Map<EntityType, ? extends Collection<Long>> details,
            String currentTaskUid) {
        // The result has one entry per input entity type; an empty input map gives an empty
        // result.
        Map<EntityType, Set<Long>> activeDetails = new HashMap<EntityType, Set<Long>>();
        for(Entry<EntityType, ? extends Collection<Long>> entry: details.entrySet()){
            // Each detail type is filtered with its own entity type in phase two; the list is
            // turned into a set, which drops duplicate ids.
            Set<Long> activeEntityIds = new HashSet<Long>(activeLineItemFilter(entry.getValue(), currentTaskUid, STATE_PHASE_2, entry.getKey()));
            activeDetails.put(entry.getKey(), activeEntityIds);
        }
        return activeDetails;
    }
    
    @Override
    public Map<EntityType, List<Long>> undelegationFilterPhaseTwo(
            Map<EntityType, ? extends Collection<Long>> details,
            String currentTaskUid) {
        // Like the active filter above, with one entry per detail type, but the ids stay in list
        // form for unDelegateItemsPhaseTwo.
        Map<EntityType, List<Long>> delegatedDetails = new HashMap<EntityType, List<Long>>();
        for(Entry<EntityType, ? extends Collection<Long>> entry: details.entrySet()){
            List<Long> delegatedEntityIds = undelegationLineItemFilter(entry.getValue(), currentTaskUid, STATE_PHASE_2, entry.getKey());
            delegatedDetails.put(entry.getKey(), delegatedEntityIds);
        }
        return delegatedDetails;
    }

    /**
     * Maps the three kinds of rotated item ids to the detail entity types they group (roles to
     * USER_ROLE, application instances to ACCOUNT, entitlement definitions to
     * ACCOUNT_ATTRIBUTE_VALUE), then resolves each group to the user-certification entity ids
     * behind it.
     */
    @Override
    public Map<EntityType, Set<Long>> counterRotatePhaseTwoItems(Long certificationId, String taskUid, 
            Collection<Long> roleEntityIds, Collection<Long> appInstanceEntityIds, Collection<Long> entitlementDefinitionEntityIds){
        Map<EntityType, Collection<Long>> rotatedItems = new HashMap<EntityType, Collection<Long>>();

        // Null or empty groups are left out, so the result has no key for them rather than an
        // empty set.
        if (null != roleEntityIds && (!roleEntityIds.isEmpty()))
            rotatedItems.put(EntityType.USER_ROLE, roleEntityIds);

        if (null != appInstanceEntityIds && (!appInstanceEntityIds.isEmpty()))
            rotatedItems.put(EntityType.ACCOUNT, appInstanceEntityIds);

        if (null != entitlementDefinitionEntityIds && (!entitlementDefinitionEntityIds.isEmpty()))
            rotatedItems.put(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entitlementDefinitionEntityIds);

        Map<EntityType, Set<Long>> details = new HashMap<EntityType, Set<Long>>();
        for(Entry<EntityType, Collection<Long>> entry: rotatedItems.entrySet()){
            // false keeps entities that are already certified in the result; a defensive copy into
            // a HashSet drops duplicate item ids.
            Set<Long> entityIds = getUserCertEntityIdsByRotatedItemIds(certificationId, taskUid, 
                new HashSet<Long>(entry.getValue()), entry.getKey(), false);
            details.put(entry.getKey(), entityIds);

        }
        return details;
    }

    /**
     * Delegates user line items to another reviewer in phase one. It rejects the request when
     * self-certification is disallowed and the recipient is among the delegated users, then
     * creates the delegate task and marks users and their children as delegated.
     */
    @Override
    public String delegateItemsPhaseOne(IdentityCertification idc, 
            String currentTaskUid, Long lastReviewerId, 
            Long recipientId, List<Long> entityIds, String comments)
            throws SelfCertificationException {
    	final String METHODNAME = "delegateItemsPhaseOne";
        // The recipient is loaded up front because its id drives the self-certification check and
        // the user object goes to the task manager.
        User delegatedReviewer = userService.getUser(recipientId);
        Date actionDate = new Date();

        //validate if this delegation request is self certification
        IDCConfiguration config = idcManager.getCertificationConfiguration(idc.getId());
        // The check reads a freshly loaded configuration for the certification, even when idc
        // already carries one.
        boolean result = isSelfCertificationProblem(config, delegatedReviewer.getId(), new HashSet<Long>(entityIds));
        // When the check finds a problem, the exception carries the recipient's user name, is
        // logged through logger.throwing and stops the delegation before any task is created.
        if (result){
            String[] errorData = {delegatedReviewer.getUserName()};
            SelfCertificationException exceptionToThrow = new SelfCertificationException("IAM-8010009", errorData);
            logger.throwing(CLASSNAME,METHODNAME,exceptionToThrow);
            throw exceptionToThrow;
        }

        // The configuration just loaded is attached only when idc has none, so the task manager
        // can read it; a configuration already on idc is kept.
        if (idc.getConfiguration() == null)
            idc.setConfiguration(config);

        // Returns the uid of the task created for the delegate; it is also the method's result.
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, lastReviewerId, entityIds, 
                EntityType.USER, delegatedReviewer, comments, actionDate, currentTaskUid);

        // User rows get LINE_ITEM_DELEGATED with the same comment and action date as the
        // delegation task.
        userCertificationDao.updateTaskInfoForUsers(LINE_ITEM_DELEGATED, comments, actionDate, entityIds);

        // Roles, accounts and account attributes of the same users are marked delegated as well,
        // so their rows follow the user-level state.
        for(EntityType entityType : new EntityType[]{EntityType.USER_ROLE,
                EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE}){
            userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_DELEGATED, comments, actionDate, entityIds, entityType);
        }

        return delegatedTaskUid;
    }

    /**
     * Delegates phase-two detail items (role memberships, accounts, entitlement assignments) to
     * another reviewer. Items already delegated are left out, and the decision tables of what
     * remains are pointed at the new task and reviewer.
     */
    @Override
    public String delegateItemsPhaseTwo(IdentityCertification idc, String currentTaskUid,
            Long lastReviewerId, Long recipientId,
            List<Long> roleEntityIds, List<Long> appInstanceEntityIds,
            List<Long> entitlementDefinitionEntityIds, String comments)
    throws SelfCertificationException {
        // The recipient's id is stamped into the decision tables after the task is created.
        User delegatedReviewer = userService.getUser(recipientId);
        Date actionDate = new Date();

        // The configuration is loaded only when idc lacks one; it is attached to idc before
        // delegateEntities runs.
        if (idc.getConfiguration() == null){
            IDCConfiguration config = idcManager.getCertificationConfiguration(idc.getId());
            idc.setConfiguration(config);
        }

        List<CertificationEntity> entitiesToDelegate = new ArrayList<CertificationEntity>();

        // Each list stays null for a type given no ids, which is how the decision-table updates
        // below are skipped for that type.
        List<Long> userRoleEntityIds = null, accountEntityIds = null, accountAttributeValueEntityIds = null;
        if (null != roleEntityIds && (!roleEntityIds.isEmpty())){
            // Only the entities not already delegated come back; their entity ids are collected
            // per type for the later decision-table update.
            List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(),
                    EntityType.USER_ROLE, roleEntityIds);
            entitiesToDelegate.addAll(memberships);
            userRoleEntityIds = new ArrayList<Long>();
            for(CertificationEntity e : memberships)
                userRoleEntityIds.add(e.getEntityId());
        }

        // Application instance ids resolve to ACCOUNT entities in the same way as roles.
        if (null != appInstanceEntityIds && (!appInstanceEntityIds.isEmpty())){
            List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(),
                    EntityType.ACCOUNT, appInstanceEntityIds);
            entitiesToDelegate.addAll(memberships);
            accountEntityIds = new ArrayList<Long>();
            for(CertificationEntity e : memberships)
                accountEntityIds.add(e.getEntityId());
        }

        // Entitlement definition ids resolve to ACCOUNT_ATTRIBUTE_VALUE entities.
        if (null != entitlementDefinitionEntityIds && (!entitlementDefinitionEntityIds.isEmpty())){
            List<CertificationEntity> memberships = getEntitiesToDelegate(idc.getId(),
                    EntityType.ACCOUNT_ATTRIBUTE_VALUE, entitlementDefinitionEntityIds);
            entitiesToDelegate.addAll(memberships);
            accountAttributeValueEntityIds = new ArrayList<Long>();
            for(CertificationEntity e : memberships)
                accountAttributeValueEntityIds.add(e.getEntityId());
        }


        // When every requested item is already delegated, or no ids were given, null is returned
        // and nothing is persisted. For example, two role ids whose memberships are both delegated
        // give null.
        if (entitiesToDelegate.isEmpty()){
            logger.info(" nothing to delegate in task:" + currentTaskUid + " certification name:" + idc.getName());
            return null;
        }

        // One delegate task covers all three types together; its uid is then written into each
        // type's decision rows.
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, lastReviewerId, 
            entitiesToDelegate, delegatedReviewer, comments, actionDate, currentTaskUid);
        //update the decision tables
        if (null != userRoleEntityIds)
            userCertificationDao.updateEntityDecisionTables(userRoleEntityIds, EntityType.USER_ROLE, null, delegatedReviewer.getId(), delegatedTaskUid);
        // A type given ids whose entities were all already delegated still has a non-null empty
        // list here, so the update runs with no ids.
        if (null != accountEntityIds)
            userCertificationDao.updateEntityDecisionTables(accountEntityIds, EntityType.ACCOUNT, null, delegatedReviewer.getId(), delegatedTaskUid);
        if (null != accountAttributeValueEntityIds)
            userCertificationDao.updateEntityDecisionTables(accountAttributeValueEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, delegatedReviewer.getId(), delegatedTaskUid);

        return delegatedTaskUid;
    }

    /**
     * Loads the phase-two entities of one type for the given ids and drops those whose last action
     * is LINE_ITEM_DELEGATED, so an item is not delegated twice.
     */
    private List<CertificationEntity> getEntitiesToDelegate(Long certId,
            EntityType entityType, List<Long> entityIds){
        // The DAO returns the candidates in phase-two state; nothing here checks that every
        // requested id was found.
        List<CertificationEntity> entitiesToDelegate = userCertificationDao.getCertificationEntitiesByType(certId, STATE_PHASE_2, entityIds, entityType);
        // clean entitiesToDelegate that are already delegated
        List<CertificationEntity> delegatedMemberships = new ArrayList<CertificationEntity>();
        for(CertificationEntity e : entitiesToDelegate){
            logger.finest(" entityId: "+ e.getEntityId() + " current action:" +  e.getLastAction());
            // Delegated entries go into a separate list instead of being removed inside the loop,
            // since removing from the list being iterated would fail.
            if (LINE_ITEM_DELEGATED.equals(e.getLastAction()))
                delegatedMemberships.add(e);
        }
        // removeAll compares through CertificationEntity equality and removes from the list the
        // DAO returned, which is then handed back.
        entitiesToDelegate.removeAll(delegatedMemberships);
        return entitiesToDelegate;
    }

    @Override
    public void unDelegateItemsPhaseOne(IdentityCertification idc,
            String currentTaskUid, Long lastReviewerId, List<Long> entityIds, String comments) {
        // One timestamp is shared by the task manager call and every row update, so all
        // undelegated rows carry the same action date.
        Date actionDate = new Date();
        // The task manager reverses the phase-one delegation for the USER line items first; the
        // UI-table updates follow.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, lastReviewerId, 
            entityIds, EntityType.USER, comments, actionDate, true);

        //update work for me status in ui tables
        userCertificationDao.updateTaskInfoForUsers(LINE_ITEM_CLAIMED,
                comments, actionDate, entityIds);

        //undelegate the items at child level
        for(EntityType entityType : new EntityType[]{EntityType.USER_ROLE,
                EntityType.ACCOUNT, EntityType.ACCOUNT_ATTRIBUTE_VALUE}){
            // Child rows get a null action, clearing their delegated state, while the user rows
            // above become LINE_ITEM_CLAIMED.
            userCertificationDao.updateTaskInfoForUserChildrenEntities(null, comments, actionDate, entityIds, entityType); 
        }
    }

    /**
     * Phase-two undelegation touches only task data through the task manager, type by type; the
     * decision rows are left untouched here.
     */
    @Override
    public void unDelegateItemsPhaseTwo(IdentityCertification idc,
            Long lastReviewerId, Map<EntityType, List<Long>> delegatedDetails, String comments) {
        Date actionDate = new Date();
        // The same action date applies to every entity type in the map.
        for(Entry<EntityType, List<Long>> entry : delegatedDetails.entrySet()) 
            certificationTaskManager.unDelegateItems(STATE_PHASE_2, lastReviewerId, 
                entry.getValue(), entry.getKey(), comments, actionDate, false);
    }

    /**
     * Bulk-loads one batch of feed users into a certification. It reuses stored user and role
     * snapshots unless they changed, creates account and attribute snapshots, merges earlier
     * certifications for incremental runs, and inserts everything in bulk. It returns the number
     * of user decision rows inserted.
     */
    @Override
    public int persistUsersBatch(IdentityCertification idc, List<IDCUser> batchOfUsers, List<IdentityCertification> _certifications) {
        // An empty or null batch returns 0 before any database access.
        if (batchOfUsers == null || batchOfUsers.isEmpty()) {
            return 0;
        }
        // The context only gathers timing statistics for logging; it has no bearing on what is
        // persisted.
        UserManagerContext batchStopWatchCtx = new UserManagerContext("Stats for persistUsersBatch batch size: " + batchOfUsers.size() + " users" );
        logger.log(Level.FINE, "Persisting " + batchOfUsers.size() + " IDCUsers");
        // User names and role names are collected first so that the latest stored snapshots can be
        // read with one query each rather than one per user.
        List<String> usernames = new ArrayList<String>();
        Set<String> roleNames = new HashSet<String>();

        // collect the user names and role names of the batch
        for (IDCUser bUser : batchOfUsers) {
            usernames.add(bUser.getUserName());
            List<IDCUserRole> roles = bUser.getRoles();
            if (roles != null) {
                for (IDCUserRole role : roles)
                    roleNames.add(role.getRoleName());
            }
        }

        SRMStopWatch sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("User read/check [read]", "users");
        sw.start();
        Map<String, IDCUser> existingUsers = new HashMap<String, IDCUser>();
        Map<String, IDCRole> existingRoles = new HashMap<String, IDCRole>();
        // Latest stored user snapshots for the batch's user names; when two share a name, the
        // later one in the returned list ends up in existingUsers.
        List<IDCUser> allUsersByUsernames = identityCertificationDao.getLatestIDCUserSnapshotsJDBC(usernames);
        logger.fine("User read by usernames in SQL [read] NEW : Objects read : " + ((allUsersByUsernames != null) ? allUsersByUsernames.size() : 0));
        for (IDCUser dUser : allUsersByUsernames)
            existingUsers.put(dUser.getUserName(), dUser);
        sw.suspend(usernames.size());
        sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Role read/check[read]", "role");
        sw.start();
        // Latest stored role snapshots for every role name in the batch, keyed by role name; the
        // set removes duplicate names beforehand.
        for (IDCRole dRole : identityCertificationDao
                .getLatestIDCRoleSnapshotsJDBC(new ArrayList<String>(roleNames)))
            existingRoles.put(dRole.getRoleName(), dRole);
        sw.suspend(roleNames.size());

        // -----------------------------------------------------------------
        // All the collections below are bulk persisted.
        // -----------------------------------------------------------------
        List<IDCUser> newUsers = new ArrayList<IDCUser>();
        // One decision row per user that stays in the certification. Entries may be removed again
        // by the incremental check at the end of the loop.
        List<IDCUser> certUsers = new ArrayList<IDCUser>();
        // Role snapshots that need inserting because no stored role matched or the feed role is
        // newer.
        List<IDCRole> newRoles = new ArrayList<IDCRole>();
        // User-role decision rows across the whole batch.
        List<IDCUserRole> userRoles = new ArrayList<IDCUserRole>();
        // Accounts of the batch, inserted both as snapshots and as decision rows.
        List<IDCAccount> allAccounts = new ArrayList<IDCAccount>();
        // Flattened account attributes of the batch, including nested attribute values.
        List<IDCAccountAttribute> accountAttributes = new ArrayList<IDCAccountAttribute>();
        // Users of earlier certifications keyed by user name. It is built lazily, once per batch,
        // for incremental runs that keep previous status.
        Map<String, IDCUser> existingCertUsers = null;
        IDCConfiguration config = idc.getConfiguration();
        sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Stats for loop batch all user processing", "user"); 
        sw.start();
        // A second stopwatch context times each user's account and entitlement building separately
        // from the batch-level steps.
        UserManagerContext userProcessingStopWatchCtx = new UserManagerContext("Stats individual user processing accounts/entitlements for " + batchOfUsers.size() + " users" );
        for (IDCUser bUser : batchOfUsers) {
            logger.log(Level.FINE, "IDCUser:" + bUser.getUserName());
            IDCUser certUser;
            // Set when earlier certifications hold roles or accounts for this user. Such a user is
            // dropped at the end if it has no current roles or accounts, even when users with no
            // accounts are certified.
            boolean oldIncrementalUser = false;
            IDCUser eUser = existingUsers.get(bUser.getUserName());
            // A new snapshot is made when none is stored, when isUserUpdated finds a change, or
            // when the SRM update date is newer than the user's last certification. The feed
            // object itself becomes the snapshot under a new CERTS_USER_SEQ id.
            if (eUser == null || isUserUpdated(bUser, eUser) || isUserUpdatedSRM(bUser)) {
                bUser.setId(findNextSequenceId("CERTS_USER_SEQ"));
                // Registering the new snapshot under its name means a later entry in the same
                // batch with that name is compared against it rather than the stored one.
                existingUsers.put(bUser.getUserName(), bUser);
                eUser = bUser;
                newUsers.add(eUser);
            }

            // Create the Certification user.
            certUser = new IDCUser();
            // The decision row points at the snapshot id, whether reused or new.
            certUser.setId(eUser.getId());
            // The entity id is taken from CERTD_USER_SEQ only when the first role or account is
            // attached, so a user with neither keeps -1.
            certUser.setEntityId(-1L); // assigned later if certuser is added to certUsers
            certUser.setUserName(bUser.getUserName());
            certUser.setCertificationId(idc.getId());
            certUser.setWorksForMe(bUser.getWorksForMe());
            certUser.setLastAction(bUser.getWorksForMe());
            certUser.setCertificationDate(bUser.getCertificationDate());
            certUser.setCertifiedBy(bUser.getCertifiedBy());
            // Added now and possibly removed by the incremental check at the end of this
            // iteration.
            certUsers.add(certUser);

            // Load individual user roles
            List<IDCUserRole> _userRoles = new ArrayList<IDCUserRole>();
            // Users with a null role list skip role handling entirely, including the incremental
            // role merge.
            if (bUser.getRoles() != null) {
                List<IDCUserRole> roles = bUser.getRoles();
                for (IDCUserRole uRole : roles) {
                    IDCRole tmpRole = existingRoles.get(uRole.getRoleName());
                    // A new role snapshot is made when no role with that name is stored, or when
                    // both dates are present and the stored one is earlier. With a stored date T1
                    // and a feed date T2 after T1, the feed role gets a new CERTS_ROLE_SEQ id.
                    if (tmpRole == null
                            || (uRole.getUpdateDate() != null
                            && tmpRole.getUpdateDate() != null && tmpRole
                            .getUpdateDate().before(uRole.getUpdateDate()))) {
                        uRole.setId(findNextSequenceId("CERTS_ROLE_SEQ"));
                        // The new role replaces the map entry, so later users in the batch holding
                        // the same role reuse this snapshot instead of creating another.
                        existingRoles.put(uRole.getRoleName(), uRole);
                        tmpRole = uRole;
                        newRoles.add(tmpRole);

                    }

                    // The membership row takes its id and IAM role id from the snapshot and its
                    // risk, provisioning and request data from the feed role.
                    IDCUserRole userRole = new IDCUserRole();
                    userRole.setId(tmpRole.getId());
                    userRole.setRoleName(tmpRole.getRoleName());
                    userRole.setUserId(eUser.getId());
                    userRole.setCertificationId(idc.getId());
                    userRole.setIAMRoleId(tmpRole.getIAMRoleId());
                    userRole.setSummaryRisk(uRole.getSummaryRisk());
                    userRole.setUserRoleItemRisk(uRole.getUserRoleItemRisk());
                    userRole.setOpenSodViolations(uRole.getOpenSodViolations());
                    userRole.setLastCertificationDecision(uRole
                            .getLastCertificationDecision());
                    userRole.setProvisioningMethod(uRole
                            .getProvisioningMethod());
                    userRole.setProvisionedBy(uRole.getProvisionedBy());
                    userRole.setRequestDate(uRole.getRequestDate());
                    userRole.setRequesterLogin(uRole.getRequesterLogin());
                    userRole.setRequestKey(uRole.getRequestKey());
                    userRole.setLastCertRisk(uRole.getLastCertRisk());
                    userRole.setProvMechRisk(uRole.getProvMechRisk());
                    // The first role of the user triggers the entity id allocation; later roles
                    // reuse it as their parent entity id.
                    if(certUser.getEntityId() == -1L) certUser.setEntityId(findNextSequenceId("CERTD_USER_SEQ"));
                    userRole.setParentEntityId(certUser.getEntityId());
                    _userRoles.add(userRole);
                }

                // Incremental runs merge the roles of earlier certifications, matched through the
                // snapshot's IAM user id.
                if (idc.isIncremental() && _certifications != null) {
                    // Load existing roles that are not part of the feed.
                    List<IDCUserRole> _roles = loadCumulativeUserRolesFromCertifications(eUser.getIamUserId(), _certifications);
                    // A null result leaves the feed roles unchanged. An empty list also leaves
                    // them, since getIncrementalUserRoles then keeps every current role.
                    if (_roles != null) {
                        if (_roles.size() > 0) {
                            oldIncrementalUser = true;
                        }
                        // For example, with feed roles A and B and earlier role A, the result is
                        // just B, or A and B with A's earlier decision fields copied when previous
                        // status is kept.
                        List<IDCUserRole> updatedRoles = getIncrementalUserRoles(_userRoles, _roles, idc.isIncrementalWithPreviousStatus());
                        if (updatedRoles != null && updatedRoles.size() > 0) {

                            // The feed roles are replaced by the merged result; an empty result
                            // clears them, so no role rows are written for this user.
                            _userRoles.clear();
                            _userRoles.addAll(updatedRoles);

                        } else {

                            _userRoles.clear();

                        }
                    }
                }
                // Only what survived the merge joins the batch-wide role list.
                userRoles.addAll(_userRoles);
            }

            // Load individual user accounts
            List<IDCAccount> _userAccounts = new ArrayList<IDCAccount>();
            // Attributes of this user's accounts, kept separate until the incremental merge has
            // decided which accounts remain.
            List<IDCAccountAttribute> _accountAttributes = new ArrayList<IDCAccountAttribute>();
            if (bUser.getAccounts() != null) {
                // The current time is appended to the stopwatch name so that every user gets a
                // distinct stopwatch.
                String tmStr = Long.toString(System.currentTimeMillis());
                SRMStopWatch sw1 = userProcessingStopWatchCtx.getMTSRMStopWatches().getStopWatch(bUser.getFullName()+tmStr+": build both accounts & entitlements ", "account+entitlement");
                sw1.start();
                for (IDCAccount account : bUser.getAccounts()) {
                    // Every feed account gets a new CERTS_ACCOUNT_SEQ id; unlike users and roles,
                    // accounts are not matched against stored snapshots.
                    account.setId(findNextSequenceId("CERTS_ACCOUNT_SEQ"));
                    account.setUserId(eUser.getId());
                    account.setCertificationId(idc.getId());
                    // The first account allocates the user's entity id if no role already did.
                    if(certUser.getEntityId()==-1L) certUser.setEntityId(findNextSequenceId("CERTD_USER_SEQ"));
                    account.setParentEntityId(certUser.getEntityId());
                    // New accounts start in STATE_NEW; certifyUserAccount later moves them to
                    // in-progress or complete.
                    account.setState(STATE_NEW);
                    if (account.getIDCAttributes() != null) {
                        // The account's attribute tree is flattened into rows with their own ids,
                        // parents and the account's parent entity id.
                        _accountAttributes.addAll(createAccountAttributes(account, batchStopWatchCtx));
                    } else {
                        logger.log(Level.FINE, "account " + account.getName() + " has no attributes");
                    }

                    _userAccounts.add(account);
                }

                // The cumulative accounts are looked up by the feed user's IAM user id, while the
                // role merge above uses the snapshot's.
                if (idc.isIncremental() && _certifications != null) {
                    List<IDCAccount> _accounts = loadCumulativeAccountsFromCertificationsByIamUserId(bUser.getIamUserId(), _certifications, idc.isIncrementalWithPreviousStatus());
                    if (_accounts != null) {
                        if (_accounts.size() > 0) {
                            oldIncrementalUser = true;
                        }
                        // The inherited getIncrementalIDCAccounts decides which accounts remain
                        // once earlier certifications are considered; the previous-status flag is
                        // passed through.
                        List<IDCAccount> updatedAccounts = getIncrementalIDCAccounts(_userAccounts, _accounts, idc.isIncrementalWithPreviousStatus());
                        if (updatedAccounts != null && updatedAccounts.size() > 0) {

                            logger.log(Level.FINE, "--> " + updatedAccounts.size() + " accounts have been updated");
                            // Both lists are rebuilt from the merged accounts, so their attributes
                            // are created again from the merged account objects.
                            _userAccounts.clear();
                            _accountAttributes.clear();

                            for (IDCAccount updatedAccount : updatedAccounts) {
                                if (updatedAccount.getIDCAttributes() != null) {
                                    // An account with a non-null attribute collection is kept when
                                    // the configuration certifies accounts without attributes or
                                    // when it holds at least one attribute. An account with a null
                                    // collection is dropped.
                                    if (idc.getConfiguration().isCertifyAccountsWithNoAttributes()
                                            || updatedAccount.getIDCAttributes().size() > 0) {
                                        _userAccounts.add(updatedAccount);
                                        _accountAttributes.addAll(createAccountAttributes(updatedAccount, batchStopWatchCtx));
                                    }
                                }
                            }

                        } else {

                            // No remaining accounts means the user contributes no account or
                            // attribute rows.
                            logger.log(Level.FINE, "--> No accounts have been updated, ");
                            _userAccounts.clear();
                            _accountAttributes.clear();

                        }
                    }
                }
                // The batch-wide lists receive this user's surviving accounts and attributes.
                allAccounts.addAll(_userAccounts);
                accountAttributes.addAll(_accountAttributes);
                // The stopwatch count is the number of accounts plus attribute rows built for this
                // user.
                sw1.suspend( _userAccounts.size() + _accountAttributes.size());
            }

            // -----------------------------------------------------------------
            // Incremental items is not considered when there is not any role or account item. 
            // -----------------------------------------------------------------
            if (idc.isIncremental()) {
                // Previous decisions are copied onto the decision row only when the certification
                // keeps previous status.
                if (idc.isIncrementalWithPreviousStatus()) {
                    // Add user status from latest certification.
                    // Create list of users from all certifications.
                    if (existingCertUsers == null) {
                        // Built on the first user that needs it and reused for the rest of the
                        // batch.
                        existingCertUsers = new HashMap<String, IDCUser>();
                        if (_certifications != null) {
                            // The caller's list is reversed so that earlier list positions are
                            // read last and their users win in the map. With [C1, C2] the order
                            // becomes C2 then C1, so C1's entry is kept.
                            Collections.reverse(_certifications);
                            for (IdentityCertification cert : _certifications) {
                                List<IDCUser> existingCertUserList = identityCertificationDao.getIDCUsersByCertification(cert.getId());
                                if (existingCertUserList != null) {
                                    for (IDCUser existingCertUser : existingCertUserList) {
                                        String userName = existingCertUser.getUserName();
                                        existingCertUsers.put(userName,
                                                existingCertUser);
                                    }
                                }
                            }
                            // Reversing again restores the caller's order, since the list is
                            // shared with the caller and the merge helpers.
                            Collections.reverse(_certifications);
                        }
                    }

                    String certUserName = certUser.getUserName();
                    // A match by user name copies the earlier decision, comments, date, certifier
                    // and reports-to id; lastAction keeps the feed's worksForMe value.
                    if (existingCertUsers != null && existingCertUsers.containsKey(certUserName)) {
                        IDCUser existingCertUser = existingCertUsers.get(certUserName);
                        certUser.setWorksForMe(existingCertUser.getWorksForMe());
                        certUser.setCertificationComments(existingCertUser.getCertificationComments());
                        certUser.setCertificationDate(existingCertUser.getCertificationDate());
                        certUser.setCertifiedBy(existingCertUser.getCertifiedBy());
                        certUser.setReportsToUserId(existingCertUser.getReportsToUserId());

                    }
                }
                // After loading status and role status
                if ((_userRoles != null && _userRoles.size() > 0)
                        || (_userAccounts != null && _userAccounts.size() > 0)
                        || (!oldIncrementalUser && config
                        .isCertifyUsersWithNoAccounts())) {
                    // leave certUser in the certUsers collection
                } else {
                    // The decision row is removed only when the user has no remaining roles or
                    // accounts and is not a new user certified without accounts. No child row then
                    // refers to it, though a new user snapshot is still inserted.
                    certUsers.remove(certUser);
                }
            }
        }

        // The loop stopwatch is charged with the batch size, not the number of users kept.
        sw.suspend(batchOfUsers.size());
        logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());

        // User snapshots and their UDF values are inserted before the decision rows that refer to
        // them.
        if (newUsers.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user snapshot table[write]", "user");
            sw.start();
            identityCertificationDao.insertIDCUsersJDBC(newUsers);
            udfUserDao.insertUserUDFList(newUsers);
            sw.suspend(newUsers.size());
        }
        // Decision rows only for users that survived the incremental filtering.
        if (certUsers.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert user decision table[write]", "user");
            sw.start();
            /*** persist a batch of users in the decision table ***/
            userCertificationDao.insertIDCCertUsersJDBC(certUsers);
            sw.suspend(certUsers.size());
        }
        // Role snapshots come before the role decision rows, and catalog UDFs are written for new
        // roles that carry a non-empty UDF map.
        if (newRoles.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role snapshot table[write]", "roles");
            sw.start();
            idcRoleDao.insertIDCRolesJDBC(newRoles);
            for (IDCRole newRole : newRoles)
                if (newRole.getUdfMap() != null && newRole.getUdfMap().size() > 0) {
                    idcCatalogUDFDao.insertCatalogUDFs(newRole.getId(), EntityType.ROLE, newRole.getUdfMap());
                }

            sw.suspend(newRoles.size());

        }
        // Membership rows across all users of the batch, linked to role snapshot ids and user
        // entity ids.
        if (userRoles.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert role decision table[write]", "roles");
            sw.start();
            userCertificationDao.insertIDCUserRolesJDBC(userRoles);
            sw.suspend(userRoles.size());

        }
        // Each account is inserted twice: once into the snapshot table and once into the decision
        // table.
        if (allAccounts.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts snapshot table[write]", "accounts");
            sw.start();
            identityCertificationDao.insertIDCAccountsJDBC(allAccounts);
            sw.suspend(allAccounts.size());
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert accounts decision table[write]", "accounts");
            sw.start();
            userCertificationDao.insertIDCUserAccountsJDBC(allAccounts);
            sw.suspend(allAccounts.size());
        }
        // All attribute snapshots are inserted together with their catalog UDFs, but only the rows
        // that getCertifiableAttributes keeps go into the decision table.
        if (accountAttributes.size() > 0) {
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert entitlement snapshot table[write]", "entitlements");
            sw.start();
            identityCertificationDao.insertIDCAccountAttributesJDBC(accountAttributes);
            sw.suspend(accountAttributes.size());

            for (IDCAccountAttribute aa : accountAttributes)
                if (aa.getUdfMap() != null && aa.getUdfMap().size() > 0)
                    idcCatalogUDFDao.insertCatalogUDFs(aa.getId(), EntityType.ACCOUNT_ATTRIBUTE_VALUE, aa.getUdfMap());

            List<IDCAccountAttribute> certifiableAccountAttributes = getCertifiableAttributes(accountAttributes);
            sw = batchStopWatchCtx.getMTSRMStopWatches().getStopWatch("Insert entitlement decision table[write]", "entitlements");
            sw.start();
            userCertificationDao.insertIDCUserAccountAttributesJDBC(certifiableAccountAttributes);
            sw.suspend(certifiableAccountAttributes.size());
        }
        logger.fine(userProcessingStopWatchCtx.getMTSRMStopWatches().preetyPrintAllThreadsStopWatches());
        // The count reflects users kept after incremental filtering. A batch of 10 with 3 users
        // removed returns 7.
        return certUsers.size();
    }

    /**
     * Tells whether an SRM update is newer than the user's most recent certification. A null SRM
     * date, or no earlier certification, gives false.
     */
    private boolean isUserUpdatedSRM(IDCUser newUser){
        boolean isNeeded = false;

        if (newUser.getSrmUpdateDate() == null) {
            isNeeded = false;
        } else {
            Date lastCertDate = identityCertificationDao
                    .getLastCertificationCreateDateForUserJDBC(newUser
                            .getUserName());
            // Both dates must be present; equal dates don't count as newer.
            if (lastCertDate != null
                    && newUser.getSrmUpdateDate().after(lastCertDate)) {
                isNeeded = true;
            }
        }

        return isNeeded;
    }

    /**
     * Decides whether a feed user needs a new snapshot. With no stored snapshot, a stored snapshot
     * without an update date, or any SRM date on the feed user, it returns true outright.
     * Otherwise it compares update dates and summary risk.
     */
    private boolean isUserUpdated(final IDCUser newUser,
            final IDCUser existingUser) {
        boolean isUpdated = false;

        // Its caller already handles a missing snapshot before calling, so this branch only guards
        // direct use.
        if (existingUser == null) {
            isUpdated = true;
        }
        else if (existingUser.getUpdateDate() != null
                && newUser.getSrmUpdateDate() == null) {

            // A newer feed update date means the user changed: stored T1 and feed T2 after T1
            // gives true.
            if (existingUser.getUpdateDate() != null
                    && newUser.getUpdateDate() != null
                    && existingUser.getUpdateDate().before(
                            newUser.getUpdateDate())) {
                isUpdated = true;
            } else if (existingUser.getSummaryRisk() == null
                    && newUser.getSummaryRisk() != null) {
                // Gaining a summary risk counts as a change. Losing one (stored value, feed null)
                // does not, and neither does an equal value.
                isUpdated = true;
            } else if (existingUser.getSummaryRisk() != null
                    && newUser.getSummaryRisk() != null
                    && !existingUser.getSummaryRisk().equals(
                            newUser.getSummaryRisk())) {
                isUpdated = true;
            }
        }
        else {
            // Reached when the stored snapshot has no update date or the feed user carries an SRM
            // update date.
            isUpdated = true;
        }

        if (isUpdated) {
            logger.log(Level.FINE,
                    "user:" + newUser.getUserName() + " was updated");
        }

        return isUpdated;
    }

    /**
     * Collects the user's roles across earlier certifications, keyed by IAM role id; the first
     * certification in list order that holds a role supplies it.
     */
    private List<IDCUserRole> loadCumulativeUserRolesFromCertifications(
            Long iamUserId, List<IdentityCertification> certifications) {

        // Roles are keyed by IAM role id, so the same role held in several certifications appears
        // once.
        Map<Long, IDCUserRole> cumulativeRoles = new HashMap<Long, IDCUserRole>();

        for (IdentityCertification idc : certifications) {
            // Certifications where the user is absent are skipped.
            IDCUser certUser = identityCertificationDao
                    .getIDCUserByCertificationAndIAMUserId(idc.getId(),
                            iamUserId);
            if (certUser != null) {
                List<IDCUserRole> roles = identityCertificationDao
                        .getIDCUserRolesByUser(idc.getId(), certUser.getId());
                if (roles != null) {
                    for (IDCUserRole role : roles) {
                        // An entry already present keeps its earlier value; later certifications
                        // can't replace it.
                        IDCUserRole _role = cumulativeRoles.get(role
                                .getIAMRoleId());
                        if (_role == null) {

                            // Create a clone of the role to preserve the value
                            // in the database.
                            IDCUserRole r = new IDCUserRole();
                            // Spring's copyProperties copies property values onto a new object, so
                            // later changes to the merged role leave the DAO-loaded instance
                            // alone.
                            BeanUtils.copyProperties(role, r);
                            cumulativeRoles.put(role.getIAMRoleId(), r);

                        }
                    }
                }
            }
        }
        // Values come out of a HashMap, so their order does not follow the certifications.
        return new ArrayList<IDCUserRole>(cumulativeRoles.values());
    }

    /**
     * Returns the feed roles that are new compared with earlier certifications. With previous
     * status kept, roles seen before are also returned with their earlier decision fields copied
     * onto the feed objects.
     */
    private List<IDCUserRole> getIncrementalUserRoles(
            List<IDCUserRole> currentRoles, List<IDCUserRole> previousRoles,
            boolean incrementalWithPreviousStatus) {
        List<IDCUserRole> roles = new ArrayList<IDCUserRole>();
        // Earlier roles are keyed by IAM role id; null entries in either list are ignored.
        Map<Long, IDCUserRole> rolesMap = new HashMap<Long, IDCUserRole>();
        if (previousRoles != null) {
            for (IDCUserRole previousRole : previousRoles) {
                if (previousRole != null) {
                    rolesMap.put(previousRole.getIAMRoleId(), previousRole);
                }
            }
        }
        if (currentRoles != null) {
            for (IDCUserRole currentRole : currentRoles) {
                if (currentRole != null) {
                    IDCUserRole _role = rolesMap.get(currentRole.getIAMRoleId());
                    // A role absent from earlier certifications is returned as-is, with its feed
                    // data.
                    if (_role == null) {
                        roles.add(currentRole);
                    } else if (incrementalWithPreviousStatus) {
                        // The decision, comments, date, certifier and status end date come from
                        // the earlier certification, while the risk and provisioning data stay
                        // those of the feed.
                        currentRole.setCertified(_role.getCertified());
                        currentRole.setCertificationComments(
                                _role.getCertificationComments());
                        currentRole.setCertificationDate(
                                _role.getCertificationDate());
                        currentRole.setCertifiedBy(_role.getCertifiedBy());
                        currentRole.setStatusEndDate(_role.getStatusEndDate());
                        roles.add(currentRole);
                    }
                }
            }
        }
        // Without previous status, roles that were seen before are left out, so only new
        // memberships are certified again.
        return roles;
    }

    /**
     * Flattens one account's attribute tree into rows, starting at parent id 0 for top-level
     * values.
     */
    private List<IDCAccountAttribute> createAccountAttributes(IDCAccount account, UserManagerContext ctx) {
        List<IDCAccountAttribute> idcAcctAttrs = new ArrayList<IDCAccountAttribute>();
        // The account's certification, user, account and parent entity ids are copied onto every
        // row created.
        createAccountAttributes(account.getCertificationId(), 
            account.getUserId(), account.getId(), 0L, account.getIDCAttributes(), account.getParentEntityId(), ctx, idcAcctAttrs);
        return idcAcctAttrs;
    }

    /**
     * Recursive worker: one row per attribute value, followed right away by the rows of its nested
     * attributes.
     */
    private void createAccountAttributes(Long certId, Long userId, Long accountId, Long parentId,
        IDCAttributes attributes, Long parentEntityId, UserManagerContext ctx, List<IDCAccountAttribute> idcAcctAttrs) {

        // change the parent id from null to 0.
        if (parentId == null)
            parentId = 0L;

        // A null or empty attribute collection adds nothing, which also ends the recursion.
        if (attributes != null && attributes.size() != 0) {
            for (IDCAttribute ida : attributes.getAll()) {
                for (IDCAttributeValue attributeValue : ida.getIDCAttributeValues()) {    
                    IDCAccountAttribute accountAttribute = new IDCAccountAttribute();
                    copyIDCAttributeValueToIDCAccountAttribute(attributeValue, accountAttribute);
                    // Each value gets its id before the recursion, so its children can use it as
                    // their parent id.
                    Long aaId = findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ");
                    IDCAttributes aavAttrs = attributeValue.getAttributes();
                    
                    
                    accountAttribute.setId(aaId);
                    accountAttribute.setCertificationId(certId);
                    accountAttribute.setUserId(userId);
                    accountAttribute.setAccountId(accountId);
                    // Top-level rows get 0 as parent, the same root marker that
                    // constructAccountAttributeHierarchy looks for when rebuilding the tree.
                    accountAttribute.setParentId(parentId);
                    accountAttribute.setParentEntityId(parentEntityId);
                    accountAttribute.setAttributeId(ida.getAttributeId());
                    accountAttribute.setAttributeLabel(ida.getLabel());                    
                    accountAttribute.setAttributeName(ida.getName());
                    // Every row built here counts as changed since the last certification and
                    // carries the current time as its update date.
                    accountAttribute.setChangedSinceLast(true);
                    accountAttribute.setUpdateDate(new Date()); // Update Date
                    idcAcctAttrs.add(accountAttribute);
                                      
                    // Nested attributes of a value are flattened with the value's row id as their
                    // parent. For a Group value A holding a sub-attribute value R, the list
                    // becomes A with parent 0, then R with A's id as parent.
                    if (aavAttrs != null && aavAttrs.size() != 0) {
                        createAccountAttributes(certId, userId, accountId, aaId, aavAttrs, parentEntityId, ctx, idcAcctAttrs);
                    }
                    
                }
            }
        }
    }
    
    /**
     * Copies the decision, risk, provisioning, request and catalog data of an attribute value onto
     * a row. The row's own id, parent, account, user and attribute name are left for the caller.
     */
    private void copyIDCAttributeValueToIDCAccountAttribute(IDCAttributeValue fromAV, IDCAccountAttribute toAA){
        toAA.setAttributeValue(fromAV.getValue());
        toAA.setGlossaryDefinition(fromAV.getGlossaryDefinition());
        toAA.setGlossaryShortDescription(fromAV.getGlossaryShortDescription());
        toAA.setCertified(fromAV.getCertified());
        toAA.setCertificationComments(fromAV.getCertificationComments());
        toAA.setCertificationDate(fromAV.getCertificationDate());
        toAA.setCertifiedBy(fromAV.getCertifiedBy());
        toAA.setStatusEndDate(fromAV.getStatusEndDate());
        toAA.setRemediationComments(fromAV.getRemediationComments());
        toAA.setRemediationDate(fromAV.getRemediationDate());
        toAA.setRemediationStatus(fromAV.getRemediationStatus());
        toAA.setIamAttributeValueId(fromAV.getIamAttributeValueId());
        toAA.setProvisioningMethod(fromAV.getProvisioningMethod());
        toAA.setProvisionedBy(fromAV.getProvisionedBy());
        toAA.setSummaryRisk(fromAV.getSummaryRisk());
        toAA.setItemRisk(fromAV.getItemRisk());
        toAA.setLastCertRisk(fromAV.getLastCertRisk());
        toAA.setProvMechRisk(fromAV.getProvMechRisk());
        toAA.setOpenSodViolations(fromAV.getOpenSodViolations());
        toAA.setLastCertificationDecision(fromAV.getLastCertificationDecision());
        toAA.setAccessPolicyName(fromAV.getAccessPolicyName());
        toAA.setRequesterLogin(fromAV.getRequesterLogin());
        toAA.setRequestKey(fromAV.getRequestKey());
        toAA.setRequestDate(fromAV.getRequestDate());
        toAA.setAuditObjective(fromAV.getAuditObjective());
        toAA.setEntityType(fromAV.getEntityType());
        toAA.setCategory(fromAV.getCategory());
        toAA.setDataOwner(fromAV.getDataOwner());
        toAA.setEntitlementDefinitionId(fromAV.getEntitlementDefinitionId());
        toAA.setCertifiable(fromAV.isCertifiable());
        toAA.setSrmCreateDate(fromAV.getSrmCreateDate());
        toAA.setSrmUpdateDate(fromAV.getSrmUpdateDate());
        toAA.setLastAction(fromAV.getLastAction());
        toAA.setLastReviewerId(fromAV.getLastReviewerId());
        toAA.setLastReviewerTaskUid(fromAV.getLastReviewerTaskUid());
        toAA.setEntityId(fromAV.getEntityId());
        toAA.setRecipientId(fromAV.getRecipientId());
        toAA.setUdfMap(fromAV.getUdfMap());
        toAA.setTaskActions(fromAV.getTaskActions());
    }

    /**
     * Merges a user's accounts from earlier certifications by IAM account id. The first
     * certification in list order supplies each account; later ones only add attribute names and
     * values not yet present.
     */
    public List<IDCAccount> loadCumulativeAccountsFromCertificationsByIamUserId(
            Long iamUserId, List<IdentityCertification> certifications, boolean incrementalWithPreviousStatus) {
        logger.log(Level.FINE, "--> loading cumulative accounts from existing certification for iamUserId: " + iamUserId);

        // Keyed by IAM account id, so an account present in several certifications is merged into
        // one.
        Map<Long, IDCAccount> cumulativeAccounts = new HashMap<Long, IDCAccount>();

        for (IdentityCertification idc : certifications) {
            logger.log(Level.FINE, " Checking Certification " + idc.getName() + " for iamUser " + iamUserId);
            List<IDCAccount> accounts = identityCertificationDao.getIDCAccountsByIamUser(idc.getId(), iamUserId);
            if (accounts != null) {
                logger.log(Level.FINE, "----> user had " + accounts.size() + " accounts in '" + idc.getName() + "' certification");
                for (IDCAccount account : accounts) {
                    logger.log(Level.FINE, "-----> account : " + account.getName());
                    // Top-level attributes are loaded into the account read from the database,
                    // without glossary data, so their values can be compared below.
                    loadAccountDetailsComplete(account, false);

                    IDCAccount _account = cumulativeAccounts.get(account.getIamAccountId());

                    if (_account == null) {
                        // Create a clone of the account to preserve the value
                        // in the database.
                        IDCAccount a = new IDCAccount();
                        // Spring's copyProperties copies property references, so the copy shares
                        // the loaded IDCAttributes object and later merges change that object too.
                        BeanUtils.copyProperties(account, a);
                        cumulativeAccounts.put(account.getIamAccountId(), a);

                    } else {
                        // Compare attributes;
                        IDCAttributes _attributes = _account.getIDCAttributes();
                        // A missing attribute collection gets a new empty one for the comparison
                        // below; it is not attached to the stored account.
                        if (_attributes == null) {
                            _attributes = new IDCAttributes();
                        }
                        
                        IDCAttributes attributes = account.getIDCAttributes();
                        if (attributes != null) {
                            for (IDCAttribute attribute : attributes.getAll()) {
                                
                                if (attribute != null) {
                                    logger.log(Level.FINE, "------> attribute : " + attribute.getName());
                                    IDCAttribute _attribute = _attributes.get(attribute.getName());
                                    if (_attribute == null) {
                                        // An attribute name not seen before is added whole, taking
                                        // the later certification's value list as it stands.
                                        _attribute = new IDCAttribute(attribute.getName());
                                        _attribute.setLabel(attribute.getLabel());
                                        _attribute.setIDCAttributeValues(attribute.getIDCAttributeValues() != null ? attribute.getIDCAttributeValues() : new ArrayList<IDCAttributeValue>());
                                        _attributes.add(_attribute);
                                        // The new attribute already holds all its values, so the
                                        // value comparison is skipped for it.
                                        continue;
                                    }
                                    List<IDCAttributeValue> _attributeValues = _attribute.getIDCAttributeValues();
                                    // A missing value list is replaced by an empty list attached
                                    // to the attribute, so additions below are kept.
                                    if (_attributeValues == null) {
                                        _attributeValues = new ArrayList<IDCAttributeValue>();
                                        _attribute.setIDCAttributeValues(_attributeValues);
                                    }
                                    
                                    List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                                    if (attributeValues != null) {
                                        // Additions are gathered apart from the list being
                                        // searched and appended after the search, so it isn't
                                        // changed while it is read.
                                        List<IDCAttributeValue> valuesToAdd = new ArrayList<IDCAttributeValue>();
                                        
                                        for (IDCAttributeValue attributeValue : attributeValues) {
                                            boolean found = true;
                                            String value = attributeValue.getValue();
                                            
                                            // StringUtils.isEmpty is true for null and for an
                                            // empty string, so such values are never merged.
                                            if (StringUtils.isEmpty(value)) { // skip empty values
                                                continue;
                                            }
                                          for (IDCAttributeValue _attributeValue : _attributeValues) {
                                                if (_attributeValue == null) {
                                                    continue;
                                                }
                                                String _value = _attributeValue.getValue();
                                                // Values match ignoring case, so ADMIN from one
                                                // certification matches admin from another.
                                                found = StringUtils.equalsIgnoreCase(value, _value);
                                                
                                                    if (found) {
                                                        if (incrementalWithPreviousStatus) {
                                                            // Cloning the attribute value is not necessary because this is a flat list.
                                                            valuesToAdd.add(_attributeValue);
                                                        }
                                                        // Once the attribute was found, exit from loop.
                                                        break;
                                                    }
                                                }
                                                // A value is added only when the search ended
                                                // without a match.
                                                if (!found) {
                                                    valuesToAdd.add(attributeValue);
                                                }
                                            }
                                            // The values found in this certification are appended
                                            // to the merged attribute once its loop is done.
                                            _attributeValues.addAll(valuesToAdd);
                                            logger.log(Level.FINE, "------> values : " + _attributeValues);
                                        }
                                    
                                }
                            }
                        }
                    }
                }
            }
        }
        // Values come out of a HashMap, so the account order is not that of the certifications.
        return new ArrayList<IDCAccount>(cumulativeAccounts.values());
    }

    /**
     * Shortcut that loads the full attribute hierarchy of the account.
     */
    public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary) {
        loadAccountDetailsComplete(account, loadGlossary, true);
    }
    
    /**
     * Fills the account's IDCAttributes from its stored attribute rows. It does nothing for a null
     * account.
     */
    public void loadAccountDetailsComplete(IDCAccount account, boolean loadGlossary, boolean loadHierarchicalAttributeValues) {
        if (account != null) {
            List<IDCUserAccountAttribute> accountAttributes;
            // The hierarchical query loads every attribute row of the account; the other query
            // loads only rows under parent 0, the top-level values.
            if (loadHierarchicalAttributeValues){
                accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationIncr(
                        account.getCertificationId(), account.getId());
            } else {
                accountAttributes = identityCertificationDao.getIDCAccountAttributesByCertificationAndParentAttributesIncr(
                    account.getCertificationId(), account.getId(), 0L, null);
            }
            
            // The result is attached to the account itself; the return value is not used.
            constructIDCAttributesFromAccountAttributes(account, accountAttributes, loadGlossary, true);
        }
    }

    /**
     * Groups attribute rows by attribute name into the account's IDCAttributes, making one value
     * per row and nesting child rows under their value. It returns the account's attribute
     * collection, or null when there are no rows.
     */
    private IDCAttributes constructIDCAttributesFromAccountAttributes(IDCAccount account, List<? extends IDCAccountAttribute> accountAttributes, boolean loadGlossary, boolean createHierarchy) {
        IDCAttributes attributes = null;

        // map of attribute name to it's possible values.
        Map<String, List<String>> attributeValueMap = new HashMap<String, List<String>>();
        // The name-to-values map is filled only when glossary loading is asked for; it is passed
        // on to createIDCAttributes.
        if (accountAttributes != null && loadGlossary == true) {
            for (IDCAccountAttribute aa : accountAttributes) {
                List<String> attributeValues = null;
                if (attributeValueMap.get(aa.getAttributeName()) != null) {
                    attributeValues = attributeValueMap.get(aa.getAttributeName());
                } else {
                    attributeValues = new ArrayList<String>();
                }
                attributeValues.add(aa.getAttributeValue());
                attributeValueMap.put(aa.getAttributeName(), attributeValues);
            }
        }

        // construct account attribute hierarchy.
        if (createHierarchy) {
            // After this call the list holds only top-level rows, each with its children attached.
            // Rows used in the tree are removed from the list passed in.
            accountAttributes = constructAccountAttributeHierarchy(accountAttributes, null);
        }

        if (accountAttributes != null) {
            for (IDCAccountAttribute aa : accountAttributes) {
                // The account's existing collection is reused, so rows are added to any attributes
                // it already holds.
                attributes = account.getIDCAttributes();
                if (attributes == null) {
                    attributes = new IDCAttributes();
                    account.setIDCAttributes(attributes);
                }
                
                // Attributes are matched by name, so several rows with the same name become
                // several values of one attribute.
                IDCAttribute attribute = attributes.get(aa.getAttributeName()); // find attribute
                if (attribute == null) {
                    // Create new attribute.
                    attribute = new IDCAttribute(aa.getAttributeName());
                    attribute.setAttributeId(aa.getAttributeId());
                    attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
                    attribute.setAttributeId(aa.getAttributeId());
                    attribute.setLabel(aa.getAttributeLabel());
                }

                // Each row becomes one attribute value carrying its decision, remediation,
                // provisioning and risk data.
                IDCAttributeValue attributeValue = new IDCAttributeValue();
                attributeValue.setId(aa.getId());
                attributeValue.setValue(aa.getAttributeValue());
                attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
                attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
                attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
                attributeValue.setCertified(aa.getCertified());
                attributeValue.setHighPrivileged(aa.getHighPrivileged());
                attributeValue.setCertificationComments(aa .getCertificationComments());
                attributeValue.setCertificationDate(aa.getCertificationDate());
                attributeValue.setCertifiedBy(aa.getCertifiedBy());
                attributeValue.setStatusEndDate(aa.getStatusEndDate());
                attributeValue.setRemediationComments(aa.getRemediationComments());
                attributeValue.setRemediationStatus(aa.getRemediationStatus());
                attributeValue.setRemediationDate(aa.getRemediationDate());
                attributeValue.setProvisioningMethod(aa.getProvisioningMethod());
                attributeValue.setProvisionedBy(aa.getProvisionedBy());
                attributeValue.setLastCertRisk(aa.getLastCertRisk());
                attributeValue.setProvMechRisk(aa.getProvMechRisk());
                attributeValue.setItemRisk(aa.getItemRisk());
                attributeValue.setSummaryRisk(aa.getSummaryRisk());
                attributeValue.setOpenSodViolations(aa.getOpenSodViolations());
                attributeValue.setLastCertificationDecision(aa.getLastCertificationDecision());
                // Values built here are marked certifiable whatever the row says.
                attributeValue.setCertifiable(true);
                attribute.getIDCAttributeValues().add(attributeValue);

                // create attributes recursively
                if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
                    // Child rows become a nested IDCAttributes under this value, built level by
                    // level by createIDCAttributes.
                    attributeValue.setAttributes(createIDCAttributes(aa .getAccountAttributes(), attributeValueMap, loadGlossary));
                }

                // Storing the attribute again after every value keeps the collection in step when
                // it was newly created for this row.
                attributes.put(attribute);
            }
        }
        return attributes;
    }


    /**
     * Recursively builds the attribute hierarchy below the given parent from a flat list.
     * Attributes moved into the hierarchy are removed from the flat list.
     *
     * @param accountAttributes
     * @param parent
     * @return
     */
    private List<IDCAccountAttribute> constructAccountAttributeHierarchy(List<? extends IDCAccountAttribute> accountAttributes, IDCAccountAttribute parent) {

        // Builds the children of one parent from the flat list. Top-level values are the rows
        // whose parentId is 0, the root marker used when rows are created.
        Long parentId = (parent == null) ? 0 : parent.getId();

        // create a new list to hold the sorted account attributes
        List<IDCAccountAttribute> _hierarchy = new ArrayList<IDCAccountAttribute>();

        // go through non-hierarchical array and build a hierarchical list
        for (IDCAccountAttribute aa : accountAttributes) {
            // Rows must carry a non-null parentId; equals compares Long values.
            if (aa.getParentId().equals(parentId)) {
                _hierarchy.add(aa);
            }
        }

        // remove items that are already hierarchical.
        accountAttributes.removeAll(_hierarchy);

        // find children of parent (who represent an attribute value!)
        for (IDCAccountAttribute aa : _hierarchy) {
            // Matched rows were already removed, so each deeper call searches a smaller list and
            // each row is attached once. Rows A (id 1, parent 0), B (id 2, parent 1) and C (id 3,
            // parent 0) give roots A and C, with B under A.
            aa.setAccountAttributes(constructAccountAttributeHierarchy(accountAttributes, aa));
        }

        // Only this level is returned; deeper levels hang off each row's account attributes.
        return _hierarchy;
    }

    /**
     * This method is recursively used to create an attribute and its accompanying sub-attributes.
     *
     * @param accountAttributes
     * @param loadGlossary
     * @return
     */
    private IDCAttributes createIDCAttributes(List<IDCAccountAttribute> accountAttributes, Map<String, List<String>> attributeValueMap, boolean loadGlossary) {

        // A new collection per level, holding one attribute per name found among the given rows.
        IDCAttributes attributes = new IDCAttributes();

        for (IDCAccountAttribute aa : accountAttributes) {
            // Rows with the same attribute name at this level become values of one attribute.
            IDCAttribute attribute = attributes.get(aa.getAttributeName());
            if (attribute == null) {
                // Create new attribute.
                attribute = new IDCAttribute(aa.getAttributeName());
                attribute.setAttributeId(aa.getAttributeId());
                attribute.setIDCAttributeValues(new ArrayList<IDCAttributeValue>());
            }

            // Add attribute value.
            IDCAttributeValue attributeValue = new IDCAttributeValue();
            attributeValue.setId(aa.getId());
            attributeValue.setValue(aa.getAttributeValue());
            attributeValue.setGlossaryDefinition(aa.getGlossaryDefinition());
            attributeValue.setGlossaryShortDescription(aa.getGlossaryShortDescription());
            attributeValue.setIamAttributeValueId(aa.getIamAttributeValueId());
            attributeValue.setCertified(aa.getCertified());
            attributeValue.setHighPrivileged(aa.getHighPrivileged());
            attributeValue.setCertificationComments(aa .getCertificationComments());
            attributeValue.setCertificationDate(aa.getCertificationDate());
            attributeValue.setRemediationComments(aa.getRemediationComments());
            attributeValue.setRemediationStatus(aa.getRemediationStatus());
            attributeValue.setRemediationDate(aa.getRemediationDate());
            // Nested values get fewer fields than top-level ones: no certifier, provisioning or
            // risk data, and no certifiable flag.
            attribute.getIDCAttributeValues().add(attributeValue);

            // create attributes recursively
            if (aa.getAccountAttributes() != null && aa.getAccountAttributes().size() > 0) {
                // Recurses for rows that have children, so every level of the tree is rebuilt.
                attributeValue.setAttributes(createIDCAttributes(aa .getAccountAttributes(), attributeValueMap, loadGlossary));
            }

            attributes.put(attribute);
        }

        return attributes;
    }

    /**
     * Certify multiple role entities with the same action. Please note that all
     * entity id passed in to this method must belong to the same user.
     *
     * @param roleEntityIds
     *            A list of role entity IDs
     * @param certified
     *            Allow, revoke or abstain action
     */
    @Override
    public void certifyUserRoles(Long certId, String taskUid, Long userEntityId,
            List<Long> roleEntityIds, Integer certified,
            Date statusEndDate, String comments,
            List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        // History scopes are added only when the caller passes an event list, and that list must
        // already hold at least one event, since the scope uses the first entry's event id.
        boolean addToActionHistory = actionHistoryList != null;
        // Each role is certified on its own; a missing role throws and stops the loop, leaving
        // earlier roles decided and no scope added.
        for (Long roleEntityId : roleEntityIds) {
            certifyUserRole(certId, taskUid, roleEntityId, certified, statusEndDate, comments);
        }
        if (addToActionHistory) {
            // One scope covers all roles given, tied to the user line item and to the first event
            // in the list.
            actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, actionHistoryList.get(0).getEventId(),
                roleEntityIds, EntityType.USER_ROLE, actionHistoryScopeList);
        }
    }

    /**
     * Records one role decision: it loads the current membership, writes the decision row with the
     * acting user as certifier, then rewrites the task-action row.
     */
    private void certifyUserRole(Long certId, String taskUid, Long roleEntityId,
            Integer certified, Date statusEndDate, String comments) {

        // A missing membership raises CertificationEntityNotFoundException with the certification
        // name or its localized fallback.
        IDCUserRole currentUserRole = userCertificationDao.getUserRoleByEntityId(roleEntityId);
        if(currentUserRole == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserRole.class, roleEntityId, certName, certId, taskUid);
        }
        // A new object keeps the loaded membership unchanged while the decision fields are set.
        IDCUserRole role = new IDCUserRole();
        role.setCertificationId(certId);
        role.setUserId(currentUserRole.getUserId());
        role.setId(currentUserRole.getId());
        role.setEntityId(currentUserRole.getEntityId());
        role.setCertified(certified);
        role.setStatusEndDate(statusEndDate);
        role.setCertificationComments(comments);
        role.setCertificationDate(new Date());
        role.setCertifiedBy(whoami());
        role.setLastAction(certified);
        // The reviewer id and task uid are carried over from the stored membership so the decision
        // stays tied to its reviewer.
        role.setLastReviewerId(currentUserRole.getLastReviewerId());
        role.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());

        Integer currentStatus = currentUserRole.getCertified();

        // The decision row is written before the task-action row, the same order used for users.
        userCertificationDao.certifyUserRole(role);

        // The task uid for the action row is resolved from the given task and the stored
        // membership.
        taskUid = findLatestTaskUid(taskUid, currentUserRole, EntityType.USER_ROLE, certId);
        // Role actions carry no recipient; the status end date is the one given by the caller.
        certificationTaskDao.updateTaskActionJDBC(
                taskUid, role.getEntityId(), EntityType.USER_ROLE,
                role.getCertified(), role.getCertificationComments(), 
                null, new Date(), statusEndDate);

        if (isStatusSimilar(currentStatus, certified)) {
            //nothing to do
        }   
    }

    /**
     * Applies each role's phase-one decision as its current decision, keeping the existing
     * comment, and logs one decision event per role.
     */
    @Override
    public void approveUserRoles(Long certId, String taskUid,
            List<Long> roleEntityIds, Date statusEndDate, Long userEntityId) {
        for(Long roleEntityId : roleEntityIds){
            // The membership is loaded only to check it exists and to read its current comment.
            IDCUserRole currentUserRole = userCertificationDao.getUserRoleByEntityId(roleEntityId);
            if(currentUserRole == null) {
                IdentityCertification cert = idcManager.getCertification(certId);
                String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
                throw new CertificationEntityNotFoundException(IDCUserRole.class, roleEntityId, certName, certId, taskUid);
            }
            // A null phase-one decision is applied as a null decision, which leaves the role
            // undecided.
            Integer p1Decision = userCertificationDao.getPhaseOneDecision(roleEntityId, EntityType.USER_ROLE, certId);
            String comments = currentUserRole.getCertificationComments();
            certifyUserRole(certId, taskUid, roleEntityId, p1Decision, statusEndDate, comments); 
            List<Long> roleEntityIdList = new ArrayList<Long>();
            roleEntityIdList.add(roleEntityId);
            // Each role gets its own decision event, with empty account and attribute lists.
            actionHistoryHelper.insertUserEntitlementsDecisionEvent(certId, new Date(), p1Decision, 
                taskUid, userEntityId, roleEntityIdList, new ArrayList<Long>(), new ArrayList<Long>(), comments);
        }
    }

    /**
     * Applies the phase-one decision of one account attribute as its current decision, keeping its
     * comment, and logs one decision event.
     */
    @Override
    public void approveUserAccountAttribute(Long certId, String taskUid,
            Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
        IDCUserAccountAttribute currentAccountAttribute = userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
        if(currentAccountAttribute == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserAccountAttribute.class, accountAttributeEntityId, certName, certId, taskUid);
        }
        // The phase-one decision is read from the phase decision columns for the attribute's
        // entity id.
        Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
        String comment = currentAccountAttribute.getCertificationComments();
        // Phase-two state keeps the attribute decision from changing its account, and the null
        // history lists skip scope creation.
        certifyUserAccountAttribute(certId, CertificationConstants.STATE_PHASE_2, taskUid, null, 
            accountAttributeEntityId, p1Decision, statusEndDate, comment, null, null);
        List<Long> actAttrList = new ArrayList<Long>();
        actAttrList.add(accountAttributeEntityId);
        // The event lists the attribute in the third id list, leaving the role and account lists
        // empty.
        actionHistoryHelper.insertUserEntitlementsDecisionEvent(certId, new Date(), p1Decision, 
            taskUid, userEntityId, new ArrayList<Long>(), new ArrayList<Long>(), actAttrList, comment);
    }

    /**
     * Applies the phase-one decision of one account as its current decision and logs an event. The
     * parameter named accountAttributeEntityId carries the account's entity id.
     */
    @Override
    public void approveUserAccount(Long certId, String taskUid,
            Long accountAttributeEntityId, Date statusEndDate, Long userEntityId) {
        IDCUserAccount currentUserAccount = userCertificationDao.getUserAccountByEntityId(accountAttributeEntityId);
        if(currentUserAccount == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserAccount.class, accountAttributeEntityId, certName, certId, taskUid);
        }
        // The phase-one decision is read for the ACCOUNT entity type.
        Integer p1Decision = userCertificationDao.getPhaseOneDecision(accountAttributeEntityId, EntityType.ACCOUNT, certId);
        String comment = currentUserAccount.getCertificationComments();
        // Phase-two state stops the decision from cascading to the account's attributes.
        certifyUserAccount(certId, CertificationConstants.STATE_PHASE_2, taskUid, userEntityId, 
            accountAttributeEntityId, p1Decision, statusEndDate, comment, null, null);
        List<Long> actAttrList = new ArrayList<Long>();
        actAttrList.add(accountAttributeEntityId);
        // The event lists the account in the second id list.
        actionHistoryHelper.insertUserEntitlementsDecisionEvent(certId, new Date(), p1Decision, 
            taskUid, userEntityId, new ArrayList<Long>(), actAttrList, new ArrayList<Long>(), comment);
    }

    /**
     * Certify a single account.
     *
     * @param certificationId ID of the certification
     * @param certificationState Certification state
     * @param taskUid Reviewer's task
     * @param userEntityId UserDecisionEntity ID
     * @param accountEntityId An account decision entity
     * @param certified Allow, revoke or not sure action
     * @param statusEndDate End date if the action is allow
     * @param comments Supporting comments
     *
     * @Note: outside phase 2, child entities are also certified unless certified = STATUS_CERTIFIED
     */
    @Override
    public void certifyUserAccount(Long certificationId, Integer certificationState, String taskUid,
            Long userEntityId, Long accountEntityId, Integer certified,
            Date statusEndDate, String comments,
            List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        // When history lists are given, the account's scope is tied to the first event already in
        // the list before the decision is written.
        boolean addToActionHistory = actionHistoryList != null;
        if (addToActionHistory) {
            List<Long> accountEntityIds = new ArrayList<Long>();
            accountEntityIds.add(accountEntityId);
            actionHistoryHelper.addEventScopeForLineItemDetails(certificationId, userEntityId, 
                actionHistoryList.get(0).getEventId(), accountEntityIds, EntityType.ACCOUNT, actionHistoryScopeList);
}
        // Since && binds tighter than ||, the cascade is skipped when the decision is
        // STATUS_CERTIFIED or the certification is in any phase-two state. In phase one, a revoke
        // cascades to attributes while a certify does not; in phase two nothing cascades.
        if (certified != null && certified.equals(STATUS_CERTIFIED) ||
            CertificationConstants.STATE_PHASE_2.equals(certificationState) ||
            CertificationConstants.STATE_PHASE_2_D.equals(certificationState) || 
            CertificationConstants.STATE_PHASE_2_V.equals(certificationState)
        )
            certifyUserAccount(certificationId, taskUid, userEntityId, accountEntityId, certified, 
                statusEndDate, comments, false, actionHistoryList, actionHistoryScopeList);
        else
            certifyUserAccount(certificationId, taskUid, userEntityId, accountEntityId, certified, 
                statusEndDate, comments, true, actionHistoryList, actionHistoryScopeList);
    }

    /**
     * Writes one account decision and, when asked, cascades the same decision to all of the
     * account's attributes. The account state follows the decision: new when undecided, complete
     * when cascading, and otherwise derived from its attributes.
     */
    private void certifyUserAccount(Long certId, String taskUid,
            Long userEntityId, Long accountEntityId, Integer certified,
            Date statusEndDate, String comments, boolean certifyAccountAttributes,
            List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        boolean addToActionHistory = actionHistoryList != null;        
        // A missing account raises CertificationEntityNotFoundException before anything is
        // written.
        IDCUserAccount currentUserAccount = userCertificationDao.getUserAccountByEntityId(accountEntityId);
        if(currentUserAccount == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserAccount.class, accountEntityId, certName, certId, taskUid);
        }
        Long userId = currentUserAccount.getUserId();
        Long accountId = currentUserAccount.getId();
        // A new object carries the decision while the loaded account still holds the stored state.
        IDCAccount account = new IDCAccount();
        account.setCertificationId(certId);
        account.setUserId(userId);
        account.setId(accountId);
        account.setCertified(certified);
        account.setCertificationComments(comments);
        account.setCertificationDate(new Date());
        account.setStatusEndDate(statusEndDate);
        account.setCertifiedBy(whoami());
        account.setLastAction(certified);
        // The reviewer id and task uid come from the stored account, keeping the decision tied to
        // its reviewer.
        account.setLastReviewerId(currentUserAccount.getLastReviewerId());
        account.setLastReviewerTaskUid(currentUserAccount.getLastReviewerTaskUid());
        account.setEntityId(currentUserAccount.getEntityId());

        // A null decision resets the account to STATE_NEW; a cascade marks it complete because
        // every attribute receives the same decision.
        if (certified!=null) {
            // Without a cascade, findAccountStateFromAttributes sets the state to complete or in
            // progress according to the attributes still unverified.
            if(certifyAccountAttributes)
                account.setState(STATE_COMPLETE);
            else
                account.setState(findAccountStateFromAttributes(certId, userId, accountId));
        }
        else
            account.setState(STATE_NEW);

        Integer currentStatus = currentUserAccount.getCertified();
        Long incompleteAttributes = identityCertificationDao.getNonVerifiedAccountAttributesByAccount(certId, userId,
                accountId);
        // The decision row is written before the task-action row, the same order used for users
        // and roles.
        userCertificationDao.certifyUserAccount(account);

        // The resolved task uid is used for the account's own action row and for the attribute
        // actions written below.
        taskUid = findLatestTaskUid(taskUid, currentUserAccount, EntityType.ACCOUNT, certId);
        certificationTaskDao.updateTaskActionJDBC(taskUid,
                account.getEntityId(), EntityType.ACCOUNT,
                account.getCertified(), account.getCertificationComments(),
                null, new Date(), statusEndDate);
        if (certifyAccountAttributes){
            // The cascade runs only when the account has attributes in the decision table.
            List<Long> accountAttributeEntityIds = userCertificationDao.getUserAccountAttributeEntityIds(account);
            if(accountAttributeEntityIds != null && accountAttributeEntityIds.size() > 0){
                // A null decision also clears the certification date and certifier, so the
                // attributes are reset as well as undecided.
                if (certified == null) {
                    account.setCertificationDate(null);
                    account.setCertifiedBy(null);
                }

                // Every attribute of the account receives the account's decision in one DAO call.
                userCertificationDao.certifyUserAccountAttributes(account);
                // The resolved task uid is set before the attribute task actions are written, so
                // they use the same task as the account.
                account.setLastReviewerTaskUid(taskUid);
                userCertificationDao.updateUserAccountAttributeTaskAction(account);
                if (addToActionHistory) {
                    // A separate event for the cascaded attribute decisions is added, attributed
                    // to the acting user, whose id comes from a user lookup by name.
                    actionHistoryHelper.addEventData(actionHistoryHelper.getAction(account.getCertified()), certId, 
                        userService.getUserByUsername(whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
                    // The attribute scope uses the id of the list's last event rather than the
                    // first, so it belongs to the cascade event, not the account event.
                    actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, actionHistoryList.get(actionHistoryList.size() - 1).getEventId(), 
                        accountAttributeEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
                }
            }
        }
    }

    /**
     * Derives account state from its attributes: zero or fewer unverified attributes gives
     * STATE_COMPLETE, and any positive count, such as 3, gives STATE_IN_PROGRESS.
     */
    private Integer findAccountStateFromAttributes(Long certId, Long userId, Long accountId){
        Long incompleteAttributes = identityCertificationDao.getNonVerifiedAccountAttributesByAccount(certId, userId,
            accountId);
        if (incompleteAttributes <= 0)
            return STATE_COMPLETE;
        else
            return STATE_IN_PROGRESS;
    }

    /**
     * Certify a single account attribute.
     *
     * @param accountAttributeEntityId An account attribute decision entity
     * @param certified Allow, revoke or not sure action
     * @param comments Supporting comments
     */
    @Override
    public void certifyUserAccountAttribute(Long certId, Integer certificationState, String taskUid,
        Long userEntityId, Long accountAttributeEntityId, Integer certified, Date statusEndDate, String comments,
        List<IDCActionHistory> actionHistoryList,
        List<IDCActionHistoryScope> actionHistoryListScope) {
        // The attribute's scope is added before the decision, tied to the first event already in
        // the list; history lists are optional.
        boolean addToActionHistory = actionHistoryList != null;
        List<Long> accountAttributeEntityIds = new ArrayList<Long>();
        accountAttributeEntityIds.add(accountAttributeEntityId);
        if (addToActionHistory)
            actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, actionHistoryList.get(0).getEventId(),
                accountAttributeEntityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryListScope);
        // A missing attribute raises CertificationEntityNotFoundException after any scope was
        // added to the caller's list.
        IDCUserAccountAttribute currentAccountAttribute = userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
        if(currentAccountAttribute == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserAccountAttribute.class, accountAttributeEntityId, certName, certId, taskUid);
        }
        Long accountAttributeId = currentAccountAttribute.getId();
        Long accountId = currentAccountAttribute.getAccountId();
        Long userId = currentAccountAttribute.getUserId();

        // A new row carries the decision; the loaded one stays unchanged.
        IDCAccountAttribute aa = new IDCAccountAttribute();
        aa.setId(accountAttributeId);
        aa.setAccountId(accountId);
        aa.setCertificationId(certId);
        aa.setUserId(userId);
        aa.setCertified(certified);
        aa.setCertificationComments(comments);
        aa.setCertificationDate(new Date());
        aa.setStatusEndDate(statusEndDate);

        aa.setLastAction(certified);
        // The reviewer id and task uid come from the stored attribute, keeping the decision tied
        // to its reviewer.
        aa.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
        aa.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
        aa.setEntityId(currentAccountAttribute.getEntityId());

        Integer currentStatus = currentAccountAttribute.getCertified();
        // The acting user's name is read once and reused for the attribute and for a possible
        // account update below.
        String certifier = whoami();
        aa.setCertifiedBy(certifier);

        // The decision row first, then its task-action row, as for every other level.
        userCertificationDao.certifyUserAccountAttribute(aa);

        taskUid = findLatestTaskUid(taskUid, currentAccountAttribute, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
        // The task-action row gets the attribute's decision, comment and status end date, with no
        // recipient.
        certificationTaskDao.updateTaskActionJDBC(taskUid,
                aa.getEntityId(), 
                EntityType.ACCOUNT_ATTRIBUTE_VALUE,
                aa.getCertified(), aa.getCertificationComments(), null, 
                new Date(), statusEndDate);
        // Outside the phase-two states, an attribute decision also updates its account. Phase two
        // leaves the account alone, which lets fixUnrevokedEntitlementsOfRevokedAccounts revoke
        // attributes without touching accounts.
        if (!CertificationConstants.STATE_PHASE_2.equals(certificationState) && !CertificationConstants.STATE_PHASE_2_D.equals(certificationState) && !CertificationConstants.STATE_PHASE_2_V.equals(certificationState)) {
            // The account must exist for this user; its fields feed the decision-table row written
            // below.
            IDCAccount accountTmp = identityCertificationDao.getIDCAccountByUser(certId, userId, accountId);
            //force the record in decision table
            IDCUserAccount account = new IDCUserAccount();
            // The wrapper is filled from the loaded account, so its current decision is read
            // through it in the checks below.
            account.setIDCAccount(accountTmp);
            account.setEntityId(accountTmp.getEntityId());
            account.setParentEntityId(accountTmp.getParentEntityId());
            // The account state is recalculated from the attributes after this decision.
            account.setState(findAccountStateFromAttributes(certId, userId, accountId));
            // The account is set to certified when it had no decision and the attribute now has
            // one, or when it is neither certified nor exception-allowed and the new decision
            // differs from it. For example, an account on revoke whose attribute is certified
            // becomes certified.
            if ((account.getCertified() == null && certified != null)
                    || (!(STATUS_CERTIFIED.equals(account.getCertified()) || STATUS_EXCEPTION_ALLOWED.equals(account.getCertified()))
                            && certified != null && !certified.equals(account.getCertified()))) {
                logger
                        .log(
                                Level.FINE,
                                "account is either null, or it is rejected with a certified attribute.");
                logger.log(Level.FINE, "certifying the account:" + account.getName());
                logger
                        .log(
                                Level.FINE,
                                "setting the comments, certifier, and update date: "
                                        + comments
                                        + "; "
                                        + certifier + "; " + new Date());
                // The account takes STATUS_CERTIFIED with an empty comment, whatever decision the
                // attribute received.
                account.setCertified(STATUS_CERTIFIED);
                account.setCertificationComments("");
                account.setCertificationDate(new Date());
                account.setCertifiedBy(certifier);
                account.setLastAction(account.getCertified());
                account.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
                account.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
                // With history lists given, the account certification is logged as its own event,
                // scoped to the account entity.
                if (addToActionHistory) {
                    actionHistoryHelper.addEventData(actionHistoryHelper.getAction(account.getCertified()), certId, 
                        userService.getUserByUsername(certifier).getId(), taskUid, null, null, 
                        account.getCertificationComments(), new Date(), null, actionHistoryList);
                    List<Long> accountEntityIds = new ArrayList<Long>();
                    accountEntityIds.add(account.getEntityId());
                    actionHistoryHelper.addEventScopeForLineItemDetails(certId, userEntityId, 
                        actionHistoryList.get(actionHistoryList.size() - 1).getEventId(), accountEntityIds, EntityType.ACCOUNT, actionHistoryListScope);
                }
            }
            // The account row is saved in every non-phase-two call, so its state is kept current
            // even when its decision is unchanged.
            userCertificationDao.certifyUserAccount(account);
            // The account's action row is written under the attribute's task uid and with the
            // attribute's status end date.
            certificationTaskDao.updateTaskActionJDBC(taskUid,
                account.getEntityId(),
                EntityType.ACCOUNT,
                account.getCertified(), account.getCertificationComments(),
                null, new Date(), statusEndDate);
        }   
    }

    @Override
    public void updateUserRoleComments(Long certId, String taskUid,
            List<Long> roleEntityIds, String comments) {
        // Each role gets the same comment through the single-role variant; a missing role stops
        // the loop.
        for(Long roleEntityId : roleEntityIds)
            updateUserRoleComments(certId, taskUid, roleEntityId, comments);
    }

    @Override
    public void updateUserRoleComments(Long certId, String taskUid,
            Long roleEntityId, String comments) {
        // Replaces only the comment of a role decision, carrying over its stored decision, date,
        // reviewer and end date, and rewrites its task-action row.
        IDCUserRole currentUserRole = userCertificationDao.getUserRoleByEntityId(roleEntityId);
        if(currentUserRole == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCUserRole.class, roleEntityId, certName, certId, taskUid);
        }

        // An IDCRole is filled from the stored membership, with the new comment as the only
        // changed value.
        IDCRole idcRole = new IDCRole();
        idcRole.setCertificationId(certId);
        idcRole.setUserId(currentUserRole.getUserId());
        idcRole.setId(currentUserRole.getId());
        idcRole.setEntityId(roleEntityId);
        idcRole.setCertificationComments(comments);
        // The stored certification date is kept, so editing a comment does not move the decision
        // date.
        idcRole.setCertificationDate(currentUserRole.getCertificationDate());
        idcRole.setCertified(currentUserRole.getCertified());
        idcRole.setLastAction(currentUserRole.getLastAction());
        idcRole.setLastReviewerId(currentUserRole.getLastReviewerId());
        idcRole.setLastReviewerTaskUid(currentUserRole.getLastReviewerTaskUid());
        idcRole.setStatusEndDate(currentUserRole.getStatusEndDate());

        userCertificationDao.updateUserRoleComments(idcRole);

        // The task uid is resolved from the new object, which carries the stored reviewer task
        // uid.
        taskUid = findLatestTaskUid(taskUid, idcRole, EntityType.USER_ROLE, certId);
        // The action row repeats the stored decision and date alongside the new comment.
        certificationTaskDao.updateTaskActionJDBC(taskUid,
                idcRole.getEntityId(), EntityType.USER_ROLE,
                idcRole.getCertified(), idcRole.getCertificationComments(), 
                null, idcRole.getCertificationDate(), idcRole.getStatusEndDate());
    }

    @Override
    public void updateUserAccountComments(Long certId, String taskUid,
            Long accountEntityId, String comments) {
        // Replaces the comment on an account decision and rewrites its task-action row with the
        // stored decision.
        IDCAccount currentUserAccount = userCertificationDao.getUserAccountByEntityId(accountEntityId);
        if(currentUserAccount == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCAccount.class, accountEntityId, certName, certId, taskUid);
        }
        Long userId = currentUserAccount.getUserId();
        Long accountId = currentUserAccount.getId();

        // Besides the comment, the new account object keeps the stored decision, last action,
        // reviewer, task uid and end date.
        IDCAccount account = new IDCAccount();
        account.setCertificationId(certId);
        account.setUserId(userId);
        account.setId(accountId);
        account.setCertified(currentUserAccount.getCertified());
        account.setCertificationComments(comments);
        // Unlike the role and attribute variants, the certification date is reset to the current
        // time.
        account.setCertificationDate(new Date());

        account.setLastAction(currentUserAccount.getLastAction());
        account.setLastReviewerId(currentUserAccount.getLastReviewerId());
        account.setLastReviewerTaskUid(currentUserAccount.getLastReviewerTaskUid());
        account.setEntityId(currentUserAccount.getEntityId());
        account.setStatusEndDate(currentUserAccount.getStatusEndDate());

        userCertificationDao.updateUserAccountComments(account);

        // The task uid is resolved from the new object, which holds the stored reviewer task uid.
        taskUid = findLatestTaskUid(taskUid, account, EntityType.ACCOUNT, certId);
        // The action date is the new certification date set above.
        certificationTaskDao.updateTaskActionJDBC(
                taskUid, account.getEntityId(), EntityType.ACCOUNT,
                account.getCertified(), account.getCertificationComments(),
                null, account.getCertificationDate(), account.getStatusEndDate());
    }

    @Override
    public void updateUserAccountAttributeComments(Long certId, String taskUid,
            Long accountAttributeEntityId, String comments) {
        // Replaces the comment on an attribute decision, keeping its stored decision and date, and
        // rewrites its task-action row.
        IDCAccountAttribute currentAccountAttribute = userCertificationDao.getUserAccountAttributeByEntityId(accountAttributeEntityId);
        if(currentAccountAttribute == null) {
            IdentityCertification cert = idcManager.getCertification(certId);
            String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
            throw new CertificationEntityNotFoundException(IDCAccountAttribute.class, accountAttributeEntityId, certName, certId, taskUid);
        }
        Long accountAttributeId = currentAccountAttribute.getId();
        Long accountId = currentAccountAttribute.getAccountId();
        Long userId = currentAccountAttribute.getUserId();

        IDCAccountAttribute aa = new IDCAccountAttribute();
        aa.setId(accountAttributeId);
        aa.setAccountId(accountId);
        aa.setCertificationId(certId);
        aa.setUserId(userId);
        aa.setCertified(currentAccountAttribute.getCertified());
        aa.setCertificationComments(comments);
        // The stored certification date is kept, as in the role variant.
        aa.setCertificationDate(currentAccountAttribute.getCertificationDate());

        aa.setLastAction(currentAccountAttribute.getLastAction());
        aa.setLastReviewerId(currentAccountAttribute.getLastReviewerId());
        aa.setLastReviewerTaskUid(currentAccountAttribute.getLastReviewerTaskUid());
        aa.setEntityId(currentAccountAttribute.getEntityId());
        aa.setStatusEndDate(currentAccountAttribute.getStatusEndDate());

        userCertificationDao.updateUserAccountAttributeComments(aa);

        // The task uid is resolved from the new row, which carries the stored reviewer task uid.
        taskUid = findLatestTaskUid(taskUid, aa, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certId);
        certificationTaskDao.updateTaskActionJDBC(taskUid,
                aa.getEntityId(), EntityType.ACCOUNT_ATTRIBUTE_VALUE,
                aa.getCertified(), aa.getCertificationComments(),
                null, aa.getCertificationDate(), aa.getStatusEndDate());
    }


    @Override
    @Deprecated
    public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId,
            String taskUid, Long roleId, PaginationContext context,
            Map<String, Object> params) {
        // Map-based variant: rows come from the DAO unchanged, then each gets reviewer login names
        // on its task actions and, for request provisioning, a request id.
        List<IDCRoleUser> userList = userCertificationDao.getUserPh2Pg2UserItems(certificationId, 
            taskUid, roleId, context, params);
        // Each row's task actions are filled in phase two; a reviewer that can't be found throws
        // and aborts the listing.
        for(IDCRoleUser u : userList){
            List<CertificationTaskAction> actions = u.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            // Only rows provisioned by request get a request id, looked up from the key kept in
            // provisionedBy.
            if(u.getProvisioningMethod() != null){
                if(u.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
            }
        }
        return userList;
    }

    @Override
    public List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId,
            String taskUid, Long roleId, PaginationContext context,
            SearchCriteria sc) {
        
        // Catalog UDF filters for role items are split out of the criteria and passed to the DAO
        // next to them.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.USER_ROLE);
        List<IDCRoleUser> userList = userCertificationDao.getUserPh2Pg2UserItems(
                certificationId, taskUid, roleId, sc, context, udfMap);
        // Rows are enriched the same way as in the map-based variant.
        for(IDCRoleUser u : userList){
            List<CertificationTaskAction> actions = u.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            if(u.getProvisioningMethod() != null){
                if(u.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
            }
        }
        
        return userList;
    }

    @Override
    @Deprecated
    public Long getUserCertPh2Pg2UserItemCount(Long certificationId,
            String taskUid, Long roleId, Map<String, Object> params) {
        // Map-based count; unlike the SearchCriteria variant, no catalog UDF filters are split
        // out.
        return userCertificationDao.getUserCertPh2Pg2UserItemCount(certificationId, 
            taskUid, roleId, params); 
    }
    
    @Override
    public Long getUserCertPh2Pg2UserItemCount(Long certificationId,
            String taskUid, Long roleId, SearchCriteria sc) {
        // UDF filters are split for USER_ROLE, the same as in the matching list query, so the
        // count agrees with the listed rows.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.USER_ROLE);
        return userCertificationDao.getUserCertPh2Pg2UserItemCount(certificationId, 
            taskUid, roleId, sc, udfMap);
    }

    @Override
    @Deprecated
    public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(
            Long certificationId, String taskUid, Long appInstanceId,
            PaginationContext context, Map<String, Object> params) {
        // Map-based account list, enriched with reviewer names and request ids like the role list.
        List<IDCAccount> accts = userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context,params);
        for (IDCAccount a : accts){
            List<CertificationTaskAction> actions = a.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            if(a.getProvisioningMethod() != null){
                if(a.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    a.setRequestId(getRequestIdByRequestKey(a.getProvisionedBy()));
            }
        }
        return accts;
    }

    @Override
    public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(
            Long certificationId, String taskUid, Long appInstanceId,
            PaginationContext context, SearchCriteria sc) {
        // Account rows are filtered with catalog UDFs of the ACCOUNT type.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ACCOUNT);

        List<IDCAccount> accts = userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemList(
                certificationId, taskUid, appInstanceId, sc, context, udfMap);
        for (IDCAccount a : accts){
            List<CertificationTaskAction> actions = a.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            if(a.getProvisioningMethod() != null){
                if(a.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    a.setRequestId(getRequestIdByRequestKey(a.getProvisionedBy()));
            }
        }
        return accts;
    }

    @Override
    @Deprecated
    public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId,
            String taskUid, Long appInstanceId, Map<String, Object> params) {
        // Map-based account count with no UDF split.
        return userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId, params);
    }
    
    @Override
    public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId,
            String taskUid, Long appInstanceId, SearchCriteria sc) {
        // The same ACCOUNT UDF split as the account list, so counts match the page contents.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ACCOUNT);

        return userCertificationDao.getUserCertPh2Pg2AppInstanceAccountItemCount(
            certificationId, taskUid, appInstanceId, sc, udfMap);
    }

    @Override
    @Deprecated
    public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(
            Long certificationId, String taskUid, Long entDefinitionId,
            PaginationContext context, Map<String, Object> params) {

        // Map-based entitlement-assignment list, enriched like the role and account lists.
        List<IDCEndPointUser> epUsers = userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context, params);
        for (IDCEndPointUser u : epUsers){
            List<CertificationTaskAction> actions = u.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            if(u.getProvisioningMethod() != null){
                if(u.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
            }
        }
        return epUsers;
    }

    @Override
    public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(
            Long certificationId, String taskUid, Long entDefinitionId,
            PaginationContext context, SearchCriteria sc) {
        // Entitlement assignments are filtered by UDFs of the ENTITLEMENT_DEFINITION type.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ENTITLEMENT_DEFINITION);
        List<IDCEndPointUser> epUsers = userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemList(
                certificationId, taskUid, entDefinitionId, context, sc, udfMap);
        for (IDCEndPointUser u : epUsers){
            List<CertificationTaskAction> actions = u.getTaskActions();
            fillCertTaskActions(actions, certificationId, taskUid);
            if(u.getProvisioningMethod() != null){
                if(u.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                    u.setRequestId(getRequestIdByRequestKey(u.getProvisionedBy()));
            }
        }
        return epUsers;
    }

    @Override
    @Deprecated
    public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
            Long certificationId, String taskUid, Long entDefinitionId,
            Map<String, Object> params) {
        // Map-based entitlement-assignment count with no UDF split.
        return userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId, params);
    }
    
    @Override
    public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
            Long certificationId, String taskUid, Long entDefinitionId,
            SearchCriteria sc) {
        // The same ENTITLEMENT_DEFINITION UDF split as the list variant.
        Map<String, Object> udfMap = filterCatalogUDF(sc, EntityType.ENTITLEMENT_DEFINITION);

        return userCertificationDao.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(
                certificationId, taskUid, entDefinitionId, sc, udfMap);
    }

    /**
     * Completes phase-two task actions through the task manager, then sets each action's reviewer
     * login name. It throws when a reviewer user can't be found.
     */
    private void fillCertTaskActions(List<CertificationTaskAction> actions, Long certificationId, String taskUid){
        // The task manager fills the actions first; their reviewer ids are read afterwards.
        certificationTaskManager.fillCertTaskActions(actions, STATE_PHASE_2);
        for(CertificationTaskAction act : actions){
            User reviewer =  userService.getUser(act.getReviewerId());
            // A missing reviewer raises CertificationEntityNotFoundException with the
            // certification name or its localized fallback, so one bad action fails the whole
            // listing.
            if(reviewer==null){
                IdentityCertification cert = idcManager.getCertification(certificationId);
                String certName = (null == cert) ? LRB.getLocalizedStringByContextLocale("IAM-8010036", null) : cert.getName();
                throw new CertificationEntityNotFoundException(User.class, act.getReviewerId(), certName, certificationId, taskUid);
            }            
            act.setReviewerLoginName(reviewer.getUserName());
        }
    }

    /**
     * Creates the phase-two primary reviewer tasks: one per certifier for roles, accounts and
     * account attributes in that order, and then one per application instance certifier for orphan
     * entitlements still in phase one.
     */
    @Override
    public void createP2PrimaryReviewerTasks(IdentityCertification certification) {
        // Tasks are created type by type; an error in a later type leaves the tasks already
        // created in place.
        createP2PRTaskForEntityType(EntityType.USER_ROLE, certification);
        createP2PRTaskForEntityType(EntityType.ACCOUNT, certification);
        createP2PRTaskForEntityType(EntityType.ACCOUNT_ATTRIBUTE_VALUE, certification);

        //create p2pr tasks for orphan entitlements
        //find the app instance certifiers of orphan entitlements
        //they will be the new p2pr for orphan items, with a special p2pr task uid
        List<Long> appInstanceCertifiers= userCertificationDao.getAppInstanceCertifiersForOrphanEntitlements(certification.getId());
        // No certifiers means no orphan entitlements, which is only logged.
        if(appInstanceCertifiers != null && !appInstanceCertifiers.isEmpty()){
            for(Long id : appInstanceCertifiers){
                // Only orphan entitlements still in phase one are picked up for each certifier.
                List<CertificationEntity> entitlementIds = userCertificationDao
                        .getOrphanEntitlementsByCertifier(certification.getId(), id, STATE_PHASE_1);
                if(entitlementIds != null && !entitlementIds.isEmpty()){
                    // A missing certifier raises CertificationEntityNotFoundException, leaving
                    // tasks for earlier certifiers in place.
                    User certifier = userService.getUser(id);
                    if(certifier==null){
                        throw new CertificationEntityNotFoundException(User.class, id, certification.getName(), certification.getId());
                    }
                    
                    // Task items are built with this certifier as reviewer and phase two as phase.
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entitlementIds, certifier);
                    List<Long> entityIds = new ArrayList<Long>();
                    //create p2r task
                    for(CertificationTaskAction a :p2prItems)
                        entityIds.add(a.getEntityId());

                    // The orphan items form a task of ACCOUNT_ATTRIBUTE_VALUE type assigned to the
                    // application instance certifier.
                    String taskUid = certificationTaskManager.createTask(p2prItems, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certifier, certification);
                    logger.fine(" task uid for orphan entitlements :" + taskUid + " certificatio name:" + certification.getName() );
                    // The decision rows of the orphan entitlements are pointed at the new task and
                    // certifier, with no action.
                    userCertificationDao.updateEntityDecisionTables(entityIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, null, certifier.getId(), taskUid);
                }else{
                    logger.fine(" no orphan entitlements for certifier id:" + id + " certification name: " + certification.getName());
                }
            }
        }else
            logger.fine(" no orphan entitlements for certification :" + certification.getName());
    }   

    /**
     * Creates one phase-two task per certifier for one entity type and points the decision rows of
     * its items at that task.
     */
    private void createP2PRTaskForEntityType(EntityType entityType,
            IdentityCertification certification){
        // Certifiers are read per certification and type; none found is logged as a warning and
        // ends the method.
        List<Long> certifierIds = userCertificationDao.getCertifierIdsByCertification(certification.getId(), entityType);
        if(certifierIds != null && !certifierIds.isEmpty()){
            for(Long id : certifierIds){
                User certifier = userService.getUser(id);
                if(certifier==null){
                    throw new CertificationEntityNotFoundException(User.class, id, certification.getName(), certification.getId());
                }
                // Only entities of this certifier still in phase one go into the task.
                List<CertificationEntity> entities = userCertificationDao.getPhase2EntitiesByCertifier(certification.getId(), id, entityType, STATE_PHASE_1);
                if(entities != null && !entities.isEmpty()){
                    //create p2pr task
                    List<CertificationTaskAction> p2prItems = createP2PRTaskItems(entities, certifier);
                    List<Long> entityIds = new ArrayList<Long>();
                    //create p2r task
                    for(CertificationTaskAction a :p2prItems)
                        entityIds.add(a.getEntityId());

                    // The task uid returned is written into the decision rows right after
                    // creation.
                    String taskUid = certificationTaskManager.createTask(p2prItems, entityType, certifier, certification);

                    // No action is set here; only the reviewer id and task uid change.
                    userCertificationDao.updateEntityDecisionTables(entityIds, entityType, null, certifier.getId(), taskUid);
                }else{
                    // A certifier with nothing left in phase one gets no task.
                    logger.info("no entities for certifier:" + certifier.getName() + " certification:" +certification.getName());
                }
            }
        }else{
            logger.warning("no certifiers for entity type: " + entityType +" certification :" + certification.getName());
        }

    }

    /**
     * Turns certification entities into phase-two task items with the certifier as reviewer,
     * keeping each entity's parent link.
     */
    private List<CertificationTaskAction> createP2PRTaskItems(List<CertificationEntity> entities, User certifier){
        List<CertificationTaskAction> items = new ArrayList<CertificationTaskAction>();
        for(CertificationEntity e : entities){
            CertificationTaskAction a = new CertificationTaskAction();
            a.setEntityId(e.getEntityId());
            a.setEntityType(e.getEntityType());
            a.setParentEntityId(e.getParentEntityId());
            a.setParentEntityType(e.getParentEntityType());
            a.setReviewerId(certifier.getId());
            // The reviewer type is the fixed value 1 for every item built here.
            a.setReviewerType(1);
            a.setPhase(STATE_PHASE_2);
            items.add(a);
        }
        return items;
    }

    /**
     * Copies delegated task actions into items for a verification task.
     */
    private List<CertificationTaskAction> createP2vTaskItems(List<CertificationTaskAction> delegatedItems){
        List<CertificationTaskAction> p2vTaskItems = new ArrayList<CertificationTaskAction>();
        for(CertificationTaskAction da : delegatedItems){
            CertificationTaskAction va = new CertificationTaskAction();
            // Spring's copyProperties copies every matching property, so each item keeps the
            // entity, parent and action of the delegated action.
            BeanUtils.copyProperties(da, va);
            // Recipient and task uid are cleared so the new task supplies its own.
            va.setRecipientId(null);
            va.setTaskUid(null);
            // The phase becomes STATE_PHASE_2_V, which marks the items as verification work.
            va.setPhase(STATE_PHASE_2_V);
            p2vTaskItems.add(va);
        }
        return p2vTaskItems;
    }

    /**
     * Creates one verification task per phase-two task that has delegated items, assigned to that
     * task's reviewer. It throws when no such task exists.
     */
    @Override
    public void createP2VerificationTasks(IdentityCertification certification) {
        // Find all p2 tasks that have delegated line items
        List<CertificationTaskInfo> p2prTasksWithDelegatdItems = certificationTaskManager.getTasksWithItemStatus(
                certification.getId(),
                STATE_PHASE_2,
                LINE_ITEM_DELEGATED
        );
        // A certification with no delegated phase-two items can't get verification tasks;
        // CertificationIllegalStateException carries its name and id.
        if(p2prTasksWithDelegatdItems == null || p2prTasksWithDelegatdItems.isEmpty()){
            String[] errorData = new String[2];
            errorData[0] = certification.getName();
            errorData[1] = String.valueOf(certification.getId());
            throw new CertificationIllegalStateException("IAM-8010031", errorData);
        }
        // A task whose reviewer can't be found is logged and skipped while the others go on.
        for(CertificationTaskInfo task : p2prTasksWithDelegatdItems){
            User reviewer = userService.getUser(task.getReviewerId());
            if(reviewer==null){
                logger.severe(" user not found, user id:" + task.getReviewerId() + " for task:" + task.getUid());
                continue;
            }
            // Delegated actions of the task; the code below reads the first one's entity type, so
            // it assumes at least one and that all share a type.
            List<CertificationTaskAction> delegatedTaskActions = certificationTaskManager.getTaskActions(
                    task.getUid(),
                    LINE_ITEM_DELEGATED
            );
            // The entity ids of the delegated items select the matching actions recorded in the
            // delegate phase.
            Set<Long> delegatedEntityIds = new HashSet<Long>();
            for(CertificationTaskAction delegatedLineItem : delegatedTaskActions)
                delegatedEntityIds.add(delegatedLineItem.getEntityId());
            List<CertificationTaskAction> taskActions = new ArrayList<CertificationTaskAction>();
            // Actions for those entities in STATE_PHASE_2_D are fetched for the entity type of the
            // first delegated action, with the fixed value 2 passed through.
            taskActions.addAll(certificationTaskManager.getTaskActions(
                    delegatedEntityIds,
                    delegatedTaskActions.get(0).getEntityType(),
                    STATE_PHASE_2_D,
                    Integer.valueOf(2)
            )
            );
            //add verifiable start/continue task actions
            taskActions.addAll(certificationTaskManager.getVerifiableTaskActionsByTaskUid(task.getUid()));
            // A task with no actions to verify is logged and gets no verification task.
            if(taskActions==null || taskActions.isEmpty()){
                logger.warning(" no delegated item found within task :" + task.getUid() + " certification name:" + certification.getName());
                continue;
            }

            // The certification name serves as title when the workflow can't give the task title.
            String taskName = certification.getName();
            try {
                taskName = certificationTaskService.getTaskTitle(task.getUid());
            } catch (CertificationWorkflowException e) {}

            // Items are copies with phase STATE_PHASE_2_V and no recipient or task uid.
            List<CertificationTaskAction> p2vTaskItems = createP2vTaskItems(taskActions);
            // The verification task goes to the reviewer who delegated the items.
            String p2vTaskUid = certificationTaskManager.createTask(p2vTaskItems, taskName, null, reviewer, certification);
            // The decision rows of the verified items are pointed at the new task, grouped by
            // entity type.
            updateEntityDecisionTables(p2vTaskItems, null, reviewer.getId(), p2vTaskUid);
            logger.fine(" created p2v task with uid:" + p2vTaskUid + " for certification :" + certification.getName());
        }
    }

    /**
     * Writes catalog UDF values for each application instance that has a non-empty UDF map.
     */
    @Override
    public void insertUserCertAppInstUDFs(List<IDCEndPoint> endpoints) {
        for (IDCEndPoint endpoint : endpoints) {
            if (endpoint.getUdfMap() != null && endpoint.getUdfMap().size() > 0) {
                idcCatalogUDFDao.insertCatalogUDFs(endpoint.getId(), EntityType.APPLICATION_INSTANCE, endpoint.getUdfMap());
            }
        }        
    }
    
    /**
     * Groups task items by entity type and updates the decision tables once per type with the
     * given action, reviewer and task. Items [USER 5, ACCOUNT 9, USER 6] give two calls: USER with
     * 5 and 6, and ACCOUNT with 9.
     */
    private void updateEntityDecisionTables(List<CertificationTaskAction> actions,
            Integer action, Long reviewerId, String taskUid){
        Map<EntityType, List<Long>> entityTypeMap = new HashMap<CertificationConstants.EntityType, List<Long>>();
        for(CertificationTaskAction a : actions){
            List<Long> entityIds = entityTypeMap.get(a.getEntityType());
            if(entityIds == null){
                entityIds = new ArrayList<Long>();
                entityTypeMap.put(a.getEntityType(), entityIds);
            }
            entityIds.add(a.getEntityId());
        }
        // One DAO call per entity type found; an empty action list makes no call.
        for(Entry<EntityType, List<Long>> e :entityTypeMap.entrySet())
            userCertificationDao.updateEntityDecisionTables(e.getValue(), e.getKey(), action, reviewerId, taskUid);        
    }

    /**
     * Copies each detail entity's task-action decision for the current phase into the phase
     * decision columns, for roles, accounts and account attributes present in the certification.
     */
    @Override
    public void calculatePhaseBoundaryDecision(Long certificationId, Integer currentPhase) {
        // The map holds entity ids per type; types absent from it are skipped.
        Map<EntityType, List<Long>> idListMap = userCertificationDao.getEntityTypeIdMapByCert(certificationId);
        // The decisions are read from the task-action rows for the phase, then written for the
        // same ids; each type follows the same read-then-write sequence.
        if (idListMap.containsKey(EntityType.USER_ROLE)){
            List<Long> ids = idListMap.get(EntityType.USER_ROLE);
            //fetch the decisions from ui tables
            Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.USER_ROLE, currentPhase);
            //update the ch tables
            userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.USER_ROLE, certificationId, currentPhase);
        }
        // Accounts follow the same read-then-write sequence as roles.
        if (idListMap.containsKey(EntityType.ACCOUNT)){
            List<Long> ids = idListMap.get(EntityType.ACCOUNT);
            //fetch the decisions from ui tables
            Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.ACCOUNT, currentPhase);
            //update the ch tables
            userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.ACCOUNT, certificationId, currentPhase);
        }
        // Account attributes follow the same sequence.
        if (idListMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)){
            List<Long> ids = idListMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
            //fetch the decisions from ui tables
            Map<Long, Integer> decMap = certificationTaskDao.getEntityActionMapJDBC(ids, EntityType.ACCOUNT_ATTRIBUTE_VALUE, currentPhase);
            //update the ch tables
            userCertificationDao.updatePhaseDecisionsJDBC(decMap, EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId, currentPhase);
        }
        // At final review the user rows also get their phase conflict flag updated.
        if(currentPhase == CertificationConstants.STATE_FINAL_REVIEW)
            userCertificationDao.updatePhaseConflictFlagOnUsers(certificationId);
    }

    /**
     * Returns the catalog metadata definitions that are both UDF and certifiable: an empty set
     * when none qualify, and null when loading the metadata fails.
     */
    @Override
    public Set<MetaDataDefinition> getCatalogUDFAttributes() {
        Set<MetaDataDefinition> catalogUDFSet = new HashSet<MetaDataDefinition>();
        try {
            List<MetaDataDefinition> defList;
            // The metadata manager is resolved lazily through its getter.
            defList = getMetaDataDefinitionManager().getMetadataForCatalogItem();
            if (defList != null && defList.size() > 0) {
                for (MetaDataDefinition def : defList) {
                    // A definition needs both flags; a certifiable attribute that is not a UDF is
                    // left out.
                    if ((def.isUdf() && def.isCertifiable()) == true) {
                        // Add certifiable UDF to the set
                        catalogUDFSet.add(def);
                    }
                }
            } // end if           
            // Return the set
            return catalogUDFSet;
        } catch (Exception e) {
            // Failures are logged at FINE and fall through to the null return, which tells the
            // caller the lookup failed as opposed to being empty.
            logger.fine("ERROR: Error finding catalog metadata info: " +  e.getMessage());
        }
        return null;
    }

    /**
     * Creates the phase-one verification task and then updates the decision tables for the
     * entities the task manager collected.
     */
    @Override
    public String createP1VerificationTask(IdentityCertification idc, Date date) {
        Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
        // The task manager fills entitiesToUpdate while it builds the task, so the table update
        // must come after this call.
        String p1vTaskUid = certificationTaskManager.createP1VerificationTask(idc, date, entitiesToUpdate);
        userCertificationDao.updateDecisionTables(entitiesToUpdate);
        return p1vTaskUid;
    }

    /**
     * Copies the selected user line items and their details from the original certification into
     * the new one, then opens the new certification's task.
     */
    @Override
    public String populateUserCertificationWithItems(IdentityCertification origCert, 
            IdentityCertification newCert, User newReviewer, Set<Long> userEntityIds) {
        // The rows must exist before initializeCertificationTask stamps them with the new task
        // uid.
        createUserLineItemsAndDetails(userEntityIds, origCert, newCert);
        String newTaskUid = initializeCertificationTask(newCert);
        return newTaskUid;
    }

    /**
     * Copies each original user line item, with its roles, accounts and account attributes, into
     * the new certification under a new user entity id.
     */
    private void createUserLineItemsAndDetails(Set<Long> userEntityIds, IdentityCertification origCert, IdentityCertification newCert){
        Integer worksForMe, lastAction;
        for(Long origUserEid : userEntityIds){
            // The original row supplies the user snapshot id that keys the copies.
            IDCUser idcUser1 = userCertificationDao.getIDCertUserByEntityId(origUserEid);
            // Each copied user gets a new entity id from CERTD_USER_SEQ.
            Long newUserEid = findNextSequenceId("CERTD_USER_SEQ");
            // Without auto-claim the copies start undecided; with it both worksForMe and
            // lastAction start as LINE_ITEM_CLAIMED. The new certification must already carry its
            // configuration.
            if (!newCert.getConfiguration().isAllowAutoClaim()){
                worksForMe = null;
                lastAction = null;
            }else{
                worksForMe = IdentityCertification.LINE_ITEM_CLAIMED;
                lastAction = IdentityCertification.LINE_ITEM_CLAIMED;
            }
            userCertificationDao.copyIDCUser(origCert.getId(), newCert.getId(), origUserEid, newUserEid, worksForMe, lastAction, idcUser1.getId());
            // Roles, accounts and attributes are copied in that order under the new user entity
            // id.
            userCertificationDao.copyIDCUserRoles(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
            userCertificationDao.copyIDCUserAccounts(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
            userCertificationDao.copyIDCUserAccountAttributes(origCert.getId(), newCert.getId(), idcUser1.getId(), newUserEid);
        }
    }

    /**
     * Marks user line items and all their children as reassigned. The task manager records the
     * reassignment on the original task, and the UI-table rows are then updated.
     */
    @Override
    public void markItemsReassigned(String origTaskUid, Set<Long> userEntityIds, EntityType entityType,
            Long origReviewerId, Long newReviewerId, String comments, Date actionDate) {

        //mark the original line items as reassigned
        certificationTaskManager.markItemsReassigned(origTaskUid, 
                userEntityIds, EntityType.USER, origReviewerId, newReviewerId, comments);

        //update work for me status in ui tables
        List<Long> userEidList = new ArrayList<Long>(userEntityIds);
        // Users and their roles, accounts and attributes all get LINE_ITEM_REASSIGNED with the
        // same comment and date. Unlike undelegation, the children keep an explicit status.
        userCertificationDao.updateTaskInfoForUsers(LINE_ITEM_REASSIGNED, comments, actionDate, userEidList);
        userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, userEidList, EntityType.USER_ROLE);
        userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, userEidList, EntityType.ACCOUNT);
        userCertificationDao.updateTaskInfoForUserChildrenEntities(LINE_ITEM_REASSIGNED, comments, actionDate, userEidList, EntityType.ACCOUNT_ATTRIBUTE_VALUE);
    
    }

    /**
     * Points the decision rows of the given entities at a new reviewer and task, one DAO call per
     * entity type. A null or empty map changes nothing.
     */
    @Override
    public void updateReviewerInfoByEntities(IdentityCertification idc,
        User recipientUser, String newTaskUid, Map<EntityType, Set<Long>> entitiesMap) {
        if(entitiesMap != null && !entitiesMap.isEmpty()){
            for(EntityType entityType : entitiesMap.keySet()){
                userCertificationDao.updateReviewerInfoByEntities(entityType,
                    entitiesMap.get(entityType), recipientUser.getId(), newTaskUid);
            }
        }
    }

    /**
     * Revokes the attributes of accounts already revoked in the certification, using each
     * account's status end date, and logs one history event scoped per user line item.
     */
    @Override
    public void fixUnrevokedEntitlementsOfRevokedAccounts(Long certificationId) {
        // preload userId to userEntityId map
        Map<Long, Long> userIdToEntityId = userCertificationDao.getIDCUserIdToEntityIdMap(certificationId);

        // The map from user snapshot id to user entity id is loaded once; an empty certification
        // does nothing.
        if(userIdToEntityId != null && userIdToEntityId.entrySet().size() > 0){
            // This fixed text is stored as the comment of each revoked attribute and of the
            // history event.
            String comment = "AUTOMATICALLY REVOKED BECAUSE ACCOUNT REVOKED";
            Set<Long> userIds = new HashSet<Long>(userIdToEntityId.keySet());

            // The stopwatches only time the fetch and update steps for the log.
            MTSRMStopWatches stopWatches = new MTSRMStopWatches("P2 account/entitlement post-fix stop-watches");

            //get all revoked accounts for all user
            SRMStopWatch fetchRevokedAccounts = stopWatches.getStopWatch("01-Fetch revoked user accounts for " + userIds.size() + " users");
            SRMStopWatch fetchAccountAttributes = stopWatches.getStopWatch("02-Fetch attributes for revoked user accounts");

            // Attribute entity ids grouped by user entity id, used to scope the history event.
            Map<Long, Set<Long>> userEntityIdToAttrEntityId = new HashMap<Long, Set<Long>>();
            // Status end date per attribute entity id, taken from its revoked account. An
            // attribute listed under two revoked accounts keeps the later account's date.
            Map<Long, Date> attrEntityIdToAcctStatusEndDate  = new HashMap<Long, Date>();
            for(Long userId : userIds){
                fetchRevokedAccounts.resume();
                // Accounts including revoked ones; only those whose decision is STATUS_REVOKED go
                // further.
                List<IDCAccount> accounts = identityCertificationDao
                        .getIDCAccountsByUserWithRevokes(certificationId, userId);
                fetchRevokedAccounts.suspend((accounts == null) ? 0 : accounts.size());
                if(accounts != null){
                    for(IDCAccount account : accounts){
                        // only revoked accounts are processed
                        if(!CertificationConstants.STATUS_REVOKED.equals(account.getCertified()))
                            continue;

                        // Attributes are read per revoked account, and their entity ids are
                        // recorded under the user's entity id.
                        fetchAccountAttributes.resume();
                        List<IDCAccountAttribute> attributes = identityCertificationDao
                                .getIDCAccountAttributesByAccount(account.getId());
                        fetchAccountAttributes.suspend((attributes == null) ? 0 : attributes.size());
                        if(attributes != null && attributes.size() > 0){
                            for(IDCAccountAttribute attr : attributes){
                                Set<Long> attrEntityIds = userEntityIdToAttrEntityId.get(userIdToEntityId.get(userId));
                                if(attrEntityIds == null){
                                    attrEntityIds = new HashSet<Long> ();
                                    userEntityIdToAttrEntityId.put(userIdToEntityId.get(userId), attrEntityIds);
                                }
                                attrEntityIds.add(attr.getEntityId());
                                // For example, account A revoked with an end date D and attributes
                                // e1 and e2 gives e1 to D and e2 to D.
                                attrEntityIdToAcctStatusEndDate.put(attr.getEntityId(), account.getStatusEndDate());
                            }
                        }
                    }
                }
            }

            //revoke resultAttributes found above
            if(attrEntityIdToAcctStatusEndDate.entrySet().size() > 0) {
                //action history
                List<IDCActionHistory> actionHistoryList = new  ArrayList<IDCActionHistory>();
                // A fresh event and scope list is used only for this automatic revoke.
                List<IDCActionHistoryScope> actionHistoryScopeList = new  ArrayList<IDCActionHistoryScope>();
                SRMStopWatch updateAccountAttributes = stopWatches.getStopWatch("03-Revoke attributes for revoked user accounts");
                updateAccountAttributes.resume();
                // Each attribute is revoked through the phase-two path, so its account is left
                // unchanged, with no task uid and no history lists.
                for(Long attrId : attrEntityIdToAcctStatusEndDate.keySet()) {
                    certifyUserAccountAttribute(certificationId, CertificationConstants.STATE_PHASE_2, null, 
                        null, attrId, CertificationConstants.STATUS_REVOKED, 
                        attrEntityIdToAcctStatusEndDate.get(attrId), comment, null, null);
                }
                updateAccountAttributes.suspend((attrEntityIdToAcctStatusEndDate == null) ? 0 : attrEntityIdToAcctStatusEndDate.keySet().size());
                // action history event for the automatic revoke
                actionHistoryHelper.addEventData(9, certificationId,
                    CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, null,
                    null, comment, new Date(), null, actionHistoryList);
                // The event just added is the last in the list; its id ties every scope below to
                // it.
                Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();
                for(Long userEntityId : userEntityIdToAttrEntityId.keySet()) {
                    // Only users with at least one revoked attribute get a scope.
                    if (userEntityIdToAttrEntityId.get(userEntityId) != null && userEntityIdToAttrEntityId.get(userEntityId).size() > 0)
                    actionHistoryHelper.addEventScopeForLineItemDetails(certificationId, userEntityId, eventId, 
                        new ArrayList<Long>(userEntityIdToAttrEntityId.get(userEntityId)),
                        EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
                }
                // The event and scopes are inserted in one call after all revokes are written.
                actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
            }
        }
    }
    
    /**
     * Resolves the login names of certifiers not yet in the cache and adds them, so each batch
     * only looks up reviewers not seen before.
     */
    private void mergeReviewerIdsToNameMap(Map<Long, String> reviewerIdsToNameMap, Map<Long, Map<Integer, CertificationDecision>> decisions) {
        List<Long> ids = new ArrayList<Long>();
        for (Map<Integer, CertificationDecision> phaseToDecision : decisions.values()) {
            for (CertificationDecision decision : phaseToDecision.values()) {
                // Decisions without a certifier id, and ids already cached, are skipped.
                if (decision.getCertifiedById() != null && !reviewerIdsToNameMap.containsKey(decision.getCertifiedById())) {
                    ids.add(decision.getCertifiedById());
                }
            }
        }
        // One lookup for every new id; duplicates within one call are passed on as they are.
        List<User> users = certificationUtil.getUsers(ids);
        for (User u : users) {
            reviewerIdsToNameMap.put(u.getId(), u.getUserName());
        }
    }

    /**
     * Files a final decision under action, then line item, then detail type. A null detail id
     * marks the line item itself with a USER key and a null set.
     */
    private void mergeActionToLIToLIDetails(Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails,
         Long lineItemEntityId, Long detailEntityId, EntityType detailType, CertificationDecision frd) {
        // Nothing is recorded for an undecided item, a missing line item, or a detail id without
        // its type.
        if (frd.getCertified() == null || lineItemEntityId == null || (detailEntityId != null && detailType == null)) {
            return;
        }
        // Maps are created on demand at each level, so the first decision of an action creates its
        // entries.
        Map<Long, Map<EntityType, Set<Long>>> lineItemsAndDetailsPerAction = actionToLIToLIDetails.get(frd.getCertified());
        if (lineItemsAndDetailsPerAction == null) {
            lineItemsAndDetailsPerAction = new HashMap<Long, Map<EntityType,Set<Long>>>();
            actionToLIToLIDetails.put(frd.getCertified(), lineItemsAndDetailsPerAction);
        }
        Map<EntityType, Set<Long>> details = lineItemsAndDetailsPerAction.get(lineItemEntityId);
        if (details == null) {
            details = new HashMap<EntityType, Set<Long>>();
            lineItemsAndDetailsPerAction.put(lineItemEntityId, details);
        }
        if (detailEntityId == null) {
            // The USER key with a null value tells calculateFRD to scope the line item itself, not
            // a detail.
            details.put(EntityType.USER, null);
        } else if (detailType != null) {
            Set<Long> detailsByType = details.get(detailType);
            if (detailsByType == null) {
                detailsByType = new HashSet<Long>();
                details.put(detailType, detailsByType);
            }
            // Detail ids sharing an action, line item and type build up in one set. Role 7 and
            // role 8 of user 100, both revoked, end up under revoked, 100, USER_ROLE with the set
            // {7, 8}.
            detailsByType.add(detailEntityId);
        }
    }
    
    /**
     * Brings every stored decision in line with the final decision computed from the per-phase
     * decisions. It reads users and then each user's roles, accounts and attributes in pages,
     * writes the changed rows afterwards, and logs the final decisions as history events per
     * action.
     */
    @Override
    public void calculateFRD(IdentityCertification certification) {
        // Page size for both users and entitlements. A page shorter than this ends the loop, so
        // 2,500 users are read as 1,000, 1,000 and 500.
        int rowsToFetch = 1000;
        // Changes are gathered and written only after every page has been read.
        List<IDCUser> usersToUpdate = new ArrayList<IDCUser>();
        List<IDCAccountAttributeAndRoleWrapper> userEntitlementsToUpdate = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
        // Cache reviewer ids to userName for the name of the certified by field
        Map<Long, String> reviewerIdsToNameMap = new HashMap<Long, String>();
        // Final decisions grouped by action, then line item, then detail type, for the history
        // events at the end.
        Map<Integer, Map<Long, Map<EntityType, Set<Long>>>> actionToLIToLIDetails = new HashMap<Integer, Map<Long, Map<EntityType, Set<Long>>>>();
        Set<Long> userIds = new HashSet<Long>();
        
        MTSRMStopWatches stopWatches = new MTSRMStopWatches("FRD calculation stop-watches");
        SRMStopWatch fetchUsersStopWatch = stopWatches.getStopWatch("01-Fetch User Line Items");
        SRMStopWatch getUserDecisionsStopWatch = stopWatches.getStopWatch("02-Retrieve Line Item Decisions");
        SRMStopWatch fetchEntitlementsStopWatch = stopWatches.getStopWatch("03-Fetch Entitlement Line Item Details");
        SRMStopWatch getEntitlementDecisionsStopWatch = stopWatches.getStopWatch("04-Retrieve Line Item detail Decisions");
        SRMStopWatch updateUsersStopWatch = stopWatches.getStopWatch("05-Update User Line Items");
        SRMStopWatch updateEntitlementsStopWatch = stopWatches.getStopWatch("06-Update Entitlement Line Item Details");        
        // Pagination starts at the first row and moves forward by one page per pass.
        PaginationContext context = new PaginationContext();
        context.setRowsToSkip(0);
        context.setRowsToFetch(rowsToFetch);
        List<IDCUser> userBatch = null;
        do {
            fetchUsersStopWatch.resume();
            // A null task uid and empty filters read every user of the certification, not one
            // reviewer's task.
            userBatch = this.getIDCUsersByBatch(certification.getId(), null, context, new HashMap<String, Object>(), false);
            fetchUsersStopWatch.suspend((userBatch == null) ? 0 : userBatch.size());
            Set<Long> userEntityIds = new HashSet<Long>();
            if (userBatch != null && userBatch.size() > 0) {
                for (IDCUser u : userBatch) {
                    if ((u.getWorksForMe() != CertificationConstants.LINE_ITEM_REASSIGNED) && (u.getCertified() != CertificationConstants.LINE_ITEM_REASSIGNED)) {
                        // Ignore items that were reassigned in P2 (either during P2 or before)
                        userEntityIds.add(u.getEntityId());
                        userIds.add(u.getId());
                    }
                }
                getUserDecisionsStopWatch.resume();
                // Per-phase decisions of the user line items kept in this page, keyed by entity id
                // and then by phase.
                Map<Long, Map<Integer, CertificationDecision>> userDecisions = certificationUtil.getDecisions(certification, EntityType.USER, userEntityIds);
                getUserDecisionsStopWatch.suspend((userDecisions == null) ? 0 : userDecisions.values().size());
                // Certifier names for this page are resolved before the comparisons read them.
                mergeReviewerIdsToNameMap(reviewerIdsToNameMap, userDecisions);
                for (IDCUser u : userBatch) {
                    if ((u.getWorksForMe() != CertificationConstants.LINE_ITEM_REASSIGNED) && (u.getCertified() != CertificationConstants.LINE_ITEM_REASSIGNED)) {
                        // Ignore items that were reassigned in P2 (either during P2 or before)
                        Long userEntityId = u.getEntityId();
                        Map<Integer, CertificationDecision> decisions = userDecisions.get(userEntityId);
                        CertificationDecision frd = null;
                        if (decisions != null) {
                            // CertificationUtil.getFinalDecision picks the decision that counts
                            // from the per-phase map.
                            frd = CertificationUtil.getFinalDecision(decisions);
                        }
                        // A kept user without any final decision violates the certification's
                        // state; the exception names the certification and the entity.
                        if (frd == null) {
                            String[] errorData = {certification.getName(), String.valueOf(certification.getId()), String.valueOf(userEntityId)};
                            throw new CertificationIllegalStateException("IAM-8010032", errorData);
                        }
                        // The certifier is compared and stored by login name, not by id.
                        String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());
                        // Each field is compared null-safely, and the certifier name ignoring
                        // case. Any difference in decision, comments, date or certifier queues the
                        // user for update.
                        if ((u.getWorksForMe() == null && frd.getCertified() != null) ||
                            (u.getWorksForMe() != null && frd.getCertified() == null) ||
                            (u.getWorksForMe() != null && !u.getWorksForMe().equals(frd.getCertified())) ||
                            (u.getCertified() == null && frd.getCertified() != null) ||
                            (u.getCertified() != null && frd.getCertified() == null) ||
                            (u.getCertified() != null && !u.getCertified().equals(frd.getCertified())) ||
                            (u.getLastAction() == null && frd.getCertified() != null) ||
                            (u.getLastAction() != null && frd.getCertified() == null) ||
                            (u.getLastAction() != null && !u.getLastAction().equals(frd.getCertified())) ||
                            (u.getCertificationComments() == null && frd.getCertificationComments() != null) ||
                            (u.getCertificationComments() != null && frd.getCertificationComments() == null) ||
                            (u.getCertificationComments() != null && !u.getCertificationComments().equals(frd.getCertificationComments())) ||
                            (u.getCertificationDate() == null && frd.getCertificationDate() != null) ||
                            (u.getCertificationDate() != null && frd.getCertificationDate() == null) ||
                            (u.getCertificationDate() != null && !u.getCertificationDate().equals(frd.getCertificationDate())) ||
                            (u.getCertifiedBy() == null && certifiedBy != null) ||
                            (u.getCertifiedBy() != null && certifiedBy == null) ||
                            (u.getCertifiedBy() != null && !u.getCertifiedBy().equalsIgnoreCase(certifiedBy))
                            ) {
                            // Something has changed so let's add the user to the list of users to update
                            IDCUser clone = new IDCUser();
                            // The clone takes every property of the loaded user; the decision
                            // fields are then overwritten with the final decision.
                            BeanUtils.copyProperties(u, clone);
                            clone.setWorksForMe(frd.getCertified());
                            clone.setCertified(frd.getCertified());
                            clone.setLastAction(frd.getCertified());
                            // A null final comment is stored as an empty string.
                            clone.setCertificationComments(frd.getCertificationComments() != null ? frd.getCertificationComments() : "");
                            clone.setCertifiedBy(certifiedBy);
                            clone.setCertificationDate(frd.getCertificationDate());
                            usersToUpdate.add(clone);
                        }
                        // Every kept user is recorded for history, changed or not.
                        mergeActionToLIToLIDetails(actionToLIToLIDetails, u.getEntityId(), null, EntityType.USER, frd);
                    }
                }
                // A second pass over the page handles the entitlements of each kept user.
                for (IDCUser u : userBatch) {
                    if ((u.getWorksForMe() != CertificationConstants.LINE_ITEM_REASSIGNED) && (u.getCertified() != CertificationConstants.LINE_ITEM_REASSIGNED)) {
                        // Ignore items that were reassigned in P2 (either during P2 or before)
                        PaginationContext context2 = new PaginationContext();
                        // Each user's entitlements have their own pagination, starting at row 0.
                        context2.setRowsToFetch(rowsToFetch);
                        context2.setRowsToSkip(0);
                        List<IDCAccountAttributeAndRoleWrapper> entitlements = null;
                        do {
                            fetchEntitlementsStopWatch.resume();
                            // Roles, accounts and entitlements for the user across all tasks, read
                            // one page at a time.
                            entitlements = this.loadBatchUserEntitlements(certification.getId(), u.getId(), null, context2, new HashMap<String, Object>());
                            fetchEntitlementsStopWatch.suspend((entitlements == null) ? 0 : entitlements.size());
                            Set<Long> roleEntityIds = new HashSet<Long>();
                            List<IDCAccountAttributeAndRoleWrapper> roleWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
                            Set<Long> accountEntityIds = new HashSet<Long>();
                            List<IDCAccountAttributeAndRoleWrapper> accountWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
                            Set<Long> entitlementEntityIds = new HashSet<Long>();
                            List<IDCAccountAttributeAndRoleWrapper> entitlementWrapper = new ArrayList<IDCAccountAttributeAndRoleWrapper>();
                            // Rows are split by their OIM type value so that decisions can be
                            // fetched per entity type.
                            if (entitlements != null && entitlements.size() > 0) {
                                for (IDCAccountAttributeAndRoleWrapper ent : entitlements) {
                                    if (ent.getEntityType().equals(OIMType.Role.getValue())) {
                                        roleEntityIds.add(ent.getEntityId());
                                        roleWrapper.add(ent);
                                    } else if (ent.getEntityType().equals(OIMType.ApplicationInstance.getValue())) {
                                        accountEntityIds.add(ent.getEntityId());
                                        accountWrapper.add(ent);
                                    } else if (ent.getEntityType().equals(OIMType.Entitlement.getValue())) {
                                        entitlementEntityIds.add(ent.getEntityId());
                                        entitlementWrapper.add(ent);
                                    }
                                }
                            }
                            // Types other than role, application instance and entitlement leave
                            // entityIds null and are skipped.
                            for (OIMType type : OIMType.values()) {
                                Set<Long> entityIds = null;
                                List<IDCAccountAttributeAndRoleWrapper> entityWrapper = null;
                                EntityType entityType = EntityType.NONE;
                                if (type.equals(OIMType.Role)) {
                                    entityIds = roleEntityIds;
                                    entityType = EntityType.USER_ROLE;
                                    entityWrapper = roleWrapper;
                                } else if (type.equals(OIMType.ApplicationInstance)) {
                                    entityIds = accountEntityIds;
                                    entityType = EntityType.ACCOUNT;
                                    entityWrapper = accountWrapper;
                                } else if (type.equals(OIMType.Entitlement)) {
                                    entityIds = entitlementEntityIds;
                                    entityType = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
                                    entityWrapper = entitlementWrapper;
                                }
                                if (entityIds != null && entityIds.size() > 0) {
                                    getEntitlementDecisionsStopWatch.resume();
                                    // Per-phase decisions for every id of this type in the page,
                                    // keyed by entity id.
                                    Map<Long, Map<Integer, CertificationDecision>> entDecisions = certificationUtil.getDecisions(certification, entityType, entityIds);
                                    getEntitlementDecisionsStopWatch.suspend((entDecisions == null) ? 0 : entDecisions.size());
                                    // Certifier names for these decisions are cached before the
                                    // comparisons read them.
                                    mergeReviewerIdsToNameMap(reviewerIdsToNameMap, entDecisions);
                                    for (IDCAccountAttributeAndRoleWrapper ent : entityWrapper) {
                                        Map<Integer, CertificationDecision> decisions = entDecisions.get(ent.getEntityId());
                                        CertificationDecision frd = null;
                                        if (decisions != null) {
                                            frd = CertificationUtil.getFinalDecision(decisions);
                                        }
                                        // A detail without any final decision aborts the whole
                                        // calculation with CertificationIllegalStateException.
                                        if (frd == null) {
                                            String[] errorData = {certification.getName(), String.valueOf(certification.getId()), String.valueOf(ent.getEntityId())};
                                            throw new CertificationIllegalStateException("IAM-8010033", errorData);
                                        }
                                        String certifiedBy = reviewerIdsToNameMap.get(frd.getCertifiedById());
                                        // As for users, plus the status end date. Any difference
                                        // queues the entitlement for update.
                                        if ((ent.getCertified() == null && frd.getCertified() != null) ||
                                            (ent.getCertified() != null && frd.getCertified() == null) ||
                                            (ent.getCertified() != null && !ent.getCertified().equals(frd.getCertified())) ||
                                            (ent.getLastAction() == null && frd.getCertified() != null) ||
                                            (ent.getLastAction() != null && frd.getCertified() == null) ||
                                            (ent.getLastAction() != null && !ent.getLastAction().equals(frd.getCertified())) ||
                                            (ent.getComments() == null && frd.getCertificationComments() != null) ||
                                            (ent.getComments() != null && frd.getCertificationComments() == null) ||
                                            (ent.getComments() != null && !ent.getComments().equals(frd.getCertificationComments())) ||
                                            (ent.getCertificationDate() == null && frd.getCertificationDate() != null) ||
                                            (ent.getCertificationDate() != null && frd.getCertificationDate() == null) ||
                                            (ent.getCertificationDate() != null && !ent.getCertificationDate().equals(frd.getCertificationDate())) ||
                                            (ent.getStatusEndDate() == null && frd.getStatusEndDate() != null) ||
                                            (ent.getStatusEndDate() != null && frd.getStatusEndDate() == null) ||
                                            (ent.getStatusEndDate() != null && !ent.getStatusEndDate().equals(frd.getStatusEndDate())) ||
                                            (ent.getCertifiedBy() == null && certifiedBy != null) ||
                                            (ent.getCertifiedBy() != null && certifiedBy == null) ||
                                            (ent.getCertifiedBy() != null && !ent.getCertifiedBy().equalsIgnoreCase(certifiedBy))
                                            ) {
                                            // Something has changed so let's add the user to the list of entitlements to update
                                            IDCAccountAttributeAndRoleWrapper clone = new IDCAccountAttributeAndRoleWrapper();
                                            // The clone keeps the wrapper's entity type and id,
                                            // which the write phase uses to pick the table.
                                            BeanUtils.copyProperties(ent, clone);
                                            clone.setCertified(frd.getCertified());
                                            clone.setLastAction(frd.getCertified());
                                            // A null final comment is stored as an empty string
                                            // here too.
                                            clone.setComments(frd.getCertificationComments() != null ? frd.getCertificationComments() : "");
                                            clone.setCertifiedBy(certifiedBy);
                                            clone.setCertificationDate(frd.getCertificationDate());
                                            clone.setStatusEndDate(frd.getStatusEndDate());
                                            userEntitlementsToUpdate.add(clone);
                                        }
                                        // Every detail is recorded for history under its user line
                                        // item.
                                        mergeActionToLIToLIDetails(actionToLIToLIDetails, u.getEntityId(), ent.getEntityId(), entityType, frd);
                                    }
                                }
                            }
                            // A full page means there may be more entitlements, so the offset
                            // moves forward one page.
                            context2.setRowsToSkip(context2.getRowsToSkip() + rowsToFetch);
                        } while (entitlements != null && entitlements.size() == rowsToFetch);
                    }
                }
            }
            // The user offset moves forward one page; a short or empty page ends the loop.
            context.setRowsToSkip(context.getRowsToSkip() + rowsToFetch);
        } while (userBatch != null && userBatch.size() == rowsToFetch);
        
        // User rows are written one by one through certifyUser with the final decision fields.
        if (usersToUpdate.size() > 0) {
            updateUsersStopWatch.resume();
            for (IDCUser u : usersToUpdate) {
                userCertificationDao.certifyUser(u);
            }
            updateUsersStopWatch.suspend(usersToUpdate.size());
        }

        // Entitlement updates are sent to the role, account or attribute table by their OIM type
        // value.
        if (userEntitlementsToUpdate.size() > 0) {
            for (IDCAccountAttributeAndRoleWrapper w : userEntitlementsToUpdate) {
                if (w.getEntityType().equals(OIMType.Role.getValue())) {
                    // Only the decision fields and entity id are set; the DAO locates the row by
                    // entity id.
                    IDCUserRole role = new IDCUserRole();
                    role.setCertified(w.getCertified());
                    role.setStatusEndDate(w.getStatusEndDate());
                    role.setCertificationComments(w.getComments());
                    role.setCertificationDate(w.getCertificationDate());
                    role.setCertifiedBy(w.getCertifiedBy());
                    role.setLastAction(w.getLastAction());
                    role.setEntityId(w.getEntityId());
                    updateEntitlementsStopWatch.resume();
                    userCertificationDao.certifyUserRole(role);
                    updateEntitlementsStopWatch.suspend(1);
                } else if (w.getEntityType().equals(OIMType.ApplicationInstance.getValue())) {
                    // Accounts are written the same way as roles, through their own decision
                    // table.
                    IDCAccount acct = new IDCAccount();
                    acct.setCertified(w.getCertified());
                    acct.setCertificationComments(w.getComments());
                    acct.setCertificationDate(w.getCertificationDate());
                    acct.setCertifiedBy(w.getCertifiedBy());
                    acct.setStatusEndDate(w.getStatusEndDate());
                    acct.setLastAction(w.getLastAction());
                    acct.setEntityId(w.getEntityId());
                    updateEntitlementsStopWatch.resume();
                    userCertificationDao.certifyUserAccount(acct);
                    updateEntitlementsStopWatch.suspend(1);
                } else if (w.getEntityType().equals(OIMType.Entitlement.getValue())) {
                    // Attribute rows are written through the attribute decision table.
                    IDCAccountAttribute aa = new IDCAccountAttribute();
                    aa.setCertified(w.getCertified());
                    aa.setCertificationComments(w.getComments());
                    aa.setCertificationDate(w.getCertificationDate());
                    aa.setCertifiedBy(w.getCertifiedBy());
                    aa.setStatusEndDate(w.getStatusEndDate());
                    aa.setLastAction(w.getLastAction());
                    aa.setEntityId(w.getEntityId());
                    updateEntitlementsStopWatch.resume();
                    userCertificationDao.certifyUserAccountAttribute(aa);
                    updateEntitlementsStopWatch.suspend(1);
                }
            }
        }
        // Runs after all updates so that it sees the final decisions; the DAO adjusts decisions
        // for users revoked in phase one.
        userCertificationDao.fixDecisionsForPhase1RevokedUsers(certification.getId());
        // One timestamp is shared by every event added below.
        Date eventTimestamp = new Date();
        List<IDCActionHistory> actionHistoryList = new  ArrayList<IDCActionHistory>();
        List<IDCActionHistoryScope> actionHistoryScopeList = new  ArrayList<IDCActionHistoryScope>();
        for (Integer action : actionToLIToLIDetails.keySet()) {
            Map<Long, Map<EntityType, Set<Long>>> liToLIDetails = actionToLIToLIDetails.get(action);
            // Null entries are skipped, though the merge step doesn't create them.
            if (liToLIDetails == null) {
                continue;
            }
            // Actions without a history mapping from actionHistoryHelper produce no event.
            Integer ahAction = actionHistoryHelper.getAction(action);
            if (ahAction == null) {
                continue;
            }
            // Events are attributed to the fixed ACTION_HISTORY_CALC_FRD_ID actor and carry no
            // comment.
            actionHistoryHelper.addEventData(ahAction, certification.getId(), 
                CertificationConstants.ACTION_HISTORY_CALC_FRD_ID, null, null, null, null, eventTimestamp, null, actionHistoryList);
            // The event just added is the last in the list; its id ties the scopes below to it.
            Long eventId = actionHistoryList.get(actionHistoryList.size() - 1).getEventId();
            List<Long> lineItemEntityIds = new ArrayList<Long>();
            for (Long lineItemEntityId : liToLIDetails.keySet()){
                Map<EntityType, Set<Long>> typesToIds = liToLIDetails.get(lineItemEntityId);
                if (typesToIds == null) {
                    continue;
                }
                for (EntityType type: typesToIds.keySet()) {
                    // The USER key marks a line item decided with this action; other keys hold
                    // detail ids scoped under their line item.
                    switch (type) {
                    case USER:
                        lineItemEntityIds.add(lineItemEntityId);
                        break;
                    default:
                        Set<Long> lineItemDetailEIds = typesToIds.get(type);
                        if (lineItemDetailEIds != null) {  
                            actionHistoryHelper.addEventScopeForLineItemDetails(certification.getId(), 
                                lineItemEntityId, eventId, new ArrayList<Long>(lineItemDetailEIds), type, actionHistoryScopeList);
                        }
                    }
                }
            }
            // One line-item scope per action lists every line item that carried the USER marker;
            // it is added even when that list is empty.
            actionHistoryHelper.addEventScopeForLineItems(certification.getId(), 
                lineItemEntityIds, eventId, null, EntityType.NONE, actionHistoryScopeList);
        }
        // All events and scopes are inserted together at the end.
        actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
        logger.fine(stopWatches.preetyPrintAllThreadsStopWatches());
    }

    /**
     * Percentage of phase-two assignments completed for one role, application instance or
     * entitlement definition. 3 of 4 done gives 75.0.
     */
    @Override
    public double getUserCertPhase2Progress(long certId, String taskUid,
            EntityType entityType, long lineItemId) {
        double percentComplete = 0.0;
        long totalCount = 0;
        long totalComplete = 0;
        // Only ROLE, ACCOUNT and ACCOUNT_ATTRIBUTE_VALUE have counts; other types leave both at 0
        // and so report 100.
        switch (entityType){
            case ROLE:
                totalCount = certificationStatsDao.getTotalRoleAsgnByRoleId(certId, lineItemId);
                totalComplete = certificationStatsDao.getCompleteRoleAsgnByRoleId(certId, lineItemId, taskUid);
                break;
            case ACCOUNT:
                totalCount = certificationStatsDao.getTotalAccountByAppInstId(certId, lineItemId);
                totalComplete = certificationStatsDao.getCompleteAccountByAppInstId(certId, lineItemId, taskUid);
                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                totalCount = certificationStatsDao.getTotalEntAsgnByEntDefnId(certId, lineItemId);
                totalComplete = certificationStatsDao.getCompleteEntAsgnByEntDefnId(certId, lineItemId, taskUid);
                break;
            default:
                break;
        }
        // With a positive total the result is 100 times complete over total, as a double.
        if (totalCount > 0) {
            percentComplete = ((100.0 * (double) totalComplete) / (double) totalCount);
        } else if ((totalCount == 0) && (totalComplete == 0)) {
            // Nothing to review counts as complete. A total of 0 with a non-zero complete count
            // falls through to 0.0.
            percentComplete = 100.0;
        }
        return percentComplete;
    }

    /**
     * Builds the final review task. It copies the task items of one phase-one task with each
     * entity's current decision, assigns the task to the certifier and points the decision rows at
     * it.
     */
    @Override
    public String createFinalReviewTask(IdentityCertification idc, Date actionDate) {
        // fetch the decisions for all entity types
        Map<Long, Integer> userDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), EntityType.USER);
        // Decisions per entity id are loaded for each type; entities missing from a map get a null
        // action.
        Map<Long, Integer> roleDecisions = userCertificationDao.getEntityIdDecisionMap(idc.getId(), EntityType.USER_ROLE);
        Map<Long, Integer> accountDecisions  = userCertificationDao.getEntityIdDecisionMap(idc.getId(), EntityType.ACCOUNT);
        Map<Long, Integer> entitlementDecisions  = userCertificationDao.getEntityIdDecisionMap(idc.getId(), EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        // calculate  FR task items
        //fetch any one task from P1
        List<CertificationTaskInfo> infoList = certificationTaskDao.getTaskInfoListByCertIdPhase(idc.getId(), STATE_PHASE_1);
        // Only the first phase-one task is read, so at least one must exist; its actions supply
        // the item list.
        List<CertificationTaskAction> oldActions = certificationTaskDao.getTaskActionByTaskUid(infoList.get(0).getUid());
        // The items take their actions from the decision maps rather than the old task actions.
        List<CertificationTaskAction> frTaskItems = createFRTaskItems(oldActions, userDecisions, roleDecisions, accountDecisions, entitlementDecisions);

        // The task name is the certification name followed by the fixed text with a trailing
        // space.
        String finalReviewTaskName = idc.getName() + " Final Review ";
        // create FR task
        String frTaskUid = certificationTaskManager.createTask(frTaskItems, idc.getCertifier(), idc, finalReviewTaskName);
        // update entity decision table
        updateEntityDecisionTables(frTaskItems, null, idc.getCertifier().getId(), frTaskUid);

        // Returns the new task's uid after the decision rows point at it.
        return frTaskUid;
    }

    /**
     * Copies the old task actions into final-review items, leaving out line items that were
     * reassigned and replacing each item's action with its current decision.
     */
    private  List<CertificationTaskAction> createFRTaskItems(List<CertificationTaskAction> oldActions,
            Map<Long,Integer> userDecisions,Map<Long,Integer> roleDecisions,
            Map<Long,Integer> accountDecisions,Map<Long,Integer> entitlementDecisions) {

        List<CertificationTaskAction> frTaskItems = new ArrayList<CertificationTaskAction>();
        // Only top-level reassigned actions are left out; details keep their entry.
        for(CertificationTaskAction oa : oldActions){            
            // ignore reassigned items
            if (isBaseEntityAction(oa) && isEqualAction(CertificationConstants.LINE_ITEM_REASSIGNED, oa))
                continue;
            // Spring's copyProperties copies every matching property; recipient and task uid are
            // then cleared for the new task.
            CertificationTaskAction fra = new CertificationTaskAction();
            BeanUtils.copyProperties(oa, fra);
            fra.setRecipientId(null);
            fra.setTaskUid(null);
            // The phase becomes STATE_FINAL_REVIEW for every item.
            fra.setPhase(STATE_FINAL_REVIEW);
            // The action comes from the map for the item's type. An id missing from its map gives
            // a null action.
            switch(fra.getEntityType()){
            case USER:
                fra.setAction(userDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT:
                fra.setAction(accountDecisions.get(fra.getEntityId()));
                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                fra.setAction(entitlementDecisions.get(fra.getEntityId()));
                break;
            case USER_ROLE:
                fra.setAction(roleDecisions.get(fra.getEntityId()));
                break;
            // Types not listed keep the action copied from the old task.
            default:
            }
            frTaskItems.add(fra);
        }
        return frTaskItems;
    }

    /**
     * A task action with no parent entity is a line item rather than a detail.
     */
    private boolean isBaseEntityAction(CertificationTaskAction action) {
        return action.getParentEntityId() == null;
    }

    /**
     * Null-safe equality check of an action code; a null action never matches.
     */
    private boolean isEqualAction(Integer actionToCompare, CertificationTaskAction action) {
        if(action.getAction() != null && action.getAction().equals(actionToCompare))
            return true;
        return false;
    }

    @Override
    public void updateTaskInfoForUserChildrenEntities(Integer action,
            String comments, Date actionDate, List<Long> userEntityIds,
            EntityType entityType) {
        // Passes straight to the DAO, for callers outside this class.
        userCertificationDao.updateTaskInfoForUserChildrenEntities(
                action, comments, actionDate, userEntityIds, entityType); 
    }

    @Override
    public Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey) {
        return userCertificationDao.getUserCertEntAsgnKeyByEntDefKey(certId, entDefKey);
    }

    @Override
    public List<IDCUser> getIDCUsersByCertification(Long certificationId,
            Integer worksForMe) {
        // Pass-through to the identity certification DAO, filtered by worksForMe value.
        return identityCertificationDao.getIDCUsersByCertification(certificationId, worksForMe);
    }

    @Override
    public Long countIDCUsersByBatch(Long certificationId, String taskUid,
            SearchCriteria sc) {
        // Counts users with the same UDF names as the SearchCriteria variant of
        // getIDCUsersByBatch, so counts and pages agree.
        Map<String , Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());
        return userCertificationDao.countIDCUsersByBatch(certificationId, taskUid, sc, true, udfNames, null);
    }

    @Override
    public List<IDCUser> getIDCUsersByBatch(Long certificationId,
            String taskUid, SearchCriteria sc,
            boolean excludeReassignedLineItems, PaginationContext context) {
        // Only the UDF names go to the query; the map itself is used below to load each user's UDF
        // values.
        Map<String , Object> userUDFs = getUserUDFNames(sc);
        List<String> udfNames = new ArrayList<String>(userUDFs.keySet());
        List<IDCUser> list = userCertificationDao.getIDCUsersByBatch(certificationId, taskUid, sc, excludeReassignedLineItems, udfNames, context);
        List<Long> userEntityIds = new ArrayList<Long>();
        if (list != null && !list.isEmpty()) {
            // The list is replaced by the result of DaoUtils.cloneIDCUserList before UDF data is
            // set, and the entity ids are gathered for the statistics lookup.
            list = DaoUtils.cloneIDCUserList(list);
            for (IDCUser u : list) {
                u.setUDFData(udfUserDao.getUDFMap(u.getId(), userUDFs));
                userEntityIds.add(u.getEntityId());
            }
        }
        
        // Statistics are on unless the system property is set to a value other than true; the
        // comparison ignores case, so TRUE keeps them on and yes turns them off.
        boolean useCertificationStats = new Boolean(System.getProperty("useCertificationStats", "true"));
        if (useCertificationStats) {
            // The certification is read to supply the task, phase count and phase number for every
            // user's statistics.
            IdentityCertification idc = identityCertificationDao.read(certificationId);
            if (idc != null && !userEntityIds.isEmpty()) {
                // One query returns the stats of every user on the page, keyed by user entity id.
                Map<Long, UserCertificationUserEntityStats> userStats = certificationStatsDao.getUserCertificationUserStats(certificationId, userEntityIds, taskUid);
                if (list != null && !list.isEmpty()) {
                    for (IDCUser u : list) {
                        UserCertificationUserEntityStats s = userStats.get(u.getEntityId());
                        // A user with no stats row gets an empty stats object with only its entity
                        // id set, so every listed user carries statistics.
                        if (s == null) {
                            s = new UserCertificationUserEntityStats();
                            s.setUserEntityId(u.getEntityId());
                        }
                        UserCertificationStats us = convertStats(s, idc, taskUid);
                        u.setCertificationStats(us);
                    }
                }
            }
        }
        return list;
    }

    /**
     *  @see oracle.iam.certification.manager.UserCertificationManager#getIDCUsersForLastCertDecision(long)
     */
    @Override
    public List<IDCUser> getIDCUsersForLastCertDecision(long certId) {
        // Pass-through to the JDBC query of the DAO.
        List<IDCUser> idcUserList = userCertificationDao.getIDCUsersForLastCertDecisionJDBC(certId);
        return idcUserList;
    }

    /**
     * Turns one user's raw counts into a UserCertificationStats with certification, task and phase
     * data. The per-user maps each hold one entry, keyed by the user's entity id.
     */
    private UserCertificationStats convertStats(UserCertificationUserEntityStats s, 
            IdentityCertification idc, String taskUid) {
        // The phase count and phase number are derived from the certification through
        // CertificationUtil.
        UserCertificationStats stats = new UserCertificationStats(idc.getId(), taskUid,
                CertificationUtil.findPhaseCount(idc.getTotalPhases()),
                CertificationUtil.findPhaseNumber(idc.getCertificationState()));
        stats.setAccountComplete(s.getAccountComplete());
        stats.setAccountTotal(s.getAccountTotal());
        stats.setEntitlementAsgnComplete(s.getEntitlementAsgnComplete());
        stats.setEntitlementAsgnTotal(s.getEntitlementAsgnTotal());
        stats.setRoleAsgnComplete(s.getRoleAsgnComplete());
        stats.setRoleAsgnTotal(s.getRoleAsgnTotal());
        Map<Long, Long> userAcctTotalMap = new HashMap<Long, Long>();
        Map<Long, Long> userRoleTotalMap = new HashMap<Long, Long>();
        Map<Long, Long> userEntitlementTotalMap = new HashMap<Long, Long>();
        Map<Long, Double> userPercentCompleteMap = new HashMap<Long, Double>();
        userAcctTotalMap.put(s.getUserEntityId(), s.getAccountTotal());
        userRoleTotalMap.put(s.getUserEntityId(), s.getRoleAsgnTotal());
        userEntitlementTotalMap.put(s.getUserEntityId(), s.getEntitlementAsgnTotal());
        // The completion percentage is computed by the stats object from the role, account and
        // entitlement totals and completions.
        Double percentComplete = stats.computeUserPercentComplete(s.getRoleAsgnTotal(), s.getRoleAsgnComplete(), 
            s.getAccountTotal(), s.getAccountComplete(), s.getEntitlementAsgnTotal(), s.getEntitlementAsgnComplete());
        userPercentCompleteMap.put(s.getUserEntityId(), percentComplete);
        stats.setUserPercentCompleteMap(userPercentCompleteMap);
        stats.setUserRoleTotalMap(userRoleTotalMap);
        stats.setUserAcctTotalMap(userAcctTotalMap);
        stats.setUserEntitlementTotalMap(userEntitlementTotalMap);
        return stats;
    }

    /**
     * Catalog UDF filters of the USER type; callers mostly use the keys as UDF names.
     */
    private Map<String, Object> getUserUDFNames(SearchCriteria sc) {
        return filterCatalogUDF(sc, EntityType.USER);
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(
            Long certificationId, String taskUid, Long userId,
            SearchCriteria searchCriteria, PaginationContext context) {
        // The criteria are turned into a map only to find catalog UDF filters; the DAO gets the
        // original criteria.
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(searchCriteria);
        Map<String, Object> udfMap = filterCatalogUDF(filters);
        // The DAO returns the user's roles, accounts and attributes as one flat list of wrappers.
        List<IDCAccountAttributeAndRoleWrapper> wrappers = 
                userCertificationDao.getIDCAccountAttributesFlatByCertificationAndUser(certificationId, userId, taskUid, 
                        searchCriteria, context, udfMap);
        // Request-provisioned rows get a request id looked up from provisionedBy; other rows are
        // left as they are.
        if(wrappers!=null && !wrappers.isEmpty()){
            for(IDCAccountAttributeAndRoleWrapper w : wrappers){
                if(w.getProvisioningMethod() != null){
                    if(w.getProvisioningMethod().equals(RiskConstants.PROVISIONING_METHOD_REQUEST))
                        w.setRequestId(getRequestIdByRequestKey(w.getProvisionedBy()));
                }
            }
        }
        return wrappers;
    }
    
	/**
	 * Returns true only when the configuration disallows self-certification and the reviewer is
	 * among the given users. A null configuration means no check, so false.
	 */
	@Override
	public boolean isSelfCertificationProblem(IDCConfiguration config, Long reviewerId, Set<Long> userEntityIds){
		boolean result = false;

		if(config!=null && config.isDisallowSelfCertification()){
	        logger.fine("self certification is disabled, checking if reviewer is being self certified.");
	        // The DAO decides membership of the reviewer among the given user entities.
	        result = userCertificationDao.isUserWithinUsers(reviewerId, userEntityIds);
		}else{
		    logger.fine(" self certification is enabled. ");
		}

		return result;
	}


    // **************************************************************************
    // Accessors
    // **************************************************************************

    @Override
    public void setConfigManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    /**
     * Looks up ConfigManager from Platform the first time when none was injected, and keeps it for
     * later calls.
     */
    @Override
    public ConfigManager getConfigManager() {
        if (this.configManager == null) {
            this.configManager = Platform.getService(ConfigManager.class);
        }
        return this.configManager;
    }

    public void setUserCertificationDao(
            UserCertificationDao userCertificationDao) {
        this.userCertificationDao = userCertificationDao;
    }

    public void setIdcManager(IDCManager idcMgr) {
        this.idcManager = idcMgr;
    }

    @Override
    public void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager) {
        this.metaDataDefinitionManager = metaDataDefinitionManager;
    }

    /**
     * Same lazy lookup for the metadata manager, used by getCatalogUDFAttributes.
     */
    @Override
    public MetaDataDefinitionManager getMetaDataDefinitionManager() {
        if (this.metaDataDefinitionManager == null) {
            this.metaDataDefinitionManager = Platform.getService(MetaDataDefinitionManager.class);
        }
        return this.metaDataDefinitionManager;
    }

    /**
     * Injected certificationUtil is required by calculateFRD, since there is no Platform fallback
     * for it.
     */
    public void setCertificationUtil(CertificationUtil certificationUtil) {
        this.certificationUtil = certificationUtil;
    }

    public CertificationUtil getCertificationUtil() {
        return this.certificationUtil;
    }
    
    /**
     * Injected stats DAO used for progress percentages and per-user statistics.
     */
    public void setCertificationStatsDao(CertificationStatsDao certStatsDao) {
        this.certificationStatsDao = certStatsDao;
    }

}
