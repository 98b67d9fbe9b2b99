/*
 * Declares the operations on certification review tasks and on the per-item actions recorded in
 * them; it holds no state and has no method bodies, so all behaviour comes from an implementing
 * class. The methods that create work return a String: the createTask overloads,
 * createP1VerificationTask, createPhase2ReassignmentTask and both delegateEntities overloads. Most
 * reads and updates name the task by a String uid. Lookups across a certification take a Long
 * certification id and Integer state or status codes. Only the two single-task lookups by uid
 * declare exceptions.
 */
package oracle.iam.certification.manager;

import java.util.Date;
import java.util.Map;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import java.util.List;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;

/** The review tasks of certifications and the actions taken on their items. */
public interface CertificationTaskManager {

    List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates);

    /**
     * One of four getTaskActions overloads. This one filters by sets of task uids, entity ids and
     * entity types; the others take a single uid, a uid with an item status, or entity ids with a
     * type, a certification state and a reviewer type.
     */
    List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<CertificationConstants.EntityType> entityTypes);

    String delegateEntities(IdentityCertification idc, Long lastReviewerId, List<Long> userEntityIds, CertificationConstants.EntityType entityType, User delegatedReviewer, String actionComments, Date actionDate, String currentTaskUid);

    Long getDelegatedCount(String taskUid);

    void unDelegateItems(Integer baseCertificationPhase, Long lastReviewerId, List<Long> entityIds, CertificationConstants.EntityType entityType, String actionComments, Date actionDate, boolean updateChildEntities);

    String findDelegatedTaskUid(Long entityId, CertificationConstants.EntityType entityType, Long certificationId);

    String createPhase2ReassignmentTask(IdentityCertification idc, User recipient);

    void signOffTask(String taskUid, Date signOffTimestamp);

    boolean canBeCompleted(String taskUid);

    String createP1VerificationTask(IdentityCertification idc, Date actionDate, Set<CertificationEntity> entitiesToUpdate);

    List<CertificationTaskAction> getVerifiableTaskActionsByTaskUid(String taskUid);

    /**
     * Shares its name with the String-uid lookup but takes a certification id and a state, returns
     * a list, and declares no exceptions.
     */
    List<CertificationTaskInfo> getTaskInfo(Long certId, Integer certificationState);

    Long getInCompleteTaskCount(Long certId, Integer certificationState);

    /**
     * Takes no action Date, unlike the markItemsReassigned methods of the entitlement, role and
     * user managers, which each take one as their last parameter.
     */
    void markItemsReassigned(String currentTaskUid, Set<Long> userEntityIds, CertificationConstants.EntityType entityType, Long origReviewerId, Long newReviewerId, String actionComments);

    void reassignEntitiesForPhase2(IdentityCertification idc, User recipientUser, String newTaskUid, Map<CertificationConstants.EntityType, Set<Long>> entitiesMap);

    /**
     * The only createTask that takes bare entity ids and an explicit Integer task state; the other
     * three take CertificationTaskAction items and no state.
     */
    String createTask(List<Long> entityIds, CertificationConstants.EntityType entityType, Integer taskState, User reviewer, IdentityCertification certification);

    CertificationTaskInfo getTaskInfo(String taskUid) throws InvalidArgumentException;

    /**
     * Declares CertificationIllegalStateException in addition to getTaskInfo's
     * InvalidArgumentException; isTaskActive declares neither and answers with a plain boolean.
     */
    CertificationTaskInfo getActiveTaskInfo(String taskUid) throws InvalidArgumentException, CertificationIllegalStateException;

    boolean isTaskActive(String taskUid);

    List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState, Integer itemStatus);

    List<CertificationTaskAction> getTaskActions(String taskUid, Integer itemStatus);

    String createTask(List<CertificationTaskAction> taskItems, CertificationConstants.EntityType entityType, User reviewer, IdentityCertification certification);

    String createTask(List<CertificationTaskAction> taskItems, String baseTaskName, CertificationConstants.EntityType entityType, User reviewer, IdentityCertification certification);

    /**
     * Differs from the first delegateEntities in taking CertificationEntity objects with no
     * separate EntityType argument, and in having seven parameters instead of eight.
     */
    String delegateEntities(IdentityCertification idc, Long lastReviewerId, List<CertificationEntity> entitiesToDelegate, User delegatedReviewer, String comments, Date actionDate, String currentTaskUid);

    List<String> getEmptyTaskUids(Long certificationId, Integer certificationState);

    List<CertificationTaskAction> getDelegatedTaskActions(List<Long> entityIds, CertificationConstants.EntityType entityType, Long certificationId);

    Map<Long, Integer> getEntityActionMap(List<Long> entityIds, CertificationConstants.EntityType entityType, Integer currentPhase);

    List<CertificationTaskAction> getDetailTaskActions(Set<String> taskUids, Set<Long> parentEntityIds);

    List<CertificationTaskAction> getDetailTaskActions(Set<Long> parentEntityIds, CertificationConstants.EntityType parentEntityType, Integer certificationState, Integer reviewerType);

    List<CertificationTaskAction> getTaskActionByTaskUid(String taskUid);

    void fillCertTaskActions(List<CertificationTaskAction> certTaskActList, Integer currentState);

    List<CertificationTaskAction> getTaskActions(String taskUid);

    List<CertificationTaskAction> getTaskActions(Set<Long> entityIds, CertificationConstants.EntityType entityType, Integer certificationState, Integer reviewerType);

    void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerDisplayName);

    void updateTaskStatus(String taskUid, Integer status);

    void updateTaskInfo(CertificationTaskInfo taskInfo);

    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId);

    /**
     * Paged form of the single-argument getTaskInfoListByCert; the PaginationContext comes before
     * the SearchCriteria.
     */
    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, PaginationContext context, SearchCriteria searchCriteria);

    List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId, Integer taskState);

    /**
     * Has the same arity as the createTask that takes an entity type. A call passing null literals
     * in the last three places matches both overloads, and neither is more specific, so it fails
     * to compile as ambiguous unless one null is cast to its type.
     */
    String createTask(List<CertificationTaskAction> taskItems, User reviewer, IdentityCertification certification, String taskName);
}
