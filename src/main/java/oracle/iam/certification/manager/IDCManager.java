package oracle.iam.certification.manager;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface IDCManager {

    IdentityCertification getCertification(Long a1);

    String whoami();

    List<CertificationInstance> findCertifications(SearchCriteria a1, Set<String> a2, Map<String,Object> a3);

    long countCertifications(SearchCriteria a1);

    IdentityCertification getActiveCertification(Long a1);

    IDCConfiguration getCertificationConfiguration(Long a1);

    boolean canBeCompleted(Long a1);

    IdentityCertification loadCertification(Long a1);

    boolean isPrimaryReviewerForPhase(Long a1, Long a2, Integer a3);

    void updateCertification(IdentityCertification a1);

    List<CertificationHistory> getCertificationHistory(Long a1, EntityType a2, Long a3, Long a4);

    AppInstCertificationStats getAppInstCertificationStats(Long a1, String a2);

    RoleCertificationStats getRoleCertificationStats(Long a1, String a2);

    UserCertificationStats getUserCertificationStats(Long a1, String a2);

    EntitlementCertificationStats getEntitlementCertificationStats(Long a1, String a2);

    Map<String, Object> getEntityUDFData(Long a1, EntityType a2);

    void completeCertification(Long a1);

    void updateCertificationUpdateStats(IdentityCertification a1);

    IDCUser getIDCUserByCertification(Long a1, Long a2);

    boolean isPrimaryReviewer(Long a1, Long a2);


    List<IdentityCertification> getCertifications(int a1, Long a2, Long a3);

    List<IDCEndPoint> getIDCEndPoints(List<String> a1);

    void initializeCertification(IdentityCertification a1);

    void deleteCertification(IdentityCertification a1);

    Map<Long, String> getAppInstanceResourceTypeMap();

    void insertIDCEndPoints(List<IDCEndPoint> a1);

    List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> a1);

    List<Long> getEndpointAttrValueIdsByCertifiedStatus(Long a1, Integer a2);

    IDCEndPointAttributeValue loadAttributeValueWithRevokedUsers(Long a1, Long a2);

    Long getEntitlementAssignmentKey(Long a1, Long a2, Long a3);

    void updateEndPointUserRemediationRequest(String a1, Long a2, Long a3, Long a4, Long a5);

    List<IDCUser> getIDCUsersByUserRoleStatus(Long a1, Integer a2);

    void updateRemediatonRequestForCertUserRole(Long a1, Long a2, Long a3, String a4);

    List<IDCUserRole> loadBatchUserRoles(Object a1, Map<String,Object> a2);

    List<IDCUser> getIDCUsersWithAccountRevokes(Long a1);

    List<IDCAccount> loadUserAccountsWithRevokes(Long a1, Long a2);

    void updateRemediatonRequestForCertUserAccount(Long a1, Long a2, Long a3, String a4);

    void updateRemediatonRequestForCertUserAcctAttr(Long a1, Long a2, Long a3, Long a4, String a5);

    List<IdentityCertification> getPreviousCertifications(Long certifierId, Long businessUnitId, Integer certificationType, Date since);
}
