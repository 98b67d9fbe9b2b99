package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.util.CertificationCompletionUpdateRunnable;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Certification service. It implements CertificationConstants so that state, line-item and
 * entity-type constants can be used without qualification.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService,
        CertificationConstants {
    private static String CLASSNAME = CertificationServiceImpl.class.getName();

    private Logger logger = __.LOGGER;

    private IDCManager idcManager;

    private ActionHistoryHelper actionHistoryHelper;

    private UserService userService;

    private CertificationTaskService certificationTaskService;

    private CertificationTaskManager certificationTaskManager;

    @Override
    public void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException {
        logger.fine("Expire Task " + taskUid);
        CertificationTaskInfo taskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
        Integer certPhase = taskInfo.getCertificationState();
        if (STATE_PHASE_1_D.equals(certPhase) || STATE_PHASE_2_D.equals(certPhase)) {
            if (taskInfo != null && taskInfo.getCertificationState() != null
                    && !taskInfo.getCertificationState().equals(3)) {
                taskInfo.setStatus(3);
                taskInfo.setEndDate(new Date());
                this.certificationTaskManager.updateTaskInfo(taskInfo);
                IdentityCertification certification = this.idcManager.loadCertification(certificationId);
                // Swap in the full certifier record, fetched by its id, before the state check
                // runs.
                User certifier = this.userService.getUser(certification.getCertifier().getId());
                certification.setCertifier(certifier);
                changeCertificationStateIfRequired(certification);
            }
        } else {
            logger.fine(new StringBuilder().append(" task belongs to primary reviewer in phase:").append(certPhase)
                            .append(" certification will ").append("expire.").toString());
            List<CertificationTaskInfo> certificationTasks = this.certificationTaskManager
                    .getTaskInfoListByCert(taskInfo.getCertificationId());
            // With no tasks found, nothing is updated and the certification is not marked expired.
            // The history event below is still written.
            if ((certificationTasks != null) && (certificationTasks.size() > 0)) {
                for (CertificationTaskInfo certificationTaskInfo : certificationTasks) {
                    // Only open tasks (status 1) other than the expiring one are closed in the
                    // task service. Every task in the list, including the expiring one and ones
                    // already closed, still gets status 3 and an end date.
                    if ((certificationTaskInfo.getStatus() != null) && (certificationTaskInfo.getStatus().equals(1))
                            && (!taskUid.equals(certificationTaskInfo.getUid()))) {
                        this.certificationTaskService.closeTask(certificationTaskInfo.getUid());
                    }
                    certificationTaskInfo.setStatus(3);
                    certificationTaskInfo.setEndDate(new Date());
                    this.certificationTaskManager.updateTaskInfo(certificationTaskInfo);
                }
                // Loaded after the task loop, so the expired state is saved once all task rows are
                // updated.
                IdentityCertification certification = this.idcManager.loadCertification(certificationId);
                certification.setState(STATE_EXPIRED);
                updateCertification(certification);
            }
        }
        Long reviewerId = taskInfo.getReviewerId();
        List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
        if (taskUid != null) {
            listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
        }
        // Read after the branches above, so the recorded certification state is the one left by
        // this expiry.
        IdentityCertification certification = this.idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
        // The certification server is recorded as the actor, and the expiring task's reviewer as
        // the reviewer.
        this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 24,
                CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid,
                listOfCertTaskActions, certState);
    }

    @Override
    public String getTaskTitle(Long certificationId, String reviewerTaskUid, String identificationKey) {
        return this.certificationTaskService.getTaskTitle(identificationKey);
    }

    @Override
    public Map<String, String> getTaskTitles(Long certificationId, String reviewerTaskUid,
            List<String> identificationKeys) {
        return this.certificationTaskService.getTaskTitles(identificationKeys);
    }

    /**
     * Verification phases and final review reject delegation and reassignment: code 43 for
     * delegation, 53 for reassignment. Delegated phases map back to their base phase, e.g.
     * STATE_PHASE_2_D returns STATE_PHASE_2. Any other state is returned unchanged.
     */
    private Integer checkCertificationPhaseCompatibleWithDelegationAndReassignment(IdentityCertification idc,
            boolean isDelegation) {
        Integer certificationPhase = idc.getCertificationState();
        if ((STATE_PHASE_1_V.equals(certificationPhase)) || (STATE_PHASE_2_V.equals(certificationPhase))
                || (STATE_FINAL_REVIEW.equals(certificationPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
        }

        if (STATE_PHASE_2_D.equals(certificationPhase))
            certificationPhase = STATE_PHASE_2;
        else if (STATE_PHASE_1_D.equals(certificationPhase)) {
            certificationPhase = STATE_PHASE_1;
        }
        return certificationPhase;
    }

    /**
     * Stricter than the certification-level check. A task already in a delegated phase is rejected
     * as well (42 for delegation, 52 for reassignment), so it cannot be delegated or reassigned
     * again. Returns the task's phase as stored.
     */
    private Integer checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(String currentTaskUid,
            boolean isDelegation) {
        CertificationTaskInfo taskInfo = this.certificationTaskManager.getActiveTaskInfo(currentTaskUid);

        Integer taskPhase = taskInfo.getCertificationState();
        if ((STATE_PHASE_1_D.equals(taskPhase)) || (STATE_PHASE_2_D.equals(taskPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010042" : "IAM-8010052", null);
        }
        if ((STATE_PHASE_1_V.equals(taskPhase)) || (STATE_PHASE_2_V.equals(taskPhase))
                || (STATE_FINAL_REVIEW.equals(taskPhase))) {
            throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
        }

        return taskPhase;
    }

    /**
     * Marks the certification complete and records the close event. Follow-up updates then run on
     * a new, unpooled thread, so this method returns before they finish, and their failures do not
     * reach the caller.
     */
    private void completeCertificationInternal(IdentityCertification certification) {
        String METHODNAME = "completeCertification";
        logger.entering(CLASSNAME, METHODNAME);
        certification.setConfiguration(this.idcManager.getCertificationConfiguration(certification.getId()));
        this.idcManager.completeCertification(certification.getId());
        this.actionHistoryHelper.insertCloseEvent(certification.getId(), new Date());
        CertificationCompletionUpdateRunnable runnable = new CertificationCompletionUpdateRunnable(
                certification.getId());
        // Post-completion updates run on a separate thread
        Executor executor = new Executor() {
            @Override
            public void execute(Runnable r) {
                new Thread(r).start();
            }
        };
        executor.execute(runnable);
        logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Returns "OK" when the task is in phase 1 or phase 2 and has at least one delegated item.
     * Otherwise returns "Sign Off".
     */
    private String getSignOffState(Integer certState, String taskUid) {
        String signOffState = "Sign Off";
        if ((certState == STATE_PHASE_1)
                && (this.certificationTaskManager.getDelegatedCount(taskUid) > 0L)) {
            signOffState = "OK";
        } else if ((certState == STATE_PHASE_2)
                && (this.certificationTaskManager.getDelegatedCount(taskUid) > 0L)) {
            signOffState = "OK";
        }

        return signOffState;
    }

    /**
     * Signs off one reviewer task. Legacy composites always get "Sign Off" and re-evaluate the
     * certification state here. Other composites get a label from the delegation count and leave
     * the state unchanged.
     */
    private void completeCertificationTask(IdentityCertification certification, String taskUid) {
        String METHODNAME = "[private]completeCertificationTask";
        if (logger.isLoggable(Level.FINER)) {
            Object arguments[] = { certification.getId(), taskUid };
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        // One timestamp is shared by the task sign-off and history event 13, so both record the
        // same instant.
        Date signOffTimestamp = new Date();
        this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
        CertificationTaskInfo certificationTaskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
        User user = this.userService.getUser(certificationTaskInfo.getReviewerId());
        String taskAssignee = user.getUserName();
        String signOffState = "Sign Off";
        if (!IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
            signOffState = getSignOffState(certificationTaskInfo.getCertificationState(), taskUid);
        }
        this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);

        List<CertificationTaskAction> listOfSignedOffTaskActions = this.certificationTaskManager
                .getTaskActionByTaskUid(taskUid);
        // The actor is the current caller, resolved from the name whoami returns.
        Long actorId = this.userService.getUserByUsername(this.idcManager.whoami()).getId();
        this.actionHistoryHelper.insertReviewTaskEvent(certification.getId(), signOffTimestamp, 13,
                actorId, taskUid, null, null, listOfSignedOffTaskActions, certification.getCertificationState());

        if (IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
            changeCertificationStateIfRequired(certification);
        }
        logger.exiting(CLASSNAME, METHODNAME);
    }

    private Map<String, Object> getEntityUDFData(CertificationConstants.EntityType entityType, Long entityKey,
            Integer certType) throws CertificationServiceException {
        // Lookup uses only the entity key and type; certType is not passed on.
        return this.idcManager.getEntityUDFData(entityKey, entityType);
    }

    /**
     * Moves a certification from NEW to IN_PROGRESS only. A missing certification, or one in any
     * other state, is left untouched, so repeated calls change nothing after the first.
     */
    private void setCertificationInProgress(Long certId) {
        IdentityCertification idc = this.idcManager.getCertification(certId);

        if ((idc != null) && (idc.getState().equals(IdentityCertification.STATE_NEW))) {
            idc.setState(IdentityCertification.STATE_IN_PROGRESS);
            idc.setUpdateDate(new Date());
            idc.setUpdateUser(this.idcManager.whoami());
            this.idcManager.updateCertification(idc);
        }
    }

    /**
     * Touches only the update date and user, through the stats-specific update.
     */
    private void updateCertificationUpdateStats(Long certificationId) {
        IdentityCertification idc = this.idcManager.getCertification(certificationId);
        idc.setUpdateDate(new Date());
        idc.setUpdateUser(this.idcManager.whoami());
        this.idcManager.updateCertificationUpdateStats(idc);
    }

    /**
     * Builds phase-one export rows, one per entitlement whose user is kept. No user id, pagination
     * context or search criteria are passed to the loaders.
     */
    private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXls(Long certificationId,
            String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<>();
        Long userId = null;
        PaginationContext context = null;
        SearchCriteria searchCriteria = null;
        List<IDCAccountAttributeAndRoleWrapper> listOfEntitlements = loadBatchUserEntitlements(
                certificationId, taskUid, userId, context, searchCriteria);
        List<IDCUser> listOfUsers = getIDCUsersByBatch(certificationId, taskUid, context, searchCriteria);

        // Keyed by user id. A duplicate id keeps the last user seen.
        Map<Long, Object> userMap = new HashMap<>();

        // Users whose line item is abstained, reassigned, delegated or revoked are left out,
        // together with all their entitlements. Users with no worksForMe value are kept.
        for (IDCUser individualUser : listOfUsers) {
            Integer worksForMe = individualUser.getWorksForMe();
            if (worksForMe != null) {
                if (!worksForMe.equals(CertificationConstants.LINE_ITEM_ABSTAINED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_REASSIGNED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_DELEGATED)
                        && !worksForMe.equals(CertificationConstants.LINE_ITEM_REVOKED)) {
                    userMap.put(individualUser.getId(), individualUser);
                }
            } else {
                userMap.put(individualUser.getId(), individualUser);
            }
        }

        // Rows follow the entitlement list order. A user with three entitlements yields three rows
        // sharing one IDCUser instance. Entitlements whose user is not in the map are dropped.
        for (IDCAccountAttributeAndRoleWrapper individualEntitlement : listOfEntitlements) {
            Long currentUserId = individualEntitlement.getUserId();
            if (userMap.containsKey(currentUserId)) {
                IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                userEntitlementRecord.setIdcUser((IDCUser) userMap.get(currentUserId));
                userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(individualEntitlement);
                listOfUsersWithEntitlements.add(userEntitlementRecord);
            }
        }
        return listOfUsersWithEntitlements;
    }

    /**
     * Builds phase-two export rows from catalog items. Each item expands into one row per role
     * member, account or entitlement assignment.
     */
    private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXlsInPhase2(Long certificationId,
            String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<>();

        PaginationContext context = null;
        SearchCriteria criteria = null;
        List<CatalogItemWrapper> listOfItemsInPage1 = getUserCertPh2Pg1ItemList(certificationId, taskUid, context,
                criteria);
        for (CatalogItemWrapper individualCatalogItem : listOfItemsInPage1) {
            // Items delegated to another reviewer are skipped. Entity types are matched
            // case-insensitively, and types other than Role, ApplicationInstance and Entitlement
            // add no rows.
            if (individualCatalogItem.getDelegatedReviewerId() != null) {
                continue;
            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("Role")) {
                Long roleId = individualCatalogItem.getEntityId();
                List<IDCRoleUser> listOfIdcUsers = getUserCertPh2Pg2UserItemList(certificationId,
                        taskUid, roleId, context, criteria);
                for (IDCRoleUser idcUser : listOfIdcUsers) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcUser.getEntityId());
                    // Role rows carry no account or attribute value. Name, description and item
                    // risk come from the catalog item; summary risk, certification date and
                    // actions come from the member.
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.USER_ROLE);
                    idcAccountAttributeAndRoleWrapper.setAccountId(null);
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
                    idcAccountAttributeAndRoleWrapper.setDefinition(individualCatalogItem.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcUser.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(individualCatalogItem.getItemRisk());
                    idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(roleId);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcUser.getSummaryRisk());
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcUser.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }
            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("ApplicationInstance")) {
                Long appInstanceId = individualCatalogItem.getEntityId();
                List<IDCAccount> listOfIdcAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId,
                        taskUid, appInstanceId, context, criteria);
                for (IDCAccount idcAccount : listOfIdcAccounts) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId,
                            idcAccount.getUserId());
                    IDCUser idcUser = new IDCUser();
                    // The row gets its own IDCUser instance, filled by property copy, so later
                    // changes to the row do not alter the object the manager returned.
                    BeanUtils.copyProperties(idcUserResult, idcUser);
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcAccount.getEntityId());
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.ACCOUNT);
                    idcAccountAttributeAndRoleWrapper.setAccountId(idcAccount.getId());
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
                    idcAccountAttributeAndRoleWrapper.setDefinition(idcAccount.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcAccount.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(idcAccount.getItemRisk());
                    idcAccountAttributeAndRoleWrapper.setName(idcAccount.getName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(null);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcAccount.getSummaryRisk());
                    // UDF values always come from the catalog item, not from the account.
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcAccount.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }

            } else if (individualCatalogItem.getEntityType().equalsIgnoreCase("Entitlement")) {
                Long entDefinitionId = individualCatalogItem.getEntityId();
                List<IDCEndPointUser> listOfIdcEndPointUsers = getUserCertPh2Pg2EntDefinitionEntAssignItemList(
                        certificationId, taskUid, entDefinitionId, context, criteria);
                for (IDCEndPointUser idcEndPointUser : listOfIdcEndPointUsers) {
                    IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
                    // The certification user is looked up by the endpoint user's id.
                    IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId,
                            idcEndPointUser.getId());
                    IDCUser idcUser = new IDCUser();
                    BeanUtils.copyProperties(idcUserResult, idcUser);
                    userEntitlementRecord.setIdcUser(idcUser);
                    IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
                    idcAccountAttributeAndRoleWrapper.setEntityId(idcEndPointUser.getEntityId());
                    idcAccountAttributeAndRoleWrapper.setEntityType(CertificationConstants.EntityType.ACCOUNT_ATTRIBUTE_VALUE);
                    idcAccountAttributeAndRoleWrapper.setAccountId(idcEndPointUser.getAccountId());
                    idcAccountAttributeAndRoleWrapper.setAttributeValueId(idcEndPointUser.getAttributeValueId());
                    idcAccountAttributeAndRoleWrapper.setDefinition(idcEndPointUser.getDescription());
                    idcAccountAttributeAndRoleWrapper.setCertificationDate(idcEndPointUser.getCertificationDate());
                    idcAccountAttributeAndRoleWrapper.setItemRisk(idcEndPointUser.getItemRisk());
                    // Entitlement rows are named after the catalog item's display name. Account
                    // rows use the account's own name.
                    idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
                    idcAccountAttributeAndRoleWrapper.setRoleId(null);
                    idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcEndPointUser.getSummaryRisk());
                    idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
                    idcAccountAttributeAndRoleWrapper.setTaskActions(idcEndPointUser.getTaskActions());
                    userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
                    listOfUsersWithEntitlements.add(userEntitlementRecord);
                }
            }

        }
        return listOfUsersWithEntitlements;
    }
}
