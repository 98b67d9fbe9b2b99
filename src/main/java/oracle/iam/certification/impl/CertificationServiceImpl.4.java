package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Facade over the certification managers. Decision methods apply the change through a manager,
 * then record action history, and most of them also mark the certification in progress and refresh
 * its update stats.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {

	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;

	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;

	private ActionHistoryHelper actionHistoryHelper;
	private UserService userService;

	@Override
	public void certifyApplicationInstances(Long certificationId, String taskUid,
                                            Integer status, Set<Long> applicationEntityIds, String comments)
			throws CertificationServiceException {
		// The decision is applied before the history event is written, so if the manager throws,
		// no decision event is recorded.
		applicationInstanceCertificationManager.certifyApplicationInstances(certificationId, taskUid,
				applicationEntityIds, status, comments);
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), status,
				taskUid, new ArrayList<Long>(applicationEntityIds), EntityType.APPLICATION_INSTANCE, comments);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId,
                                                       Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer decision, Date endDate, String comments) throws CertificationServiceException {
		// Both lists are shared by the helper and the two manager calls below and are written in
		// one insert at the end. If either manager call throws, no history row is stored.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// The header event for the acting user goes into the list first; the manager calls then
		// add their rows to the same lists.
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(decision), certificationId,
				userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null,
				comments, new Date(), null, actionHistoryList);
		// Entitlement assignments are certified before accounts, and both see the same decision,
		// end date and comments.
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, taskUid, appInstEntityId, entAsgnEntityIds, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		applicationInstanceCertificationManager.certifyAccounts(certificationId, taskUid, appInstEntityId, accountEntityIds, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		// Runs only after history is stored, so a failed decision neither changes the state nor
		// touches the stats.
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, Integer decision, Date endDate, String comments) throws CertificationServiceException {
		// Same flow as the explicit ID overload, except the managers pick the rows from the search
		// criteria.
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		actionHistoryHelper.addEventData(actionHistoryHelper.getAction(decision), certificationId, userService.getUserByUsername(idcManager.whoami()).getId(), taskUid, null, null, comments, new Date(), null, actionHistoryList);
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, taskUid, appInstEntityId, searchCriteria, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		applicationInstanceCertificationManager.certifyAccounts(certificationId, taskUid, appInstEntityId, searchCriteria, decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateApplicationInstanceEntitlementComments(Long certificationId,
			String taskUid, Long appInstEntityId, Set<Long> accountEntityIds,
			Set<Long> entAsgnEntityIds, String comments) throws CertificationServiceException {
		// Comment-only changes here still mark the certification in progress and refresh its
		// stats. The role comment methods below do neither.
		applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, taskUid, entAsgnEntityIds, comments);
		applicationInstanceCertificationManager.updateAccountComments(certificationId, taskUid, accountEntityIds, comments);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateApplicationInstanceEntitlementComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, taskUid, appInstEntityId, searchCriteria, comments);
		applicationInstanceCertificationManager.updateAccountComments(certificationId, taskUid, appInstEntityId, searchCriteria, comments);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	@Override
	public Long getFilteredApplicationInstanceCountByCertification(Long idcId, String taskUid, SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager.getFilteredApplicationInstanceCountByCertification(idcId, taskUid, searchCriteria, true);
	}

	@Override
	public RoleCertificationStats getRoleCertificationStats(Long certId, String taskUserName)
			throws CertificationServiceException {
		return idcManager.getRoleCertificationStats(certId, taskUserName);
	}


	/**
	 * Always throws. The overload taking a task UID, role entity ID and search criteria returns
	 * this count.
	 */
	@Deprecated
	public Long getRolePolicyEntitlementCount(Long idcId, Map<String, Object> parameters) throws CertificationServiceException {
		throw new UnsupportedOperationException("method not implemented");
	}

	@Override
	public List<IDCRoleUser> getRoleMembersByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		return roleCertificationManager.getRoleMembersByBatch(idcId, taskUid, roleEntityId, paginationContext, searchCriteria);
	}

	@Override
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long idcId, String taskUid, Long roleEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		List<IDCPolicyAttributeWrapper> idcPolicyAttributeWrappers = roleCertificationManager.getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, paginationContext, searchCriteria);
		return idcPolicyAttributeWrappers;
	}

	@Override
	public Long getRoleMemberCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
		return roleCertificationManager.getRoleMemberCount(idcId, taskUid, roleEntityId, searchCriteria);
	}

	@Override
	public Long getRolePolicyEntitlementCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
		return roleCertificationManager.getRolePolicyEntitlementCount(idcId, taskUid, roleEntityId, searchCriteria);
	}

	@Override
	public void updateRoleMemberStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// The IDs are collected into a HashSet, so duplicates collapse before the update, for
		// example [5, 5, 7] becomes {5, 7}. Order is not kept.
		List<Long> userIds = roleCertificationManager.getRoleMemberIdsByFilter(idcId, taskUid, roleEntityId, searchCriteria);
		updateSelectedRoleMemberStatus(idcId, taskUid, roleEntityId, new HashSet<Long>(userIds), status, endDate, comments);
	}

	@Override
	public void updateRoleMemberCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		List<Long> userIds = roleCertificationManager.getRoleMemberIdsByFilter(idcId, taskUid, roleEntityId, searchCriteria);
		updateSelectedRoleMemberComments(idcId, taskUid, roleEntityId, new HashSet<Long>(userIds), comments);
	}

	@Override
	public void updateSelectedRoleMemberStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
		roleCertificationManager.updateSelectedRoleMemberStatus(idcId, taskUid, roleEntityId, new ArrayList<Long>(userIds), status, endDate, comments);
		actionHistoryHelper.insertRoleCertificationCertifyEvent(idcId, new Date(), status, taskUid, roleEntityId, new ArrayList<Long>(userIds), null, null, comments);
		setCertificationInProgress(idcId);
		updateCertificationUpdateStats(idcId);
	}

	@Override
	public void updateSelectedRoleMemberComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> userIds, String comments) throws CertificationServiceException {
		roleCertificationManager.updateSelectedRoleMemberComments(idcId, taskUid, roleEntityId, new ArrayList<Long>(userIds), comments);
	}

	@Override
	public void updateRolePolicyStatusWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments) throws CertificationServiceException {
		// No pagination context is passed. The split below covers every wrapper the manager
		// returns for the criteria.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, null, searchCriteria);
		List<Long> policyEntityIds = new ArrayList<Long>();
		List<Long> valueEntityIds = new ArrayList<Long>();
		List<Long> policyTemplateEntityIds = new ArrayList<Long>();
		// A null or empty result still calls the update, with two empty sets.
		if (wrappers != null && !wrappers.isEmpty()) {
			for (IDCPolicyAttributeWrapper w : wrappers) {
				// A null attribute name marks a policy-level row. Any other row is an attribute
				// value. For example, wrappers (10, null) and (11, "x") give policies {10} and
				// values {11}.
				if (w.getAttributeName() == null) {
					policyEntityIds.add(w.getEntityId());
				}
				else {
					valueEntityIds.add(w.getEntityId());
				}
			}
		}
		updateSelectedRolePolicyStatus(idcId, taskUid, roleEntityId, new HashSet<Long>(policyEntityIds), new HashSet<Long>(valueEntityIds), status, endDate, comments);
	}

	@Override
	public void updateRolePolicyCommentsWithFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// Same split as the status variant: null attribute name goes to policies, anything else to
		// values.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(idcId, taskUid, roleEntityId, null, searchCriteria);
		List<Long> policyEntityIds = new ArrayList<Long>();
		List<Long> valueEntityIds = new ArrayList<Long>();
		if (wrappers != null && !wrappers.isEmpty()) {
			for (IDCPolicyAttributeWrapper w : wrappers) {
				if (w.getAttributeName() == null) {
					policyEntityIds.add(w.getEntityId());
				}
				else {
					valueEntityIds.add(w.getEntityId());
				}
			}
		}
		updateSelectedRolePolicyComments(idcId, taskUid, roleEntityId, new HashSet<Long>(policyEntityIds), new HashSet<Long>(valueEntityIds), comments);
	}

	@Override
	public void updateSelectedRolePolicyStatus(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
		roleCertificationManager.updateSelectedRolePolicyStatus(idcId, taskUid, roleEntityId, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), status, endDate, comments);
		// Policy events leave the member slot null. Member events leave both policy slots null.
		actionHistoryHelper.insertRoleCertificationCertifyEvent(idcId, new Date(), status, taskUid, roleEntityId, null, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), comments);
		setCertificationInProgress(idcId);
		updateCertificationUpdateStats(idcId);
	}

	@Override
	public void updateSelectedRolePolicyComments(Long idcId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException {
		roleCertificationManager.updateSelectedRolePolicyComments(idcId, taskUid, roleEntityId, new ArrayList<Long>(policyEntityIds), new ArrayList<Long>(attributeValueEntityIds), comments);
	}

	@Override
	public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
		return roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, context, criteria, true);
	}

	@Override
	public Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria) {
		return roleCertificationManager.getFilteredRoleCountByCertification(certificationId, taskUid, criteria, true);
	}

	@Override
	public void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException {
		roleCertificationManager.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
		// The same ID list drives both the decision and the history event. Unlike the member and
		// policy paths, this one does not mark the certification in progress or refresh stats.
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, EntityType.ROLE, comments);
	}

	@Override
	public void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException {
		// Resolves the matching role IDs and reuses the list overload, so history is recorded the
		// same way.
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
	}

	@Override
	public void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// The completion event is built before the remaining content is certified. It is stored
		// only after the manager call returns, so a failure leaves no history.
		actionHistoryHelper.createCompleteEventForRemainingRoleContent(certificationId, new Date(), taskUid, roleEntityIds, comments, actionHistoryList, actionHistoryScopeList);
		roleCertificationManager.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	@Override
	public void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
	}

	@Override
	public void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
		// Writes comments only, with no history event.
		roleCertificationManager.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
	}

	@Override
	public void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
		List<Long> roleEntityIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
		updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);

	}

	@Override
	public double getUserCertPhase2Progress(Long certId, String taskUserName, String entityType, long lineItemId ) throws CertificationServiceException {
		double retValue = 0.0;
		// The match is case-sensitive. A null or unrecognised entityType leaves t null, and null
		// is what gets passed to the manager. "Entitlement" maps to ACCOUNT_ATTRIBUTE_VALUE and
		// "ApplicationInstance" to ACCOUNT.
		EntityType t = null;
		if ("Role".equals(entityType)) {
			t = EntityType.ROLE;
		} else if ("Entitlement".equals(entityType)) {
			t = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
		} else if ("ApplicationInstance".equals(entityType)) {
			t = EntityType.ACCOUNT;
		}
		retValue  = userCertificationManager.getUserCertPhase2Progress(certId, taskUserName, t, lineItemId);
		return retValue;
	}

	@Override
	public UserCertificationStats getUserCertificationStats(Long idcId, String taskUserName) throws CertificationServiceException {
		return idcManager.getUserCertificationStats(idcId, taskUserName);
	}

	@Override
	public Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, SearchCriteria searchCriteria) {
		// Turns the criteria into a filter map and uses the map overload, so both overloads count
		// the same way.
		Map<String, Object> filters  = CertificationUtil.convertSearchCriteria(searchCriteria);
		return getUserEntitlementCount(idcId, taskUserName, userId, filters);
	}

	@Override
	public Long getUserEntitlementCount(Long idcId, String taskUserName, Long userId, Map<String, Object> filters) {
		// The count is the size of the full entitlement list loaded with no pagination, for
		// example 3 rows give 3L. A null list counts as 0.
		List<IDCAccountAttributeAndRoleWrapper> resultList =  userCertificationManager.loadBatchUserEntitlements(idcId, userId, taskUserName, null, filters);
		if (resultList != null) {
			return new Long(resultList.size());
		}
		return 0L;
	}

	@Override
	public List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls(
			Long certificationId, String taskUserName)
			throws CertificationServiceException {
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements	= new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		IdentityCertification cert = idcManager.getCertification(certificationId);
		// The bounds are inclusive. Any state from STATE_PHASE_2 through STATE_FINAL_REVIEW uses
		// the phase-2 loader, and every other state uses the standard one.
		if (cert.getCertificationState().intValue() >= STATE_PHASE_2.intValue()
				&& cert.getCertificationState().intValue() <= STATE_FINAL_REVIEW.intValue()) {
			listOfUsersWithEntitlements = loadUserCertDataForXlsInPhase2(certificationId, taskUserName);
		}
		else {
			listOfUsersWithEntitlements = loadUserCertDataForXls(certificationId, taskUserName);
		}
		return listOfUsersWithEntitlements;
	}

}
