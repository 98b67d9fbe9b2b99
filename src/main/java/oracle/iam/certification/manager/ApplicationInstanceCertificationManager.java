/*
 * Declares the operations on application-instance certifications: paging and filtering a task's
 * application instances, accounts and entitlement assignments; recording decisions and comments;
 * delegating and undelegating items; and persisting the batches a certification is built from.
 * Several methods come as overloads that select items either by a set of entity ids or by a
 * SearchCriteria.
 */
package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface ApplicationInstanceCertificationManager {

    /**
     * getFilteredApplicationInstanceCountByCertification takes the same certification, task and
     * criteria arguments and the same trailing boolean as this method.
     */
    List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String taskUid, SearchCriteria criteria, boolean a4);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> userEntityIds, String currentTaskUid);

    String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId, List<Long> roleEntityIds, String comments);

    List<Long> undelegationFilterPhaseOne(List<Long> userEntityIds, String currentTaskUid);

    void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> roleEntityIds, String comments);

    void markItemsReassigned(String currentTaskUid, Set<Long> userEntityIds, EntityType a3, Long id, Long a5, String comments, Date actionDate);

    List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskId, PaginationContext paginationContext, SearchCriteria searchCriteria, boolean a5);

    List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskId, Long applicationInstanceEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria);

    Long getFilteredAccountAttributeValueCountByCertification(Long certificationId, String certificationTaskId, Long applicationInstanceEntityId, SearchCriteria searchCriteria);

    void updateApplicationInstanceCertificationComments(Long certificationId, String taskUid, Set<Long> applicationEntityIds, String comments);

    List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String certificationTaskId, Map<String,Object> a3);

    void certifyRemainingApplicationInstanceContent(Long certificationId, String taskUid, Set<Long> applicationEntityIds, String comments);

    void certifyApplicationInstances(Long certificationId, String taskUid, Set<Long> applicationEntityIds, Integer status, String comments);

    /**
     * The certify and comment methods on entitlement assignments and accounts each come in two
     * overloads: one takes an explicit set of entity ids, the other a SearchCriteria. A bare null
     * in that position matches both and does not compile, so it needs a cast.
     */
    void certifyEntitlementAssignment(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> entAsgnEntityIds, Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    /**
     * Takes the same two list types as ActionHistoryManager.insertActionHistory.
     */
    void certifyAccounts(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> accountEntityIds, Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    void certifyEntitlementAssignment(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria entAsgnEntityIds, Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    void certifyAccounts(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria accountEntityIds, Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Set<Long> entAsgnEntityIds, String comments);

    void updateAccountComments(Long certificationId, String taskUid, Set<Long> accountEntityIds, String comments);

    /**
     * The criteria overloads of the comment methods also take an application instance entity id,
     * which their id-set overloads do not.
     */
    void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, String comments);

    void updateAccountComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, String comments);

    Long getFilteredApplicationInstanceCountByCertification(Long idcId, String taskUid, SearchCriteria searchCriteria, boolean a4);

    String createP1VerificationTask(IdentityCertification idc, Date a2);

    /**
     * Overload choice follows Java's rules. With a Long id, the PaginationContext overload above
     * applies without unboxing and wins. With a primitive long id such as 7L, this overload is
     * chosen even when a PaginationContext is passed, because that id needs no boxing and any
     * object fits the Object parameter.
     */
    List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(long certificationId, String taskId, Object paginationContext, SearchCriteria searchCriteria, boolean a5);

    /**
     * Returns a Map<Long, Long>, the same type as the applicationInstanceIdsToEntityIds argument
     * of the next method.
     */
    Map<Long, Long> persistApplicationInstanceBatch(IdentityCertification idc, List<IDCApplicationInstance> idcApplicationInstances);

    Integer persistApplicationInstanceEntitlementUsersBatch(IdentityCertification idc, List<IDCUser> idcUsers, List<IdentityCertification> previousCertifications, Map<Long,Long> applicationInstanceIdsToEntityIds);

    String initializeCertificationTask(IdentityCertification idc);

    String populateApplicationCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, User newReviewer, Set<Long> appInstanceIds);
}
