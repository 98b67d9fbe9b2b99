package oracle.iam.certification.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface RoleCertificationManager {

    List<Long> getRoleEntityIdsByCertification(Long a1, String a2, SearchCriteria a3);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> a1, String a2);

    String delegateItems(IdentityCertification a1, String a2, Long a3, Long a4, List<Long> a5, String a6);

    List<Long> undelegationFilterPhaseOne(List<Long> a1, String a2);

    void unDelegateItems(IdentityCertification a1, String a2, Long a3, List<Long> a4, String a5);

    void markItemsReassigned(String a1, Set<Long> a2, EntityType a3, Long a4, Long a5, String a6, Date a7);

    List<IDCRoleUser> getRoleMembersByBatch(Long a1, String a2, Long a3, PaginationContext a4, SearchCriteria a5);

    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long a1, String a2, Long a3, PaginationContext a4, SearchCriteria a5);

    Long getRoleMemberCount(Long a1, String a2, Long a3, SearchCriteria a4);

    Long getRolePolicyEntitlementCount(Long a1, String a2, Long a3, SearchCriteria a4);

    List<Long> getRoleMemberIdsByFilter(Long a1, String a2, Long a3, SearchCriteria a4);

    void updateSelectedRoleMemberStatus(Long a1, String a2, Long a3, ArrayList<Long> a4, Integer a5, Date a6, String a7);

    void updateSelectedRoleMemberComments(Long a1, String a2, Long a3, ArrayList<Long> a4, String a5);

    void updateSelectedRolePolicyStatus(Long a1, String a2, Long a3, ArrayList<Long> a4, ArrayList<Long> a5, Integer a6, Date a7, String a8);

    void updateSelectedRolePolicyComments(Long a1, String a2, Long a3, ArrayList<Long> a4, ArrayList<Long> a5, String a6);

    List<IDCRole> getIDCRolesByBatch(Long a1, String a2, PaginationContext a3, SearchCriteria a4, boolean a5);

    Long getFilteredRoleCountByCertification(Long a1, String a2, SearchCriteria a3, boolean a4);

    void certifyRoles(Long a1, String a2, List<Long> a3, Integer a4, String a5);

    void certifyRemainingRoleContent(Long a1, String a2, List<Long> a3, String a4);

    void updateRoleCertificationComments(Long a1, String a2, List<Long> a3, String a4);

    String createP1VerificationTask(IdentityCertification a1, Date a2);

    List<IDCRole> getIDCRolesByBatch(long a1, String a2, Object a3, SearchCriteria a4, boolean a5);

    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(long a1, String a2, Long a3, Object a4, SearchCriteria a5);

    List<IDCRoleUser> getRoleMembersByBatch(long a1, String a2, Long a3, Object a4, SearchCriteria a5);

    void insertRoleCertAppInstUDFs(List<IDCEndPoint> a1);

    void populateOrgAndManagerInfoForRoleUsers(List<IDCRole> a1, Set<Long> a2, Map<Long,String> a3, Set<Long> a4, Map<Long,String> a5);

    int persistRolesBatch(IdentityCertification a1, List<IDCRole> a2, List<IdentityCertification> a3);

    void initializeCertificationTask(IdentityCertification a1, User a2);

    String populateRoleCertificationWithItems(IdentityCertification a1, IdentityCertification a2, User a3, Set<Long> a4);

    List<IDCPolicy> getPolicies(Long a1, Long a2);

    List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long a1, Long a2);
}
