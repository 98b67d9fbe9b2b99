/*
 * Runs the review tasks of a certification: it opens workflow tasks, stores a task info record for
 * each task, and stores one task action row per reviewed entity. It also moves items between
 * reviewers by delegation, undelegation, reassignment and verification. A new task takes the same
 * path each time: constructTaskName builds a localized name, createNewCertificationTask gets a
 * task uid from the task service, createAndPersistTaskInfo stores an info row with status 1, and
 * the actions stamped with that uid go to the DAO in one batch. Delegation also rewrites the
 * current reviewer's rows and the child detail rows under each parent entity. The only state is
 * the three collaborators injected through the setters, and many public methods pass straight
 * through to the task DAO.
 */
package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationWorkflowException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;

public class CertificationTaskManagerImpl implements CertificationTaskManager, CertificationConstants {
    /**
     * Passed as the source class when getTaskInfo(String) logs a DAO failure.
     */
    private static final String CLASSNAME = CertificationTaskManagerImpl.class.getName();
    /**
     * Opens workflow tasks and reads task titles. It must be injected before any task is created
     * or an inactive task is reported.
     */
    private CertificationTaskService certificationTaskService;
    /**
     * Every read and write of task info and task action rows goes through this DAO, so nearly
     * every method needs it set first.
     */
    private CertificationTaskDao certificationTaskDao;
    /**
     * Used only to read a certification so that delegation lookups can choose between the phase 1
     * and phase 2 delegated states.
     */
    private IdentityCertificationDao identityCertificationDao;

    /**
     * Delegates a list of entities of one type to another reviewer, always in phase 1 delegated
     * state whatever the certification's current state is. The workflow task is created first
     * because its uid is stamped on the new info row, the new action rows and the child rows. The
     * current reviewer's rows are then marked delegated, pointing at the delegate. Returns the new
     * task uid.
     */
    @Override
    public String delegateEntities(IdentityCertification idc, Long lastReviewerId, List<Long> userEntityIds,
            CertificationConstants.EntityType entityType, User delegatedReviewer, String actionComments,
            Date actionDate, String currentTaskUid) {

        String taskName = constructTaskName(STATE_PHASE_1_D, idc.getName(), delegatedReviewer, entityType);
        String newTaskUid = createNewCertificationTask(idc, delegatedReviewer.getUserName(), taskName, STATE_PHASE_1_D);
        List<CertificationTaskAction> newActions = new ArrayList<CertificationTaskAction>();
        List<CertificationTaskAction> actionsToUpdate = new ArrayList<CertificationTaskAction>();

        // Rows for the delegate: reviewer type 2, action "claimed", and the last reviewer as
        // recipient. They carry no comments or date, so the delegate's decision starts empty.
        List<CertificationTaskAction> userActions = createTaskActions(STATE_PHASE_1_D, userEntityIds, entityType,
                delegatedReviewer.getId(), 2, lastReviewerId,
                LINE_ITEM_CLAIMED, null, null, newTaskUid);
        newActions.addAll(userActions);
        // Clearing does not empty newActions, because addAll already copied the element
        // references. The variable is then reassigned to a fresh list.
        userActions.clear();
        // Rows describing the current reviewer's side on the current task: reviewer type 1, action
        // "delegated", with the delegate as recipient and the caller's comments and date.
        userActions = createTaskActions(CertificationConstants.STATE_PHASE_1, userEntityIds, entityType, lastReviewerId,
                1, delegatedReviewer.getId(),
                CertificationConstants.LINE_ITEM_DELEGATED, actionComments, actionDate, currentTaskUid);
        actionsToUpdate.addAll(userActions);

        // The info row uses the action date as its start date, has no end date, has status 1 and
        // records the delegate as reviewer.
        createAndPersistTaskInfo(newTaskUid, actionDate, null, 1, idc.getId(),
                STATE_PHASE_1_D, delegatedReviewer.getId(), delegatedReviewer.getDisplayName(), taskName);
        certificationTaskDao.insertTaskActionsJDBC(newActions);
        // Template applied to every child detail row under the delegated parents on the current
        // task, so the detail rows show the same delegation as their parent.
        CertificationTaskAction pa = new CertificationTaskAction();
        pa.setTaskUid(currentTaskUid);

        pa.setReviewerId(lastReviewerId);
        pa.setReviewerType(1);
        pa.setRecipientId(delegatedReviewer.getId());
        pa.setAction(CertificationConstants.LINE_ITEM_DELEGATED);
        pa.setActionComments(actionComments);
        pa.setActionDate(actionDate);
        pa.setParentEntityType(entityType);
        certificationTaskDao.updateChildTaskActions(pa, userEntityIds);

        // Second template, for child rows created under the new task. They get reviewer type 2 and
        // phase 1 delegated so that they line up with the parent rows inserted above.
        pa = new CertificationTaskAction();
        pa.setTaskUid(newTaskUid);
        pa.setReviewerId(delegatedReviewer.getId());
        pa.setReviewerType(2);
        pa.setParentEntityType(entityType);
        pa.setPhase(CertificationConstants.STATE_PHASE_1_D);
        certificationTaskDao.insertChildTaskActions(pa, userEntityIds);

        // The current task's primary rows are updated last, one at a time. Each update carries
        // reviewer type 1, the current task uid and the delegation fields.
        for (CertificationTaskAction a : actionsToUpdate) {
            certificationTaskDao.updateTaskActionByReviewerType(a);
        }

        return newTaskUid;

    }

    @Override
    public Long getDelegatedCount(String taskUid) {
        Long res = certificationTaskDao.getDelegatedCount(taskUid);
        return res;
    }

    /**
     * Builds one unsaved action per entity id, all with the same fields except the entity id. No
     * parent fields are set. A null list gives an empty list, and a duplicate id gives a duplicate
     * action. For example, ids [5, 7] give two actions that differ only in entityId.
     */
    private List<CertificationTaskAction> createTaskActions(Integer phase, List<Long> entityIds,
            CertificationConstants.EntityType entityType, Long origReviewerId, Integer reviewerType, Long newReviewerId,
            Integer action, String actionComments, Date actionDate, String taskUid) {
        List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
        if (entityIds != null) {
            for (Long entityId : entityIds) {
                CertificationTaskAction taskAction = new CertificationTaskAction();
                taskAction.setEntityId(entityId);
                taskAction.setEntityType(entityType);
                taskAction.setReviewerId(origReviewerId);
                taskAction.setReviewerType(reviewerType);
                taskAction.setRecipientId(newReviewerId);
                taskAction.setAction(action);
                taskAction.setActionDate(actionDate);
                taskAction.setActionComments(actionComments);
                taskAction.setTaskUid(taskUid);
                taskAction.setPhase(phase);
                actions.add(taskAction);
            }
        }
        return actions;
    }

    /**
     * Opens a workflow task for one reviewer and returns its uid. Callers pass the reviewer's user
     * name as reviewerId. certState is the phase of the task being created, not necessarily the
     * certification's own state.
     */
    private String createNewCertificationTask(IdentityCertification idc, String reviewerId, String taskName,
            Integer certState) {
        String newTaskUid = null;
        String certType = "User";
        // certification type codes
        switch (idc.getType()) {
        case 3: {
            certType = "User";
            break;
        }
        case 12: {
            certType = "Role";
            break;
        }
        case 16: {
            certType = "Application";
            break;
        }
        case 32: {
            certType = "Entitlement";
            break;
        }
        default:
            break;
        }

        Map<String, Object> customAttributesMap = new HashMap<String, Object>();
        // The total phases value is sent as the enum constant's name, not as a number.
        String phaseInfo = idc.getTotalPhases().name();
        customAttributesMap.put("totalPhases", phaseInfo);
        // Delegation passes its delegated state here, so the task attribute shows the delegated
        // phase even while the certification itself is in the plain phase.
        customAttributesMap.put("currentPhase", getCurrentPhase(certState));
        customAttributesMap.put("reviewerType", "User");
        customAttributesMap.put("startDate", idc.getPeriod());
        customAttributesMap.put("endDate", idc.getEndDate());
        // getState returns null for any state other than new or in progress, and the HashMap
        // stores that null under "state".
        customAttributesMap.put("state", getState(idc.getState()));
        // The incremental flag goes to the workflow as the string "true" or "false" rather than as
        // a Boolean.
        String incrementalCert = "false";
        if (idc.isIncremental()) {
            incrementalCert = "true";
        }
        customAttributesMap.put("incremental", incrementalCert);
        // The business unit name and the composite name of the certification's configuration go to
        // the service alongside the attributes. Whatever uid comes back is used as the task's key
        // everywhere else in this class.
        newTaskUid = certificationTaskService.assignCertification(reviewerId, taskName, idc.getId(), certType,
                idc.getBusinessUnitName(), idc.getConfiguration().getCompositeName(), customAttributesMap);

        return newTaskUid;
    }

    /**
     * Reverses a delegation. The primary reviewer's rows lose their action and recipient, then the
     * delegated rows for the same entities are deleted. Delegated state is phase 1 delegated only
     * when the base phase is phase 1; any other value, such as phase 2 or a verification state,
     * selects phase 2 delegated.
     */
    @Override
    public void unDelegateItems(Integer baseCertificationPhase, Long lastReviewerId, List<Long> entityIds,
            CertificationConstants.EntityType entityType, String actionComments, Date actionDate,
            boolean updateChildEntities) {
        Integer taskState = baseCertificationPhase;
        Integer delegatedState = STATE_PHASE_1.equals(baseCertificationPhase) ? STATE_PHASE_1_D : STATE_PHASE_2_D;
        // Null recipient, null action and null task uid; only the last reviewer, reviewer type 1
        // and the phase set which rows are reset. The new comments and date are written with the
        // reset.
        List<CertificationTaskAction> actionsToUpdate = createTaskActions(taskState, entityIds, entityType,
                lastReviewerId, 1, null, null, actionComments, actionDate, null);
        for (CertificationTaskAction action : actionsToUpdate)
            certificationTaskDao.updateTaskActionByReviewerType(action);
        // The primary rows are reset before the delegated rows are deleted. The delete is keyed by
        // entity ids, type and delegated state, so all delegated rows for these entities go,
        // whichever delegate held them.
        certificationTaskDao.deleteTaskItemsByEntityIdsAndCertState(entityIds, entityType, delegatedState);
        // Only when asked are the child detail rows under these parents also reset and their
        // delegated copies removed. Otherwise detail rows are left as they are.
        if (updateChildEntities) {
            CertificationTaskAction pa = new CertificationTaskAction();
            pa.setTaskUid(null);
            pa.setReviewerId(lastReviewerId);
            pa.setReviewerType(1);
            pa.setRecipientId(null);
            pa.setAction(null);
            pa.setActionComments(actionComments);
            pa.setActionDate(actionDate);
            pa.setParentEntityType(entityType);
            certificationTaskDao.updateChildTaskActions(pa, entityIds);
            certificationTaskDao.deleteTaskItemsByParentIdsAndCertState(entityIds, entityType, delegatedState);
        }
    }

    @Override
    public String findDelegatedTaskUid(Long entityId, CertificationConstants.EntityType entityType, Long certificationId) {
        IdentityCertification idc = identityCertificationDao.read(certificationId);
        Integer state = STATE_PHASE_1_D;
        if (idc != null
                && (idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(
                        STATE_PHASE_2_D))) {
            state = STATE_PHASE_2_D;
        }
        return certificationTaskDao.findTaskUid(entityId, entityType, state, 2);

    }

    @Override
    public String createPhase2ReassignmentTask(IdentityCertification idc, User recipient) {
        String taskUid = createNewCertificationTask(idc, recipient.getUserName(), idc.getName(),
                idc.getCertificationState());
        createAndPersistTaskInfo(taskUid, new Date(), null, 1, idc.getId(), idc.getCertificationState(),
                recipient.getId(), recipient.getDisplayName(), idc.getName());
        return taskUid;
    }

    @Override
    public void signOffTask(String taskUid, Date signOffTimestamp) {
        CertificationTaskInfo taskInfo = certificationTaskDao.getTaskInfo(taskUid);
        taskInfo.setEndDate(signOffTimestamp);
        taskInfo.setStatus(2);
        certificationTaskDao.updateTaskInfo(taskInfo);
    }

    @Override
    public boolean canBeCompleted(String taskUid) {
        CertificationTaskInfo certificationTaskInfo = certificationTaskDao.getTaskInfo(taskUid);
        if ((certificationTaskInfo.getStatus() <= 1) && (certificationTaskDao.getNotCompletedCount(taskUid) <= 0))
            return true;
        else
            return false;
    }

    @Override
    public String createP1VerificationTask(IdentityCertification idc, Date actionDate,
            Set<CertificationEntity> entitiesToUpdate) {

        List<CertificationTaskAction> p1vActions = new ArrayList<CertificationTaskAction>();
        List<CertificationTaskAction> allTaskActions = new ArrayList<CertificationTaskAction>();

        List<CertificationTaskInfo> taskInfoList = getTaskInfo(idc.getId(), STATE_PHASE_1_D);

        if (taskInfoList != null && !taskInfoList.isEmpty()) {
            for (CertificationTaskInfo t : taskInfoList) {
                List<CertificationTaskAction> actions = getTaskActionByTaskUid(t.getUid());
                if (actions != null && !actions.isEmpty()) {
                    allTaskActions.addAll(actions);
                }
            }
        }

        // Delegated and reassigned rows are excluded from the primary task, because those items
        // were already picked up from the delegate tasks above.
        String primaryTaskUid = getPhase1PrimaryReviewerTaskUid(idc.getId());
        List<CertificationTaskAction> remainingActions = getVerifiableTaskActionsByTaskUid(primaryTaskUid);
        allTaskActions.addAll(remainingActions);

        for (CertificationTaskAction a : allTaskActions) {
            entitiesToUpdate.add(createEntityFromAction(a));
            CertificationTaskAction p1va = new CertificationTaskAction();
            // Spring's BeanUtils.copyProperties copies all matching readable and writable
            // properties, so entity ids, types, action and comments carry over before the fields
            // below are overridden.
            BeanUtils.copyProperties(a, p1va);
            p1va.setTaskUid(null);
            p1va.setReviewerId(idc.getCertifier().getId());
            p1va.setPhase(STATE_PHASE_1_V);
            p1va.setRecipientId(null);
            p1va.setReviewerType(1);
            p1vActions.add(p1va);
        }

        String taskName = constructTaskName(STATE_PHASE_1_V, idc.getName(), idc.getCertifier(), null);
        String p1vTaskUid = createTask(p1vActions, idc.getCertifier(), idc, taskName);

        // This runs after the task exists so that its uid can be written. Entries the caller
        // placed in the set beforehand are updated too.
        for (CertificationEntity e : entitiesToUpdate) {
            e.setLastReviewerTaskUid(p1vTaskUid);
            e.setLastReviewerId(idc.getCertifier().getId());
        }
        return p1vTaskUid;
    }

    /**
     * Takes the first phase 1 task info if there are several. It returns null when the
     * certification has no phase 1 task.
     */
    private String getPhase1PrimaryReviewerTaskUid(Long certificationId) {
        List<CertificationTaskInfo> taskInfoList = getTaskInfo(certificationId, STATE_PHASE_1);
        if (taskInfoList != null && !taskInfoList.isEmpty()) {
            return taskInfoList.get(0).getUid();
        }
        return null;
    }

    private CertificationEntity createEntityFromAction(CertificationTaskAction a) {
        // Snapshot of an item's entity, last action and last reviewer, taken from the action as it
        // was before verification.
        CertificationEntity ce = new CertificationEntity();
        ce.setEntityId(a.getEntityId());
        ce.setEntityType(a.getEntityType());
        ce.setLastAction(a.getAction());
        ce.setLastReviewerId(a.getReviewerId());
        ce.setLastReviewerTaskUid(a.getTaskUid());
        return ce;
    }

    @Override
    public List<CertificationTaskAction> getVerifiableTaskActionsByTaskUid(String taskUid) {
        List<Integer> taskActionStatusesToExclude = new ArrayList<Integer>();
        taskActionStatusesToExclude.add(CertificationConstants.LINE_ITEM_DELEGATED);
        taskActionStatusesToExclude.add(CertificationConstants.LINE_ITEM_REASSIGNED);
        return certificationTaskDao.getTaskActionsByTaskUidExcludingStatus(taskUid, taskActionStatusesToExclude);
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfo(Long certId, Integer certificationState) {

        List<CertificationTaskInfo> info = certificationTaskDao.getTaskInfo(certId, certificationState);
        return info;
    }

    @Override
    public Long getInCompleteTaskCount(Long certId, Integer certificationState) {
        List<Integer> taskStates = new ArrayList<Integer>();
        taskStates.add(1);

        List<Integer> certificationStates = new ArrayList<Integer>();
        if (certificationState.equals(CertificationConstants.STATE_PHASE_1)
                || certificationState.equals(CertificationConstants.STATE_PHASE_1_D)) {
            certificationStates.add(CertificationConstants.STATE_PHASE_1);
            certificationStates.add(CertificationConstants.STATE_PHASE_1_D);
        } else if (certificationState.equals(CertificationConstants.STATE_PHASE_2)
                || certificationState.equals(CertificationConstants.STATE_PHASE_2_D)) {
            certificationStates.add(CertificationConstants.STATE_PHASE_2);
            certificationStates.add(CertificationConstants.STATE_PHASE_2_D);
        } else if (certificationState.equals(CertificationConstants.STATE_PHASE_1_V)) {
            certificationStates.add(CertificationConstants.STATE_PHASE_1_V);
        } else if (certificationState.equals(CertificationConstants.STATE_PHASE_2_V)) {
            certificationStates.add(CertificationConstants.STATE_PHASE_2_V);
        } else if (certificationState.equals(CertificationConstants.STATE_FINAL_REVIEW)) {
            certificationStates.add(CertificationConstants.STATE_FINAL_REVIEW);
        }

        return certificationTaskDao.getTaskCountByCertificationIdAndState(certId, certificationStates, taskStates);
    }

    @Override
    public void markItemsReassigned(String currentTaskUid, Set<Long> userEntityIds,
            CertificationConstants.EntityType entityType, Long origReviewerId, Long newReviewerId,
            String actionComments) {
        List<Long> entityIdList = new ArrayList<Long>(userEntityIds);
        Date actionDate = new Date();
        List<CertificationTaskAction> actionsToUpdate = new ArrayList<CertificationTaskAction>();
        List<CertificationTaskAction> userActions = createTaskActions(STATE_PHASE_1, entityIdList, entityType,
                origReviewerId, 1, newReviewerId,
                CertificationConstants.LINE_ITEM_REASSIGNED, actionComments, actionDate, currentTaskUid);
        actionsToUpdate.addAll(userActions);
        // The primary rows are updated only when a current task uid is given. The child detail
        // rows below are updated in every case.
        for (CertificationTaskAction a : actionsToUpdate) {
            if (currentTaskUid != null) {
                certificationTaskDao.updateTaskAction(a);
            }
        }
        CertificationTaskAction pa = new CertificationTaskAction();
        pa.setTaskUid(currentTaskUid);
        pa.setReviewerId(origReviewerId);
        pa.setReviewerType(1);
        pa.setRecipientId(newReviewerId);
        pa.setAction(CertificationConstants.LINE_ITEM_REASSIGNED);
        pa.setActionComments(actionComments);
        pa.setActionDate(actionDate);
        pa.setParentEntityType(entityType);
        certificationTaskDao.updateChildTaskActions(pa, entityIdList);
    }

    @Override
    public void reassignEntitiesForPhase2(IdentityCertification idc, User recipientUser, String newTaskUid,
            Map<CertificationConstants.EntityType, Set<Long>> entitiesMap) {
        if (entitiesMap != null && !entitiesMap.isEmpty()) {
            for (CertificationConstants.EntityType entityType : entitiesMap.keySet()) {
                Set<Long> entityIds = entitiesMap.get(entityType);
                if (entityIds != null && !entityIds.isEmpty()) {
                    certificationTaskDao.updatePhase2TaskActionReviewerInfoByEntities(idc.getId(), STATE_PHASE_2,
                            1, entityType, entityIds, recipientUser.getId(), newTaskUid);
                }
            }
        }
    }

    @Override
    public String createTask(List<Long> entityIds, CertificationConstants.EntityType entityType, Integer taskState,
            User reviewer, IdentityCertification certification) {
        Integer reviewerType = 1;
        if (taskState.equals(CertificationConstants.STATE_PHASE_1_D)
                || taskState.equals(CertificationConstants.STATE_PHASE_2_D)) {
            reviewerType = 2;
        }

        String taskName = constructTaskName(taskState, certification.getName(), reviewer, entityType);
        String taskUid = createNewCertificationTask(certification, reviewer.getUserName(), taskName, taskState);

        List<CertificationTaskAction> actions = createTaskActions(taskState, entityIds, entityType, reviewer.getId(),
                reviewerType, null, null, null, null, taskUid);

        createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(), taskState,
                reviewer.getId(), reviewer.getDisplayName(), taskName);

        certificationTaskDao.insertTaskActionsJDBC(actions);

        return taskUid;
    }

    private void createAndPersistTaskInfo(String taskUid, Date startDate, Date endDate, Integer taskStatus,
            Long certificationId, Integer certState, Long reviewerId, String reviewerDisplayName, String taskName) {

        CertificationTaskInfo taskInfo = new CertificationTaskInfo();
        taskInfo.setUid(taskUid);
        taskInfo.setStartDate(startDate);
        taskInfo.setEndDate(endDate);
        taskInfo.setStatus(taskStatus);
        taskInfo.setCertificationId(certificationId);
        taskInfo.setCertificationState(certState);
        taskInfo.setReviewerId(reviewerId);
        taskInfo.setReviewerDisplayName(reviewerDisplayName);
        taskInfo.setTaskName(taskName);
        certificationTaskDao.insertTaskInfo(taskInfo);
    }

    @Override
    public CertificationTaskInfo getTaskInfo(String taskUid) throws InvalidArgumentException {
        final String METHODNAME = "getTaskInfo";
        CertificationTaskInfo taskInfo;
        try {
            taskInfo = this.certificationTaskDao.getTaskInfo(taskUid);
        } catch (Exception ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, METHODNAME, "IAM-8010039", ex);
            taskInfo = null;
        }
        if (null == taskInfo)
            throw new InvalidArgumentException("IAM-8010048", new String[] { taskUid });
        return taskInfo;
    }

    @Override
    public CertificationTaskInfo getActiveTaskInfo(String taskUid) throws InvalidArgumentException,
            CertificationIllegalStateException {
        CertificationTaskInfo taskInfo = getTaskInfo(taskUid);
        if (1 != taskInfo.getStatus().intValue()) {
            String title = this.certificationTaskService.getTaskTitle(taskUid);
            throw new CertificationIllegalStateException("IAM-8010049", new String[] { title, taskInfo.getUid() });
        }
        return taskInfo;
    }

    @Override
    public boolean isTaskActive(String taskUid) {
        boolean isActive;

        try {
            this.getActiveTaskInfo(taskUid);
            isActive = true;
        } catch (Exception ex) {
            isActive = false;
        }
        return isActive;
    }

    @Override
    public List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState, Integer itemStatus) {
        return certificationTaskDao.getTasksWithItemStatus(certificationId, taskState, itemStatus);
    }

    @Override
    public List<CertificationTaskAction> getTaskActions(String taskUid, Integer itemStatus) {
        return certificationTaskDao.getTaskActionsByItemStatus(taskUid, itemStatus);
    }

    @Override
    public String createTask(List<CertificationTaskAction> taskItems, CertificationConstants.EntityType entityType,
            User reviewer, IdentityCertification certification) {
        return createTask(taskItems, certification.getName(), entityType, reviewer, certification);
    }

    @Override
    public String createTask(List<CertificationTaskAction> taskItems, String baseTaskName,
            CertificationConstants.EntityType entityType, User reviewer, IdentityCertification certification) {
        String taskName = constructTaskName(certification.getCertificationState(),
                baseTaskName == null ? certification.getName() : baseTaskName, reviewer, entityType);
        String taskUid = createNewCertificationTask(certification, reviewer.getUserName(), taskName,
                certification.getCertificationState());

        createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(),
                certification.getCertificationState(), reviewer.getId(), reviewer.getDisplayName(), taskName);
        if (taskItems != null && !taskItems.isEmpty()) {
            for (CertificationTaskAction a : taskItems) {
                a.setTaskUid(taskUid);
                a.setPhase(certification.getCertificationState());
            }
            certificationTaskDao.insertTaskActionsJDBC(taskItems);
        }
        return taskUid;
    }

    @Override
    public String delegateEntities(IdentityCertification idc, Long lastReviewerId,
            List<CertificationEntity> entitiesToDelegate, User delegatedReviewer, String comments, Date actionDate,
            String currentTaskUid) {
        String baseTaskName = idc.getName();
        Integer certState = STATE_PHASE_1_D;
        if (idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(STATE_PHASE_2_D)) {
            certState = STATE_PHASE_2_D;
            if (null != currentTaskUid)
                try {
                    baseTaskName = this.certificationTaskService.getTaskTitle(currentTaskUid);
                } catch (CertificationWorkflowException e) {
                    // keep the certification name as the base task name
                }
        }

        // No entity type is needed here, because the delegated-state branches of constructTaskName
        // ignore it.
        String taskName = constructTaskName(certState, baseTaskName, delegatedReviewer, null);
        String delegatedTaskUid = createNewCertificationTask(idc, delegatedReviewer.getUserName(), taskName, certState);
        createAndPersistTaskInfo(delegatedTaskUid, actionDate, null, 1, idc.getId(),
                certState, delegatedReviewer.getId(), delegatedReviewer.getDisplayName(), taskName);

        // Rows for the delegate have reviewer type 2, no action and no recipient, with the
        // delegate as reviewer and the caller's comments and date.
        List<CertificationTaskAction> newActions = createTaskActions(certState, entitiesToDelegate,
                delegatedReviewer.getId(), 2, null, comments, actionDate,
                delegatedTaskUid, null);
        // The current reviewer's rows use the plain phase that matches the delegated state, for
        // example phase 2 for phase 2 delegated. They are marked delegated, with the delegate as
        // recipient.
        List<CertificationTaskAction> updateActions = createTaskActions(
                STATE_PHASE_2_D.equals(certState) ? STATE_PHASE_2 : STATE_PHASE_1, entitiesToDelegate,
                lastReviewerId, 1,
                CertificationConstants.LINE_ITEM_DELEGATED, comments, actionDate, currentTaskUid,
                delegatedReviewer.getId());

        certificationTaskDao.insertTaskActionsJDBC(newActions);
        for (CertificationTaskAction a : updateActions) {
            // Without a current task uid the rows are matched by reviewer type; with one, they are
            // matched through the task.
            if (currentTaskUid == null) {
                certificationTaskDao.updateTaskActionByReviewerType(a);
            } else {
                certificationTaskDao.updateTaskAction(a);
            }
        }
        return delegatedTaskUid;
    }

    private String constructTaskName(Integer taskState, String baseTaskName, User recipient,
            CertificationConstants.EntityType entityType) {
        String taskName = null;
        if (taskState.equals(CertificationConstants.STATE_PHASE_1_D)) {
            taskName = baseTaskName + " ";
            taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010001",
                    new String[] { recipient.getDisplayName() });
        } else if (taskState.equals(CertificationConstants.STATE_PHASE_1_V)) {
            taskName = baseTaskName + " ";
            taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010006", null);
        }

        else if (CertificationConstants.STATE_PHASE_2.equals(taskState)) {
            switch (entityType) {
            case USER_ROLE:
                taskName = baseTaskName + " ";
                taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010002",
                        new String[] { recipient.getDisplayName() });
                break;
            case ACCOUNT:
                taskName = baseTaskName + " ";
                taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010003",
                        new String[] { recipient.getDisplayName() });
                break;
            case ACCOUNT_ATTRIBUTE_VALUE:
                taskName = baseTaskName + " ";
                taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010004",
                        new String[] { recipient.getDisplayName() });
                break;
            default:
                taskName = baseTaskName;
                break;
            }
        } else if (CertificationConstants.STATE_PHASE_2_D.equals(taskState)) {
            taskName = baseTaskName + " ";
            taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010001",
                    new String[] { recipient.getDisplayName() });

        } else if (CertificationConstants.STATE_PHASE_2_V.equals(taskState)) {
            taskName = baseTaskName + " ";
            taskName += CertificationUtil.getLocalizedStringByUser(recipient, "IAM-8010006", null);
        } else {
            taskName = baseTaskName;
        }
        return taskName;
    }

    private List<CertificationTaskAction> createTaskActions(Integer certState, List<CertificationEntity> entities,
            Long reviewerId, Integer reviewerType, Integer action, String comments, Date actionDate, String taskUid,
            Long recipientId) {
        List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
        for (CertificationEntity e : entities) {
            CertificationTaskAction a = new CertificationTaskAction();
            a.setEntityId(e.getEntityId());
            a.setEntityType(e.getEntityType());
            a.setParentEntityId(e.getParentEntityId());
            a.setParentEntityType(e.getParentEntityType());
            a.setReviewerId(reviewerId);
            a.setReviewerType(reviewerType);
            a.setAction(action);
            a.setActionComments(comments);
            a.setActionDate(actionDate);
            a.setTaskUid(taskUid);
            a.setRecipientId(recipientId);
            a.setPhase(certState);
            actions.add(a);
        }

        return actions;
    }

    @Override
    public List<String> getEmptyTaskUids(Long certificationId, Integer certificationState) {
        // Pass-through; the meaning of an empty task is decided by the DAO.
        return certificationTaskDao.getEmptyTaskUids(certificationId, certificationState);
    }

    @Override
    public List<CertificationTaskAction> getDelegatedTaskActions(List<Long> entityIds,
            CertificationConstants.EntityType entityType, Long certificationId) {
        // A null id list returns an empty list without reading the certification. Otherwise the
        // delegated state is chosen as in findDelegatedTaskUid and only reviewer type 2 rows are
        // requested.
        List<CertificationTaskAction> delegatedTaskActions = new ArrayList<CertificationTaskAction>();
        if (entityIds != null) {
            IdentityCertification idc = identityCertificationDao.read(certificationId);
            Integer state = STATE_PHASE_1_D;
            if (idc != null
                    && (idc.getCertificationState().equals(STATE_PHASE_2) || idc.getCertificationState().equals(
                            STATE_PHASE_2_D))) {
                state = STATE_PHASE_2_D;
            }
            delegatedTaskActions = certificationTaskDao.getTaskActionsByReviewerType(entityIds, entityType, state,
                    2);
        }
        return delegatedTaskActions;
    }

    @Override
    public Map<Long, Integer> getEntityActionMap(List<Long> entityIds, CertificationConstants.EntityType entityType, Integer currentPhase) {
        return certificationTaskDao.getEntityActionMapJDBC(entityIds, entityType, currentPhase);
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates) {
        return certificationTaskDao.getTaskInfosByCertificationIdAndState(certId, certificationStates, taskStates);
    }

    @Override
    public List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<CertificationConstants.EntityType> entityTypes) {
        return certificationTaskDao.getTaskActions(taskUids, entityIds, entityTypes);
    }

    @Override
    public List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUids, Set<Long> parentEntityIds) {
        return certificationTaskDao.getDetailTaskActions(taskUids, parentEntityIds);
    }
    
    @Override
    public List<CertificationTaskAction> getDetailTaskActions(Set<Long> parentEntityIds, CertificationConstants.EntityType parentEntityType, Integer certificationState, Integer reviewerType) {
        return certificationTaskDao.getDetailTaskActions(parentEntityIds, parentEntityType, certificationState, reviewerType);
    }
    
    @Override
    public List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid) {
        List<CertificationTaskAction> listOfTaskActions=certificationTaskDao.getTaskActionByTaskUid(taskUid);
        return listOfTaskActions;
    }
    
    @Override
    public void fillCertTaskActions(List<CertificationTaskAction> certTaskActList, Integer currentState) {
        certificationTaskDao.fillCertTaskActions(certTaskActList,currentState);
    }

    @Override
    public List<CertificationTaskAction> getTaskActions(String taskUid) {
        return certificationTaskDao.getTaskActionByTaskUid(taskUid);
    }
    
    @Override
    public List<CertificationTaskAction> getTaskActions(Set<Long> entityIds, CertificationConstants.EntityType entityType,
           Integer certificationState, Integer reviewerType) {
        // A null set becomes an empty list before the DAO call. A null result becomes
        // Collections.emptyList(), which is immutable, so callers cannot add to the returned list.
        List<Long> entityIdList = new ArrayList<Long>();
        if (entityIds != null)
            entityIdList.addAll(entityIds);
        List<CertificationTaskAction> actions = certificationTaskDao.getTaskActionsByReviewerType(entityIdList, entityType, certificationState,reviewerType);
        if (null == actions) {
            actions = Collections.emptyList();
        }
        return actions;
    }

    @Override
    public void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerDisplayName) {
        certificationTaskDao.updateTaskReviewer(taskUid, reviewerId, reviewerDisplayName);
    }

    @Override
    public void updateTaskStatus(String taskUid, Integer status) {
        certificationTaskDao.updateTaskStatus(taskUid, status);
    }

    @Override
    public void updateTaskInfo(CertificationTaskInfo taskInfo) {
        certificationTaskDao.updateTaskInfo(taskInfo);
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId) {
        return certificationTaskDao.getTaskInfoListByCert(certificationId);
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, PaginationContext context, SearchCriteria searchCriteria) {
        return certificationTaskDao.getTaskInfoListByCert(certificationId, context, searchCriteria);
    }

    @Override
    public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId, Integer taskState) {
        return certificationTaskDao.getTaskInfoListByTaskState(certificationId, taskState);
    }

    @Override
    public String createTask(List<CertificationTaskAction> taskItems, 
            User reviewer, IdentityCertification certification, String taskName) {
        String taskUid = createNewCertificationTask(certification, reviewer.getUserName(), taskName,
                certification.getCertificationState());
        createAndPersistTaskInfo(taskUid, new Date(), null, 1, certification.getId(),
                certification.getCertificationState(), reviewer.getId(), reviewer.getDisplayName(), taskName);
        if (taskItems != null && !taskItems.isEmpty()) {
            for (CertificationTaskAction a : taskItems) {
                a.setTaskUid(taskUid);
                a.setPhase(certification.getCertificationState());
            }
            certificationTaskDao.insertTaskActionsJDBC(taskItems);
        }
        return taskUid;
    }   

    // maps a certification state code to the workflow phase name
    private String getCurrentPhase(Integer state) {
        // Codes 11 to 17 map in order to the phase names below, for example 15 gives
        // "PHASE2_DELEGATE". Any other code falls back to "PHASE1".
        switch (state) {
        case 11: {
            return "PHASE1";
        }
        case 12: {
            return "PHASE1_DELEGATE";
        }
        case 13: {
            return "PHASE1_VERIFICATION";
        }
        case 14: {
            return "PHASE2";
        }
        case 15: {
            return "PHASE2_DELEGATE";
        }
        case 16: {
            return "PHASE2_VERIFICATION";
        }
        case 17: {
            return "FINAL_REVIEW";
        }
        default:
            return "PHASE1";

        }
    }

    /**
     * Only the new and in-progress states have a workflow name; every other state yields null.
     */
    private String getState(Integer state) {
        if (CertificationConstants.STATE_NEW.equals(state)) {
            return "NEW";
        } else if (CertificationConstants.STATE_IN_PROGRESS.equals(state)) {
            return "IN_PROGRESS";
        } else {
            return null;
        }
    }

    /**
     * The three setters are the only way the collaborators get set, and each method relies on them
     * already being injected.
     */
    public void setCertificationTaskService(CertificationTaskService certificationTaskService) {
        this.certificationTaskService = certificationTaskService;
    }

    public void setCertificationTaskDao(CertificationTaskDao certificationTaskDao) {
        this.certificationTaskDao = certificationTaskDao;
    }

    public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
        this.identityCertificationDao = identityCertificationDao;
    }

}
