/*
 * Declares the reviewer-side certification calls and holds no state itself. Most methods take a
 * certification id and a task uid string that pick the certification and reviewer task they act
 * on. Item-level calls come in overloads that target items by explicit id sets or lists, by a
 * SearchCriteria, or in some cases by a filter Map. Listing calls take a PaginationContext and
 * have a matching count call returning Long. Decisions are passed as Integer codes with an
 * optional end Date and a comments string.
 */
package oracle.iam.certification.api;

import java.util.List;

import oracle.iam.certification.vo.CertificationConstants.EntityType;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.InvalidPasswordException;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationStats;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import java.util.Date;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;

/** The certification service: certifications, their items, tasks, decisions, statistics and history. */
public interface CertificationService {

    /**
     * Search by SearchCriteria plus retAttrs and configParams, without a task uid.
     */
    List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs, Map<String, Object> configParams) throws CertificationServiceException;

    /**
     * Returns a primitive long and declares no checked exception, unlike findCertifications.
     */
    long countCertifications(SearchCriteria searchCriteria);

    /**
     * Takes the password as char[], so a caller can clear the array after the call; final on these
     * parameters binds no implementation.
     */
    CertificationInstance completeCertification(final Long certificationId, final String taskUid, final char[] cleartextPassword) throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException, CertificationIllegalStateException;

    /**
     * Same parameters and exceptions as completeCertification, but returns nothing.
     */
    void completeCertificationTask(final Long certificationId, final String taskUid, final char[] cleartextPassword) throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException, CertificationIllegalStateException;

    /**
     * Boolean check on the same certification id and task uid as the complete calls.
     */
    boolean canBeCompleted(final Long certificationId, final String taskUid) throws CertificationServiceException;

    CertificationStats getCertificationStats(Long certId,String taskUid) throws CertificationServiceException;

    /**
     * Loads by id alone; the overload below also takes a task uid.
     */
    CertificationInstance loadCertification(Long certificationId) throws CertificationServiceException;

    CertificationInstance loadCertification(Long certificationId, String taskUid) throws CertificationServiceException;

    /**
     * Same parameters and exception as getCertificationConfiguration further down.
     */
    IDCConfiguration getCertificationGlobalConfiguration(Long certificationId, String taskUid) throws CertificationEngineException;

    /**
     * Returns a String; items come in four id lists, one each for users, roles, application
     * instances and entitlement definitions.
     */
    String delegateItems(Long certificationId, String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException;

    /**
     * Undelegation by SearchCriteria; the next overload takes the four id lists instead.
     */
    void unDelegateItems(Long certificationId, String currentTaskUid, SearchCriteria criteria, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException;

    /**
     * One Integer status and one comment for the whole set of application entity ids.
     */
    void certifyApplicationInstances(Long certificationId, String taskUid, Integer status, Set<Long> applicationEntityIds, String comments) throws CertificationServiceException;

    /**
     * Within one application instance, accounts and entitlement assignments come as two id sets;
     * endDate goes with the decision.
     */
    void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer decision, Date endDate, String comments) throws CertificationServiceException;

    /**
     * Same call, selecting by SearchCriteria in place of the two id sets.
     */
    void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, Integer decision, Date endDate, String comments) throws CertificationServiceException;

    /**
     * Comment-only counterpart of the call above: no decision or end date.
     */
    void updateApplicationInstanceEntitlementComments(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, String comments) throws CertificationServiceException;

    /**
     * Comment-only form selecting by SearchCriteria.
     */
    void updateApplicationInstanceEntitlementComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Counts application instances matching the criteria; the certification id is named idcId
     * here.
     */
    Long getFilteredApplicationInstanceCountByCertification(Long idcId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Takes a task user name string where other calls take taskUid.
     */
    RoleCertificationStats getRoleCertificationStats(Long certId, String taskUserName) throws CertificationServiceException;

    /**
     * Paged members of one role filtered by criteria; getRoleMemberCount gives the total for the
     * same criteria.
     */
    List<IDCRoleUser> getRoleMembersByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Paged policy entitlements of one role; getRolePolicyEntitlementCount gives the total.
     */
    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getRoleMemberCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getRolePolicyEntitlementCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Status, end date and comments for role members picked by criteria; the Selected forms take
     * user ids instead.
     */
    void updateRoleMemberStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException;

    /**
     * Comments only, for members picked by criteria.
     */
    void updateRoleMemberCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * One decision for the given user ids of one role.
     */
    void updateSelectedRoleMemberStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateSelectedRoleMemberComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, String comments) throws CertificationServiceException;

    /**
     * Policy decisions by criteria; the Selected form below names policies and attribute values in
     * two id sets.
     */
    void updateRolePolicyStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateRolePolicyCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    void updateSelectedRolePolicyStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateSelectedRolePolicyComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException;

    /**
     * Paged roles of the certification; getFilteredRoleCountByCertification counts with the same
     * criteria.
     */
    List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * Declares no checked exception, unlike the paged list it counts for.
     */
    Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria);

    /**
     * Decision on roles given by id list; the next overload picks them by criteria.
     */
    void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException;

    void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException;

    /**
     * Takes no decision parameter, only the roles and comments.
     */
    void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException;

    void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException;

    /**
     * Comment-only update on roles by id list or, in the overload, by criteria.
     */
    void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException;

    void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException;

    /**
     * Returns a double; entityType is a String here and lineItemId a primitive long.
     */
    double getUserCertPhase2Progress(Long certId, String taskUserName, String entityType, long lineItemId ) throws CertificationServiceException;

    /**
     * Pairs certification id with a task user name, as getRoleCertificationStats does.
     */
    UserCertificationStats getUserCertificationStats(Long idcId, String taskUserName) throws CertificationServiceException;

    /**
     * Two count overloads, one filtering by SearchCriteria and the other by a Map; neither
     * declares a checked exception.
     */
    Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, SearchCriteria searchCriteria);

    Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, Map<String, Object> filters);

    /**
     * Loads for a whole task, with no paging and no user id.
     */
    List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls( Long certificationId, String taskUserName) throws CertificationServiceException;

    /**
     * Paged entitlements of one user; the overload below filters by a Map instead of criteria.
     */
    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException;

    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext paginationContext, Map<String, Object> params) throws CertificationServiceException;

    /**
     * Paged items as CatalogItemWrapper; getUserCertPh2Pg1ItemCount counts with the same criteria.
     */
    List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid, PaginationContext paginationContext, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * Items come in three id sets, for roles, application instances and entitlement definitions,
     * with one decision, end date and comment.
     */
    void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Criteria form of the call above.
     */
    void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Takes a decision and end date, unlike certifyRemainingRoleContent and
     * certifyRemainingUserContent.
     */
    void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Returns a String-keyed map of Integer-to-Integer maps for one user; no checked exception is
     * declared.
     */
    Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId);

    /**
     * Paged users under one role id, counted by getUserCertPh2Pg2UserItemCount.
     */
    List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * Paged accounts under one application instance id, with a matching count.
     */
    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * Paged endpoint users under one entitlement definition id, with a matching count.
     */
    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException;

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria criteria) throws CertificationServiceException;

    /**
     * entityId is paired with an EntityType, so one signature covers the three kinds listed above.
     */
    void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Paged users of the certification; getFilteredUserCountByCertification counts with the same
     * criteria.
     */
    List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Decision on users given by id list; the comments parameter is named certificationComments
     * here.
     */
    void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified, String certificationComments) throws CertificationServiceException;

    /**
     * No decision parameter; users come as an id list.
     */
    void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds, String certificationComments) throws CertificationServiceException;

    /**
     * Criteria form of certifyUsers; the next method is the criteria form of
     * certifyRemainingUserContent.
     */
    void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified, String comments) throws CertificationServiceException;

    void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments) throws CertificationServiceException;

    /**
     * Comment-only update on users by id list or, in the overload, by criteria.
     */
    void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds, String comments) throws CertificationServiceException;

    void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Takes criteria but no user id, unlike certifyUserEntitlements; the task argument is named
     * taskId.
     */
    void certifyAllUserEntitlements(Long certId, String taskId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * Entitlements of one user picked by criteria; the overload below names roles, accounts and
     * account attributes in three id sets.
     */
    void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException;

    /**
     * No decision or comments parameter; items come as three id sets with an end date.
     */
    void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate) throws CertificationServiceException;

    /**
     * Criteria form, pairing the entity id with an EntityType as certifyUserCertPh2Pg2Items does.
     */
    void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException;

    /**
     * Comment-only update on one user's entitlements by three id sets or, in the overload, by
     * criteria.
     */
    void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments) throws CertificationServiceException;

    void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, String comments) throws CertificationServiceException;

    EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid) throws CertificationServiceException;

    /**
     * Paged entitlement attribute values; getEntitlementCount counts with the same criteria and
     * declares no checked exception.
     */
    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria);

    /**
     * Takes an Integer belongsToMe where other certify calls take a decision code.
     */
    void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * No decision parameter; entitlements by id set or, in the overload, by criteria.
     */
    void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void certifyRemainingEntitlementContent(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Comment-only update on entitlements by id set or criteria.
     */
    void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException;

    void updateEntitlementCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * Paged endpoint users of one attribute value by criteria; an overload further down takes a
     * filter Map.
     */
    List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Two count overloads, one by filter Map and one by SearchCriteria.
     */
    Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters) throws CertificationServiceException;

    Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria) throws CertificationServiceException;

    /**
     * Filter Map form; certifySelectedEntitlementUsers covers explicit account ids and criteria.
     */
    void certifyEntitlementUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void updateEntitlementUserCommentsWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, String comments) throws CertificationServiceException;

    /**
     * Entitlement user accounts named by id set, with one status, end date and comment.
     */
    void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException;

    void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException;

    /**
     * Comment-only update by id set or, in the overload, by criteria.
     */
    void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, String comments) throws CertificationServiceException;

    void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException;

    /**
     * History of one line item; declares no checked exception.
     */
    List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemEId);

    /**
     * Detail history; the last method of the interface takes the detail type as an int instead of
     * an EntityType.
     */
    List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType);

    /**
     * Unpaged task list; a paged overload with criteria comes further down.
     */
    List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId,String taskUid);

    /**
     * Task lifecycle calls follow: complete, reset with a new reviewer, proxy, reassign and
     * expire, all on one certification id and task uid.
     */
    void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException;

    void taskReset(Long certificationId, String taskUid, String newReviewer) throws CertificationServiceException;

    /**
     * Takes reviewer, original reviewer and task status as plain strings.
     */
    void taskProxy(Long certificationId, String taskUid, String reviewer, String originalReviewer,String taskStatus) throws CertificationServiceException;

    void taskReassign(Long certificationId, String taskUid, String reviewer) throws CertificationServiceException;

    void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException;

    String getTaskTitle(Long certificationId, String reviewerTaskUid, String identificationKey);

    /**
     * Batch form of getTaskTitle: a list of identification keys in, a String-to-String map out.
     */
    Map<String, String> getTaskTitles(Long certificationId, String reviewerTaskUid, List<String> identificationKeys);


    CertificationTaskInfo getTaskInfo(Long certificationId, String taskUid) throws CertificationServiceException;

    /**
     * Paged, filtered task list; declares InvalidArgumentException and
     * CertificationEngineException instead of the service exception.
     */
    List<CertificationTaskInfo> getTaskInfoListByCert( Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws InvalidArgumentException, CertificationEngineException;

    IDCConfiguration getCertificationConfiguration(Long certificationId, String taskUid) throws CertificationEngineException;

    /**
     * Returns a String-to-Object map and declares no checked exception.
     */
    Map<String, Object> getListOfUDFAttributes(Long certificationId, String taskUid);

    /**
     * Delegation by criteria, returning a String like the id-list form but declaring only
     * CertificationServiceException.
     */
    String delegateItems( final Long certificationId, final String taskUid, final Long recipientId, final SearchCriteria criteria, final String comments) throws CertificationServiceException;

    /**
     * Filter Map form of getIDCEndPointUsersByBatch.
     */
    List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext context, Map<String, Object> filters) throws CertificationServiceException;

    /**
     * Overload of getLineItemDetailActionHistory taking the detail type as an int.
     */
    List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, int lineItemDetailType);

}
