/*
 * Declares the user-certification operations: paged reads of certified users and of their roles,
 * accounts, account attributes and entitlement assignments; certify, approve and comment updates
 * at each of those levels; phase-one and phase-two delegation, with filters that pick eligible
 * line items; creation of the certification's review tasks; and upkeep of decisions across phases.
 * The one default method fills organization and manager names on a batch of IDCUser objects. It
 * reads and adds to two caller-owned maps through the platform's organization and user services.
 * Many reads exist twice, once taking SearchCriteria and once a Map of params, and the id
 * parameters mix List, Set and Collection types.
 */
package oracle.iam.certification.manager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import java.util.Map;
import java.util.Set;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface UserCertificationManager {

    List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context, Map<String, Object> filters, boolean excludeReassignedLineItems);

    List<Long> getUserEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria sc);

    Map<EntityType, Set<Long>> getUserEntitlementEntityTypeMapByCriteria( Long certificationId, String taskUid, Long userEntityId, SearchCriteria sc);

    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements( Long certificationId, Long userId, String taskUid, PaginationContext context, Map<String, Object> params);

    List<CatalogItemWrapper> getUserCertPh2Pg1ItemList( Long certificationId, String taskUid, PaginationContext context, SearchCriteria sc);

    Set<Long> getUserCertEntityIdsByRotatedItemIds(Long certificationId, String taskUid, Set<Long> itemIds, EntityType itemEntityType, boolean onlyNonCertifiedEntities);

    void certifyUsers(Long certId, String taskUid, List<Long> userEntityIds, Integer certified, String comments);

    String initializeCertificationTask(IdentityCertification idc);

    void certifyRemainingUserContent(Long certId, String taskUid, List<Long> userEntityIds, String comments);

    void updateUserCertificationComments(Long certId, String taskUid, List<Long> userEntityIds, String comments);

    List<Long> activeLineItemFilterPhaseOne( Collection<Long> lineItemEntityIds, String currentTaskUid);

    List<Long> undelegationFilterPhaseOne( Collection<Long> lineItemEntityIds, String currentTaskUid);

    /**
     * The wildcard value type accepts a Map<EntityType, Set<Long>>, such as
     * counterRotatePhaseTwoItems returns, or one holding Lists, without copying.
     */
    Map<EntityType, Set<Long>> activeLineItemDetailFilterPhaseTwo( Map<EntityType, ? extends Collection<Long>> details, String currentTaskUid);

    /**
     * Its result type, Map<EntityType, List<Long>>, is exactly the delegatedDetails type that
     * unDelegateItemsPhaseTwo takes, so the result can be passed straight through.
     */
    Map<EntityType, List<Long>> undelegationFilterPhaseTwo( Map<EntityType, ? extends Collection<Long>> details, String currentTaskUid);

    Map<EntityType, Set<Long>> counterRotatePhaseTwoItems(Long certificationId, String taskUid, Collection<Long> roleEntityIds, Collection<Long> appInstanceEntityIds, Collection<Long> entitlementDefinitionEntityIds);

    /**
     * Only the two delegate methods declare SelfCertificationException. isSelfCertificationProblem
     * takes a configuration, a reviewer id and user entity ids and returns a boolean instead of
     * throwing.
     */
    String delegateItemsPhaseOne(IdentityCertification idc, String currentTaskUid, Long lastReviewerId, Long recipientId, List<Long> entityIds, String comments) throws SelfCertificationException;

    /**
     * Takes the phase-two items as three separate id lists, one per kind, where phase one takes a
     * single list of entity ids.
     */
    String delegateItemsPhaseTwo(IdentityCertification idc, String currentTaskUid, Long lastReviewerId, Long recipientId, List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws SelfCertificationException;

    void unDelegateItemsPhaseOne(IdentityCertification idc, String currentTaskUid, Long lastReviewerId, List<Long> entityIds, String comments);

    /**
     * Unlike the phase-one version, takes no current task uid, only the delegated details grouped
     * by entity type.
     */
    void unDelegateItemsPhaseTwo(IdentityCertification idc, Long lastReviewerId, Map<EntityType, List<Long>> delegatedDetails, String comments);

    int persistUsersBatch(IdentityCertification idc, List<IDCUser> batchOfUsers, List<IdentityCertification> _certifications);

    void certifyUserRoles(Long certId, String taskUid, Long userEntityId, List<Long> roleEntityIds, Integer certified, Date statusEndDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    /**
     * The approve methods put the user entity id last, while the certify methods put it right
     * after the task uid.
     */
    void approveUserRoles(Long certId, String taskUid, List<Long> roleEntityIds, Date statusEndDate, Long userEntityId);

    void approveUserAccountAttribute(Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId);

    void approveUserAccount(Long certId, String taskUid, Long accountAttributeEntityId, Date statusEndDate, Long userEntityId);

    /**
     * This method and certifyUserAccountAttribute take an Integer certification state, which
     * certifyUserRoles does not.
     */
    void certifyUserAccount(Long certificationId, Integer certificationState, String taskUid, Long userEntityId, Long accountEntityId, Integer certified, Date statusEndDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryScopeList);

    void certifyUserAccountAttribute(Long certId, Integer certificationState, String taskUid, Long userEntityId, Long accountAttributeEntityId, Integer certified, Date statusEndDate, String comments, List<IDCActionHistory> actionHistoryList, List<IDCActionHistoryScope> actionHistoryListScope);

    void updateUserRoleComments(Long certId, String taskUid, List<Long> roleEntityIds, String comments);

    /**
     * Overloads the list version above with a single Long id. A null literal as the third argument
     * matches both, and neither is more specific, so such a call fails to compile unless the null
     * is cast.
     */
    void updateUserRoleComments(Long certId, String taskUid, Long roleEntityId, String comments);

    void updateUserAccountComments(Long certId, String taskUid, Long accountEntityId, String comments);

    void updateUserAccountAttributeComments(Long certId, String taskUid, Long accountAttributeEntityId, String comments);

    List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, PaginationContext context, SearchCriteria sc);

    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria sc);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList( Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, SearchCriteria sc);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria sc);

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList( Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria sc);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount( Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria sc);

    void createP2PrimaryReviewerTasks(IdentityCertification certification);

    void createP2VerificationTasks(IdentityCertification certification);

    void insertUserCertAppInstUDFs(List<IDCEndPoint> endpoints);

    void calculatePhaseBoundaryDecision(Long certificationId, Integer currentPhase);

    Set<MetaDataDefinition> getCatalogUDFAttributes();

    String createP1VerificationTask(IdentityCertification idc, Date date);

    String populateUserCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert, User newReviewer, Set<Long> userEntityIds);

    void markItemsReassigned(String origTaskUid, Set<Long> userEntityIds, EntityType entityType, Long origReviewerId, Long newReviewerId, String comments, Date actionDate);

    /**
     * Has exactly the parameter types of CertificationTaskManager.reassignEntitiesForPhase2. A
     * Map<EntityType, Set<Long>> such as counterRotatePhaseTwoItems returns fits its entitiesMap.
     */
    void updateReviewerInfoByEntities(IdentityCertification idc, User recipientUser, String newTaskUid, Map<EntityType, Set<Long>> entitiesMap);

    void fixUnrevokedEntitlementsOfRevokedAccounts(Long certificationId);

    void calculateFRD(IdentityCertification certification);

    /**
     * Both ids are primitive longs, so passing a null Long throws NullPointerException on unboxing
     * before the implementation runs.
     */
    double getUserCertPhase2Progress(long certId, String taskUid, EntityType entityType, long lineItemId);

    String createFinalReviewTask(IdentityCertification idc, Date actionDate);

    void updateTaskInfoForUserChildrenEntities(Integer action, String comments, Date actionDate, List<Long> userEntityIds, EntityType entityType);

    Long getUserCertEntAsgnKeyByEntDefKey(Long certId, Long entDefKey);

    List<IDCUser> getIDCUsersByCertification(Long certificationId, Integer worksForMe);

    Long countIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc);

    /**
     * Shares its name with the Map-filtered version but moves the context to last place, after the
     * boolean; a call that passes the context third does not match this overload.
     */
    List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, SearchCriteria sc, boolean excludeReassignedLineItems, PaginationContext context);

    List<IDCUser> getIDCUsersForLastCertDecision(long certId);

    /**
     * Swaps taskUid and userId relative to the Map overload, which takes the user id second. The
     * compiler catches a mixed-up order only because one is a String and the other a Long.
     */
    List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements( Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria, PaginationContext context);

    boolean isSelfCertificationProblem(IDCConfiguration config, Long reviewerId, Set<Long> userEntityIds);

    /**
     * The config and metadata managers are set through the interface itself, so implementations
     * hold them as state set from outside. The default method below uses neither and gets its
     * services from Platform.
     */
    void setConfigManager(ConfigManager configManager);

    ConfigManager getConfigManager();

    void setMetaDataDefinitionManager(MetaDataDefinitionManager metaDataDefinitionManager);

    MetaDataDefinitionManager getMetaDataDefinitionManager();

    /**
     * This method and the five after it are the Map-params counterparts of the SearchCriteria
     * reads above; each pair has the same name and argument order except for that last parameter.
     */
    List<IDCRoleUser> getUserPh2Pg2UserItems(Long certificationId, String taskUid, Long roleId, PaginationContext context, Map<String, Object> params);

    Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, Map<String, Object> params);

    List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList( Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, Map<String, Object> params);

    Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, Map<String, Object> params);

    List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList( Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, Map<String, Object> params);

    Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount( Long certificationId, String taskUid, Long entDefinitionId, Map<String, Object> params);

    /**
     * Gives the users the names of their organizations and managers: the names already in the maps,
     * those of the batch's other ids looked up and added to the maps for later batches.
     */
    default void populateOrgAndManagerInfoForUsers(List<IDCUser> users, Set<Long> organizationIds, Map<Long, String> organizationNames,
            Set<Long> managerIds, Map<Long, String> managerNames) {
        // Copies the id set before removeAll, so the caller's organizationIds is left unchanged.
        // Removing the cached keys leaves only ids with no name yet; for example, ids {1, 2, 3}
        // with 2 already named gives [1, 3].
        List<Long> newOrganizations = new ArrayList<Long>(organizationIds);
        newOrganizations.removeAll(organizationNames.keySet());
        // Skips the service call when the set is empty or every id is already cached.
        if (!newOrganizations.isEmpty()) {
            // Each returned organization's id and name are written into the caller's map. An id
            // for which the service returns nothing stays absent from the map, and later batches
            // will look it up again.
            for (Organization organization : Platform.getService(OrganizationService.class).getOrganizations(newOrganizations)) {
                organizationNames.put(organization.getId(), organization.getName());
            }
        }
        // Managers get the same filtering, so only ids without a cached name are sent to the user
        // service.
        List<Long> newManagers = new ArrayList<Long>(managerIds);
        newManagers.removeAll(managerNames.keySet());
        if (!newManagers.isEmpty()) {
            for (User manager : Platform.getService(UserService.class).getUsers(newManagers)) {
                // The manager's name stored is the value of getUserName.
                managerNames.put(manager.getId(), manager.getUserName());
            }
        }
        // Runs only after both maps are filled, so cached and newly fetched names are treated
        // alike. A user whose organization or manager id is in neither the id sets nor the maps
        // gets the null that Map.get returns for a missing key.
        for (IDCUser user : users) {
            user.setOrganizationName(organizationNames.get(user.getOrganizationId()));
            user.setManager(managerNames.get(user.getManagerId()));
        }
    }
}
