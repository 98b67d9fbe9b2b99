package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Service entry point for user certification. It delegates to the managers and, after every
 * decision or entitlement change, marks the certification In Progress and then refreshes its
 * update stats, in that order.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants{

	private static final String ROLE = "Role";

	private IDCManager idcManager;

	private ActionHistoryManager actionHistoryManager;

	private UserCertificationManager userCertificationManager;

	private IdentityCertificationDao identityCertificationDao;

	private ActionHistoryHelper actionHistoryHelper;
	
	private UserService userService;

	@Override
	public List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		// Criteria are decoded before the manager sees them. The same applies to every list and
		// count method below that takes criteria.
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, context, criteria);
	}

	@Override
	public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2UserItemCount(certificationId, taskUid, roleId, criteria);
	}

	@Override
	public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid, Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context, criteria);
	}

	@Override
	public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId, criteria);
	}

	@Override
	public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid, Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		List<IDCEndPointUser> users = userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context, criteria);
		// Each returned assignment gets its account attached through one DAO lookup per row, so a
		// page of N rows costs N extra lookups. Bulk entitlement-definition decisions also pay
		// this cost, because they fetch the list through this method.
		for(IDCEndPointUser user : users) {
			user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
		}
		return users;
	}

	@Override
	public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId, SearchCriteria criteria) throws CertificationServiceException {
		CertificationUtil.decodeCertificationSearchCriteria(criteria);
		return userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId, criteria);
	}

	/**
	 * Applies one decision to every user-level item under a role, application instance or
	 * entitlement definition. Nothing happens if entityId or entityType is null, or if the type is
	 * none of those three.
	 */
	@Override
	public void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		if(entityId != null && entityType != null) {
			Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);

			switch(entityType) {
			case ROLE:
				// The entity type picks which argument slot the per-user set fills: roles go to
				// roleEntityIds, application instance accounts to accountEntityIds, entitlement
				// assignments to accountAttributeEntityIds. Each user still gets a separate
				// certifyUserEntitlements call, with its own action history and state update.
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId), null, null, certified, statusEndDate, comments);
				}
				break;
			case APPLICATION_INSTANCE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap.get(userEntityId), null, certified, statusEndDate, comments);
				}
				break;
			case ENTITLEMENT_DEFINITION:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					certifyUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap.get(userEntityId), certified, statusEndDate, comments);
				}
				break;
			}
		}
	}

	/**
	 * Groups the items under one role, application instance or entitlement definition by the user
	 * that owns them. The result maps each parent entity id to the set of item entity ids for that
	 * user. The result is empty if no items match or the type is not one of the three handled
	 * cases.
	 */
	private Map<Long, Set<Long>> prepareUserEntityIdAccessMap(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria) throws CertificationServiceException {
		Map<Long, Set<Long>> userEntityIdAccessMap = new HashMap<Long, Set<Long>>();
		List<AbstractDomainObject> rotatedViewAccess = new ArrayList<AbstractDomainObject>();

		switch(entityType) {
		case ROLE:
			// No PaginationContext is passed, so the decision covers whatever the manager returns
			// for a null context rather than a single page.
			List<IDCRoleUser> roleMembers = getUserCertPh2Pg2UserItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(roleMembers);
			break;
		case APPLICATION_INSTANCE:
			List<IDCAccount> userAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(userAccounts);
			break;
		case ENTITLEMENT_DEFINITION:
			List<IDCEndPointUser> entitlementAssignments = getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(entitlementAssignments);
			break;
		}

		// Items (parent 7, entity 11), (7, 12), (9, 11) give {7=[11, 12], 9=[11]}. A repeated pair
		// collapses in the HashSet.
		if(CertificationUtil.isValidEntitySet(rotatedViewAccess)) {
			for(AbstractDomainObject userAccess : rotatedViewAccess) {
				Long userEntityId = userAccess.getParentEntityId();
				if(userEntityIdAccessMap.get(userEntityId) == null) {
					userEntityIdAccessMap.put(userEntityId, new HashSet<Long>());
				}
				userEntityIdAccessMap.get(userEntityId).add(userAccess.getEntityId());
			}
		}

		return userEntityIdAccessMap;
	}

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		return userCertificationManager.getIDCUsersByBatch(certificationId, taskUid, searchCriteria, true, context);
	}

	@Override
	public Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException {
		return userCertificationManager.countIDCUsersByBatch(certificationId, taskUid, searchCriteria);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified, String certificationComments) throws CertificationServiceException {
		userCertificationManager.certifyUsers(certificationId, taskUid, userEntityIds, certified, certificationComments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, userEntityIds, EntityType.USER, certificationComments);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds, String certificationComments) throws CertificationServiceException {
		userCertificationManager.certifyRemainingUserContent(certificationId, taskUid, userEntityIds, certificationComments);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified, String comments) throws CertificationServiceException {
		// A null or empty match does nothing, so the state and stats are left unchanged.
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			certifyUsers(certificationId, taskUid, userEntityIds, certified, comments);
		}
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments) throws CertificationServiceException {
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			certifyRemainingUserContent(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds, String comments) throws CertificationServiceException {
		userCertificationManager.updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// This overload converts the criteria before filtering. The certifyUsers and
		// certifyRemainingUserContent filter overloads pass theirs unchanged.
		CertificationUtil.convertSearchCriteria(searchCriteria);
		List<Long> userEntityIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, searchCriteria);
		if(userEntityIds != null && !userEntityIds.isEmpty()) {
			updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void certifyAllUserEntitlements(Long certId, String taskId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		userCertificationManager.getUserEntityIdsByFilter(certId, taskId, criteria);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		Map<EntityType, Set<Long>> entMap = userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(certId, taskUid, userEntityId, criteria);
		// The current certification state is read only when account or attribute items are
		// present, since only those calls take it. It stays STATE_NEW when there are none or the
		// certification is not found.
		Integer certificationState = STATE_NEW;
		if(entMap.containsKey(EntityType.ACCOUNT) || entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
			// Get current certification status
			IdentityCertification certification = idcManager.getCertification(certId);
			if(certification != null) {
				certificationState = certification.getCertificationState();
			}
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// The header event for the current user is added before any item call, so it comes first
		// in actionHistoryList. The item calls then append to the same lists.
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(certified), certId,userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		// Items go in a fixed order: roles, then account attribute values, then accounts. The
		// other overload and approveUserEntitlements keep this same order.
		if(entMap.containsKey(EntityType.USER_ROLE) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(entMap.get(EntityType.USER_ROLE)), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if(entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for(Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
				userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid, userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		if(entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for(Long accountEntityId : entMap.get(EntityType.ACCOUNT)) {
				userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId, accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		// History is written only after every item call has returned.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		Integer certificationState = STATE_NEW;
		// The test is on null only, so an empty non-null set still triggers the certification
		// lookup.
		if(accountEntityIds != null || accountAttributeEntityIds != null) {
			// Get current certification status
			IdentityCertification certification = idcManager.getCertification(certId);
			if(certification != null) {
				certificationState = certification.getCertificationState();
			}
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(certified), certId,userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(roleEntityIds), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid, userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId, accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
			}
		}
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate) throws CertificationServiceException {
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.approveUserRoles(certId, taskUid, new ArrayList<Long>(roleEntityIds), statusEndDate, userEntityId);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.approveUserAccountAttribute(certId, taskUid, accountAttributeEntityId, statusEndDate, userEntityId);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.approveUserAccount(certId, taskUid, accountEntityId, statusEndDate, userEntityId);
			}
		}

		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}

	@Override
	public void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType, SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException {
		if(entityId != null && entityType != null) {
			Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);
			// Uses the same slot mapping as certifyUserCertPh2Pg2Items: roles, then accounts, then
			// attribute values.
			switch(entityType) {
			case ROLE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId), null, null, statusEndDate);
				}
				break;
			case APPLICATION_INSTANCE:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap.get(userEntityId), null, statusEndDate);
				}
				break;
			case ENTITLEMENT_DEFINITION:
				for(Long userEntityId : userEntityIdAccessMap.keySet()) {
					approveUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap.get(userEntityId), statusEndDate);
				}
				break;
			}
		}
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds, Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments) throws CertificationServiceException {
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(roleEntityIds), comments);
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for(Long accountAttributeEntityId : accountAttributeEntityIds) {
				userCertificationManager.updateUserAccountAttributeComments(certId, taskUid, accountAttributeEntityId, comments);
			}
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for(Long accountEntityId : accountEntityIds) {
				userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
			}
		}

		// Setting the certification state to "In Progress" during user certification.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}
}
