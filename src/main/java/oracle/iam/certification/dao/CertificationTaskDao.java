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

    List<Long> getRemainingContentIds(Long a1, EntityType a2, EntityType a3, String a4);

    void insertTaskActionsJDBC(List<CertificationTaskAction> a1);

    void updateChildTaskActions(CertificationTaskAction a1, List<Long> a2);

    void insertChildTaskActions(CertificationTaskAction a1, List<Long> a2);

    void updateTaskActionByReviewerType(CertificationTaskAction a1);

    Long getDelegatedCount(String a1);

    void deleteTaskItemsByEntityIdsAndCertState(List<Long> a1, EntityType a2, Integer a3);

    void deleteTaskItemsByParentIdsAndCertState(List<Long> a1, EntityType a2, Integer a3);

    String findTaskUid(Long a1, EntityType a2, Integer a3, int a4);

    CertificationTaskInfo getTaskInfo(String a1);

    void updateTaskInfo(CertificationTaskInfo a1);

    Long getNotCompletedCount(String a1);

    List<CertificationTaskAction> getTaskActionsByTaskUidExcludingStatus(String a1, List<Integer> a2);

    List<CertificationTaskInfo> getTaskInfo(Long a1, Integer a2);

    Long getTaskCountByCertificationIdAndState(Long a1, List<Integer> a2, List<Integer> a3);

    void updateTaskAction(CertificationTaskAction a1);

    void updatePhase2TaskActionReviewerInfoByEntities(Long a1, Integer a2, int a3, EntityType a4, Set<Long> a5, Long a6, String a7);

    void insertTaskInfo(CertificationTaskInfo a1);

    List<CertificationTaskInfo> getTasksWithItemStatus(Long a1, Integer a2, Integer a3);

    List<CertificationTaskAction> getTaskActionsByItemStatus(String a1, Integer a2);

    List<String> getEmptyTaskUids(Long a1, Integer a2);

    List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> a1, EntityType a2, Integer a3, int a4);

    Map<Long, Integer> getEntityActionMapJDBC(List<Long> a1, EntityType a2, Integer a3);

    List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long a1, List<Integer> a2, List<Integer> a3);

    List<CertificationTaskAction> getTaskActions(Set<String> a1, Set<Long> a2, Set<EntityType> a3);

    List<CertificationTaskAction> getDetailTaskActions(Set<String> a1, Set<Long> a2);

    List<CertificationTaskAction> getDetailTaskActions(Set<Long> a1, EntityType a2, Integer a3, Integer a4);

    List<CertificationTaskAction> getTaskActionByTaskUid(String a1);

    void fillCertTaskActions(List<CertificationTaskAction> a1, Integer a2);

    List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> a1, EntityType a2, Integer a3, Integer a4);

    void updateTaskReviewer(String a1, Long a2, String a3);

    void updateTaskStatus(String a1, Integer a2);

    List<CertificationTaskInfo> getTaskInfoListByCert(Long a1);

    List<CertificationTaskInfo> getTaskInfoListByCert(Long a1, PaginationContext a2, SearchCriteria a3);

    List<CertificationTaskInfo> getTaskInfoListByTaskState(Long a1, Integer a2);

    void updateTaskActionJDBC(String taskUid, Long entityId, EntityType entityType, Integer action, String comments, Long reviewerId, Date actionDate, Date statusEndDate);

    List<CertificationTaskInfo> getTaskInfoListByCertIdPhase(Long certificationId, Integer certificationState);
}
