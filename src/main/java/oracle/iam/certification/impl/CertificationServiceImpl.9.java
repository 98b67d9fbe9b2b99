package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.base.BaseCatalog;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport implements
		CertificationService, CertificationConstants {
	private static String CLASSNAME = CertificationServiceImpl.class.getName();

	private Logger logger = __.LOGGER;

	private IDCManager idcManager;

	private ActionHistoryManager actionHistoryManager;

	private RoleCertificationManager roleCertificationManager;

	private UserCertificationManager userCertificationManager;

	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;

	private EntitlementCertificationManager entitlementCertificationManager;

	private IdentityCertificationDao identityCertificationDao;

	private UserCertificationHelper userCertificationHelper;

	private RoleCertificationHelper roleCertificationHelper;

	private ApplicationCertificationHelper applicationCertificationHelper;

	private DataOwnerCertificationHelper dataOwnerCertificationHelper;

	private CertificationUtil idcUtil;

	private ActionHistoryHelper actionHistoryHelper;

	private UserService userService;

	private CertificationTaskService certificationTaskService;

	private RemediationManager remediationManager;

	private ApplicationInstanceService applicationInstanceService;

	private CertificationTaskManager certificationTaskManager;

	private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

	private void changeCertificationStateIfRequired(
			IdentityCertification certification) {
		logger.fine("checking for phase transition, current phase : "
				+ certification.getCertificationState() + " certification name:"
				+ certification.getName());

		IDCConfiguration config = certification.getConfiguration();

		Long incompleteTaskCount = certificationTaskManager.getInCompleteTaskCount(
				certification.getId(), certification.getCertificationState());
		logger.fine("incomplete task count :" + incompleteTaskCount + " certification name:"+certification.getName());

		String recipientTaskUid = null;

		// Transitions happen only once no task of the current state is left open; otherwise
		// nothing changes. A null count would throw a NullPointerException here.
		if (incompleteTaskCount.longValue() == 0L) {
			// Both flags must be set for the multi-phase path; if either is off, phase 1 completes
			// the certification directly.
			if (config.isAllowMultiPhase() && config.isAllowPhaseTwo()) {
				if (certification.getCertificationState()
						.equals(CertificationConstants.STATE_PHASE_1)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_1_V)) {
					// The boundary decision is calculated while the state still reads phase 1,
					// before the state moves to phase 2.
					calculatePhaseBoundaryDecision(certification,
							CertificationConstants.STATE_PHASE_2);
					// The new state is set and persisted before the phase 2 tasks and the history
					// event are created, so both are recorded against the phase 2 certification.
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_2);
					updateCertification(certification);

					createP2PrimaryReviewerTasks(certification);

					actionHistoryHelper
							.insertEnterPhase2Event(certification, new Date());

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_1_D)) {
					// A phase 1 state ending in D moves to its V state, which gets a verification
					// task; when that state's tasks finish, the certification goes on to phase 2.
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_1_V);
					updateCertification(certification);

					recipientTaskUid = createP1VerificationTask(certification);

					actionHistoryHelper
							.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUid);

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_2)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_2_V)) {
					// Order matters: the post-fix runs first, then the boundary decision, then the
					// initial final-review decision, so each step works on the result of the one
					// before.
					phase2PostFix(certification);
					calculatePhaseBoundaryDecision(certification,
							CertificationConstants.STATE_FINAL_REVIEW);
					populateInitialFinalReviewDecision(certification);

					// Without final review, finishing phase 2 completes the certification at once,
					// and no final-review state is ever entered.
					if (config.isAllowFinalReview()) {
						certification
								.setCertificationState(CertificationConstants.STATE_FINAL_REVIEW);
						updateCertification(certification);

						String finalReviewTaskUid = createFinalReviewTask(certification);

						actionHistoryHelper
								.insertEnterFinalReviewEvent(certification,
										new Date(), finalReviewTaskUid);
					} else {
						completeCertificationInternal(certification);
					}

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_2_D)) {
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_2_V);
					updateCertification(certification);

					createP2VerificationTasks(certification);

					actionHistoryHelper
							.insertEnterPhase2VerificationEvent(certification,
									new Date());

				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_FINAL_REVIEW)) {
					// Final review is the last state; once its tasks are done the certification
					// completes.
					completeCertificationInternal(certification);

				}
			} else {
				// In this path only phase 1 states are handled; a certification in any later state
				// is left unchanged.
				logger.info("certification is not multi-phased, certification name:"+certification.getName());

				if (certification.getCertificationState()
						.equals(CertificationConstants.STATE_PHASE_1)
						|| certification.getCertificationState().equals(
								CertificationConstants.STATE_PHASE_1_V)) {

					completeCertificationInternal(certification);
				} else if (certification.getCertificationState().equals(
						CertificationConstants.STATE_PHASE_1_D)) {
					certification
							.setCertificationState(CertificationConstants.STATE_PHASE_1_V);
					updateCertification(certification);

					// For types with no verification-task handler the uid is null, and null is
					// what the history event records.
					recipientTaskUid = createP1VerificationTask(certification);

					actionHistoryHelper
							.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUid);

				}

			}
		}
	}

	/**
	 * Only type 3 has a boundary decision; for every other type this does nothing.
	 */
	private void calculatePhaseBoundaryDecision(
			IdentityCertification certification, Integer phaseState) {
		switch (certification.getType()) {
		case 3:
			userCertificationManager.calculatePhaseBoundaryDecision(
					certification.getId(), phaseState);
			break;

		default:
			break;
		}
	}

	/**
	 * Every state change goes through here, so the update date and user are stamped before the
	 * record is persisted.
	 */
	private void updateCertification(IdentityCertification certification) {
		certification.setUpdateDate(new Date());

		certification.setUpdateUser(idcManager.whoami());

		idcManager.updateCertification(certification);
	}

	private void createP2PrimaryReviewerTasks(
			IdentityCertification certification) {
		switch (certification.getType()) {
		case 3:
			userCertificationManager
					.createP2PrimaryReviewerTasks(certification);
			break;

		default:
			break;
		}
	}

	/**
	 * Returns null for any type but 3, and that null reaches the final-review history event.
	 */
	private String createFinalReviewTask(IdentityCertification certification) {
		String finalReviewTaskUid = null;
		switch (certification.getType()) {
		case 3:
			finalReviewTaskUid = userCertificationManager
					.createFinalReviewTask(certification, new Date());
			break;

		default:
			break;
		}

		return finalReviewTaskUid;
	}

	private void createP2VerificationTasks(IdentityCertification certification) {
		logger.fine("creating p2 verification task, certification name:"+certification.getName());

		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2VerificationTasks(certification);
			break;

		default:
			break;
		}
	}

	/**
	 * Types 1, 2 and 3 all use the user certification manager for this.
	 */
	private void populateInitialFinalReviewDecision(
			IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.calculateFRD(certification);
			break;

		default:
			break;
		}
	}

	private void phase2PostFix(IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager
					.fixUnrevokedEntitlementsOfRevokedAccounts(certification
							.getId());
			break;
		default:
			break;
		}
	}

	/**
	 * Each supported type has its own manager; any other type yields null instead of an exception.
	 */
	private String createP1VerificationTask(IdentityCertification idc) {
		switch (idc.getType()) {
		case 3:
			return userCertificationManager.createP1VerificationTask(idc,
					new Date());
		case 12:
			return roleCertificationManager.createP1VerificationTask(idc,
					new Date());
		case 16:
			return applicationInstanceCertificationManager
					.createP1VerificationTask(idc, new Date());
		case 32:
			return entitlementCertificationManager.createP1VerfificationTask(
					idc, new Date());

		}

		return null;

	}

	/**
	 * An unknown username still updates the task, with a null reviewer id and display name.
	 */
	private void updateReviewerInfo(String taskUid, String reviewer)
			throws CertificationServiceException {
		Long reviewerId = null;

		String reviewerDisplayName = null;

		User user = userService.getUserByUsername(reviewer);

		if (user != null) {
			reviewerId = user.getId();
			reviewerDisplayName = user.getDisplayName();
		}

		certificationTaskManager.updateTaskReviewer(taskUid, reviewerId,
				reviewerDisplayName);
	}

	/**
	 * The DAO is queried with the map's values, but each entry looks up its flag by its catalog
	 * entity key. The two must match, or the entry is set to null.
	 */
	private void fillHierarhicalEntitlements(
			Map<? extends BaseCatalog, Long> relationMap, OIMType oimType) {
		Map<Long, Boolean> hierBooleanMap = identityCertificationDao
				.getEntitlementHierarchicalList(relationMap.values(), oimType);

		// A catalog entry missing from the result map gets a null hierarchical flag, not false.
		for (BaseCatalog obj : relationMap.keySet()) {

			obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey()));
		}
	}

	public void setIdentityCertificationDao(
			IdentityCertificationDao identityCertificationDao) {
		this.identityCertificationDao = identityCertificationDao;
	}

	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}

	public void setActionHistoryManager(
			ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}

	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	public UserService getUserService() {
		return userService;
	}

	public void setUserCertificationHelper(
			UserCertificationHelper userCertificationHelper) {
		this.userCertificationHelper = userCertificationHelper;
	}

	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}

	public void setCertificationTaskService(
			CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}

	public CertificationTaskService getCertificationTaskService() {
		return certificationTaskService;
	}

	public void setRoleCertificationHelper(
			RoleCertificationHelper roleCertificationHelper) {
		this.roleCertificationHelper = roleCertificationHelper;
	}

	public void setApplicationCertificationHelper(
			ApplicationCertificationHelper applicationCertificationHelper) {
		this.applicationCertificationHelper = applicationCertificationHelper;
	}

	public void setDataOwnerCertificationHelper(
			DataOwnerCertificationHelper dataOwnerCertificationHelper) {
		this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
	}

	public void setRoleCertificationManager(
			RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}

	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}

	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;

	}

	/**
	 * @return the applicationInstanceService
	 */
	public ApplicationInstanceService getApplicationInstanceService() {
		return applicationInstanceService;
	}

	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;

	}

	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;

	}

	public void setActionHistoryHelper(
			ActionHistoryHelper actionHistoryHelper) {
		this.actionHistoryHelper = actionHistoryHelper;
	}

	/**
	 * @return the actionHistoryHelper
	 */
	public ActionHistoryHelper getActionHistoryHelper() {
		return actionHistoryHelper;
	}

	public void setApplicationInstanceCertificationManager(
			ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
		this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
	}

	/**
	 * @return the applicationInstanceCertificationManager
	 */
	public ApplicationInstanceCertificationManager getApplicationInstanceCertificationManager() {
		return applicationInstanceCertificationManager;
	}

	public void setEntitlementCertificationManager(
			EntitlementCertificationManager entitlementCertificationManager) {
		this.entitlementCertificationManager = entitlementCertificationManager;

	}

	/**
	 * @return the entitlementCertificationManager
	 */
	public EntitlementCertificationManager getEntitlementCertificationManager() {
		return entitlementCertificationManager;
	}

	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdminsitrationServiceInternal) {
		this.certificationAdministrationServiceInternal = certificationAdminsitrationServiceInternal;
	}

	@Override
	public CertificationTaskInfo getTaskInfo(Long certificationId,
			String taskUid) throws CertificationServiceException {
		CertificationTaskInfo certificationTaskInfo = certificationTaskManager
				.getTaskInfo(taskUid);

		return certificationTaskInfo;
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(
			Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria searchCriteria) throws InvalidArgumentException,
			CertificationEngineException {
		final String METHODNAME = "getTaskInfoListByCert";
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASSNAME, METHODNAME, searchCriteria);
		}
		// This lookup is by certification only; passing any task uid, even an empty one, is
		// rejected.
		if (null != taskUid) {
			InvalidArgumentException exceptionToThrow = new InvalidArgumentException(
					"IAM-8050039",
					null);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		// The empty list is never returned: it is either replaced by the manager's result or an
		// exception is thrown.
		List<CertificationTaskInfo> result = new ArrayList<CertificationTaskInfo>();
		try {

			// fails for an unknown certification before the tasks are read
			idcManager.getCertification(certificationId);

			result = certificationTaskManager.getTaskInfoListByCert(
					certificationId, context, searchCriteria);

		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil
					.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}

		logger.exiting(CLASSNAME, METHODNAME);

		return result;
	}

}
