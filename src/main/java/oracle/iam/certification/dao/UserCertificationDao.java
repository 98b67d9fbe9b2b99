/*
 * Declares the storage contract for user certifications: reads of certified users and their roles,
 * accounts, account attributes and entitlement assignments; writes of decisions, comments and task
 * details; copy calls; and the Ph2Pg2 item lists, each paired with a count. Most methods key on a
 * Long certification id and a String task uid. Many names are overloaded with near-identical
 * argument types, so the compile-time type of each argument decides which declaration a call binds
 * to.
 */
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

    /**
     * This form takes a loose filter map plus paging; the later getIDCUsersByBatch takes
     * certification id, task uid, SearchCriteria, flag, udf names and paging as separate
     * arguments.
     */
    List<IDCUser> getIDCUsersByBatch(Map<String,Object> filters, PaginationContext context, boolean excludeReassignedLineItems);

    List<Long> getUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc, boolean a4, List<String> udfNames);

    IDCUser getIDCertUserByEntityId(Long userEntityId);

    /**
     * a5 is typed Object, so any value compiles for it; the result maps each EntityType to a Set
     * of Long, so no type lists an id twice.
     */
    Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria(Long certificationId, Long id, String taskUid, SearchCriteria sc, Object a5, Map<String,Object> udfMap);

    List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId, Long userId, String taskUid, PaginationContext context, Map<String,Object> params, Map<String,Object> udfMap);

    List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid, PaginationContext context, SearchCriteria sc, Map<String,Object> udfMap);

    /**
     * Returns a Set of Long, so the result holds each id at most once.
     */
    Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId, String taskUid, Set<Long> roleIds, EntityType itemEntityType, boolean onlyNonCertifiedEntities);

    /**
     * Same IDCUser signature as certifyUserJDBC; the two differ only by name, so the compiler
     * cannot catch a call made to the wrong one.
     */
    void certifyUser(IDCUser user);

    void initializeUserCertTask(Long id);

    void certifyUserJDBC(IDCUser user);

    void certifyRemainingUserRolesJDBC(IDCUser user);

    void certifyRemainingUserAccountsJDBC(IDCUser user);

    void certifyRemainingUserAccountAttributesJDBC(IDCUser user);

    IDCUser getIDCertUserByEntityIdAndTaskId(Long entityId, String taskUid);

    void updateUserRoleTaskActionJDBC(IDCUser user, boolean certifyRemainingItems);

    void updateUserAccountTaskActionJDBC(IDCUser user, boolean certifyRemainingItems);

    void updateUserAccountAttributeTaskActionJDBC(IDCUser user, boolean certifyRemainingItems);

    void updateUserCertificationComments(Long certId, List<Long> userEntityIds, String comments);

    /**
     * Overloaded with the Integer-action form further down: an int, an Integer or a null literal
     * binds to that form, since Integer is the more specific type, while a String or an
     * Object-typed variable, even one holding an Integer, binds here.
     */
    void updateEntityDecisionTables(List<Long> userRoleEntityIds, EntityType entityType, Object action, Long id, String delegatedTaskUid);

    /**
     * The same overload rule as for updateEntityDecisionTables applies against the Integer-action
     * form further down.
     */
    void updateTaskInfoForUserChildrenEntities(Object action, String comments, Date actionDate, List<Long> entityIds, EntityType entityType);

    void insertIDCCertUsersJDBC(List<IDCUser> certUsers);

    void insertIDCUserRolesJDBC(List<IDCUserRole> userRoles);

    void insertIDCUserAccountsJDBC(List<IDCAccount> allAccounts);

    void insertIDCUserAccountAttributesJDBC(List<IDCAccountAttribute> certifiableAccountAttributes);

    IDCUserRole getUserRoleByEntityId(Long roleEntityId);

    void certifyUserRole(IDCUserRole role);

    /**
     * Returns a boxed Integer, so unboxing it straight into an int throws NullPointerException
     * whenever the result is null.
     */
    Integer getPhaseOneDecision(Long roleEntityId, EntityType a2, Long certId);

    IDCUserAccountAttribute getUserAccountAttributeByEntityId(Long accountAttributeEntityId);

    /**
     * The parameter shares its name with the one in getUserAccountAttributeByEntityId, but this
     * method returns an IDCUserAccount.
     */
    IDCUserAccount getUserAccountByEntityId(Long accountAttributeEntityId);

    void certifyUserAccount(IDCAccount account);

    List<Long> getUserAccountAttributeEntityIds(IDCAccount account);

    void certifyUserAccountAttributes(IDCAccount account);

    void updateUserAccountAttributeTaskAction(IDCAccount account);

    void certifyUserAccountAttribute(IDCAccountAttribute aa);

    /**
     * Overloads certifyUserAccount(IDCAccount); the declared type of the argument, not its runtime
     * class, picks which form is called.
     */
    void certifyUserAccount(IDCUserAccount account);

    void updateUserRoleComments(IDCRole idcRole);

    void updateUserAccountComments(IDCAccount account);

    void updateUserAccountAttributeComments(IDCAccountAttribute aa);

    /**
     * This form filters with a criteria map; the next takes a SearchCriteria and a udf map, with
     * SearchCriteria before PaginationContext, the same order the account list overload uses.
     */
    List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, PaginationContext context, Map<String,Object> criteria);

    List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, SearchCriteria sc, PaginationContext context, Map<String,Object> udfMap);

    /**
     * Each Ph2Pg2 count method takes its list method's filters without the PaginationContext and
     * returns a boxed Long.
     */
    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, Map<String,Object> criteria);

    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria sc, Map<String,Object> udfMap);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, Map<String,Object> criteria);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria sc, PaginationContext context, Map<String,Object> udfMap);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, Map<String,Object> criteria);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria sc, Map<String,Object> udfMap);

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, Map<String,Object> criteria);

    /**
     * Unlike the user and account list overloads, this one puts PaginationContext before
     * SearchCriteria.
     */
    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria sc, Map<String,Object> udfMap);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, Map<String,Object> criteria);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria sc, Map<String,Object> udfMap);

    List<Long> getAppInstanceCertifiersForOrphanEntitlements(Long id);

    List<Long> getCertifierIdsByCertification(Long id, EntityType entityType);

    void updateEntityDecisionTables(List<Long> userRoleEntityIds, EntityType entityType, Integer action, Long id, String delegatedTaskUid);

    Map<EntityType, List<Long>> getEntityTypeIdMapByCert(Long certificationId);

    /**
     * decMap has the Map<Long,Integer> shape that getEntityIdDecisionMap and
     * getEntityActionMapJDBC return, so either result can be passed straight in.
     */
    void updatePhaseDecisionsJDBC(Map<Long,Integer> decMap, EntityType a2, Long certificationId, Integer currentPhase);

    void updatePhaseConflictFlagOnUsers(Long certificationId);

    void updateDecisionTables(Set<CertificationEntity> entitiesToUpdate);

    void copyIDCUser(Long id, Long a2, Long origUserEid, Long newUserEid, Integer worksForMe, Integer lastAction, Long a7);

    void copyIDCUserRoles(Long id, Long a2, Long a3, Long newUserEid);

    void copyIDCUserAccounts(Long id, Long a2, Long a3, Long newUserEid);

    void copyIDCUserAccountAttributes(Long id, Long a2, Long a3, Long newUserEid);

    /**
     * reassignmentTaskUid is typed Long, while task uids elsewhere in this interface are Strings,
     * so a String uid does not compile here.
     */
    void updateReviewerInfoByEntities(EntityType idc, Set<Long> recipientUser, Long reassignmentTaskUid, String activeDetails);

    Map<Long, Long> getIDCUserIdToEntityIdMap(Long certificationId);

    void fixDecisionsForPhase1RevokedUsers(Long id);

    Map<Long, Integer> getEntityIdDecisionMap(Long id, EntityType a2);

    void updateTaskInfoForUserChildrenEntities(Integer action, String comments, Date actionDate, List<Long> entityIds, EntityType entityType);

    Long getUserCertEntAsgnKeyByEntDefKey(Long certificationId, Long entityId);

    /**
     * Its first five parameter types match the later getIDCUsersByBatch, with an Object a6 where
     * that method takes a PaginationContext.
     */
    Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean a4, List<String> udfNames, Object a6);

    List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, List<String> udfNames, PaginationContext context);

    /**
     * Takes a primitive long, so passing a null Long variable throws NullPointerException while
     * unboxing at the call site.
     */
    List<IDCUser> getIDCUsersForLastCertDecisionJDBC(long certId);

    /**
     * Here the parameter named context is a SearchCriteria and the one named params is a
     * PaginationContext, so go by the types.
     */
    List<IDCAccountAttributeAndRoleWrapper> getIDCAccountAttributesFlatByCertificationAndUser(Long certificationId, Long userId, String taskUid, SearchCriteria context, PaginationContext params, Map<String,Object> udfMap);

    boolean isUserWithinUsers(Long reviewerId, Set<Long> userEntityIds);

    void updateCertUserTaskInformation(Long certificationId, String taskUid, Long reviewerId);

    void updateTaskInfoForUsers(Integer action, String comments, Date actionDate, List<Long> userEntityIds);

    List<CertificationEntity> getCertificationEntitiesByType(Long certificationId, Integer certificationState, List<Long> entityIds, EntityType entityType);

    List<CertificationEntity> getOrphanEntitlementsByCertifier(Long certificationId, Long certifierId, Integer certificationState);

    List<CertificationEntity> getPhase2EntitiesByCertifier(Long certificationId, Long certifierId, EntityType entityType, Integer certificationState);
}
