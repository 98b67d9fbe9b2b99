package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Entry point for delegating and undelegating certification line items. Work is routed by
 * certification type to the matching manager.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService, CertificationConstants {

	private static String CLASSNAME = CertificationServiceImpl.class.getName();
	private Logger logger = __.LOGGER;

	// managers
	private IDCManager idcManager;
	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;

	private CertificationUtil idcUtil;
	private ActionHistoryHelper actionHistoryHelper;
	private UserService userService;
	private CertificationTaskService certificationTaskService;
	private CertificationTaskManager certificationTaskManager;

	/**
	 * Delegates items to recipientId and returns the new task uid, or null when nothing was left
	 * to delegate. The four declared exceptions pass through unchanged; anything else is logged
	 * and wrapped in CertificationEngineException.
	 */
	@Override
	public String delegateItems(Long certificationId, String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException {
		final String METHODNAME = "delegateItems";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId), currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		// Assigned only inside the try block; every failure path throws, so it is always set when
		// logged.
		String delegatedTaskUid;
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);
			delegatedTaskUid = delegateItems(idc, currentTaskUid, certificationBasePhase, recipientId, userEntityIds, roleEntityIds,
					appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (SelfCertificationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (PrimaryReviewerDelegationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}

		logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);
		return delegatedTaskUid;
	}

	/**
	 * Checks run in this order: delegation allowed, recipient exists, recipient not a primary
	 * reviewer. Only then are items filtered and delegated.
	 */
	private String delegateItems(IdentityCertification idc, String currentTaskUid,Integer certificationBasePhase, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
					CertificationIllegalStateException, SelfCertificationException, PrimaryReviewerDelegationException, CertificationEngineException {
		final String METHODNAME = "delegateItems-private";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(idc.getId()), currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
		idc.setConfiguration(config);
		// Delegation disabled in the configuration is rejected before the recipient is looked up.
		if (!config.isAllowDelegation()) {
			throw new InvalidArgumentException("IAM-8010040", new String[] { idc.getName(), String.valueOf(idc.getId()) });
		}
		User delegateUser = userService.getUser(recipientId);
		if (null == delegateUser) {
			throw new InvalidArgumentException("IAM-8010041", new String[] { String.valueOf(recipientId) });
		}

		// check if the recipient is a primary reviewer
		boolean isPrimaryReviewer = idcManager.isPrimaryReviewerForPhase(recipientId, idc.getId(), certificationBasePhase);
		// A primary reviewer of the same phase cannot receive a delegation. This is checked before
		// any item is moved.
		if (isPrimaryReviewer) {
			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
		}

		// who am i
		String userLogin = this.idcManager.whoami();
		// The acting user comes from the login, never from the arguments. If no user matches, the
		// NullPointerException is wrapped by the public method into CertificationEngineException.
		User user = userService.getUserByUsername(userLogin);
		Long currentUserId = user.getId();
		String delegatedTaskUid;
		List<Long> delegatedEntityIds = null;
		List<CertificationTaskAction> listOfDelegatedTaskActions = null;
		idc.setConfiguration(config);
		switch (idc.getType()) {
		case 3:
			// multiple type items: filter for the reviewer:
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				userEntityIds = userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid);
				delegatedTaskUid = userCertificationManager.delegateItemsPhaseOne(idc, currentTaskUid, currentUserId, recipientId, userEntityIds,
						comments);
				delegatedEntityIds = userEntityIds;
			} else {
				// else phase 2
				delegatedTaskUid = userCertificationManager.delegateItemsPhaseTwo(idc, currentTaskUid, currentUserId, recipientId, roleEntityIds,
						appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
				listOfDelegatedTaskActions = certificationTaskManager.getTaskActionByTaskUid(delegatedTaskUid);
			}
			break;

		case 12:
			// delegate
			roleEntityIds = roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid);
			// If the filter leaves nothing, null is returned with no history event and no state
			// change. The public method then returns null to its caller.
			if (roleEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = roleCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId, roleEntityIds, comments);
			delegatedEntityIds = roleEntityIds;
			break;

		case 16:
			// delegate
			appInstanceEntityIds = applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
			if (appInstanceEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = applicationInstanceCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId,
					appInstanceEntityIds, comments);
			delegatedEntityIds = appInstanceEntityIds;
			break;

		case 32:
			// delegate
			entitlementDefinitionEntityIds = entitlementCertificationManager.activeLineItemFilterPhaseOne(entitlementDefinitionEntityIds,
					currentTaskUid);
			if (entitlementDefinitionEntityIds.isEmpty()) {
				return null;
			}
			delegatedTaskUid = entitlementCertificationManager.delegateItems(idc, currentTaskUid, currentUserId, recipientId,
					entitlementDefinitionEntityIds, comments);
			delegatedEntityIds = entitlementDefinitionEntityIds;
			break;

		// Type values without a case here are rejected; nothing has been changed at this point.
		default:
			throw new CertificationIllegalStateException("IAM-8010045",
					new String[] { idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
		}

		// History is written before the state change, so a failure while saving the certification
		// still leaves the event recorded.
		this.actionHistoryHelper.insertDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid, recipientId, delegatedTaskUid, comments,
				delegatedEntityIds, listOfDelegatedTaskActions);
		// change state of certification to delegated
		if (idc.getCertificationState() != null) {
			if (idc.getCertificationState().equals(STATE_PHASE_1)) {
				idc.setCertificationState(STATE_PHASE_1_D);
				idc.setUpdateDate(new Date());
			}else if (idc.getCertificationState().equals(STATE_PHASE_2)) {
				idc.setCertificationState(STATE_PHASE_2_D);
				idc.setUpdateDate(new Date());
			}
		}
		this.idcManager.updateCertification(idc);

		logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

		return delegatedTaskUid;
	}

	private Integer findCertificationBasePhase(String currentTaskUid, IdentityCertification idc) {
		Integer certificationBasePhase;
		// With a task uid, the task's phase is used. Without one, the certification's own phase is
		// used.
		if (null != currentTaskUid) {
			Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, true);
			certificationBasePhase =  taskPhase;
		} else {
			Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, true);
			certificationBasePhase =  certificationPhase;
		}
		return certificationBasePhase;
	}

	/**
	 * Resolves the items matching criteria to entity ids, then undelegates them like the
	 * list-based overload.
	 */
	@Override
	public void unDelegateItems(Long certificationId, String currentTaskUid, SearchCriteria criteria, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems-with-criteria";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

			// Sets start empty so types without a matching case, or a phase other than 1 or 2,
			// pass empty lists. A null result from a manager is also treated as empty. Duplicate
			// ids are dropped and order is lost.
			Set<Long> userEntityIds = new HashSet<Long>();
			Set<Long> roleEntityIds = new HashSet<Long>();
			Set<Long> appInstanceEntityIds = new HashSet<Long>();
			Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

			switch (idc.getType()) {
			case 3:
				// multiple type items: filter for the reviewer:
				if (STATE_PHASE_1.equals(certificationBasePhase)) {
					List<Long> userEIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, currentTaskUid, criteria);
					if (userEIds != null) {
						userEntityIds = new HashSet<Long>(userEIds);
					}
				} else if (STATE_PHASE_2.equals(certificationBasePhase)) {
					// convert the search criteria to role,
					// application instance, entitlement definition entity ids
					convertSearchCriteriaToPhase2Page1EntityIds(certificationId, currentTaskUid, criteria, roleEntityIds, appInstanceEntityIds,
							entitlementDefinitionEntityIds);
				}
				break;

			case 12:
				List<Long> roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, currentTaskUid, criteria);
				if (roleEIds != null) {
					roleEntityIds = new HashSet<Long>(roleEIds);
				}
				break;

			case 16:
				List<Long> applicationEIds = applicationInstanceCertificationManager
						.getFilteredApplicationInstanceEntityIdsByCertification(certificationId, currentTaskUid, criteria, true);
				if (applicationEIds != null) {
					appInstanceEntityIds = new HashSet<Long>(applicationEIds);
				}
				break;

			case 32:
				List<Long> entitlementEIds = entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId, currentTaskUid, criteria);
				if (entitlementEIds != null){
					entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
				}
				break;
			}
			// For type values without a case above, the private method throws IAM-8010045.
			this.unDelegateItems(idc, currentTaskUid, certificationBasePhase, new ArrayList(userEntityIds), new ArrayList(roleEntityIds),
					new ArrayList(appInstanceEntityIds), new ArrayList(entitlementDefinitionEntityIds), comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * The two declared exceptions pass through unchanged; anything else is wrapped in
	 * CertificationEngineException.
	 */
	@Override
	public void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);
			unDelegateItems(idc, currentTaskUid, certificationBasePhase, userEntityIds, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * Undelegates the given items for the current user, then signs off any tasks left empty and
	 * may return the certification to its base phase.
	 */
	private void unDelegateItems(IdentityCertification idc, String currentTaskUid,Integer certificationBasePhase, List<Long> userEntityIds, List<Long> roleEntityIds,
			List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
					CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "unDelegateItems";
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(idc.getId()), currentTaskUid };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
		idc.setConfiguration(config);
		String userLogin = this.idcManager.whoami();
		User currentUser = userService.getUserByUsername(userLogin);
		Long currentUserId = currentUser.getId();
		List<CertificationTaskAction> listOfUndelegatedTaskActions;
		switch (idc.getType()) {
		case 3:
			// Task actions are captured before filtering and undelegation. The history event at
			// the end records this list, not one rebuilt after the change.
			listOfUndelegatedTaskActions = actionHistoryHelper.getUserCertificationUndelegatedTaskActions(idc.getId(), currentTaskUid, userEntityIds, roleEntityIds,appInstanceEntityIds,entitlementDefinitionEntityIds);
			if (STATE_PHASE_1.equals(certificationBasePhase)) {
				userEntityIds = userCertificationManager.undelegationFilterPhaseOne(userEntityIds, currentTaskUid);
				if (userEntityIds.isEmpty()) {
					// An empty filtered set returns at once, with no sign-off of empty tasks and
					// no undelegate history event.
					return;
				}
				userCertificationManager.unDelegateItemsPhaseOne(idc, currentTaskUid, currentUserId, userEntityIds, comments);
			} else {
				// else phase2
				Map<EntityType, Set<Long>> details = userCertificationManager.counterRotatePhaseTwoItems(idc.getId(), currentTaskUid, roleEntityIds,
						appInstanceEntityIds, entitlementDefinitionEntityIds);
				// An empty map after filtering means nothing was delegated from this task, and the
				// method returns without further work.
				Map<EntityType, List<Long>> delegatedDetails = userCertificationManager.undelegationFilterPhaseTwo(details, currentTaskUid);
				if (delegatedDetails.isEmpty()) {
					return;
				}
				userCertificationManager.unDelegateItemsPhaseTwo(idc, currentUserId, delegatedDetails, comments);
			}
			break;

		case 12:
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(roleEntityIds, EntityType.ROLE,idc.getId());
			// Delegated task actions are looked up for the ids as passed, before this filter
			// narrows them.
			roleEntityIds = roleCertificationManager.undelegationFilterPhaseOne(roleEntityIds, currentTaskUid);
			if (roleEntityIds.isEmpty()) {
				return;
			}
			roleCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, roleEntityIds, comments);
			break;

		case 16:
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(appInstanceEntityIds, EntityType.APPLICATION_INSTANCE,idc.getId());
			appInstanceEntityIds = applicationInstanceCertificationManager.undelegationFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
			if (appInstanceEntityIds.isEmpty()) {
				return;
			}
			applicationInstanceCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, appInstanceEntityIds, comments);
			break;

		case 32:
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION,idc.getId());
			entitlementDefinitionEntityIds = entitlementCertificationManager.undelegationFilterPhaseOne(entitlementDefinitionEntityIds, currentTaskUid);
			if (entitlementDefinitionEntityIds.isEmpty()) {
				return;
			}
			entitlementCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, entitlementDefinitionEntityIds, comments);
			break;

		default:
			throw new CertificationIllegalStateException("IAM-8010045",
					new String[] { idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
		}
		
		// update sign off task status
		List<String> emptyTasks = this.certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
		if ((null != emptyTasks) && (!emptyTasks.isEmpty())) {
			logger.info(" found " + emptyTasks.size() + " empty tasks.");
			for (String taskUid : emptyTasks) {
				Date signOffTimestamp = new Date();
				this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
				// and update completion status in SOA UI
				// get the task info data for this task
				CertificationTaskInfo undelegatedTaskInfo = certificationTaskManager.getTaskInfo(taskUid);
				if (null != undelegatedTaskInfo && undelegatedTaskInfo.getReviewerId() != null) {
					User user = userService.getUser(undelegatedTaskInfo.getReviewerId());
					if (user != null) {
						String taskAssignee = user.getUserName();
						// Legacy composites always get the literal "Sign Off"; other composites
						// get a state computed from the task's certification state.
						String signOffState = "Sign Off";
						if ((!IDCConfiguration.isLegacyComposite(config.getCompositeName()))) {
							signOffState = getSignOffState(undelegatedTaskInfo.getCertificationState(), taskUid);
						}
						// update status
						this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);
					}
				}
			}
			// check whether all delegated tasks are empty
			List<CertificationTaskInfo> delegatedTasks = this.certificationTaskManager.getTaskInfo(idc.getId(), idc.getCertificationState());
			if (null != delegatedTasks && !delegatedTasks.isEmpty()) {
				logger.fine("found " + delegatedTasks.size() + " delegated tasks, certId : " + idc.getId());
				// When every task for the current state is empty, the certification returns to the
				// base phase found at entry, leaving the delegated state. Only this path saves the
				// certification during undelegation.
				if (emptyTasks.size() == delegatedTasks.size()) { // all delegated tasks are empty
					logger.fine("all delegated tasks are empty, updating certification state to its base state , certId : " + idc.getId());
					idc.setCertificationState(certificationBasePhase);
					idc.setUpdateDate(new Date());
					this.idcManager.updateCertification(idc);
				}
			}
		}
		// Written whenever undelegation ran, whether or not any task became empty.
		this.actionHistoryHelper.insertUnDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid, listOfUndelegatedTaskActions, comments);
		logger.exiting(CLASSNAME, METHODNAME);
	}
}
