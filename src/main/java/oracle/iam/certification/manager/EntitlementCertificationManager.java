package oracle.iam.certification.manager;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface EntitlementCertificationManager {

    List<Long> getEntitlementEntityIdsByFilter(Long a1, String a2, SearchCriteria a3);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> a1, String a2);

    String delegateItems(IdentityCertification a1, String a2, Long a3, Long a4, List<Long> a5, String a6);

    List<Long> undelegationFilterPhaseOne(List<Long> a1, String a2);

    void unDelegateItems(IdentityCertification a1, String a2, Long a3, List<Long> a4, String a5);

    void markItemsReassigned(String a1, Set<Long> a2, EntityType a3, Long a4, Long a5, String a6, Date a7);

    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long a1, String a2, PaginationContext a3, SearchCriteria a4, boolean a5);

    Long getEntitlementCount(Long a1, String a2, SearchCriteria a3, boolean a4);

    void certifyEntitlements(Long a1, String a2, Integer a3, Set<Long> a4, String a5);

    void certifyRemainingEntitlementContent(Long a1, String a2, Set<Long> a3, String a4);

    void updateEntitlementCertificationComments(Long a1, String a2, Set<Long> a3, String a4);

    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long a1, String a2, Long a3, PaginationContext a4, Map<String,Object> a5);

    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long a1, String a2, Long a3, PaginationContext a4, SearchCriteria a5);

    void certifyEndPointUser(Long a1, String a2, Long a3, Long a4, Integer a5, Date a6, String a7);

    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long a1, String a2, Long a3, Object a4, SearchCriteria a5);

    void updateEndPointUserComments(Long a1, String a2, Long a3, Long a4, String a5);

    String createP1VerfificationTask(IdentityCertification a1, Date a2);

    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long a1, String a2, Object a3, Map<String,Object> a4, boolean a5);

    void populateOrgAndManagerInfoForEntitlementUsers(List<IDCEndPointAttributeValue> a1, Set<Long> a2, Map<Long,String> a3, Set<Long> a4, Map<Long,String> a5);

    int persistDataOwnersBatch(IdentityCertification a1, List<IDCEndPointAttributeValue> a2, List<IdentityCertification> a3, MTSRMStopWatches a4);

    void initializeCertificationTask(IdentityCertification a1);

    String populateEntitlementCertificationWithItems(IdentityCertification a1, IdentityCertification a2, User a3, Set<Long> a4);
}
