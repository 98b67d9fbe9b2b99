/*
 * Declares the entitlement-certification operations: paged reads of certified entitlements and of
 * the users who hold them, certify and comment updates keyed by certification id and task uid,
 * delegation and undelegation, and setup of the certification's tasks and data-owner batches. It
 * keeps no state, and implementers own every side effect. Several reads come as overload groups
 * that differ in a boxed or primitive id, an Object or a PaginationContext context, and Map or
 * SearchCriteria filters, so the static types at the call site decide which method runs.
 */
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

    List<Long> getEntitlementEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria criteria);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> userEntityIds, String currentTaskUid);

    String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId, List<Long> roleEntityIds, String comments);

    List<Long> undelegationFilterPhaseOne(List<Long> userEntityIds, String currentTaskUid);

    void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> roleEntityIds, String comments);

    /**
     * Ends with an action Date, which the CertificationTaskManager version of markItemsReassigned
     * does not take.
     */
    void markItemsReassigned(String currentTaskUid, Set<Long> userEntityIds, EntityType a3, Long id, Long a5, String comments, Date actionDate);

    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria, boolean a5);

    Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria, boolean a4);

    void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds, String comments);

    void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments);

    void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments);

    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext context, Map<String,Object> filters);

    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext context, SearchCriteria filters);

    void certifyEndPointUser(Long certificationId, String taskUid, Long attributeValueEntityId, Long entitlementUserAccountEntityId, Integer status, Date endDate, String comments);

    /**
     * When the context's static type is PaginationContext, including the null literal, and the
     * filters are a SearchCriteria, the overload above is the more specific match and is chosen.
     * This one is reached only when the context is typed as something other than a
     * PaginationContext.
     */
    List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Object context, SearchCriteria filters);

    void updateEndPointUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, Long entitlementUserAccountEntityId, String comments);

    String createP1VerfificationTask(IdentityCertification idc, Date a2);

    /**
     * Chosen when the filters argument is a Map. Because the id is a primitive long, passing a
     * null Long here throws NullPointerException on unboxing, whereas the Long overload above
     * accepts it.
     */
    List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId, String taskUid, Object context, Map<String,Object> searchCriteria, boolean a5);

    /**
     * Has the same id-set and name-map parameters as
     * UserCertificationManager.populateOrgAndManagerInfoForUsers but no default body, so each
     * implementer supplies its own lookup.
     */
    void populateOrgAndManagerInfoForEntitlementUsers(List<IDCEndPointAttributeValue> attributeValuesBatch, Set<Long> organizationIdsForBatch, Map<Long,String> organizationIdNameMap, Set<Long> managerIdsForBatch, Map<Long,String> managerIdUsernameMap);

    int persistDataOwnersBatch(IdentityCertification idc, List<IDCEndPointAttributeValue> attributeValuesBatch, List<IdentityCertification> previousCertifications, MTSRMStopWatches stopWatches);

    void initializeCertificationTask(IdentityCertification idc);

    String populateEntitlementCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, User newReviewer, Set<Long> entDefnEntityIds);
}
