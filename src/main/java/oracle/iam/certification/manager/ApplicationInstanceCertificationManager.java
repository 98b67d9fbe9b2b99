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

    List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long a1, String a2, SearchCriteria a3, boolean a4);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> a1, String a2);

    String delegateItems(IdentityCertification a1, String a2, Long a3, Long a4, List<Long> a5, String a6);

    List<Long> undelegationFilterPhaseOne(List<Long> a1, String a2);

    void unDelegateItems(IdentityCertification a1, String a2, Long a3, List<Long> a4, String a5);

    void markItemsReassigned(String a1, Set<Long> a2, EntityType a3, Long a4, Long a5, String a6, Date a7);

    List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long a1, String a2, PaginationContext a3, SearchCriteria a4, boolean a5);

    List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long a1, String a2, Long a3, PaginationContext a4, SearchCriteria a5);

    Long getFilteredAccountAttributeValueCountByCertification(Long a1, String a2, Long a3, SearchCriteria a4);

    void updateApplicationInstanceCertificationComments(Long a1, String a2, Set<Long> a3, String a4);

    List<Long> getApplicationInstanceEntityIdsByFilter(Long a1, String a2, Map<String,Object> a3);

    void certifyRemainingApplicationInstanceContent(Long a1, String a2, Set<Long> a3, String a4);

    void certifyApplicationInstances(Long a1, String a2, Set<Long> a3, Integer a4, String a5);

    void certifyEntitlementAssignment(Long a1, String a2, Long a3, Set<Long> a4, Integer a5, Date a6, String a7, List<IDCActionHistory> a8, List<IDCActionHistoryScope> a9);

    void certifyAccounts(Long a1, String a2, Long a3, Set<Long> a4, Integer a5, Date a6, String a7, List<IDCActionHistory> a8, List<IDCActionHistoryScope> a9);

    void certifyEntitlementAssignment(Long a1, String a2, Long a3, SearchCriteria a4, Integer a5, Date a6, String a7, List<IDCActionHistory> a8, List<IDCActionHistoryScope> a9);

    void certifyAccounts(Long a1, String a2, Long a3, SearchCriteria a4, Integer a5, Date a6, String a7, List<IDCActionHistory> a8, List<IDCActionHistoryScope> a9);

    void updateEntitlementAssignmentComments(Long a1, String a2, Set<Long> a3, String a4);

    void updateAccountComments(Long a1, String a2, Set<Long> a3, String a4);

    void updateEntitlementAssignmentComments(Long a1, String a2, Long a3, SearchCriteria a4, String a5);

    void updateAccountComments(Long a1, String a2, Long a3, SearchCriteria a4, String a5);

    Long getFilteredApplicationInstanceCountByCertification(Long a1, String a2, SearchCriteria a3, boolean a4);

    String createP1VerificationTask(IdentityCertification a1, Date a2);

    List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(long a1, String a2, Object a3, SearchCriteria a4, boolean a5);

    Map<Long, Long> persistApplicationInstanceBatch(IdentityCertification a1, List<IDCApplicationInstance> a2);

    Integer persistApplicationInstanceEntitlementUsersBatch(IdentityCertification a1, List<IDCUser> a2, List<IdentityCertification> a3, Map<Long,Long> a4);

    String initializeCertificationTask(IdentityCertification a1);

    String populateApplicationCertificationWithItems(IdentityCertification a1, IdentityCertification a2, User a3, Set<Long> a4);
}
