package oracle.iam.certification.dao;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserAccount;
import oracle.iam.certification.vo.IDCUserAccountAttribute;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface UserCertificationDao {

    List<IDCUser> getIDCUsersByBatch(Map<String,Object> a1, PaginationContext a2, boolean a3);

    List<Long> getUserEntityIdsByFilter(Long a1, String a2, SearchCriteria a3, boolean a4, List<String> a5);

    IDCUser getIDCertUserByEntityId(Long a1);

    Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long a1, Long a2, String a3, SearchCriteria a4, Object a5, Map<String,Object> a6);

    List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long a1, Long a2, String a3, PaginationContext a4, Map<String,Object> a5, Map<String,Object> a6);

    List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long a1, String a2, PaginationContext a3, SearchCriteria a4, Map<String,Object> a5);

    Set<Long> getUserCertEntityIdsByRotatedItemIds(Long a1, String a2, Set<Long> a3, EntityType a4, boolean a5);

    void certifyUser(IDCUser a1);

    void initializeUserCertTask(Long a1);

    void certifyUserJDBC(IDCUser a1);

    void certifyRemainingUserRolesJDBC(IDCUser a1);

    void certifyRemainingUserAccountsJDBC(IDCUser a1);

    void certifyRemainingUserAccountAttributesJDBC(IDCUser a1);

    IDCUser getIDCertUserByEntityIdAndTaskId(Long a1, String a2);

    void updateUserRoleTaskActionJDBC(IDCUser a1, boolean a2);

    void updateUserAccountTaskActionJDBC(IDCUser a1, boolean a2);

    void updateUserAccountAttributeTaskActionJDBC(IDCUser a1, boolean a2);

    void updateUserCertificationComments(Long a1, List<Long> a2, String a3);

    void updateEntityDecisionTables(List<Long> a1, EntityType a2, Object a3, Long a4, String a5);

    void updateTaskInfoForUserChildrenEntities(Object a1, String a2, Date a3, List<Long> a4, EntityType a5);

    void insertIDCCertUsersJDBC(List<IDCUser> a1);

    void insertIDCUserRolesJDBC(List<IDCUserRole> a1);

    void insertIDCUserAccountsJDBC(List<IDCAccount> a1);

    void insertIDCUserAccountAttributesJDBC(List<IDCAccountAttribute> a1);

    IDCUserRole getUserRoleByEntityId(Long a1);

    void certifyUserRole(IDCUserRole a1);

    Integer getPhaseOneDecision(Long a1, EntityType a2, Long a3);

    IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long a1);

    IDCUserAccount getUserAccountByEntityId(Long a1);

    void certifyUserAccount(IDCAccount a1);

    List<Long> getUserAccountAttributeEntityIds(IDCAccount a1);

    void certifyUserAccountAttributes(IDCAccount a1);

    void updateUserAccountAttributeTaskAction(IDCAccount a1);

    void certifyUserAccountAttribute(IDCAccountAttribute a1);

    void certifyUserAccount(IDCUserAccount a1);

    void updateUserRoleComments(IDCRole a1);

    void updateUserAccountComments(IDCAccount a1);

    void updateUserAccountAttributeComments(IDCAccountAttribute a1);

    List<IDCRoleUser> getUserPh2Pg2UserItems(Long a1, String a2, Long a3, PaginationContext a4, Map<String,Object> a5);

    List<IDCRoleUser> getUserPh2Pg2UserItems(Long a1, String a2, Long a3, SearchCriteria a4, PaginationContext a5, Map<String,Object> a6);

    Long getUserCertPh2Pg2UserItemCount(Long a1, String a2, Long a3, Map<String,Object> a4);

    Long getUserCertPh2Pg2UserItemCount(Long a1, String a2, Long a3, SearchCriteria a4, Map<String,Object> a5);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long a1, String a2, Long a3, PaginationContext a4, Map<String,Object> a5);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long a1, String a2, Long a3, SearchCriteria a4, PaginationContext a5, Map<String,Object> a6);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long a1, String a2, Long a3, Map<String,Object> a4);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long a1, String a2, Long a3, SearchCriteria a4, Map<String,Object> a5);

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long a1, String a2, Long a3, PaginationContext a4, Map<String,Object> a5);

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long a1, String a2, Long a3, PaginationContext a4, SearchCriteria a5, Map<String,Object> a6);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long a1, String a2, Long a3, Map<String,Object> a4);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long a1, String a2, Long a3, SearchCriteria a4, Map<String,Object> a5);

    List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long a1);

    List<Long> getCertifierIdsByCertification(Long a1, EntityType a2);

    void updateEntityDecisionTables(List<Long> a1, EntityType a2, Integer a3, Long a4, String a5);

    Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long a1);

    void updatePhaseDecisionsJDBC(Map<Long,Integer> a1, EntityType a2, Long a3, Integer a4);

    void updatePhaseConflictFlagOnUsers(Long a1);

    void updateDecisionTables(Set<CertificationEntity> a1);

    void copyIDCUser(Long a1, Long a2, Long a3, Long a4, Integer a5, Integer a6, Long a7);

    void copyIDCUserRoles(Long a1, Long a2, Long a3, Long a4);

    void copyIDCUserAccounts(Long a1, Long a2, Long a3, Long a4);

    void copyIDCUserAccountAttributes(Long a1, Long a2, Long a3, Long a4);

    void updateReviewerInfoByEntities(EntityType a1, Set<Long> a2, Long a3, String a4);

    Map<Long, Long> getIDCUserIdToEntityIdMap(Long a1);

    void fixDecisionsForPhase1RevokedUsers(Long a1);

    Map<Long, Integer> getEntityIdDecisionMap(Long a1, EntityType a2);

    void updateTaskInfoForUserChildrenEntities(Integer a1, String a2, Date a3, List<Long> a4, EntityType a5);

    Long getUserCertEntAsgnKeyByEntDefKey(Long a1, Long a2);

    Long countIDCUsersByBatch(Long a1, String a2, SearchCriteria a3, boolean a4, List<String> a5, Object a6);

    List<IDCUser> getIDCUsersByBatch(Long a1, String a2, SearchCriteria a3, boolean a4, List<String> a5, PaginationContext a6);

    List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long a1);

    List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long a1, Long a2, String a3, SearchCriteria a4, PaginationContext a5, Map<String,Object> a6);

    boolean isUserWithinUsers(Long a1, Set<Long> a2);

    void updateCertUserTaskInformation(Long certificationId, String taskUid, Long reviewerId);

    void updateTaskInfoForUsers(Integer action, String comments, Date actionDate, List<Long> userEntityIds);

    List<CertificationEntity> getCertificationEntitiesByType(Long certificationId, Integer certificationState, List<Long> entityIds, EntityType entityType);

    List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certificationId, Long certifierId, Integer certificationState);

    List<CertificationEntity> getPhase2EntitiesByCertifier(Long certificationId, Long certifierId, EntityType entityType, Integer certificationState);
}
