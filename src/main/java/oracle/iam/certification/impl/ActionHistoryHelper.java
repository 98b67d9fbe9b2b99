package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.User;

/**
 * Helper Class for Action History related processing. Contains tools to update
 * the ACTION_HISTORY and ACTION_HISTORY_SCOPE tables as well as utility methods
 * to process event data efficiently.
 *
 */
public class ActionHistoryHelper {
	private static String CLASSNAME = ActionHistoryHelper.class.getName();
	/**
	 * All collaborators are set through the setters below; none is created in this class.
	 */
	private IDCManager idcManager;
	private ActionHistoryManager actionHistoryManager;
	private CertificationTaskManager certificationTaskManager;
	private UserCertificationManager userCertificationManager;
	private UserService userService;
	private SequenceDao sequenceDao;
	private CertificationTaskDao certificationTaskDao;

	/**
	 * This is the main entry point for processing and storing event data into the
	 * ACTION_HISTORY table with the appropriate ACTION_HISTORY_SCOPE table entry. This
	 * method is to be used if the CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_E_ID must be set.
	 * @param certificationId - The CertificationId of the change that will be stored in
	 * 		CERT_ACTION_HISTORY.CERT_ID and CERT_ACTION_HISTORY_SCOPE.CERT_ID
	 * @param action - The action to be stored in the
	 * 		CERT_ACTION_HISTORY.ACTION
	 * @param eventTimestamp - The Timestamp that will be stored in
	 * 		CERT_ACTION_HISTORY.EVENT_TIME_STAMP
	 * @param actorId - The ActorId that will be stored in
	 * 		CERT_ACTION_HISTORY.ACTOR_ID
	 * @param actorTaskUId - The ActorTaskUid that will be stored in
	 * 		CERT_ACTION_HISTORY.ACTOR_TASK_UID
	 * @param recipientId - The recipientId that will be stored in
	 * 		CERT_ACTION_HISTORY.RECIPIENT_ID
	 * @param recipientTaskUId - The recipientTaskUid that will be stored in
	 * 		CERT_ACTION_HISTORY.RECIPIENT_TASK_UID
	 * @param relatedCertId - The relatedCertId that will be stored in
	 * 		CERT_ACTION_HISTORY.RELATED_CERT_ID
	 * @param comments - The comments that will be stored in
	 * 		CERT_ACTION_HISTORY.COMMENTS
	 * @param lineItemEId - The lineItemEId that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_E_ID
	 * @param lineItemDetailEId - The lineItemDetailEId that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.ITEM_DETAIL_E_ID
	 * @param lineItemDetailType - The lineItemDetailType that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.ITEM_DETAIL_E_TYPE
	 */
	public void insertEventWithSingleEventScope (Long certificationId, Integer action, Date eventTimestamp,
			Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, Long relatedCertId,
			String comments, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType) {

		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, comments,
				eventTimestamp, relatedCertId, actionHistoryList);
		// The list was created empty above, so index 0 is the event just built.
		Long eventId = actionHistoryList.get(0).getEventId();
		//Get certificationType
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		// The scope row is dropped when lineItemEId is null. The event is then stored with no
		// scope.
		addEventScope(certificationId, eventId, lineItemEId, lineItemDetailEId, lineItemDetailType, actionHistoryScopeList, certType);
		// The event and its scope go in one insertActionHistory call.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This is the main entry point for processing and storing event data into the
	 * ACTION_HISTORY table with the appropriate ACTION_HISTORY_SCOPE table entry. This
	 * method is to be used if the CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_E_ID must be set.
	 * @param certificationId - The CertificationId of the change that will be stored in
	 * 		CERT_ACTION_HISTORY.CERT_ID and CERT_ACTION_HISTORY_SCOPE.CERT_ID
	 * @param action - The action to be stored in the
	 * 		CERT_ACTION_HISTORY.ACTION
	 * @param eventTimestamp - The Timestamp that will be stored in
	 * 		CERT_ACTION_HISTORY.EVENT_TIME_STAMP
	 * @param actorId - The ActorId that will be stored in
	 * 		CERT_ACTION_HISTORY.ACTOR_ID
	 * @param actorTaskUId - The ActorTaskUid that will be stored in
	 * 		CERT_ACTION_HISTORY.ACTOR_TASK_UID
	 * @param recipientId - The recipientId that will be stored in
	 * 		CERT_ACTION_HISTORY.RECIPIENT_ID
	 * @param recipientTaskUId - The recipientTaskUid that will be stored in
	 * 		CERT_ACTION_HISTORY.RECIPIENT_TASK_UID
	 * @param relatedCertId - The relatedCertId that will be stored in
	 * 		CERT_ACTION_HISTORY.RELATED_CERT_ID
	 * @param comments - The comments that will be stored in
	 * 		CERT_ACTION_HISTORY.COMMENTS
	 * @param listOfLineItemEIds - The listOfLineItemEIds that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.LINE_ITEM_E_ID
	 * @param lineItemDetailEId - The lineItemDetailEId that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.ITEM_DETAIL_E_ID
	 * @param lineItemDetailType - The lineItemDetailType that will be stored in
	 * 		CERT_ACTION_HISTORY_SCOPE.ITEM_DETAIL_E_TYPE
	 */
	public void insertEventWithLineItemScope (Long certificationId, Integer action, Date eventTimestamp,
			Long actorId, String actorTaskUId, Long recipientId, String recipientTaskUId, Long relatedCertId,
			String comments, List<Long> listOfLineItemEIds, Long lineItemDetailEId, EntityType lineItemDetailType) {

		// A null list stores nothing, not even the event. An empty list stores the event with no
		// scope rows.
		if(listOfLineItemEIds != null) {
			List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
			List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
			addEventData(action, certificationId, actorId, actorTaskUId, recipientId, recipientTaskUId, comments,
					eventTimestamp, relatedCertId, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			// Every line item id shares the same detail id and type.
			addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId, lineItemDetailEId, lineItemDetailType,
					actionHistoryScopeList);
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method will be used during the call to generate_scheduled_task. It will
	 * create a CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that
	 * indicates the entire Certification is at scope.
	 * @param certificationId - The id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param actorId - actorId of the action.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param recipientId - recipientId of the action
	 * @param recipientTaskUId - recipientTaskUID of the action
	 */
	public void insertGenerateScheduledEvent(Long certificationId, final Date eventTimestamp,
			final Long actorId, final String actorTaskUId, Long recipientId, String recipientTaskUId) {
		// ALL as both line item and detail id gives one scope row that covers the whole
		// certification.
		insertEventWithSingleEventScope(certificationId, 1
				, eventTimestamp, actorId, actorTaskUId, recipientId,  recipientTaskUId, null, null
				, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL
				, EntityType.ALL);
	}

	/**
	 * This method will be used during the auto claim action of a certification.
	 * It will create a CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE
	 * that indicates the entire Certification is at scope.
	 * @param certificationId - The id of the certification that will be autoclaimed
	 * @param actorId - actorId of the action.
	 */
	public void insertClaimAutomaticallyEvent(Long certificationId, final Date eventTimestamp
			, final Long actorId) {
		// Actor only: no task uids and no recipient. The detail id is NONE while the type is ALL.
		insertEventWithSingleEventScope(certificationId, 3
				, eventTimestamp, actorId, null, null,  null, null, null
				, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, CertificationConstants.ACTION_HISTORY_ID_TYPE_NONE
				, EntityType.ALL);
	}

	/**
	 * This method will be used during the call to generate_reassigned_task. It will
	 * create a CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that
	 * indicates the entire Certification is at scope.
	 * @param certificationId - the id of the certification that will be generated
	 * @param actorId - actorId of the action.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param recipientId - recipientId of the action
	 * @param recipientTaskUId - recipientTaskUID of the action
	 * @param relatedCertId - the related certification id
	 */
	public void insertGenerateReassignedEvent(Long certificationId, final Date eventTimestamp
			, final Long actorId, final String actorTaskUId, Long recipientId, String recipientTaskUId
			, Long relatedCertId) {
		// The related certification id is passed through and stored with the event.
		insertEventWithSingleEventScope(certificationId, 2
				, eventTimestamp, actorId, actorTaskUId, recipientId,  recipientTaskUId, relatedCertId, null
				, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL
				, EntityType.ALL);
	}
	
	/**
	 * This method will be used during the phase 1 call to reassign_task. It will
	 * create a CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that
	 * indicates the list of LineItemEIds that have been re-assigned.
	 * @param certificationId - the id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param actorId - actorId of the action.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param recipientId - recipientId of the action
	 * @param recipientTaskUId - recipientTaskUID of the action
	 * @param comments - The comments from the reassign task
	 * @param relatedCertId - the related certification id
	 * @param listOfLineItemEIds - The lineItemEIds that are going to be reassigned
	 */
	public void insertReassignEvent (Long certificationId, final Date eventTimestamp
			, final Long actorId, final String actorTaskUId, Long recipientId, String recipientTaskUId
			, String comments, Long relatedCertId, List<Long> listOfLineItemEIds)
	{
		// The call order is relatedCertId then comments, matching insertEventWithLineItemScope.
		insertEventWithLineItemScope (certificationId, 5
				, eventTimestamp, actorId, actorTaskUId, recipientId, recipientTaskUId,
				relatedCertId, comments, listOfLineItemEIds,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * This method will be used during the call to delegate_task. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates the
	 * list of LineItemEIds that have been delegated.
	 * @param certificationId - the id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param actorId - actorId of the action.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param recipientId - recipientId of the action
	 * @param delegatedTaskUId - recipientTaskUID of the action
	 * @param comments - The comments from the delegation
	 * @param listOfLineItemEIds - The lineItemEId that are going to be delegated
	 * @param listOfDelegatedTaskActions - the delegated task actions used for the phase2 scope
	 */
	public void insertDelegateEvent (Long certificationId, final Date eventTimestamp, final Long actorId,
			final String actorTaskUId, Long recipientId, String delegatedTaskUId, String comments,
			List<Long> listOfLineItemEIds, List<CertificationTaskAction> listOfDelegatedTaskActions) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		addEventData(6, certificationId, actorId, actorTaskUId,
				recipientId, delegatedTaskUId, comments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		// The scope depends on the certification's current state. Phase 1 records whole line
		// items; phase 2 records the details of the delegated task actions.
		Integer certState = getCertificationState(certificationId);
		//If Phase1, then we add all LineItemsAsType LineItem (Entire LineItem)
		if(certState.equals(CertificationConstants.STATE_PHASE_1) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_V) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_D)) {
			addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
					CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL,
					actionHistoryScopeList);
		} else if (certState.equals(CertificationConstants.STATE_PHASE_2) ||
				   certState.equals(CertificationConstants.STATE_PHASE_2_V) ||
				   certState.equals(CertificationConstants.STATE_PHASE_2_D)) {
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId
					, listOfDelegatedTaskActions, actionHistoryScopeList);
		}
		// In any other state the delegate event is stored with no scope rows.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used during the call to undelegate_task. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates the
	 * list of LineItemEIds that have been undelegated.
	 * @param certificationId - the id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param actorId - actorId of the action.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param listOfUndelegatedTaskActions - the list of CertificationTaskAction that are now undelegated
	 * @param comments - the comments from the undelegation
	 */
	public void insertUnDelegateEvent (Long certificationId, final Date eventTimestamp, final Long actorId
			,final String actorTaskUId, List<CertificationTaskAction> listOfUndelegatedTaskActions, String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		// During undelegate only we create ACTION_HISTORY entries per unique
		// certTaskActionTaskUId
		List<CertificationTaskAction> ListOfUniqueUndelegatedTaskActions = new ArrayList<CertificationTaskAction>();
		Set<String> uniqueTaskUIds = new HashSet<String>();
		// Undelegation writes one event per distinct task uid. The first action seen for a uid
		// supplies that event's recipient id; null entries are left out.
		for (CertificationTaskAction a : listOfUndelegatedTaskActions) {
			if (a != null && !uniqueTaskUIds.contains(a.getTaskUid())) {
				uniqueTaskUIds.add(a.getTaskUid());
				ListOfUniqueUndelegatedTaskActions.add(a);
			}
		}
		for(CertificationTaskAction undelegatedTaskAction : ListOfUniqueUndelegatedTaskActions) {
			addEventData(7, certificationId, actorId,
					 actorTaskUId, undelegatedTaskAction.getReviewerId(), undelegatedTaskAction.getTaskUid()
					 , comments, eventTimestamp, null, actionHistoryList);
		}
		// The state is read after the events are built. The scope loops that follow walk the full
		// input list, duplicates included, so one event can get a scope row for each of its
		// actions.
		Integer certState = getCertificationState(certificationId);
		//If Phase1, then we add all LineItemsAsType UNDELEGATE
		if(certState.equals(CertificationConstants.STATE_PHASE_1) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_V) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_D)) {
			for(CertificationTaskAction undelegatedTaskAction : listOfUndelegatedTaskActions) {
				if(undelegatedTaskAction == null) continue;
				Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, undelegatedTaskAction.getTaskUid());
				// Actions whose task uid matches no event built above get no scope row.
				if(eventId != null) {
					// In phase 1 the action's own entity id is the line item, with ALL as the
					// detail. Each undelegated line item is recorded as a whole.
					addEventScope(certificationId, eventId, undelegatedTaskAction.getEntityId(),
							CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL,
							actionHistoryScopeList, certType);
				}
			}
		} else if (certState.equals(CertificationConstants.STATE_PHASE_2) ||
				   certState.equals(CertificationConstants.STATE_PHASE_2_V) ||
			certState.equals(CertificationConstants.STATE_PHASE_2_D)) {
			for(CertificationTaskAction undelegatedTaskAction : listOfUndelegatedTaskActions) {
				if(undelegatedTaskAction == null) continue;
				Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, undelegatedTaskAction.getTaskUid());
				// In phase 2 the parent entity id is the line item and the action's entity id and
				// type are the detail. Actions without a parent add no row.
				if(undelegatedTaskAction.getParentEntityId() != null) {
					addEventScope(certificationId, eventId, undelegatedTaskAction.getParentEntityId(),
							undelegatedTaskAction.getEntityId(), undelegatedTaskAction.getEntityType(),
							actionHistoryScopeList, certType);
				}
			}
		}
		// In any state other than the phase 1 and phase 2 variants, the events are still stored,
		// with no scope rows.
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used during any phase1 LineItem decision call (claim,
	 * revoke, or abstained). It will create a CERT_ACTION_HISTORY
	 * record with the CERT_ACTION_HISTORY_SCOPE that indicates the list of LineItemEIds
	 * that have been decisioned.
	 * @param certificationId - the id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param certified - the decision that was made from the phase1 reconciliation.
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param listOfLineItemEIds - the list of LineItemEIds that are going to be decisioned
	 * @param lineItemEntityType - the entity type of the line items
	 * @param comments - the comments from the decision
	 */
	public void insertLineItemDecisionEvent(Long certificationId, final Date eventTimestamp
			, Integer certified, String actorTaskUId, List<Long> listOfLineItemEIds
			, EntityType lineItemEntityType, String comments)
	{
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		final Integer actionHistoryEvent = getLineItemAction(certified);
		// A decision that getLineItemAction does not map yields null, and then nothing at all is
		// stored.
		if(actionHistoryEvent != null) {
			addEventData(actionHistoryEvent, certificationId, null, actorTaskUId, null, null,
					comments, eventTimestamp, null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			// 4 is the value getLineItemAction gives for LINE_ITEM_CLAIMED. Only a claim produces
			// two events: one for the line items as a whole and one for their remaining details.
			if(actionHistoryEvent.equals(4)) {
				// If the decision is claim, we need to check to see if there are any details that still
				// exist. If they do exist within the remaining scope, a second event is
				// scoped to those details.
				addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
						CertificationConstants.ACTION_HISTORY_ID_TYPE_NONE, EntityType.NONE,
						actionHistoryScopeList);

				// The second event for the remaining details
				addEventData(26, certificationId, null,
						actorTaskUId, null, null, comments, eventTimestamp, null, actionHistoryList);
				// Index 1 holds the second event only because this method's list started empty and
				// the first event sits at index 0.
				eventId = actionHistoryList.get(1).getEventId(); // second event
				Set<String> setOfTaskUIds = new HashSet<String>();
				setOfTaskUIds.add(actorTaskUId);
				// A null line item list is looked up as an empty set here.
				Set<Long> setOfLineItemEIds = (listOfLineItemEIds == null) ? new HashSet<Long>()
						: new HashSet<Long>(listOfLineItemEIds);

				List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
				// Getting tasks from actor TaskUID.
				if (actorTaskUId != null) {
					listOfCertTaskActions = certificationTaskManager.getDetailTaskActions(
							setOfTaskUIds, setOfLineItemEIds);
				} else {
					listOfCertTaskActions = certificationTaskManager.getDetailTaskActions(
							setOfLineItemEIds,lineItemEntityType,
							getCertificationState(certificationId),
							Integer.valueOf(1));
				}
				// When no detail actions are found, the second event is still stored, with no
				// scope rows of its own.
				if(listOfCertTaskActions != null && !listOfCertTaskActions.isEmpty()) {
					addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId
							, listOfCertTaskActions, actionHistoryScopeList);
				}

			} else {
				addEventScopeForLineItems(certificationId, listOfLineItemEIds, eventId,
						CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL,
						actionHistoryScopeList);
			}
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method will be used for phase2 LineItem decisions. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates
	 * the line item details of the given task actions that have been decisioned.
	 * @param certificationId - the id of the certification that will be generated
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param actionHistoryEvent - the action history event to store
	 * @param actorTaskUId - actorTaskUId of the action.
	 * @param listOfCertTaskActions - the task actions that are going to be decisioned
	 * @param comments - the comments from the decision
	 */
	private void insertPhase2LineItemDecisionEvent (Long certificationId, final Date eventTimestamp
			, final Integer actionHistoryEvent, String actorTaskUId,
			List<CertificationTaskAction> listOfCertTaskActions, String comments)
	{
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		//Get certification Type
		IdentityCertification idc = idcManager.getCertification(certificationId);
		// The certification is read before the action is checked, even when nothing is stored.
		Integer certType = idc.getType();
		// A null action stores nothing.
		if(actionHistoryEvent != null) {
			addEventData(actionHistoryEvent, certificationId, null, actorTaskUId, null, null,
					comments, eventTimestamp, null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			for(CertificationTaskAction certTaskAction : listOfCertTaskActions) {
			// Only actions with a parent entity id add scope; others are ignored.
			if(certTaskAction.getParentEntityId() != null) {
				addEventScope(certificationId, eventId, certTaskAction.getParentEntityId(),
						certTaskAction.getEntityId(), certTaskAction.getEntityType(),
						actionHistoryScopeList, certType);
			}
			}
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method will be used during the call to Close. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates
	 * the entire Certification is at scope.
	 * @param certificationId - The id of the certification that will be closed
	 * @param eventTimestamp - the eventTimestamp of the action
	 */
	public void insertCloseEvent(Long certificationId, final Date eventTimestamp) {
		insertEventWithSingleEventScope(certificationId, 14
				,eventTimestamp, null, null, null, null, null, null, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * This method will be used during the enterP1 call. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates
	 * the entire Certification is at scope.
	 * @param certification - the certification object
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param recipientTaskUId - the recipientTaskUID of the action being stored
	 */
	public void insertEnterP1Event(IdentityCertification certification, final Date eventTimestamp
			, String recipientTaskUId) {
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		// The recipient is the reviewer of the given task, and the actor is the cert server id, so
		// addEventData does no user lookup for it.
		insertEventWithSingleEventScope(certification.getId(), 15
				,eventTimestamp, CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, recipientId
				,recipientTaskUId, null, null, CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL
				,CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL);
	}

	/**
	 * This method will be used during the phase1 entry of UserVerification into
	 * the tasks lifecycle. It will create a CERT_ACTION_HISTORY record with the
	 * CERT_ACTION_HISTORY_SCOPE that indicates the entire Certification is at scope.
	 * @param certification object
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param recipientTaskUId - the recipientTaskUid
	 */
	public void insertEnterPhase1VerificationEvent(IdentityCertification certification,
			final Date eventTimestamp, String recipientTaskUId) {
		// The recipient is the reviewer of the given task. A task uid with no task info cannot
		// supply a reviewer.
		CertificationTaskInfo p1TaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = p1TaskInfo.getReviewerId();
		insertEventWithSingleEventScope(certification.getId(),
				17,
				eventTimestamp,
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
				null,
				recipientId,
				recipientTaskUId,
				null,
				null,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				EntityType.ALL);
	}

	/**
	 * This method will be used during the enterP2 call. It will create a
	 * CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates the
	 * list of LineItemEIds that are now in Phase2.
	 * @param certification object
	 * @param eventTimestamp - the eventTimestamp of the action
	 */
	public void insertEnterPhase2Event(IdentityCertification certification,
			final Date eventTimestamp) {
		// Both phase 2 entry events pass STATE_PHASE_2 to select the tasks; only the action
		// differs.
		insertPhase2TransitionEvents(certification.getId(), eventTimestamp,
				18,
				CertificationConstants.STATE_PHASE_2);
	}

	/**
	 * This method will be used during the phase2 entry of UserVerification into
	 * the tasks lifecycle. It will create a CERT_ACTION_HISTORY record with the
	 * CERT_ACTION_HISTORY_SCOPE that indicates the list of LineItems that will be
	 * entering verification in P2.
	 * @param certification object
	 * @param eventTimestamp - the eventTimestamp of the action
	 */
	public void insertEnterPhase2VerificationEvent(IdentityCertification certification,
			final Date eventTimestamp) {
		insertPhase2TransitionEvents(certification.getId(), eventTimestamp,
				20,
				CertificationConstants.STATE_PHASE_2);
	}

	/**
	 * This method will be used during the entry into finalReview. It will create
	 * a CERT_ACTION_HISTORY record with the CERT_ACTION_HISTORY_SCOPE that indicates
	 * the entire Certification is at scope.
	 * @param certification object
	 * @param eventTimestamp - the eventTimestamp of the action
	 * @param recipientTaskUId - the recipientTaskUid
	 */
	public void insertEnterFinalReviewEvent(IdentityCertification certification, 
			final Date eventTimestamp, String recipientTaskUId) {
		// The recipient is the final review task's reviewer, and the actor is the cert server id.
		CertificationTaskInfo finalReviewTaskInfo = certificationTaskManager.getTaskInfo(recipientTaskUId);
		Long recipientId = finalReviewTaskInfo.getReviewerId();
		insertEventWithSingleEventScope(certification.getId(),
				21,
				eventTimestamp,
				CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID,
				null,
				recipientId,
				recipientTaskUId,
				null,
				null,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL,
				EntityType.ALL);
	}

	/**
	 * This private method is used to fire phase 2 entry action history events. It also
	 * sets the scope for each of the phase2 recipients.
	 * @param certificationId - the certification Id
	 * @param eventTimestamp - the eventTimestamp
	 * @param transitionEvent - the transitionEvent
	 * @param certificationState - the certification State
	 */
	private void insertPhase2TransitionEvents(final Long certificationId,
			final Date eventTimestamp, final Integer transitionEvent,
			final Integer certificationState) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		List<CertificationTaskInfo> listOfTasks = certificationTaskManager.getTaskInfo(
				certificationId, certificationState);
		// With no tasks found for the given state, nothing is stored, not even an empty batch.
		if(listOfTasks != null && !listOfTasks.isEmpty()) {
			for(CertificationTaskInfo taskInfo : listOfTasks) {
				Long recipientId = taskInfo.getReviewerId();
				List<CertificationTaskAction> listOfP2TaskActions = new ArrayList<CertificationTaskAction>();
				listOfP2TaskActions = certificationTaskManager.getTaskActionByTaskUid(taskInfo.getUid());
				// Tasks without any task actions get no event at all. The result holds one event
				// per task that has actions.
				if(listOfP2TaskActions != null && !listOfP2TaskActions.isEmpty()) {
					addEventData(transitionEvent, certificationId,
							CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID, null, 
							recipientId, taskInfo.getUid(), null, eventTimestamp, null, actionHistoryList);
					// The event just added is found again by its recipient task uid, which is this
					// task's uid. The first event in the list with that uid wins.
					Long eventId = getEventIdByRecipientTaskUId(actionHistoryList, taskInfo.getUid());
					if(listOfP2TaskActions != null && !listOfP2TaskActions.isEmpty()) {
						for(CertificationTaskAction certTaskAction : listOfP2TaskActions) {
							//This is checking that the parentEntityIds exist and also checking that
							//the certTaskAction is for a task of this particular recipient. If this is
							//not present, we will write all listed recipients with the same scope.
							if(certTaskAction.getParentEntityId() != null &&
							   Objects.equals(certTaskAction.getReviewerId(), recipientId)) {
								addEventScope(certificationId, eventId,
										certTaskAction.getParentEntityId(), certTaskAction.getEntityId(),
										certTaskAction.getEntityType(), actionHistoryScopeList, certType);
							}
						}
					}
				}
			}
			// All events and scope rows for every task go in one insertActionHistory call.
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method is a center point for inserting all reviewTaskAction event
	 * data into the ACTION_HISTORY tables. It will check to
	 * see what particular state or event the review task phase is part of for
	 * proper scoping.
	 * @param certificationId - the certificationId from the event
	 * @param eventTimestamp - the eventTimestamp from the event
	 * @param reviewTaskEvent - the reviewTaskEvent type (reviewed, resetted, valid, completed)
	 * @param actorId - the actorId from the event
	 * @param actorTaskUId - the actorTaskUid from the event
	 * @param recipientId - the recipientId from the event
	 * @param recipientTaskUId - the recipientTaskUid from the event
	 * @param listOfReviewTaskActions - the task actions that act as a basis for the event.
	 * @param certState - the certState or stage that the certTaskAction Occured in.
	 */
	public void insertReviewTaskEvent (Long certificationId, final Date eventTimestamp,
			Integer reviewTaskEvent, Long actorId, String actorTaskUId, Long recipientId,
			String recipientTaskUId, List<CertificationTaskAction> listOfReviewTaskActions,
			Integer certState) {
		// An empty or null action list stores nothing. The certification is not even read.
		if (listOfReviewTaskActions != null && !listOfReviewTaskActions.isEmpty()) {
			IdentityCertification idc = idcManager.getCertification(certificationId); 
			Integer certType = idc.getType(); 
			List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
			List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
			addEventData(reviewTaskEvent, certificationId, actorId, actorTaskUId,
					recipientId, recipientTaskUId, null, eventTimestamp, null, actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			// In phase 2 states the scope is per detail: the parent entity id is the line item.
			if(certState.equals(CertificationConstants.STATE_PHASE_2) ||
			   certState.equals(CertificationConstants.STATE_PHASE_2_V) ||
			   certState.equals(CertificationConstants.STATE_PHASE_2_D)) {
				for(CertificationTaskAction certTaskAction : listOfReviewTaskActions) {
					EntityType entityType = certTaskAction.getEntityType();
					//If not part of a phaseTransition or P2 taskDTO
					if(certTaskAction.getParentEntityId() != null) {
						addEventScope(certificationId, eventId, certTaskAction.getParentEntityId(),
								certTaskAction.getEntityId(), entityType, actionHistoryScopeList, certType);
					}
				}
			} else {
				for(CertificationTaskAction certTaskAction : listOfReviewTaskActions) {
					// Outside phase 2, only actions with neither a parent nor a recipient count.
					// Their entity id is recorded as a whole line item with ALL as the detail.
					if(certTaskAction.getParentEntityId() == null && certTaskAction.getRecipientId() == null) {
						addEventScope(certificationId, eventId, certTaskAction.getEntityId(),
								CertificationConstants.ACTION_HISTORY_ID_TYPE_ALL, EntityType.ALL,
								actionHistoryScopeList, certType);
					}
				}
			}
			// The event is stored even when no action passed the filter, leaving it with no scope
			// rows.
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method will be used to store the decisionEvent data from the phase2 User
	 * Decisions on line item content. (Roles/Accounts/EntitlementAssignments)
	 * @param certificationId - the certification Id
	 * @param eventTimestamp - the event timestamp
	 * @param certified - the certification decision value
	 * @param actorTaskUId - the actor taskUid
	 * @param lineItemEId - the attached LineItemEId to the decisionable data
	 * @param roleEntityIds - the userRoleAssignmentEntityIds for storage
	 * @param accountEntityIds - the accountEntityIds for storage
	 * @param accountAttributeEntityIds - the entitlementAssignmentEntityIds for storage
	 * @param comments - the comments from the decision.
	 */
	public void insertUserEntitlementsDecisionEvent (Long certificationId, final Date eventTimestamp
			, Integer certified, String actorTaskUId, Long lineItemEId, List<Long> roleEntityIds,
			List<Long> accountEntityIds, List<Long> accountAttributeEntityIds, String comments)
	{
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		// An unmapped decision gives a null action, which is stored as is.
		final Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null,
				comments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		// All three lists must be non-null. The event is stored even when all of them are empty.
		if(roleEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, roleEntityIds,
					EntityType.USER_ROLE, actionHistoryScopeList);
		}
		if(accountEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, accountEntityIds,
					EntityType.ACCOUNT, actionHistoryScopeList);
		}
		if(accountAttributeEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, accountAttributeEntityIds,
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
		}
		//Add all of the above LineItemScopeChanges
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used during the UserCertification report for phase2
	 * certification. It will create a CERT_ACTION_HISTORY and CERT_ACTION_HISTORY_SCOPE
	 * based on the list of line Items asociated to the actionHistoryEvent in the 
	 * IDC Report Generation Algorithm.
	 * @param certificationId - The certification Id
	 * @param eventTimestamp - the event timestamp
	 * @param certified - the decision made from the UserReportDTO
	 * @param actorTaskUId - the actorTaskUid
	 * @param roleEntityIds - line Item (and List) role entity ids.
	 * @param accountEntityIds - line Item (and List) account entity ids
	 * @param accountAttributeEntityIds - line item (and list) entitlement assignment
	 * 		entityIds
	 * @param comments - the comments from the decision
	 */
	public void insertUserCertificationPhase2LineItemDecisionEvent(Long certificationId,
			final Date eventTimestamp, Integer certified, String actorTaskUId
			, Set<Long> roleEntityIds, Set<Long>accountEntityIds
			, Set<Long> accountAttributeEntityIds, String comments) {
		final Integer actionHistoryEvent = getLineItemAction(certified);
		Set<String> taskUids = new HashSet<String>();
		taskUids.add(actorTaskUId);
		List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
		listOfCertTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds,
				accountEntityIds, accountAttributeEntityIds);
		// With no matching task actions nothing is stored. An unmapped decision also stores
		// nothing further down.
		if(listOfCertTaskActions != null && !listOfCertTaskActions.isEmpty()) {
			insertPhase2LineItemDecisionEvent(certificationId, eventTimestamp, actionHistoryEvent,
					actorTaskUId, listOfCertTaskActions, comments);
		}
	}

	/**
	 * This method is used to return the undelegationContent for the
	 * undelegate and complete behavior. It will split the processing
	 * based on phase1 and phase2 and generate the appropriate undelegated
	 * taskActions.
	 * @param certificationId - the certificationId to search by
	 * @param actorTaskUId - the actorTaskUid used to generate the
	 * 		userCertification
	 * @param userEntityIds - the userEntityIds for the userCertification
	 * @param roleEntityIds - the roleEntityIds from the userCertification
	 * @param appInstanceEntityIds - the appInstanceEntityIds from
	 * 		the userCertification
	 * @param entitlementDefinitionEntityIds - the entitlementDefinitionEntityIds
	 * 		from the userCertification
	 * @return List<CertificationTaskAction> - the list of undelegationTaskActions
	 */
	public List<CertificationTaskAction> getUserCertificationUndelegatedTaskActions(
			Long certificationId, String actorTaskUId, List<Long> userEntityIds,
			List<Long> roleEntityIds, List<Long> appInstanceEntityIds,
			List<Long> entitlementDefinitionEntityIds){
		Integer certState = getCertificationState(certificationId);
		List<CertificationTaskAction> listOfUndelegatedTaskActions = new
				ArrayList<CertificationTaskAction>();
		//During Phase1, the context is anything associated with a particular userEntity
		//Otherwise, we do it based on the subTask content on the detailed tasks
		if(certState.equals(CertificationConstants.STATE_PHASE_1) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_V) ||
		   certState.equals(CertificationConstants.STATE_PHASE_1_D)) {
			listOfUndelegatedTaskActions = certificationTaskManager.getDelegatedTaskActions(
					userEntityIds, EntityType.USER, certificationId);
		//If not phase 1, then the undelegate request is issued from Complete in a subList,
		//therefore we need to look through all of the allowed entityIds and see if there
		//are any that are still delegated.
		} else if (certState.equals(CertificationConstants.STATE_PHASE_2) ||
				   certState.equals(CertificationConstants.STATE_PHASE_2_V) ||
				   certState.equals(CertificationConstants.STATE_PHASE_2_D)) {
			List<CertificationTaskAction> currentActions = new ArrayList<CertificationTaskAction>();
			//Missing id lists default to empty sets.
			Set<Long> roleIds = (roleEntityIds == null) ? new HashSet<Long>() : new HashSet<Long>(roleEntityIds);
			Set<Long> appInstanceIds = (appInstanceEntityIds == null) ? new HashSet<Long>() : new HashSet<Long>(appInstanceEntityIds);
			Set<Long> entitlementDefinitionIds = (entitlementDefinitionEntityIds == null) ? new HashSet<Long>() : new HashSet<Long>(entitlementDefinitionEntityIds);
			Set<Long> roleEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
					certificationId, actorTaskUId, roleIds, EntityType.USER_ROLE, false);
			Set<Long> accountEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
					certificationId, actorTaskUId, appInstanceIds, EntityType.ACCOUNT, false);
			Set<Long> accountAttributeEIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(
					certificationId, actorTaskUId, entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
			//If the taskUid of the original complete taskDTO is available, then we should use that, otherwise use
			//the entities (getCurrentActionsByEntities)
			if(actorTaskUId != null) {
				//We have the task, then get the options
				currentActions = certificationTaskManager.getTaskActions(actorTaskUId);
			} else {
				currentActions = getCurrentActionsByEntities(roleEIds, accountEIds
						, accountAttributeEIds, certState, 1);
			}
			// We find all of the values from the current actions that are delegated from the list of
			//entityIds
			if(roleEIds != null && !roleEIds.isEmpty()) {
				//We are looking for delegated values
				roleEIds = getFilteredEntityIds(roleEIds, EntityType.USER_ROLE,
						CertificationConstants.LINE_ITEM_DELEGATED, currentActions);
				}
			if(accountEIds != null && !accountEIds.isEmpty()) {
				//We are looking for delegated values
				accountEIds = getFilteredEntityIds(accountEIds, EntityType.ACCOUNT,
						CertificationConstants.LINE_ITEM_DELEGATED, currentActions);
				}
			if(accountAttributeEIds != null && !accountAttributeEIds.isEmpty()) {
				//We are looking for delegated values
				accountAttributeEIds = getFilteredEntityIds(accountAttributeEIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE,
						CertificationConstants.LINE_ITEM_DELEGATED, currentActions);
				}
			Set<String> taskUids = new HashSet<String>();
			taskUids.add(actorTaskUId);
			// The final lookup is limited to the actor task uid. A null uid is put into the set
			// unchanged.
			listOfUndelegatedTaskActions = getListOfUserCertTaskActionsByEntityIds(
					taskUids, roleEIds, accountEIds, accountAttributeEIds);
			}
		return listOfUndelegatedTaskActions;
	}

	/**
	 * This method is to return a List of all of the Task Actions that are in scope and
	 * current for the userCertification process. It is biased by entityIds.
	 * @param roleEntityIds - The userCertification roleIds
	 * @param accountEntityIds - The userCertification accountIds
	 * @param accountAttributeEntityIds - the userCertification entitlementAssignments
	 * @param certState - the certification State
	 * @param reviewerType - the reviewerType (REVIEW/RECONCILE)
	 * @return List of CertificationTaskAction
	 * 
	 */
	private List<CertificationTaskAction> getCurrentActionsByEntities(
			Set<Long> roleEntityIds, Set<Long> accountEntityIds,
			Set<Long> accountAttributeEntityIds, Integer certState,
			Integer reviewerType) {
		List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
		List<CertificationTaskAction> roleActions;
		// Null or empty sets are not queried, and a null result from a query adds nothing. The
		// list is never null.
		if(roleEntityIds != null && !roleEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(roleEntityIds,
					EntityType.USER_ROLE, certState, reviewerType);
			if(roleActions != null) {
				actions.addAll(roleActions);
			}
		}
		if(accountEntityIds != null && !accountEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(accountEntityIds,
					EntityType.ACCOUNT, certState, reviewerType);
			if(roleActions != null) {
				actions.addAll(roleActions);
			}
		}
		if(accountAttributeEntityIds != null && !accountAttributeEntityIds.isEmpty()) {
			roleActions = certificationTaskManager.getTaskActions(accountAttributeEntityIds,
					EntityType.ACCOUNT_ATTRIBUTE_VALUE, certState, reviewerType);
			if(roleActions != null) {
				actions.addAll(roleActions);
			}
		}
		return actions;
	}

	/**
	 * This method is to filter general entitlements found in the table based on
	 * an action type on the particular entitlements.
	 * @param entityIds - the general entityIds found in the DB
	 * @param entityType - the EntityType text
	 * @param lineItemAction - the line item action value
	 * @param actions - the list of actions to compare with the entityIds
	 * @return Set of longs
	 */
	private Set<Long> getFilteredEntityIds (Set<Long> entityIds,EntityType entityType
			, Integer lineItemAction, List<CertificationTaskAction> actions) {
		Set<Long> filteredIds = new HashSet<Long>();
		
		// A null action list is treated as empty, which yields an empty result for any input ids.
		if(actions == null)
			actions = new ArrayList<CertificationTaskAction>();
		
		for(Long eId : entityIds) {
			for(CertificationTaskAction a : actions) {
				// An id is kept when any action has the same entity type and entity id and a
				// matching action. A null lineItemAction matches every action. Example: ids {5,
				// 7}, with actions only for 7, gives {7}. Each id is checked against every action,
				// so the cost grows with ids times actions.
				if( a.getEntityType().equals(entityType)
						&& a.getEntityId().equals(eId)
						&& (
							(null == lineItemAction) || lineItemAction.equals(a.getAction())
						   )
				  ) {
					filteredIds.add(eId);
				}
			}
		}
		return filteredIds;
	}

	/**
	 * This method will be used for complete events in phase2. It will accept
	 * a list of userEntityIds from the UserCertification and a taskUid and 
	 * build the entire CERT_ACTION_HISTORY and CERT_ACTION_HISTORY_SCOPE.
	 * This method adds the remaining content that was reported in the UserCertification
	 * in the report.
	 * @param certificationId - the certification in question
	 * @param eventTimestamp - the eventTimestamp for the action
	 * @param taskUid - the taskUid for the complete
	 * @param userEntityIds - the userEntityIds from the completion of the report
	 * @param certificationComments - the comments for the complete event
	 * @param actionHistoryList - list of IDCActionHistory items
	 * @param actionHistoryScopeList - list of IDCActionHistoryScope items
	 */
	public void createCompleteEventForRemainingUserContent(Long certificationId,
			final Date eventTimestamp, String taskUid, List<Long> userEntityIds,
			String certificationComments,List<IDCActionHistory> actionHistoryList, 
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		// Uses action 8, the same value getAction returns for STATUS_CERTIFIED. The remaining,
		// undecided content is thus recorded under that decision.
		addEventData(8, certificationId, null, taskUid,
				null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		// The last element is the event just added, even when the list already holds events. Nothing is
		// stored here: the caller owns both lists and must pass them to insertActionHistory.
		Long eventId = actionHistoryList.get(actionHistoryList.size()-1).getEventId();
		addEventScopeForRemainingUserContent(certificationId, userEntityIds, eventId, actionHistoryScopeList,
				taskUid);
	}

	/**
	 * This private method is called from the createCompleteEventForRemaining
	 * user certification method. It will get user content associated with the
	 * original taskUid for a particular user Entities.
	 * @param certificationId - The certification scope
	 * @param userEntityIds - the userEntityIds from the UserCertificationSearch
	 * @param eventId - the eventId for the event being stored.
	 * @param actionHistoryScopeList - the actionHistoryScope List
	 * @param taskUid - the taskUid from the event
	 */
	private void addEventScopeForRemainingUserContent(Long certificationId
			,List<Long> userEntityIds, Long eventId
			,List<IDCActionHistoryScope> actionHistoryScopeList
			,String taskUid) {
		// Each user gets scope rows for whatever roles, accounts and account attribute values are
		// still undecided under the task.
		for(Long userEntityId : userEntityIds) {
			//Get Roles Remaining
			List<Long> roleEIds = getRemainingContentIds(userEntityId
					,EntityType.USER, EntityType.USER_ROLE, taskUid);
			//Get Accounts Remaining
			List<Long> accountEIds = getRemainingContentIds(userEntityId
					,EntityType.USER, EntityType.ACCOUNT, taskUid);
			//Get Entitlement Assignments Remaining
			List<Long> accountAttributeEIds = getRemainingContentIds(userEntityId
					,EntityType.USER, EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid);
			if(roleEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId,
						roleEIds, EntityType.USER_ROLE, actionHistoryScopeList);
			}
			if(accountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId,
						accountEIds, EntityType.ACCOUNT, actionHistoryScopeList);
			}
			if(accountAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, userEntityId, eventId,
						accountAttributeEIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	/**
	 * This method is used during the reassign of a user certification in phase2.
	 * This will create action history events and scope for the reassigned content
	 * associated with the reassigned event.
	 * @param certificationId - the certificationId in scope
	 * @param eventTimestamp - the eventTimestamp for the event creation
	 * @param actorTaskUId - the actorTaskUid
	 * @param recipientId - the recipientId of the task
	 * @param recipientTaskUId - the recipientTaskUid
	 * @param entityMap - the entityMap that contains each of the associated
	 * 		entityIds and entity Types that were reassigned within the userCertificaiton
	 * @param comments - the comments from the reassign
	 */
	public void insertUserCertificationPhase2ReassignEvent(Long certificationId,
			final Date eventTimestamp, String actorTaskUId, Long recipientId,
			String recipientTaskUId, Map<EntityType, Set<Long>> entityMap, String comments) {
		// Types missing from the map come back as null sets and are not queried.
		Set<Long> roleEntityIds = entityMap.get(EntityType.USER_ROLE);
		Set<Long> accountEntityIds = entityMap.get(EntityType.ACCOUNT);
		Set<Long> accountAttributeEntityIds = entityMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		Set<String> taskUids = new HashSet<String>();
		taskUids.add(recipientTaskUId);
		List<CertificationTaskAction> listOfReassignedTaskActions = new ArrayList<CertificationTaskAction>();
		listOfReassignedTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds,
				accountEntityIds, accountAttributeEntityIds);
		// Nothing is stored unless at least one reassigned task action is found under the
		// recipient's task.
		if(listOfReassignedTaskActions != null && !listOfReassignedTaskActions.isEmpty()) {
			addEventData(5, certificationId, null, actorTaskUId,
					recipientId, recipientTaskUId, comments, eventTimestamp, null , actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId
					, listOfReassignedTaskActions, actionHistoryScopeList);
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method is used during the complete of a user certification in phase2.
	 * This will create action history events and scope for the completed content
	 * associated with the completed event.
	 * @param certificationId - the certificationId in scope
	 * @param eventTimestamp - the eventTimestamp for the event creation
	 * @param certified - the certification decision value
	 * @param actorTaskUId - the actorTaskUid
	 * @param roleEntityIds - role entity ids
	 * @param accountEntityIds - account entity ids
	 * @param accountAttributeEntityIds - EntitlementAssignment entity ids
	 * @param comments - the comments from the complete
	 */
	public void insertUserCertificationPhase2CompleteEvent(Long certificationId,
			final Date eventTimestamp, Integer certified, String actorTaskUId,
			Set<Long> roleEntityIds, Set<Long> accountEntityIds
			,Set<Long> accountAttributeEntityIds, String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		final Integer action = getAction(certified);
		Set<String> taskUids = new HashSet<String>();
		taskUids.add(actorTaskUId);
		List<CertificationTaskAction> listOfCompletedTaskActions = new ArrayList<CertificationTaskAction>();
		listOfCompletedTaskActions = getListOfUserCertTaskActionsByEntityIds(taskUids, roleEntityIds,
				accountEntityIds, accountAttributeEntityIds);
		// Nothing is stored unless at least one of the actor task's actions matches the ids.
		if(listOfCompletedTaskActions != null && !listOfCompletedTaskActions.isEmpty()) {
			addEventData(action, certificationId, null, actorTaskUId, null, null,
					comments, eventTimestamp, null , actionHistoryList);
			Long eventId = actionHistoryList.get(0).getEventId();
			addEventScopeForLineItemDetailByCertTaskActions(certificationId, eventId
					, listOfCompletedTaskActions, actionHistoryScopeList);
			actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		}
	}

	/**
	 * This method will be used to locate certain certificationTaskActions based on
	 * a group of collecitons of entityIds. ie: Role, Accounts, Entitlement Assignments
	 * and the proper taskUid that will be used for obtaining those entityIds for 
	 * processing.
	 * @param taskUids - the taskUid that will be used to obtain those entityIds
	 * @param roleEntityIds - role entity ids
	 * @param accountEntityIds - account entity ids
	 * @param accountAttributeEntityIds - EntitlementAssignment entity ids
	 * @return List<CertificationTaskAction>
	 */
	private List<CertificationTaskAction> getListOfUserCertTaskActionsByEntityIds(Set<String> taskUids,
			Set<Long> roleEntityIds, Set <Long> accountEntityIds, Set<Long> accountAttributeEntityIds) {
		Set<EntityType> entityTypes = new HashSet<EntityType>();
		List<CertificationTaskAction> listOfUserCertificationTaskActions = new ArrayList<CertificationTaskAction>();
		// Sets that CertificationUtil.isValidEntitySet rejects are not queried. If all three are
		// rejected, the list is empty.
		if(CertificationUtil.isValidEntitySet(roleEntityIds)) {
			entityTypes.add(EntityType.USER_ROLE);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, roleEntityIds, entityTypes));
		}
		if(CertificationUtil.isValidEntitySet(accountEntityIds)) {
			// The one type set is cleared before each query, so each lookup asks for exactly one
			// entity type. Results are appended in role, account, account attribute order.
			entityTypes.clear();
			entityTypes.add(EntityType.ACCOUNT);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, accountEntityIds, entityTypes));
		}
		if(CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			entityTypes.clear();
			entityTypes.add(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
			listOfUserCertificationTaskActions.addAll(certificationTaskManager.getTaskActions(taskUids, accountAttributeEntityIds, entityTypes));
		}
		return listOfUserCertificationTaskActions;
	}

	/**
	 * This method will be used for complete events in phase2. It will accept
	 * a list of ApplicationInstanceEntityIds from the ApplicationInstanceCertification and a
	 * taskUid and build the entire CERT_ACTION_HISTORY and
	 * CERT_ACTION_HISTORY_SCOPE. This method adds the remaining content that was reported
	 * in the ApplicationInstanceCertification in the report.
	 * @param certificationId - the certification in question
	 * @param eventTimestamp - the eventTimestamp for the action
	 * @param taskUid - the taskUid for the complete
	 * @param applicationInstanceEntityIds - the ApplicationInstanceEntityIds found in complete
	 * @param certificationComments - the comments for the complete event
	 * @param actionHistoryList - list of IDCActionHistory items
	 * @param actionHistoryScopeList -  list of IDCActionHistoryScope items
	 */
	public void createCompleteEventForRemainingApplicationInstanceContent
			(Long certificationId, Date eventTimestamp, String taskUid, Set<Long> applicationInstanceEntityIds,
			String certificationComments,List<IDCActionHistory> actionHistoryList, 
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		// Action 8 matches getAction's value for STATUS_CERTIFIED. Unlike the other complete
		// helpers, this one takes its entity ids as a Set.
		addEventData(8, certificationId, null, taskUid,
				null, null, certificationComments, eventTimestamp, null, actionHistoryList);
		// This reads the last element, not the first. The event id is therefore the one just
		// appended even when the caller's list already holds earlier events.
		Long eventId = actionHistoryList.get(actionHistoryList.size()-1).getEventId();
		addEventScopeForRemainingApplicationInstanceContent(certificationId, applicationInstanceEntityIds,
				eventId, actionHistoryScopeList,
				taskUid);
	}

	/**
	 * This private method is called from the createCompleteEventForRemaining
	 * applicationInstance certification method. It will get the entities that
	 * are associated with the complete or reassign certification task taskUid for
	 * the given ApplicationEntityIds
	 * @param certificationId - The certification scope
	 * @param applicationEntityIds - the applicationEntityIds from the ApplicationInstance
	 * 		Search
	 * @param eventId - the eventId for the event being stored.
	 * @param actionHistoryScopeList - the actionHistoryScope List
	 * @param taskUid - the taskUid from the event
	 */
	private void addEventScopeForRemainingApplicationInstanceContent(Long certificationId
			,Set<Long> applicationEntityIds, Long eventId
			,List<IDCActionHistoryScope> actionHistoryScopeList
			,String taskUid) {
		// Accounts and account attribute values still undecided under the task are added per
		// application instance.
		for(Long applicationEntityId : applicationEntityIds) {
			//Get Accounts Remaining by ApplicationEntityId
			List<Long> accountEIds = getRemainingContentIds(applicationEntityId
					,EntityType.APPLICATION_INSTANCE, EntityType.ACCOUNT, taskUid);
			//Get Entitlement Assignments Remaining by ApplicationEntityId (for the taskUid)
			List<Long> accountAttributeEIds = getRemainingContentIds(applicationEntityId
					,EntityType.APPLICATION_INSTANCE, EntityType.ACCOUNT_ATTRIBUTE_VALUE, taskUid);
			//Add to the actionHistoryScopeList
			if(accountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, applicationEntityId, eventId,
						accountEIds, EntityType.ACCOUNT, actionHistoryScopeList);
			}
			if(accountAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, applicationEntityId, eventId,
						accountAttributeEIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	/**
	 * This method will be used to fire Decision events for the
	 * Application Instance Certification Phase1 Reconciliation
	 * Phase. 
	 * @param certificationId - the certificationId
	 * @param eventTimestamp - the eventTimestamp
	 * @param decision - the decision of the user
	 * @param actorTaskUId - the actor taskUid
	 * @param lineItemEId - the LineItemEId for the action
	 * @param acctEntityIds - the accountEntityIds from the report
	 * @param entAsgnEntityIds - entAsgnEntityIds
	 * @param comments - the comments associated with the decision
	 */
	public void insertApplicationInstanceDecisionEvent(Long certificationId,
			Date eventTimestamp, Integer decision, String actorTaskUId,
			Long lineItemEId, Set<Long> acctEntityIds, Set<Long> entAsgnEntityIds,
			String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		final Integer action = getAction(decision);
		addEventData(action, certificationId, null, actorTaskUId, null, null, comments, eventTimestamp,
				null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		// Null or empty sets add no scope. The event is still stored.
		if(acctEntityIds != null && !acctEntityIds.isEmpty()) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, 
					new ArrayList<Long>(acctEntityIds), EntityType.ACCOUNT, actionHistoryScopeList);
		}
		if(entAsgnEntityIds != null && !entAsgnEntityIds.isEmpty()) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, 
					new ArrayList<Long>(entAsgnEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE,
					actionHistoryScopeList);
		}
		//Add all of the above LineItemScopeChanges
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used to fire Decision events for the
	 * Role Certification.
	 * @param certificationId - the certificationId
	 * @param eventTimestamp - the eventTimestamp
	 * @param certified - the decision of the user
	 * @param actorTaskUId - the actor taskUid
	 * @param lineItemEId - the LineItemEId for the action
	 * @param memberEntityIds - the memberEntityIds from the report
	 * @param policyEntityIds - the policyEntityIds
	 * @param policyAttributeEntityIds - the policyAttributeEntityIds
	 * @param comments - the comments associated with the decision
	 */
	public void insertRoleCertificationCertifyEvent (Long certificationId, Date eventTimestamp
			, Integer certified, String actorTaskUId, Long lineItemEId, List<Long> memberEntityIds
			, List<Long> policyEntityIds, List<Long> policyAttributeEntityIds, String comments)
	{
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		final Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null,
				comments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		// Null or empty lists add no scope. The event is still stored.
		if(memberEntityIds != null && memberEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, memberEntityIds,
					EntityType.ROLE_USER, actionHistoryScopeList);
		}
		if(policyEntityIds != null && policyEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, policyEntityIds,
					EntityType.POLICY, actionHistoryScopeList);
		}
		if(policyAttributeEntityIds != null && policyAttributeEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, policyAttributeEntityIds,
					EntityType.POLICY_ATTRIBUTE_VALUE, actionHistoryScopeList);
		}
		//Add all of the above LineItemScopeChanges
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used for complete events in phase2. It will accept
	 * a list of RoleEntityIds from the RoleCertification and a taskUid and
	 * build the entire CERT_ACTION_HISTORY and CERT_ACTION_HISTORY_SCOPE.
	 * This method adds the remaining content that was reported in the RoleCertification
	 * in the report.
	 * @param certificationId - the certification in question
	 * @param eventTimestamp - the eventTimestamp for the action
	 * @param taskUid - the taskUid for the complete
	 * @param roleEntityIds - the roleEntityIds found in complete
	 * @param certificationComments - the comments for the complete event
	 * @param actionHistoryList - the actionHistoryList IDCActionHistory items
	 * @param actionHistoryScopeList - List of IDCActionHistoryScope Items
	 */
	public void createCompleteEventForRemainingRoleContent(Long certificationId,
			Date eventTimestamp, String taskUid, List<Long> roleEntityIds,
			String certificationComments, List<IDCActionHistory> actionHistoryList,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		addEventData(8, certificationId, null,
				taskUid, null, null, certificationComments, eventTimestamp,
				null, actionHistoryList);
		// The last element is the event just added, even when actionHistoryList is not empty on
		// entry. Nothing is stored here; the caller persists both lists.
		Long eventId = actionHistoryList.get(actionHistoryList.size()-1).getEventId();
		addEventScopeForRemainingRoleContent(certificationId, roleEntityIds, eventId, 
				actionHistoryScopeList, taskUid);
	}

	/**
	 * This private method is called from the createCompleteEventForRemaining
	 * roleCertification method. It will get role content associated with the
	 * original taskUid for a particular roleEntityId.
	 * @param certificationId - The certification scope
	 * @param roleEntityIds - the roleEntityIds from the RoleCertificationSearch
	 * @param eventId - the eventId for the event being stored.
	 * @param actionHistoryScopeList - the actionHistoryScope List
	 * @param taskUid - the taskUid from the event
	 */
	private void addEventScopeForRemainingRoleContent(Long certificationId
			,List<Long> roleEntityIds, Long eventId
			,List<IDCActionHistoryScope> actionHistoryScopeList
			,String taskUid) {
		// Members, policies and policy attribute values still undecided under the task are added
		// per role.
		for(Long roleEntityId : roleEntityIds) {
			//Get Members Remaining
			List<Long> memberEIds = getRemainingContentIds(roleEntityId
					,EntityType.ROLE, EntityType.ROLE_USER, taskUid);
			//Get Policies Remaining
			List<Long> policyEIds = getRemainingContentIds(roleEntityId
					,EntityType.ROLE, EntityType.POLICY, taskUid);
			//Get PolicyAttributes Remaining
			List<Long> policyAttributeEIds = getRemainingContentIds(roleEntityId
					,EntityType.ROLE, EntityType.POLICY_ATTRIBUTE_VALUE, taskUid);
			if(memberEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId,
						memberEIds, EntityType.ROLE_USER, actionHistoryScopeList);
			}
			if(policyEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId,
						policyEIds, EntityType.POLICY, actionHistoryScopeList);
			}
			if(policyAttributeEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, roleEntityId, eventId,
						policyAttributeEIds, EntityType.POLICY_ATTRIBUTE_VALUE, actionHistoryScopeList);
			}
		}
	}

	/**
	 * This method will be used to fire a certification event for the
	 * EntitlementCertification, scoped to the decisioned user accounts.
	 * @param certificationId - the certification Id
	 * @param eventTimestamp - the event timestamp
	 * @param certified - the certified value
	 * @param actorTaskUId - the actor task Uid
	 * @param lineItemEId - the line item EId
	 * @param userAccountEntityIds - the list of user accounts that will be stored
	 * 	in the scope
	 * @param comments - the phase1 comments from the decision
	 */
	public void insertEntitlementCertificationCertifyEvent(Long certificationId,
			Date eventTimestamp, Integer certified, String actorTaskUId, Long lineItemEId,
			List<Long> userAccountEntityIds, String comments) {
		List<IDCActionHistory> actionHistoryList = new ArrayList <IDCActionHistory> ();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList <IDCActionHistoryScope> ();
		final Integer action = getAction(certified);
		addEventData(action, certificationId, null, actorTaskUId, null, null,
				comments, eventTimestamp, null, actionHistoryList);
		Long eventId = actionHistoryList.get(0).getEventId();
		// A null or empty list leaves the event without scope rows.
		if(userAccountEntityIds != null && userAccountEntityIds.size() != 0) {
			addEventScopeForLineItemDetails(certificationId, lineItemEId, eventId, userAccountEntityIds,
					EntityType.ENTITLEMENT_DEFINITION_USER, actionHistoryScopeList);
		}
		//Add all of the above LineItemScopeChanges
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
	}

	/**
	 * This method will be used for complete events in phase2 for entitlements. It will accept
	 * a list of entitlementEIds from the entitlementCertification and a taskUid and 
	 * build the entire CERT_ACTION_HISTORY and
	 * CERT_ACTION_HISTORY_SCOPE. This method adds the remaining content that was reported
	 * in the entitlementCertification in the report.
	 * @param certificationId - the certification in question
	 * @param eventTimestamp - the eventTimestamp for the action
	 * @param taskUid - the taskUid for the complete
	 * @param entitlementEntityIds - the entitlementEntityIds found in complete
	 * @param certificationComments - the comments for the complete event
	 * @param actionHistoryList - the actionHistoryList IDCActionHistory items
	 * @param actionHistoryScopeList - List of IDCActionHistoryScope Items
	 */
	public void createCompleteEventForRemainingEntitlementContent(Long certificationId,
			Date eventTimestamp, String taskUid, List<Long> entitlementEntityIds
			, String certificationComments,List<IDCActionHistory> actionHistoryList,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		addEventData(8, certificationId, null,
				taskUid, null, null, certificationComments, eventTimestamp,
				null, actionHistoryList);
		// The last element is the event just added, even when actionHistoryList is not empty on
		// entry. Nothing is stored here; the caller persists both lists.
		Long eventId = actionHistoryList.get(actionHistoryList.size()-1).getEventId();
		addEventScopeForRemainingEntitlementContent(certificationId, entitlementEntityIds,
				eventId, actionHistoryScopeList, taskUid);
	}

	/**
	 * This private method is called from the createCompleteEventForRemaining
	 * entitlementCertification method. It will get entitlement content associated with the
	 * original taskUid for a particular entitlementDefinitionEntityId.
	 * @param certificationId - The certification scope
	 * @param entitlementEntityIds - the entitlementEntityIds
	 * @param eventId - the eventId for the event being stored.
	 * @param actionHistoryScopeList - the actionHistoryScope List
	 * @param taskUid - the taskUid from the event
	 */
	private void addEventScopeForRemainingEntitlementContent(Long certificationId
			,List<Long> entitlementEntityIds, Long eventId
			,List<IDCActionHistoryScope> actionHistoryScopeList,String taskUid) {
		// Undecided entitlement user accounts are added per entitlement definition.
		for(Long entitlementEntityId : entitlementEntityIds) {
			//This is the userAccounts that the entitlement is attached to Remaining
			List<Long> userAccountEIds = getRemainingContentIds(entitlementEntityId
					,EntityType.ENTITLEMENT_DEFINITION, EntityType.ENTITLEMENT_DEFINITION_USER
					,taskUid);
			if(userAccountEIds.size() != 0) {
				addEventScopeForLineItemDetails(certificationId, entitlementEntityId, eventId,
						userAccountEIds, EntityType.ENTITLEMENT_DEFINITION_USER, actionHistoryScopeList);
			}
		}
	}

	/**
	 * This method will be used to build and store the common actionHistoryEvent
	 * attributes for processing.
	 * @param action - the Action event for the certification
	 * @param certificationId - The certification Id for the event scope
	 * @param actorId - the actor Id
	 * @param actorTaskUId - the actor taskUid
	 * @param recipientId - the recipieng Id
	 * @param recipientTaskUId - the recipient taskUid
	 * @param comments - the comments stored for the event
	 * @param eventTimestamp - the eventTimestamp
	 * @param relatedCertId - the related certId that the certification
	 * 		is a product of (generate reassigned event)
	 * @param actionHistoryList - the List of IDCActionHistory items
	 */
	public void addEventData(Integer action, Long certificationId, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId,
			String comments, Date eventTimestamp, Long relatedCertId,
			List<IDCActionHistory> actionHistoryList) {
		// The certification state is read at the time each event is built and stored on that
		// event. An event therefore records the state the certification was in when the action was
		// logged.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certState = idc.getCertificationState();
		String actorDisplayName = null;
		String recipientDisplayName = null;
		//If sub action was included without the actorId
		//If ActorId not known, default
		if(actorId == null) {
			// With no actor given, the event is attributed to the user that idcManager.whoami()
			// names. The resolved id and display name replace the null.
			User actor = userService.getUserByUsername(idcManager.whoami());
			actorId = actor.getId();
			actorDisplayName = actor.getDisplayName();
		}
		else if(!(actorId.equals(CertificationConstants.ACTION_HISTORY_SCHEDULER_ID))
				&& !(actorId.equals(CertificationConstants.ACTION_HISTORY_CERT_SERVER_ID))
				&& !(actorId.equals(CertificationConstants.ACTION_HISTORY_CALC_FRD_ID))) {
			//System ids are saved for system level processing. Otherwise, it can search for actual 
			//Users

			User actor = userService.getUser(actorId); 
			// The stored actor id is the one on the looked-up User, not the id passed in. The
			// display name comes from the same lookup.
			actorId = actor.getId();
			actorDisplayName = actor.getDisplayName();
		}
		// The recipient display name is looked up only when a recipient id is given. The recipient
		// id itself is always stored as passed.
		if(recipientId != null){
			User recipient = userService.getUser(recipientId);
			recipientDisplayName = recipient.getDisplayName();
		}
		IDCActionHistory actionHistoryEventData = createActionHistoryEventData(
				eventTimestamp, actorId, actorTaskUId, recipientId, recipientTaskUId,
				action, comments, certState, relatedCertId, actorDisplayName,
				recipientDisplayName);
		actionHistoryList.add(actionHistoryEventData);
	}

	/**
	 * This method will be used to build and store the common actionHistoryEventScope
	 * attributes that are associated with and related to the NullETYpe for indicating
	 * a taskLevel change (partial or entire).
	 * @param certificationId - The certification Id for the event scope
	 * @param eventId - the eventId returned from the ACTION_HISTORY event data
	 * @param lineItemEId - the LineItemEId for the line item
	 * @param actionHistoryScopeList - the List of IDCActionHistoryScope items
	 * @param lineItemDetailEId - the lineItemDetailEId
	 * @param lineItemDetailType - EntityType - the lineItemDetailType for the
	 * 		ACTION_HISTORY_SCOPE
	 * @param certType - The cert type being stored
	 */
	public void addEventScope(Long certificationId, Long eventId, Long lineItemEId
			, Long lineItemDetailEId, EntityType lineItemDetailType,
			List<IDCActionHistoryScope> actionHistoryScopeList
			, Integer certType) {
		//If lineItem being posted is not set, then we cannot build the scope
		if(lineItemEId != null) {
			// A scope row needs a line item id. With a null lineItemEId the row is dropped without
			// any signal, and the event is kept without it.
			IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId,
					certificationId, lineItemEId, lineItemDetailEId,
					lineItemDetailType, certType);
			actionHistoryScopeList.add(actionHistoryEventScope);
		}
	}

	/**
	 * This method will be used to build and store the common actionHistoryEventScope
	 * attributes that are associated with and related to the NullETYpe for indicating
	 * a taskLevel change (partial or entire).
	 * @param certificationId - The certification Id for the event scope
	 * @param lineItemEIds - the List of lineItemEIds for the line item content
	 * @param eventId - the eventId returned from the ACTION_HISTORY table store
	 * @param lineItemDetailEId - the lineItemDetailEId
	 * @param lineItemDetailType - EntityType - the lineItemDetailType for the
	 * 		ACTION_HISTORY_SCOPE
	 * @param actionHistoryScopeList - the List of IDCActionHistoryScope items
	 */
	public void addEventScopeForLineItems(Long certificationId, List<Long> lineItemEIds,
			Long eventId, Long lineItemDetailEId,
			EntityType lineItemDetailType,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		// One row per non-null line item id, all with the same detail id and type. Null ids are
		// skipped. The list itself must not be null.
		for(Long lineItemEId : lineItemEIds) {
			if(lineItemEId != null) {
				IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId,
						certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType, certType);
				actionHistoryScopeList.add(actionHistoryEventScope);
			}
		}
	}

	/**
	 * This method will be used to build and store the common actionHistoryEventScope
	 * attributes for processing. This method does altere the lineItemEntityId.
	 * @param certificationId - The certification Id for the event scope
	 * @param lineItemEId - the lineItemEId that is associated with the detail entity
	 * @param eventId - The eventId returned from the ACTION_HISTORY table store
	 * @param lineItemDetailEIds - the list of entityIds associated with the
	 * 		line item detail storage
	 * @param lineItemDetailType - The entity type of the detail that is being
	 * 		stored.
	 * @param actionHistoryScopeList - the List of IDCActionHistorScope items
	 */
	public void addEventScopeForLineItemDetails(Long certificationId, Long lineItemEId,
			Long eventId, List<Long> lineItemDetailEIds,
			EntityType lineItemDetailType,
			List<IDCActionHistoryScope> actionHistoryScopeList) {
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();
		// The line item id is fixed and one row is added per non-null detail id. Each call reads
		// the certification again to get its type.
		for(Long lineItemDetailEId : lineItemDetailEIds) {
			if(lineItemDetailEId != null) {
				IDCActionHistoryScope actionHistoryEventScope = createActionHistoryEventScope(eventId,
						certificationId, lineItemEId, lineItemDetailEId, lineItemDetailType, certType);
				actionHistoryScopeList.add(actionHistoryEventScope);
			}
		}
	}

	/**
	 * This method will be used to build and store the common actionHistoryEventScope
	 * attributes that are associated with summary Line Items.
	 * @param certificationId - The certification Id for the event scope
	 * @param eventId - the eventId returned from the ACTION_HISTORY table store
	 * @param listOfCertTaskActions - the actions that we should be using to build the
	 * 		Scope with
	 * @param actionHistoryScopeList - the List of IDCActionHistoryScope items
	 */
	private void addEventScopeForLineItemDetailByCertTaskActions(Long certificationId, Long eventId,
			List<CertificationTaskAction> listOfCertTaskActions, List<IDCActionHistoryScope> actionHistoryScopeList) {
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certType = idc.getType();	
		if(listOfCertTaskActions != null && !listOfCertTaskActions.isEmpty()) {
			for(CertificationTaskAction certTaskAction : listOfCertTaskActions) {
				// Only actions with a parent entity id add a row: the parent is the line item and
				// the action's entity is the detail. A null or empty action list adds nothing.
				if(certTaskAction.getParentEntityId() != null) {
					addEventScope(certificationId, eventId, certTaskAction.getParentEntityId(),
							certTaskAction.getEntityId(), certTaskAction.getEntityType(),
							actionHistoryScopeList, certType);
				}
			}
		}
	}

	
	
	/**
	 * This method will be used to build the IDCActionHistory Event for storage
	 * into the database.
	 * @param eventTimestamp - the eventTimestamp of event.
	 * @param actorId - the actorId from the perspective of the event
	 * @param actorTaskUId - the actorTaskUId from the perspective of the event
	 * @param recipientId - the recipientId from the perspective of this event
	 * @param recipientTaskUId - the recipientTaskUId from the perspective of this event
	 * @param action - the event action to set
	 * @param comments - the comments for the event
	 * @param certState - the certState of the event
	 * @param relatedCertId - the related certification id relating to the current action
	 * @return IDCActionHistory - the event to insert
	 */
	@Deprecated
	public IDCActionHistory createActionHistoryEventData(Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId,
			Integer action, String comments, Integer certState, Long relatedCertId) {
		// Builds the same event as the overload below, except that neither display name is set.
		// Both overloads take a fresh id from the same sequence.
		IDCActionHistory actionHistoryEventData = new IDCActionHistory();
		actionHistoryEventData.setEventId(sequenceDao.getNextSequenceId("CERT_ACTION_HISTORY_SEQ"));
		actionHistoryEventData.setEventTimestamp(eventTimestamp);
		actionHistoryEventData.setActorId(actorId);
		// A task uid equal to the text "null" in any letter case is treated like a missing one,
		// and the field is left unset.
		if(actorTaskUId != null && !(actorTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setActorTaskUID(actorTaskUId);
		}
		actionHistoryEventData.setRecipientId(recipientId);
		if(recipientTaskUId != null && !(recipientTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setRecipientTaskUID(recipientTaskUId);
		}
		actionHistoryEventData.setAction(action);
		actionHistoryEventData.setComments(comments);
		actionHistoryEventData.setCertState(certState);
		if(relatedCertId != null) {
			actionHistoryEventData.setRelatedCertId(relatedCertId);
		}
		return actionHistoryEventData;
	}

	public IDCActionHistory createActionHistoryEventData(Date eventTimestamp, Long actorId,
			String actorTaskUId, Long recipientId, String recipientTaskUId,
			Integer action, String comments, Integer certState, Long relatedCertId, String actorDisplayName, String recipientDisplayName) {
		IDCActionHistory actionHistoryEventData = new IDCActionHistory();
		// Each event gets its id here, before anything is written. Callers read this id back from
		// the list to tie scope rows to the event, so scope building must come after this call.
		actionHistoryEventData.setEventId(sequenceDao.getNextSequenceId("CERT_ACTION_HISTORY_SEQ"));
		actionHistoryEventData.setEventTimestamp(eventTimestamp);
		actionHistoryEventData.setActorId(actorId);
		// A task uid equal to the text "null" in any letter case, for example "NULL", is treated
		// like a missing one. The ACTOR_TASK_UID field is then left unset instead of storing that
		// text.
		if(actorTaskUId != null && !(actorTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setActorTaskUID(actorTaskUId);
		}
		actionHistoryEventData.setRecipientId(recipientId);
		// Same rule as for the actor: a missing or "null"-text recipient task uid leaves
		// RECIPIENT_TASK_UID unset.
		if(recipientTaskUId != null && !(recipientTaskUId.equalsIgnoreCase("null"))) {
			actionHistoryEventData.setRecipientTaskUID(recipientTaskUId);
		}
		actionHistoryEventData.setAction(action);
		actionHistoryEventData.setComments(comments);
		actionHistoryEventData.setCertState(certState);
		if(relatedCertId != null) {
			actionHistoryEventData.setRelatedCertId(relatedCertId);
		}
		actionHistoryEventData.setActorDisplayName(actorDisplayName);
		actionHistoryEventData.setRecipientDisplayName(recipientDisplayName);
		return actionHistoryEventData;
	}

	/**
	 * This method will be used to build the IDCActionHistoryEvent Scope for
	 * storage into the ACTION_HISTORY_SCOPE table
	 * @param eventId - The eventId from the creation of the related
	 * 		CERT_ACTION_HISTORY event data
	 * @param certificationId - the certification Id
	 * @param lineItemEId - the LineItemEId for the line item data
	 * @param lineItemDetailEId - the lineItemDetailEId for the detail data aspects
	 * @param lineItemDetailType - the equivalent EntityType for the
	 * 		lineItemDetailEId
	 * @param certType - the certification type
	 * @return IDCActionHistoryScope
	 */
	public IDCActionHistoryScope createActionHistoryEventScope(Long eventId, Long certificationId,
			Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType, Integer certType){
		IDCActionHistoryScope actionHistoryEventScope = new IDCActionHistoryScope();
		// Scope rows draw their ids from the same CERT_ACTION_HISTORY_SEQ as event rows. Every
		// scope row therefore uses up one value of that sequence. When scope rows are built
		// between two events, as in the claim path of insertLineItemDecisionEvent, the two event
		// ids are not consecutive.
		actionHistoryEventScope.setId(sequenceDao.getNextSequenceId("CERT_ACTION_HISTORY_SEQ"));
		actionHistoryEventScope.setEventId(eventId);
		actionHistoryEventScope.setCertId(certificationId);
		actionHistoryEventScope.setLineItemEId(lineItemEId);
		actionHistoryEventScope.setLineItemDetailEId(lineItemDetailEId);
		actionHistoryEventScope.setLineItemDetailType(lineItemDetailType);
		actionHistoryEventScope.setCertType(certType);
		return actionHistoryEventScope;
	}

	/**
	 * This method will be used to parse the CertificationDecision for action
	 * history decision. If the CertificationDecision is null, then it will
	 * return the action for a missing decision, otherwise it will return the appropriate
	 * action undertaken during the decision.
	 * @param certified - the status of the decision made
	 * @return Integer - the action history event decision
	 */
	public Integer getAction(Integer certified) {
		Integer action = null;
		// A null decision maps to 12. A non-null decision that matches none of the statuses below
		// returns null, not 12.
		if(certified == null) {
			action = 12;
		}
		else if(CertificationConstants.STATUS_CERTIFIED.equals(certified)){
			action = 8;
		}
		else if(CertificationConstants.STATUS_REVOKED.equals(certified)){
			action = 9;
		}
		else if(CertificationConstants.STATUS_EXCEPTION_ALLOWED.equals(certified)){
			action = 10;
		}
		else if(CertificationConstants.STATUS_ABSTAIN.equals(certified)){
			action = 11;
		}
		return action;
	}

	// Maps an action history decision event back to its certification status.
	public static Integer getCertificationStatus(Integer actionEventStatus) {
		// Reverses getAction for 8 to 11 only. Null, 12 and any other value give null.
		if (actionEventStatus == null) {
			return null;
		}
		Integer certificationStatus = null;
		switch (actionEventStatus) {
		case 8:
			certificationStatus = CertificationConstants.STATUS_CERTIFIED;
			break;
		case 9:
			certificationStatus = CertificationConstants.STATUS_REVOKED;
			break;
		case 10:
			certificationStatus = CertificationConstants.STATUS_EXCEPTION_ALLOWED;
			break;
		case 11:
			certificationStatus = CertificationConstants.STATUS_ABSTAIN;
		}
		return certificationStatus;
	}

	/**
	 * This method will get the lineItemAction based on a specific action. This is
	 * specifically used when a line item might not be entirely decisioned and
	 * additional states need to exist. (ie: Claimed vs. Certified)
	 * @param certified - the line item decision
	 * @return the action history event, or null if the decision is not mapped
	 */
	private Integer getLineItemAction(Integer certified) {
		Integer actionHistoryEvent = null;
		//Null values have their own action
		if(certified == null) {
			// A null decision maps to 12. A value that is not claimed, revoked or abstained
			// returns null, and callers then store nothing.
			actionHistoryEvent = 12;
		}
		else if(CertificationConstants.LINE_ITEM_CLAIMED.equals(certified)){
			actionHistoryEvent = 4;
		}
		else if(CertificationConstants.LINE_ITEM_REVOKED.equals(certified)){
			actionHistoryEvent = 9;
		}
		else if(CertificationConstants.LINE_ITEM_ABSTAINED.equals(certified)){
			actionHistoryEvent = 11;
		}
		return actionHistoryEvent;
	}

	/**
	 * This method is used to return content associated with a particular line item
	 * and lineItemDetail EntityIds for a particular associated taskUid. This
	 * method will return the entityIds that are still considered to be a part of
	 * the scope and not altered based on certification interactions.
	 * @param parent_entity_id - this is the LineItemId for the lookup
	 * @param parent_entity_type - the lineItem Type
	 * @param entity_type - the lineItemDetail Type
	 * @param taskUid - the taskUid associated with the end of the process event
	 * 		and for determination of the lineItemDetailEntityIds associated with
	 * 		that task.
	 * @return List<Long> - the remaining content that has not been decisioned
	 */
	public List<Long> getRemainingContentIds( Long parent_entity_id,
			EntityType parent_entity_type, EntityType entity_type, String taskUid) {
		// The DAO decides what counts as remaining. This method passes its result through
		// unchanged.
		List<Long> remainingContentIds = certificationTaskDao.getRemainingContentIds(parent_entity_id,
				parent_entity_type, entity_type, taskUid);
		
		return remainingContentIds;
	}

	/**
	 * This method will return the associated eventId with a particular recipientTaskUID.
	 * @param actionHistoryList - The list of IDCActionHistoryEvents to search through
	 * @param taskUId - The recipientTaskUId to be searched for
	 * @return the associated eventId, or null if the element is not found.
	 */
	private Long getEventIdByRecipientTaskUId(
			List<IDCActionHistory> actionHistoryList,
			String taskUId) {
		// The first match wins, and null entries are skipped. Null is returned when no event
		// carries the task uid.
		for(IDCActionHistory eventData : actionHistoryList) {
			if(eventData != null && eventData.getRecipientTaskUID().equals(taskUId)) {
				return eventData.getEventId();
			}
		}
		return null;
	}

	/**
	 * This is a helper method used in determining the state of the 
	 * Certification. It will get the IDC and return the certification state.
	 * @param certificationId - the id of the certification to be obtained
	 * @return - certState as Integer
	 */
	private Integer getCertificationState(Long certificationId) {
		// Each call reads the certification again, so it sees its current state.
		IdentityCertification idc = idcManager.getCertification(certificationId);
		Integer certState = idc.getCertificationState();
		return certState;
	}

	/**
	 * @return the idcManager
	 */
	public IDCManager getIdcManager() {
		return idcManager;
	}

	/**
	 * @param idcManager the idcManager to set
	 */
	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}

	/**
	 * @return the actionHistoryManager
	 */
	public ActionHistoryManager getActionHistoryManager() {
		return actionHistoryManager;
	}

	/**
	 * @param actionHistoryManager the actionHistoryManager to set
	 */
	public void setActionHistoryManager(
			ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}

	/**
	 * @return the userService
	 */
	public UserService getUserService() {
		return userService;
	}

	/**
	 * @param userService the userService to set
	 */
	public void setUserService(UserService userService) {
		this.userService = userService;
	}

	/**
	 * @return the sequenceDao
	 */
	public SequenceDao getSequenceDao() {
		return sequenceDao;
	}

	/**
	 * @param sequenceDao the sequenceDao to set
	 */
	public void setSequenceDao(SequenceDao sequenceDao) {
		this.sequenceDao = sequenceDao;
	}

	/**
	 * @return the certificationTaskDao
	 */
	public CertificationTaskDao getCertificationTaskDao() {
		return certificationTaskDao;
	}

	/**
	 * @param certificationTaskDao the certificationTaskDao to set
	 */
	public void setCertificationTaskDao(
			CertificationTaskDao certificationTaskDao) {
		this.certificationTaskDao = certificationTaskDao;
	}

	/**
	 * @return the certificationTaskManager
	 */
	public CertificationTaskManager getCertificationTaskManager() {
		return certificationTaskManager;
	}

	/**
	 * @param certificationTaskManager the certificationTaskManager to set
	 */
	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		this.certificationTaskManager = certificationTaskManager;
	}

	/**
	 * @return the userCertificationManager
	 */
	public UserCertificationManager getUserCertificationManager() {
		return userCertificationManager;
	}

	/**
	 * @param userCertificationManager the userCertificationManager to set
	 */
	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;
	}

}
