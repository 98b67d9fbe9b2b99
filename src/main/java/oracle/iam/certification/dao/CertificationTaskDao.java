/*
 * Declares the storage contract for certification tasks, read and written as CertificationTaskInfo
 * and CertificationTaskAction records. A task is addressed by a String task uid, and an action
 * further by a Long entity id with its EntityType; many queries also narrow by an Integer
 * certification state. Several names are overloaded with close argument types, so the compile-time
 * types at each call pick the declaration.
 */
package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface CertificationTaskDao {

    List<Long> getRemainingContentIds(Long parent_entity_id, EntityType parent_entity_type, EntityType entity_type, String taskUid);

    void insertTaskActionsJDBC(List<CertificationTaskAction> newActions);

    void updateChildTaskActions(CertificationTaskAction pa, List<Long> userEntityIds);

    void insertChildTaskActions(CertificationTaskAction pa, List<Long> userEntityIds);

    void updateTaskActionByReviewerType(CertificationTaskAction a);

    Long getDelegatedCount(String taskUid);

    /**
     * Same parameter types as deleteTaskItemsByParentIdsAndCertState below; the two differ only by
     * name, so swapping them still compiles.
     */
    void deleteTaskItemsByEntityIdsAndCertState(List<Long> entityIds, EntityType entityType, Integer delegatedState);

    void deleteTaskItemsByParentIdsAndCertState(List<Long> entityIds, EntityType entityType, Integer delegatedState);

    String findTaskUid(Long entityId, EntityType entityType, Integer state, int a4);

    CertificationTaskInfo getTaskInfo(String taskUid);

    void updateTaskInfo(CertificationTaskInfo taskInfo);

    Long getNotCompletedCount(String taskUid);

    List<CertificationTaskAction> getTaskActionsByTaskUidExcludingStatus(String taskUid, List<Integer> taskActionStatusesToExclude);

    /**
     * getTaskInfo with a String returns one CertificationTaskInfo, while this Long-and-Integer
     * form returns a list.
     */
    List<CertificationTaskInfo> getTaskInfo(Long id, Integer certificationState);

    /**
     * Takes the same argument types as getTaskInfosByCertificationIdAndState but returns a Long
     * count instead of the records.
     */
    Long getTaskCountByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates);

    void updateTaskAction(CertificationTaskAction a);

    void updatePhase2TaskActionReviewerInfoByEntities(Long id, Integer a2, int a3, EntityType entityType, Set<Long> entityIds, Long a6, String newTaskUid);

    void insertTaskInfo(CertificationTaskInfo taskInfo);

    List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState, Integer itemStatus);

    List<CertificationTaskAction> getTaskActionsByItemStatus(String taskUid, Integer itemStatus);

    List<String> getEmptyTaskUids(Long id, Integer certificationState);

    /**
     * Java prefers a match without boxing, so a call passing an int reviewer type binds to this
     * form, and one passing an Integer binds to the Integer form below.
     */
    List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> entityIds, EntityType entityType, Integer state, int reviewerType);

    Map<Long, Integer> getEntityActionMapJDBC(List<Long> entityIds, EntityType entityType, Integer currentPhase);

    List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long id, List<Integer> states, List<Integer> taskStates);

    /**
     * All three filters are Sets, so any duplicate uids, ids or types a caller supplies collapse
     * before the call.
     */
    List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<EntityType> entityTypes);

    List<CertificationTaskAction> getDetailTaskActions(Set<String> setOfTaskUIds, Set<Long> setOfLineItemEIds);

    /**
     * This overload puts the line item id set first, whereas the two-set form takes the task uid
     * set first.
     */
    List<CertificationTaskAction> getDetailTaskActions(Set<Long> setOfLineItemEIds, EntityType lineItemEntityType, Integer certificationState, Integer reviewerType);

    List<CertificationTaskAction> getTaskActionByTaskUid(String delegatedTaskUid);

    void fillCertTaskActions(List<CertificationTaskAction> certTaskActList, Integer currentState);

    List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> entityIds, EntityType entityType, Integer state, Integer reviewerType);

    void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerDisplayName);

    void updateTaskStatus(String taskUid, Integer status);

    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId);

    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, PaginationContext context, SearchCriteria searchCriteria);

    List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId, Integer taskState);

    /**
     * Takes each value as its own argument, including an Integer action and two Date values, where
     * updateTaskAction takes a whole CertificationTaskAction.
     */
    void updateTaskActionJDBC(String taskUid, Long entityId, EntityType entityType, Integer action, String comments, Long reviewerId, Date actionDate, Date statusEndDate);

    List<CertificationTaskInfo> getTaskInfoListByCertIdPhase(Long certificationId, Integer certificationState);
}
