/*
 * Declares the certification-level operations: lookup, search and count of certifications, their
 * configuration and per-type statistics, lifecycle steps from initialization to completion and
 * deletion, endpoint snapshots, tracking of last decisions, and recording of remediation request
 * ids against revoked items. It keeps no state of its own. Certifications are addressed by a Long
 * id. Each of the four statistics methods also takes a String naming a task or a task user.
 */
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

    IdentityCertification getCertification(Long certificationId);

    String whoami();

    List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String,Object> configParams);

    /**
     * Takes only the SearchCriteria, without findCertifications' returned-attribute set or config
     * map. It returns a primitive long, so there is no null result for callers to check.
     */
    long countCertifications(SearchCriteria searchCriteria);

    IdentityCertification getActiveCertification(Long certificationId);

    IDCConfiguration getCertificationConfiguration(Long certificationId);

    /**
     * Takes a Long, while CertificationTaskManager.canBeCompleted takes a String task uid.
     */
    boolean canBeCompleted(Long uid);

    IdentityCertification loadCertification(Long certificationId);

    boolean isPrimaryReviewerForPhase(Long recipientId, Long id, Integer certificationBasePhase);

    void updateCertification(IdentityCertification idc);

    List<CertificationHistory> getCertificationHistory(Long certificationId, EntityType entityType, Long parentId, Long childId);

    AppInstCertificationStats getAppInstCertificationStats(Long certId, String certificationTaskId);

    RoleCertificationStats getRoleCertificationStats(Long certId, String taskUserName);

    UserCertificationStats getUserCertificationStats(Long idcId, String taskUserName);

    EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid);

    Map<String, Object> getEntityUDFData(Long id, EntityType entityType);

    void completeCertification(Long id);

    void updateCertificationUpdateStats(IdentityCertification idc);

    IDCUser getIDCUserByCertification(Long certificationId, Long userId);

    boolean isPrimaryReviewer(Long subjectId, Long certificationId);


    /**
     * Takes the type as a primitive int in first place; getPreviousCertifications takes it as an
     * Integer after the certifier and business-unit ids and adds a Date.
     */
    List<IdentityCertification> getCertifications(int type, Long certifierId, Long businessUnitId);

    List<IDCEndPoint> getIDCEndPoints(List<String> endpointNames);

    void initializeCertification(IdentityCertification idc);

    void deleteCertification(IdentityCertification idc);

    Map<Long, String> getAppInstanceResourceTypeMap();

    void insertIDCEndPoints(List<IDCEndPoint> idcEndPointstoSnapshot);

    List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userKeys);

    void updateLastCertificationDecisions(Long certificationId);

    List<Long> getEndpointAttrValueIdsByCertifiedStatus(Long id, Integer a2);

    IDCEndPointAttributeValue loadAttributeValueWithRevokedUsers(Long id, Long attributeValueId);

    Long getEntitlementAssignmentKey(Long iamAttributeValueId, Long iamUserId, Long iamAccountId);

    void updateEndPointUserRemediationRequest(String remediationRequestId, Long id, Long attributeValueId, Long a4, Long a5);

    List<IDCUser> getIDCUsersByUserRoleStatus(Long id, Integer a2);

    /**
     * The three updateRemediatonRequestForCertUser methods take the request id as their last,
     * String parameter, while updateEndPointUserRemediationRequest takes it first.
     */
    void updateRemediatonRequestForCertUserRole(Long id, Long a2, Long a3, String requestId);

    List<IDCUserRole> loadBatchUserRoles(Object a1, Map<String,Object> params);

    List<IDCUser> getIDCUsersWithAccountRevokes(Long id);

    List<IDCAccount> loadUserAccountsWithRevokes(Long id, Long a2);

    void updateRemediatonRequestForCertUserAccount(Long id, Long a2, Long a3, String accountRemediationRequestId);

    void updateRemediatonRequestForCertUserAcctAttr(Long id, Long a2, Long a3, Long a4, String acctAttrRemediationRequestId);

    List<IdentityCertification> getPreviousCertifications(Long certifierId, Long businessUnitId, Integer certificationType, Date since);
}
