package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;

/**
 * Implements CertificationService by delegating to the managers and helpers held here. Entitlement
 * decision and comment writes end with setCertificationInProgress followed by
 * updateCertificationUpdateStats. Per-user entitlement writes do not make those calls.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport implements CertificationService,CertificationConstants  {
	
	private Logger logger = __.LOGGER;
	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;
	private UserCertificationManager userCertificationManager;
	private EntitlementCertificationManager entitlementCertificationManager;
	private ActionHistoryHelper actionHistoryHelper;
	private UserService userService;
	private CertificationTaskManager certificationTaskManager;

	@Override
	public void updateUserEntitlementComments(Long certId, 
	                                          String taskUid, 
	                                          Long userEntityId,
	                                          SearchCriteria criteria,
	                                          String comments)
	    throws CertificationServiceException {
		// Each entity type present in the map is handled on its own. A type that is missing from
		// the map, or whose set fails isValidEntitySet, is skipped without error.
		Map<EntityType, Set<Long>> entMap = 
			userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(certId, taskUid, userEntityId, criteria);
		
		if(entMap.containsKey(EntityType.USER_ROLE) && 
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			// Roles are updated in one call with the whole id list. Account attribute values and
			// accounts below are updated with one call per id.
			userCertificationManager.updateUserRoleComments(certId, 
			                                                taskUid, 
			                                                new ArrayList<Long>(entMap.get(EntityType.USER_ROLE)),
			                                                comments);
		}
		if(entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE) &&
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for(Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
				userCertificationManager.updateUserAccountAttributeComments(certId, 
				                                                            taskUid, 
				                                                            accountAttributeEntityId,
				                                                            comments);
			}
		}
		if(entMap.containsKey(EntityType.ACCOUNT) && 
				CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for(Long accountEntityId : entMap.get(EntityType.ACCOUNT)) {
				userCertificationManager.updateUserAccountComments(certId, 
				                                                   taskUid, 
				                                                   accountEntityId,
				                                                   comments);
			}
		}
		
		// These run only after every comment update has returned, so a failure above leaves both
		// untouched.
		setCertificationInProgress(certId);
		updateCertificationUpdateStats(certId);
	}
	
	@Override
	public EntitlementCertificationStats getEntitlementCertificationStats(Long certId,
	                                                                      String taskUid)
	    throws CertificationServiceException {
		return idcManager.getEntitlementCertificationStats(certId, taskUid);
	}

	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId,
	                                                                 String taskUid,
	                                                                 PaginationContext context,
	                                                                 SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		
		// The return value is not used, so any effect is on the searchCriteria object the caller
		// passed in. It runs before the manager sees it, and the caller's criteria is changed as
		// well.
		CertificationUtil.convertSearchCriteria(searchCriteria);
		
		// A LinkedHashMap keeps the entitlements in the order the manager returned them when they
		// are handed to the hierarchy fill.
		LinkedHashMap<IDCEndPointAttributeValue, Long> hierarchicalRelationMap = new LinkedHashMap<IDCEndPointAttributeValue, Long>();
		List<IDCEndPointAttributeValue> valueList = 
                entitlementCertificationManager.getIDCEntitlementsByBatch(certificationId, 
                                                                              taskUid, 
                                                                              context,
                                                                              searchCriteria, 
                                                                              true);
        if(valueList!=null && !valueList.isEmpty()){
            for(IDCEndPointAttributeValue v : valueList){
		    	// A failure for one entitlement is logged and the loop goes on, so one bad entry
		    	// never fails the whole batch.
		    	try{
		    	    hierarchicalRelationMap.put(v, v.getCatalogEntityKey());
		    		// The map entry is added before the UDF lookup, so an entitlement whose UDF
		    		// lookup throws is still passed to the hierarchy fill. It is also still
		    		// returned, just without UDF data.
		    		v.setUdfMap(idcManager.getEntityUDFData(v.getId(), 
		                                                           EntityType.ENTITLEMENT_DEFINITION
		                                                         
		                ));
		    	} catch(Exception e) {
					logger.log(Level.SEVERE, "exception while retrieving entitlements, certid : " + certificationId, e);
		    	}
		    } 	
	        if(!hierarchicalRelationMap.isEmpty()){
                fillHierarhicalEntitlements(hierarchicalRelationMap,OIMType.Entitlement);
            }
        }
        // Returns null as is when the manager returns null. Callers that pass the result to
        // CertificationUtil.getEntityIds receive it unchanged.
        return valueList;
	}
	
	@Override
	public Long getEntitlementCount(Long certificationId, 
	                            String taskUid,
	                            SearchCriteria searchCriteria) {
		// This passes the same trailing flag as the batch read in getIDCEntitlementsByBatch.
		return entitlementCertificationManager.getEntitlementCount(certificationId, 
	                                                        taskUid,
	                                                        searchCriteria, 
	                                                        true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, 
	                                String taskUid,
	                                Integer belongsToMe,
	                                Set<Long> entityIds,
	                                String comments)
	    throws CertificationServiceException {
		entitlementCertificationManager.certifyEntitlements(certificationId, 
		                                                    taskUid, 
		                                                    belongsToMe, 
		                                                    entityIds, 
		                                                    comments);
		// History is written only after the decision call returns, and it uses one timestamp for
		// every id. entityIds must not be null, because copying it into the list would fail after
		// the decisions were already made.
		actionHistoryHelper.insertLineItemDecisionEvent(certificationId, 
		                                                new Date(), 
		                                                belongsToMe,
		                                                taskUid,
		                                                new ArrayList<Long>(entityIds),
		                                                EntityType.ENTITLEMENT_DEFINITION,
		                                                comments);
        
        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);	
	}

	@Override
	public void certifyEntitlements(Long certificationId,
	                                String taskUid,
	                                Integer belongsToMe,
	                                SearchCriteria searchCriteria,
	                                String comments)
	    throws CertificationServiceException {
		// This runs the full public batch read with a null pagination context. The criteria is
		// converted and UDF data is loaded for every match before the ids are taken.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds, comments);
	}

	@Override
	public void certifyRemainingEntitlementContent(Long certificationId, 
	                                               String taskUid,
	                                               Set<Long> entityIds,
	                                               String comments)
	    throws CertificationServiceException {
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// The history events are built into these lists before the manager certifies anything, but
		// they are written only after that call returns. If certification throws, no history is
		// inserted.
		actionHistoryHelper.createCompleteEventForRemainingEntitlementContent(certificationId,
		                                                                      new Date(),
		                                                                      taskUid,
		                                                                      new ArrayList<Long>(entityIds),
		                                                                      comments,
		                                                                      actionHistoryList,
		                                                                      actionHistoryScopeList);
		entitlementCertificationManager.certifyRemainingEntitlementContent(certificationId, 
		                                                                   taskUid, 
		                                                                   entityIds, 
		                                                                   comments);

        actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
        
        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void certifyRemainingEntitlementContent(Long certificationId,
	                                               String taskUid,
	                                               SearchCriteria searchCriteria,
	                                               String comments)
	    throws CertificationServiceException {
		// This uses the same lookup as the criteria overload of certifyEntitlements, so both act
		// on the same set of entitlements for equal criteria.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);
	}

	@Override
	public void updateEntitlementCertificationComments(Long certificationId,
	                                                   String taskUid,
	                                                   Set<Long> entityIds,
	                                                   String comments) 
	    throws CertificationServiceException {
		entitlementCertificationManager.updateEntitlementCertificationComments(certificationId, 
                                                           taskUid, 
                                                           entityIds, 
                                                           comments);

        // Unlike certifyEntitlements, this records no action history, but it still ends with the
        // same two status calls.
        setCertificationInProgress(certificationId);
        updateCertificationUpdateStats(certificationId);
	}

	@Override
	public void updateEntitlementCertificationComments(Long certificationId,
	                                                   String taskUid,
	                                                   SearchCriteria searchCriteria,
	                                                   String comments)
	    throws CertificationServiceException {
		// This uses the same lookup as the other criteria overloads. Only comments change, and no
		// action history event is written.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
		updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);
	}

	@Override
	@Deprecated
	public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, 
	                                                        String taskUid,
	                                                        Long attributeValueEntityId,
	                                                        PaginationContext context, 
	                                                        Map<String, Object> filters)
	    throws CertificationServiceException {
		return entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
		                                                                        taskUid, 
		                                                                        attributeValueEntityId, 
		                                                                        context, 
		                                                                        filters);
	}
	
	@Override

	public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, 
	                                                        String taskUid,
	                                                        Long attributeValueEntityId,
	                                                        PaginationContext context, 
	                                                        SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		return entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
		                                                                        taskUid, 
		                                                                        attributeValueEntityId, 
		                                                                        context, 
		                                                                        searchCriteria);
	}

	@Override
	public Long getAttributeValueUsersCountWithFilter(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  Map<String, Object> filters)
	    throws CertificationServiceException {
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		// The count is the size of the full user list read with a null pagination context. A null
		// list counts as zero.
		if(users!=null)
			return new Long(users.size());
		return 0L;
	}

	@Override
	public Long getAttributeValueUsersCountWithFilter(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  SearchCriteria searchCriteria)
	    throws CertificationServiceException {
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         searchCriteria);
		if(users!=null)
			return new Long(users.size());
		return 0L;
	}

	
	@Override
	public void certifyEntitlementUsersWithFilter(Long certificationId,
	                                              String taskUid,
	                                              Long attributeValueEntityId,
	                                              Map<String, Object> filters,
	                                              Integer status, 
	                                              Date endDate, 
	                                              String comments)
	    throws CertificationServiceException {
		
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		// The ids come from the deprecated Map-filter overload of getIDCEndPointUsersByBatch with
		// a null pagination context.
		Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
		certifySelectedEntitlementUsers(certificationId, 
		                        taskUid, 
		                        attributeValueEntityId, 
		                        entitlementUserAccountEntityIds, 
		                        status, 
		                        endDate, 
		                        comments);

	}

	@Override
	public void updateEntitlementUserCommentsWithFilter(Long certificationId,
	                                                    String taskUid,
	                                                    Long attributeValueEntityId,
	                                                    Map<String, Object> filters,
	                                                    String comments)
	    throws CertificationServiceException {
		List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, 
		                                                         taskUid, 
		                                                         attributeValueEntityId, 
		                                                         null, 
		                                                         filters);
		Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
		updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, comments);
	}
	
	@Override
	public void certifySelectedEntitlementUsers(Long certificationId, 
	                                            String taskUid, 
	                                            Long attributeValueEntityId,
	                                            Set<Long> entitlementUserAccountEntityIds, 
	                                            Integer status, 
	                                            Date endDate,
	                                            String comments)
	    throws CertificationServiceException {
		
		// A null set does nothing and writes no history. An empty set certifies nothing but still
		// inserts one history event with an empty id list.
		if (entitlementUserAccountEntityIds != null) {
			Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();
			while (iterator.hasNext()) {
				Long entitlementUserAccountEntityId = iterator.next();
				// Each account is certified by its own call, and a failure stops the loop partway.
				// Ids already certified stay certified and no history event is written.
				entitlementCertificationManager.certifyEndPointUser(certificationId, 
				                                                    taskUid, 
				                                                    attributeValueEntityId,
				                                                    entitlementUserAccountEntityId, 
				                                                    status, 
				                                                    endDate, 
				                                                    comments);
			}
			//ACTION HISTORY CODE STARTS
            actionHistoryHelper.insertEntitlementCertificationCertifyEvent(certificationId, 
                                                                           new Date(), 
                                                                           status, 
                                                                           taskUid, 
                                                                           attributeValueEntityId,
                                                                           new ArrayList<Long>(entitlementUserAccountEntityIds), 
                                                                           comments);
            //ACTION HISTORY CODE ENDS
		}
	}

	@Override
	public void certifySelectedEntitlementUsers(Long certificationId, 
	                                            String taskUid, 
	                                            Long attributeValueEntityId,
	                                            SearchCriteria searchCriteria,
	                                            Integer status, 
	                                            Date endDate, 
	                                            String comments)
	    throws CertificationServiceException {
		
		// The result is iterated without a null check, so the manager must return a list, even an
		// empty one.
		List<IDCEndPointUser> users = entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
                                                                                                        taskUid, 
                                                                                                        attributeValueEntityId, 
                                                                                                        null, 
                                                                                                        searchCriteria);
		
		List<Long> userIds = new ArrayList<Long>();
		for(IDCEndPointUser user:users){
			userIds.add(user.getEntityId());
		}
		
		// Copying into a HashSet drops duplicate entity ids, so no account is certified twice in
		// one call.
		certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, new HashSet<Long>(userIds), status, 
		                                endDate, comments);
	}
	

	@Override
	public void updateSelectedEntitlementUserComments(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId, 
	                                                  Set<Long> entitlementUserAccountEntityIds,
	                                                  String comments)
	    throws CertificationServiceException {
		
		// A null set does nothing. Each account is updated by its own call, and no action history
		// is written for comment changes.
		if (entitlementUserAccountEntityIds != null) {
			Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();
			while (iterator.hasNext()) {
				Long entitlementUserAccountEntityId = iterator.next();
				entitlementCertificationManager.updateEndPointUserComments(certificationId, 
			                                                    taskUid, 
			                                                    attributeValueEntityId,
			                                                    entitlementUserAccountEntityId, 
			                                                    comments);
			}
		}	
	}

	@Override
	public void updateSelectedEntitlementUserComments(Long certificationId, 
	                                                  String taskUid,
	                                                  Long attributeValueEntityId,
	                                                  SearchCriteria searchCriteria,
	                                                  String comments)
	    throws CertificationServiceException {
		
		// The result is iterated without a null check, so the manager must return a list, even an
		// empty one.
		List<IDCEndPointUser> users = entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, 
                                                                                                        taskUid, 
                                                                                                        attributeValueEntityId, 
                                                                                                        null, 
                                                                                                        searchCriteria);
		List<Long> userIds = new ArrayList<Long>();
		for(IDCEndPointUser user:users){
			userIds.add(user.getEntityId());
		}
		
		// Copying into a HashSet drops duplicate entity ids before the per-account updates.
		updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, new HashSet<Long>(userIds), comments);
	}
	
	@Override
	public List<IDCActionHistory> getLineItemActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId)  {
		return actionHistoryManager.getLineItemActionHistory(certificationId, lineItemEId);
	}

	@Override
	@Deprecated
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId,
	                                                       Long lineItemDetailEId,
	                                                       int lineItemDetailType) {
		
		// An unknown key returns null rather than an empty list, so callers must check for null.
		EntityType t = EntityType.findByKey(lineItemDetailType);
		if(t==null)
			return null;
		
		return getLineItemDetailActionHistory(certificationId, 
		                                      taskUid,
		                                      lineItemEId, 
		                                      lineItemDetailEId, 
		                                      t);
	}
	
	@Override
	public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId,
	                                                       String taskUid,
	                                                       Long lineItemEId,
	                                                       Long lineItemDetailEId,
	                                                       EntityType lineItemDetailType) {
		return actionHistoryManager.getLineItemDetailActionHistory(certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType);
	}

	

	
	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId,String taskUid) {
		return certificationTaskManager.getTaskInfoListByCert(certificationId);
	}
	
	@Override
	public void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException {
		logger.fine("Complete event :  complete task " + taskUid);
		IdentityCertification cert = idcManager.getCertification(certificationId);
		IdentityCertification certification = new IdentityCertification();
		// The copy lets the certifier and configuration be set without changing the instance
		// returned by idcManager. BeanUtils.copyProperties copies references, so nested objects
		// are still shared with that instance.
		BeanUtils.copyProperties(cert, certification);
		// The certifier on the stored certification is used only for its id. The full User is
		// loaded from userService and replaces it on the copy before the state check.
		User certifier = userService.getUser(cert.getCertifier().getId());
		certification.setCertifier(certifier);
		IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
        certification.setConfiguration(config);
		// The state check gets the copy that holds the reloaded certifier and the configuration,
		// not the instance returned by getCertification.
		changeCertificationStateIfRequired(certification);
	}

	

	@Override
	public void taskReset(Long certificationId, String taskUid, 
	                        String newReviewer) throws CertificationServiceException {
		// The reviewer is updated and the task status is set before the history event is built.
		// The certification state recorded is the one read after these updates.
		logger.fine("reset event :  Assign task " + taskUid + " to  " + newReviewer);
		updateReviewerInfo(taskUid, newReviewer);
		certificationTaskManager.updateTaskStatus(taskUid, 1);
		
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		// A null taskUid records an empty action list. The reviewer update and status update above
		// still receive that same taskUid.
		if (taskUid != null){
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		}
		Long reviewerId = null;
		// newReviewer must resolve to a user, because the result is used without a null check.
		User proxy = userService.getUserByUsername(newReviewer);
		reviewerId = proxy.getId();
		
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
		// 25, 22 and 23 are the only arguments that differ among the reset, proxy and reassign
		// handlers. Changing one changes how that event is recorded.
		actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 25, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions, certState);
		
	}

	@Override
	public void taskProxy(Long certificationId, String taskUid,
	                        String reviewer, String originalReviewer,String taskStatus) throws CertificationServiceException {
		
		logger.fine("Proxy event :  Assign task " + taskUid + "   from   " + originalReviewer + "  to  " + reviewer);
		updateReviewerInfo(taskUid, reviewer);
		
		Long reviewerId = null;
		// reviewer must resolve to a user, because the result is used without a null check.
		User proxy = userService.getUserByUsername(reviewer);
		reviewerId = proxy.getId();
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		if (taskUid != null)
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
		
        actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 22, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions, certState);
	}

	@Override
	public void taskReassign(Long certificationId, String taskUid,
	                        String reviewer) throws CertificationServiceException {
		logger.fine("Escalate Task " + taskUid + "  to " + reviewer);
		updateReviewerInfo(taskUid, reviewer);
		
		Long reviewerId = null;
		// reviewer must resolve to a user, because the result is used without a null check.
		User proxy = userService.getUserByUsername(reviewer);
		reviewerId = proxy.getId();
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		if (taskUid != null){
			listOfCertTaskActions = certificationTaskManager.getTaskActionByTaskUid(taskUid);
		}
		IdentityCertification certification = idcManager.getCertification(certificationId);
        Integer certState = certification.getCertificationState();
        
        actionHistoryHelper.insertReviewTaskEvent(certificationId, 
                new Date(), 23, ACTION_HISTORY_CERT_SERVER_ID, 
                null, reviewerId, taskUid, listOfCertTaskActions,certState);
	}
	
	
}
