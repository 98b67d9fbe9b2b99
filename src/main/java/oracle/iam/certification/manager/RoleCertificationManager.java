/*
 * Declares the role-certification operations: paged reads of certified roles, their members and
 * their policy entitlements with matching counts and id lists, certify and comment updates on
 * roles, members and policy items, delegation and undelegation, and setup of the certification's
 * tasks and role batches. It keeps no state. Three of the paged reads also have a second overload
 * that takes a primitive long id and an Object context. Java's overload rules then make the boxing
 * of the id, not the type of the context, decide which one is called.
 */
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

    List<Long> getRoleEntityIdsByCertification(Long certificationId, String taskUid, SearchCriteria criteria);

    List<Long> activeLineItemFilterPhaseOne(Collection<Long> userEntityIds, String currentTaskUid);

    String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId, List<Long> roleEntityIds, String comments);

    List<Long> undelegationFilterPhaseOne(List<Long> userEntityIds, String currentTaskUid);

    void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> roleEntityIds, String comments);

    void markItemsReassigned(String currentTaskUid, Set<Long> userEntityIds, EntityType a3, Long id, Long a5, String comments, Date actionDate);

    List<IDCRoleUser> getRoleMembersByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria);

    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria);

    Long getRoleMemberCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria);

    Long getRolePolicyEntitlementCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria);

    List<Long> getRoleMemberIdsByFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria);

    /**
     * The id lists here and in the next three methods are typed ArrayList rather than List, so a
     * List such as getRoleMemberIdsByFilter returns must be copied into an ArrayList before it is
     * passed.
     */
    void updateSelectedRoleMemberStatus(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> a4, Integer status, Date endDate, String comments);

    void updateSelectedRoleMemberComments(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> a4, String comments);

    void updateSelectedRolePolicyStatus(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> a4, ArrayList<Long> a5, Integer status, Date endDate, String comments);

    void updateSelectedRolePolicyComments(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> a4, ArrayList<Long> a5, String comments);

    List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria, boolean a5);

    Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria, boolean a4);

    void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments);

    void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments);

    void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments);

    String createP1VerificationTask(IdentityCertification idc, Date a2);

    /**
     * Java first tries overloads that need no boxing. A call with a primitive long id therefore
     * binds here even when it passes a PaginationContext, because the Long overload would need
     * boxing. A call with a Long id binds to the PaginationContext overload instead, and a null
     * Long passed here throws NullPointerException on unboxing.
     */
    List<IDCRole> getIDCRolesByBatch(long certificationId, String taskUid, Object context, SearchCriteria criteria, boolean a5);

    /**
     * Follows the same rule as getIDCRolesByBatch: a primitive long idcId selects this version,
     * and a Long idcId selects the PaginationContext one.
     */
    List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(long idcId, String taskUid, Long roleEntityId, Object paginationContext, SearchCriteria searchCriteria);

    /**
     * Follows the same boxing rule: a primitive long idcId binds here, and a Long idcId binds to
     * the PaginationContext version.
     */
    List<IDCRoleUser> getRoleMembersByBatch(long idcId, String taskUid, Long roleEntityId, Object paginationContext, SearchCriteria searchCriteria);

    void insertRoleCertAppInstUDFs(List<IDCEndPoint> idcEndPointstoSnapshot);

    /**
     * Has the same id-set and name-map shape as UserCertificationManager's default
     * populateOrgAndManagerInfoForUsers, but works over IDCRole batches and has no default body.
     */
    void populateOrgAndManagerInfoForRoleUsers(List<IDCRole> idcRoles, Set<Long> organizationIdsForBatch, Map<Long,String> organizationIdNameMap, Set<Long> managerIdsForBatch, Map<Long,String> managerIdUsernameMap);

    int persistRolesBatch(IdentityCertification idc, List<IDCRole> idcRoles, List<IdentityCertification> previousCertifications);

    /**
     * Takes an explicit certifier and returns nothing; the entitlement version takes only the
     * certification, and the user version returns a String.
     */
    void initializeCertificationTask(IdentityCertification idc, User certifier);

    String populateRoleCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, User newReviewer, Set<Long> roleEntityIds);

    List<IDCPolicy> getPolicies(Long id, Long a2);

    List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long id, Long a2);
}
