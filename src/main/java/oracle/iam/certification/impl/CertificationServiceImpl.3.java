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
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import org.springframework.context.support.ApplicationObjectSupport;

public class CertificationServiceImpl extends ApplicationObjectSupport 
	implements CertificationService, CertificationConstants{
	
	private static String CLASSNAME = CertificationServiceImpl.class.getName();

	private Logger logger = __.LOGGER;
	
	private IDCManager idcManager;
	private RoleCertificationManager roleCertificationManager;
	private UserCertificationManager userCertificationManager;
	private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;
		
	private UserCertificationHelper userCertificationHelper;
	private RoleCertificationHelper roleCertificationHelper;
	private ApplicationCertificationHelper applicationCertificationHelper;
	private DataOwnerCertificationHelper dataOwnerCertificationHelper;
	
	private CertificationUtil idcUtil;
	
	private ActionHistoryHelper actionHistoryHelper;
	
	private UserService userService;
	
	private CertificationTaskManager certificationTaskManager;
	
	/**
	 * Reassigns the phase 1 items matched by the criteria. Only types 3 and 12 turn the criteria
	 * into entity ids here. Every other type reaches the set-based overload with all four sets
	 * empty.
	 */
	public IdentityCertification reassignItemsPhase1(Long certificationId,
			String taskId, Long recipientId, SearchCriteria criteria,
			String comments) throws InvalidArgumentException, CertificationIllegalStateException,
			CertificationEngineException {
		final String METHODNAME = "reassignItemsPhae1-with-criteria";
		
		IdentityCertification newCert = null;
		try{
			// The sets start empty, not null, so the set-based overload never receives a null set
			// from this path.
			Set<Long> userEntityIds = new HashSet<Long>();
			Set<Long> roleEntityIds = new HashSet<Long>();
			Set<Long> appInstanceEntityIds = new HashSet<Long>();
			Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			 switch (idc.getType()) {
			 case 3:
				 List<Long> userEIds = userCertificationManager.getUserEntityIdsByFilter(certificationId, taskId, criteria);
				 // A null list from the manager leaves the set empty instead of failing.
				 if(userEIds != null){
					 userEntityIds = new HashSet<>(userEIds);
				 }
				 break;
			 case 12:
				 List<Long> roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskId, criteria);
				 if(roleEIds != null){
					 roleEntityIds = new HashSet<>(roleEIds);
				 }
				 break;
			 default:
				break;
			 }
			newCert = reassignItemsPhase1(certificationId, taskId, recipientId, userEntityIds, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
		}catch (InvalidArgumentException e) {
			// Argument and state errors are rethrown unchanged. Any other exception is wrapped by
			// idcUtil into a CertificationEngineException.
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		logger.exiting(CLASSNAME, METHODNAME, newCert);
		return newCert;
	}
	
	/**
	 * Moves the given phase 1 line items to a new certification owned by the recipient. The steps
	 * run in a fixed order. First come the checks: reassignment must be allowed, the recipient
	 * must exist, and the phase must be 1. Then the ids are narrowed to active items. Then the new
	 * certification is created, the items are marked reassigned, the history is written, and the
	 * original certification's status and stats are refreshed. Returns null when no active item is
	 * left, and in that case nothing is created or recorded.
	 */
	public IdentityCertification reassignItemsPhase1(Long certificationId,
			String currentTaskUid, Long recipientId, Set<Long> userEntityIds,
			Set<Long> roleEntityIds, Set<Long> appInstEntityIds,
			Set<Long> entDefnEntityIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException, SelfCertificationException {
		final String METHODNAME = "reassignItemsPhase1";
		
		if (logger.isLoggable(Level.FINER)) {
			Object[] arguments = { String.valueOf(certificationId),
					currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		
		IdentityCertification newCert;
		
		try {
				// Only an active certification is accepted here, unlike getPhase, which reads any
				// certification.
				IdentityCertification origCert = idcManager.getActiveCertification(certificationId);
				IDCConfiguration config = idcManager.getCertificationConfiguration(origCert.getId());
				
				if(!config.isAllowReassignment()){
					throw new InvalidArgumentException("IAM-8010050", new String[]{origCert.getName(), String.valueOf(origCert.getId())});
				}
				
				User newReviewer = userService.getUser(recipientId);
				
				if(null == newReviewer){
					throw new InvalidArgumentException("IAM-8010051", new String[]{String.valueOf(recipientId)});
				}
				
				Integer certificationBasePhase;
				// When a task uid is given, the task's phase decides. Otherwise the
				// certification's own phase decides.
				if(null != currentTaskUid){
					Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, false);
					certificationBasePhase = taskPhase;
				}else{
					Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(origCert, false);
					certificationBasePhase = certificationPhase;
				}
				
				// Any phase other than STATE_PHASE_1, including a null result, is rejected. Phase
				// 2 items go through reassignItemsPhase2 instead.
				if(!CertificationConstants.STATE_PHASE_1.equals(certificationBasePhase)){
					throw new CertificationIllegalStateException("IAM-8010054", new String[]{String.valueOf(certificationBasePhase)});
				}
				
				// The caller is taken as the original reviewer. Its id is recorded on the
				// reassigned items and in the history.
				String userLogin = idcManager.whoami();
				User origReviewer = userService.getUserByUsername(userLogin);
				
				// The configuration is attached to origCert before origCert is handed to
				// createCertFromItems.
				origCert.setConfiguration(config);
				
				// One timestamp is shared by markItemsReassigned and insertReassignEvent, so both
				// records carry the same action time.
				final Date actionDate = new Date();
				
				Set<Long> reassignedEntityIds;
				
				 switch (origCert.getType()) {
				 case 3:
					 // The parameter is replaced by a new filtered set, so this method never
					 // modifies the caller's set. Ids that are not active phase 1 items of the
					 // task are dropped.
					 userEntityIds = 
							 new HashSet<Long>(userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid));
					 // An empty result returns null instead of throwing, and the exit log is
					 // skipped. Callers must handle null.
					 if (userEntityIds.isEmpty()) {
						 return null;
					 }
					 
					 newCert = userCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, userEntityIds, comments);
					 userCertificationManager.markItemsReassigned(currentTaskUid, userEntityIds, EntityType.USER, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = userEntityIds;
					 
					 break;
				 case 12:
					 roleEntityIds = 
							 new HashSet<Long>(roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid));
					 if (roleEntityIds.isEmpty()) {
						 return null;
					 }
					 
					 newCert = roleCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, roleEntityIds, comments);
					 roleCertificationManager.markItemsReassigned(currentTaskUid, roleEntityIds, EntityType.ROLE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = roleEntityIds;
					 
					 break;
				 case 16:
					 appInstEntityIds = 
							 new HashSet<Long>(applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstEntityIds, currentTaskUid));
					 if (appInstEntityIds.isEmpty()) {
						return null;
					 }
					 
					 newCert = applicationCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, appInstEntityIds, comments);
					 applicationInstanceCertificationManager.markItemsReassigned(currentTaskUid, appInstEntityIds, EntityType.APPLICATION_INSTANCE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = appInstEntityIds;
					 
					 break;
				 case 32:
					 entDefnEntityIds = 
							 new HashSet<Long>(entitlementCertificationManager.activeLineItemFilterPhaseOne(entDefnEntityIds, currentTaskUid));
					 if (entDefnEntityIds.isEmpty()) {
					 	return null;
					 }
					 
					 newCert = dataOwnerCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer, entDefnEntityIds, comments);
					 entitlementCertificationManager.markItemsReassigned(currentTaskUid, entDefnEntityIds, EntityType.ENTITLEMENT_DEFINITION, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
					 
					 reassignedEntityIds = entDefnEntityIds;
					 
					 break;
				 // Any type other than 3, 12, 16 or 32 is rejected as an illegal state.
				 default:
					 throw new CertificationIllegalStateException("IAM-8010045", new String[]{origCert.getName(), String.valueOf(origCert.getId()), String.valueOf(origCert.getType())});
				 }
				 
				 // The first task of the new certification, in its current state, is recorded as
				 // the new reviewer's task. At least one task must exist.
				 List<CertificationTaskInfo> listOfNewCertTaskInfo = certificationTaskManager.getTaskInfo(newCert.getId(), newCert.getCertificationState());
				 String newReviewerTaskUid = listOfNewCertTaskInfo.get(0).getUid();
				 
				 // The event is keyed on the original certification id and links it to the new
				 // certification and both task uids.
				 actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(), currentTaskUid, newReviewer.getId(), newReviewerTaskUid, comments, newCert.getId(), new ArrayList<>(reassignedEntityIds));
				 
				 // Only the original certification's status and stats are refreshed here.
				 setCertificationInProgress(certificationId);
				 updateCertificationUpdateStats(certificationId);
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (SelfCertificationException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		
		// newCert is non-null at this point, because every null path returned earlier.
		logger.exiting(CLASSNAME, METHODNAME, newCert.getName());
		return newCert;
	}
	
	/**
	 * Reassigns phase 2 items to the recipient through a new task inside the same certification,
	 * rather than a new certification. Only type 3 is supported, and any other type throws.
	 * Returns null when no active item is left after filtering.
	 */
	public String reassignItemsPhase2(Long certificationId,
			String currentTaskUid, Long recipientId, Set<Long> userEntityIds,
			Set<Long> roleIds, Set<Long> appInstanceIds,
			Set<Long> entitlementDefinitionIds, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		final String METHODNAME = "reassignItemsPhase2";
		
		if (logger.isLoggable(Level.FINER)) {
			Object[] arguments = { String.valueOf(certificationId),
					currentTaskUid, String.valueOf(recipientId) };
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}
		
		String reassignmentTaskUid;
		
		try {
			IdentityCertification idc = idcManager.getActiveCertification(certificationId);
			IDCConfiguration config = idcManager.getCertificationConfiguration(idc.getId());
			// The configuration is attached to idc before idc is passed to the task and user
			// managers below.
			idc.setConfiguration(config);
			
			if(!config.isAllowReassignment()){
				throw new InvalidArgumentException("IAM-8010050", new String[]{idc.getName(), String.valueOf(idc.getId())});
			}
			
			User recipientUser = userService.getUser(recipientId);
			if(null == recipientUser){
				throw new InvalidArgumentException("IAM-8010051", new String[]{String.valueOf(recipientId)});
			}
			
			Integer certificationBasePhase;
			if(null != currentTaskUid){
				Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, false);
				certificationBasePhase = taskPhase;
			}else{
				Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, false);
				certificationBasePhase = certificationPhase;
			}
			
			// Any phase other than STATE_PHASE_2, including null, is rejected.
			if(!CertificationConstants.STATE_PHASE_2.equals(certificationBasePhase)){
				throw new CertificationIllegalStateException("IAM-8010054", new String[]{String.valueOf(certificationBasePhase)});
			}
			
			 switch (idc.getType()) {
			 case 3:
					// The role, application instance and entitlement ids are turned into a
					// per-entity-type map before the active-item filter runs.
					Map<EntityType, Set<Long>> details = 
						userCertificationManager.counterRotatePhaseTwoItems(certificationId, currentTaskUid, roleIds, appInstanceIds, entitlementDefinitionIds);
					Map<EntityType, Set<Long>> activeDetails = 
						userCertificationManager.activeLineItemDetailFilterPhaseTwo(details, currentTaskUid);
					// With no active items, no task is created and no history is written.
					if (activeDetails.isEmpty()) {
						return null;
					}

					// The new task uid must exist before entities and reviewer info can point to
					// it, so creation comes first.
					reassignmentTaskUid = certificationTaskManager.createPhase2ReassignmentTask(idc, recipientUser);
					certificationTaskManager.reassignEntitiesForPhase2(idc, recipientUser, reassignmentTaskUid, activeDetails);
					userCertificationManager.updateReviewerInfoByEntities(idc, recipientUser, reassignmentTaskUid, activeDetails);
					
					// Unlike phase 1, the history records no original reviewer id, and
					// certification status and stats are not refreshed.
					actionHistoryHelper.insertUserCertificationPhase2ReassignEvent(certificationId, new Date(), currentTaskUid, recipientId, reassignmentTaskUid, activeDetails, comments);
					break;
				 default:
					 throw new CertificationIllegalStateException("IAM-8010045", new String[]{idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType())});
			 }
		} catch (InvalidArgumentException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (CertificationIllegalStateException e) {
			logger.throwing(CLASSNAME, METHODNAME, e);
			throw e;
		} catch (Exception e) {
			CertificationEngineException exceptionToThrow = idcUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
			logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
			throw exceptionToThrow;
		}
		
		logger.exiting(CLASSNAME, METHODNAME, reassignmentTaskUid);
		return reassignmentTaskUid;
	}
	
	/**
	 * Criteria form of phase 2 reassignment. The criteria are converted into three id sets filled
	 * in place, and null is passed for the user ids.
	 */
	public String reassignItemsPhase2(Long certificationId, String taskUid,
			Long recipientId, SearchCriteria criteria, String comments) throws InvalidArgumentException,
			CertificationIllegalStateException, CertificationEngineException {
		
		Set<Long> roleIds = new HashSet<>();
		Set<Long> appInstanceIds = new HashSet<>();
		Set<Long> entitlementDefinitionIds = new HashSet<>();
		
		convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds, entitlementDefinitionIds);
		
		return reassignItemsPhase2(certificationId, taskUid, recipientId, null, roleIds, appInstanceIds, entitlementDefinitionIds, comments);
	}
	
	/**
	 * Returns the phase of the task when a task uid is given, even if certificationId is also set.
	 * Otherwise it returns the phase of the certification. Returns 0 when the task or the
	 * certification is not found.
	 */
	public Integer getPhase(Long certificationId, String taskUid){
		Integer retState = Integer.valueOf(0);
		if(taskUid != null){
			CertificationTaskInfo taskInfo = certificationTaskManager.getTaskInfo(taskUid);
			if(taskInfo != null){
				retState = taskInfo.getCertificationState();
			}
		}else{
			IdentityCertification certification = idcManager.getCertification(certificationId);
			if(certification != null){
				retState = certification.getCertificationState();
			}
		}
		
		return retState;
	}
	
	public List<CertificationHistory> getCertificationHistory(
			Long certificationId, String taskUid, EntityType entityType,
			Long parentId, Long childId) throws CertificationServiceException {
		List<CertificationHistory> chList = idcManager.getCertificationHistory(certificationId, entityType, parentId, childId);
		return chList; 
	}
	
	public AppInstCertificationStats getAppInstCertificationStats(Long certId,
			String certificationTaskId) throws CertificationServiceException {
		return idcManager.getAppInstCertificationStats(certId, certificationTaskId);
	}
	
	public List<IDCApplicationInstance> getIDCApplicationInstancesByBatch(
			Long certificationId, String taskId, PaginationContext paginationContext,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager
				.getBatchIDCApplicationInstancesByCertification(certificationId, taskId, 
						paginationContext, searchCriteria, true);
	}

	public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(
			Long certificationId, String taskId, Long applicationInstanceEntityId,
			PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager
				.loadBatchApplicationInstanceAccounts(certificationId, taskId, 
						applicationInstanceEntityId, paginationContext, searchCriteria);
	}
	
	public Long getFilteredAccountAttributeValueCountByCertification(
			Long certificationId, String certificationTaskId, Long applicationInstanceEntityId,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		return applicationInstanceCertificationManager
				.getFilteredAccountAttributeValueCountByCertification(certificationId, certificationTaskId, 
						applicationInstanceEntityId, searchCriteria);
	}
	
	public void updateApplicationInstanceCertificationComments(Long certificationId,
			String taskUid, Set<Long> applicationEntityIds, String comments) throws CertificationServiceException {
		applicationInstanceCertificationManager
			.updateApplicationInstanceCertificationComments(certificationId, taskUid, applicationEntityIds, comments);
	}
	
	/**
	 * Updates comments on every application instance the criteria match. When nothing matches, no
	 * update is made.
	 */
	public void updateApplicationInstanceCertificationComments(
			Long certificationId, String certificationTaskId, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, certificationTaskId, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationId, 
					certificationTaskId, applicationEntityIds, comments);
		}
	}
	
	/**
	 * After certifying, the certification is marked in progress and its update stats are
	 * refreshed.
	 */
	public void certifyRemainingApplicationInstanceContent(Long certificationId,
			String taskUid, Set<Long> applicationEntityIds, String comments) throws CertificationServiceException {
		applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationId, 
				taskUid, applicationEntityIds, comments);
		setCertificationInProgress(certificationId);
		updateCertificationUpdateStats(certificationId);
	}

	public void certifyRemainingApplicationInstanceContent(
			Long certificationId, String certificationTaskId, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, certificationTaskId, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		// When the filter matches nothing, neither the certify step nor the status and stats
		// refresh runs.
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationId, 
					certificationTaskId, applicationEntityIds, comments);
			setCertificationInProgress(certificationId);
			updateCertificationUpdateStats(certificationId);
		}
	}
	
	/**
	 * Resolves the criteria to application instance ids and applies the status through the
	 * set-based overload. It delegates only when at least one id matches.
	 */
	public void certifyApplicationInstances(Long certificationId, String taskUid,
			Integer status, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		Set<Long> applicationEntityIds = new HashSet<>(applicationInstanceCertificationManager
				.getApplicationInstanceEntityIdsByFilter(certificationId, taskUid, 
						CertificationUtil.convertSearchCriteria(searchCriteria)));
		
		if(applicationEntityIds != null && applicationEntityIds.size() > 0){
			certifyApplicationInstances(certificationId, taskUid, status, applicationEntityIds, comments);
		}
	}
	

}
