/*
 * Persists review tasks and their per-item actions through Spring's JdbcTemplate, building each
 * statement as SQL text while collecting bind values in a list in the same order as the
 * placeholders. The private helpers at the end do that work: in() writes a placeholder list for a
 * collection and appends its values, taskCondition() adds an optional task filter, add() skips a
 * null value, and key() turns an entity type into the ordinal stored in the tables. Reads map rows
 * through the ACTION and INFO mappers. Because values are appended as the text is built, each
 * helper must be called in the order its fragment appears in the SQL.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/**
 * Review tasks (CERT_TASK_INFO) and their actions on line items and details (CERT_TASK_ACTION, the
 * entity types as their positions). An action's phase is its CERT_STATE; reviewer type 1 is the
 * reviewer of the phase, 2 a delegate.
 */
public class CertificationTaskDaoImpl extends JdbcDao implements CertificationTaskDao {

	/**
	 * Ends with a space so a WHERE clause can follow directly; the ACTION mapper reads these
	 * thirteen columns by name.
	 */
	private static final String ACTIONS = "SELECT ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID, REVIEWER_TYPE, ACTION, "
			+ "ACTION_COMMENTS, ACTION_DATE, ACTION_STATUS_END_DATE, RECIPIENT_ID, PARENT_ENTITY_ID, PARENT_ENTITY_TYPE FROM CERT_TASK_ACTION ";

	/**
	 * Has the same shape for task rows: nine columns, read by INFO.
	 */
	private static final String INFOS = "SELECT TASK_UID, CERT_ID, CERT_STATE, REVIEWER_ID, REVIEWER_DISPLAY_NAME, STATUS, START_DATE, "
			+ "END_DATE, TASK_NAME FROM CERT_TASK_INFO ";

	/**
	 * Pairs of search attribute name and column, at even and odd positions, used by where and page
	 * for the paged task list.
	 */
	private static final String[] INFO_ATTRIBUTES = { "uid", "TASK_UID", "taskName", "TASK_NAME", "reviewerDisplayName",
			"REVIEWER_DISPLAY_NAME", "reviewerId", "REVIEWER_ID", "status", "STATUS", "certificationState", "CERT_STATE",
			"startDate", "START_DATE", "endDate", "END_DATE" };

	private static final RowMapper<CertificationTaskAction> ACTION = new RowMapper<CertificationTaskAction>() {
		@Override
		public CertificationTaskAction mapRow(ResultSet rs, int rowNum) throws SQLException {
			CertificationTaskAction a = new CertificationTaskAction();
			// getLong and getInt return 0 for SQL NULL, so a null ENTITY_ID, or a null
			// REVIEWER_TYPE below, reads as 0.
			a.setEntityId(rs.getLong("ENTITY_ID"));
			a.setEntityType(EntityType.findByKey(rs.getInt("ENTITY_TYPE")));
			a.setTaskUid(rs.getString("TASK_UID"));
			a.setPhase(integer(rs, "CERT_STATE"));
			a.setReviewerId(lng(rs, "REVIEWER_ID"));
			a.setReviewerType(rs.getInt("REVIEWER_TYPE"));
			a.setAction(integer(rs, "ACTION"));
			a.setActionComments(rs.getString("ACTION_COMMENTS"));
			a.setActionDate(rs.getTimestamp("ACTION_DATE"));
			a.setStatusEndDate(rs.getTimestamp("ACTION_STATUS_END_DATE"));
			a.setRecipientId(lng(rs, "RECIPIENT_ID"));
			a.setParentEntityId(lng(rs, "PARENT_ENTITY_ID"));
			// Checked for null first, so a missing parent type stays null instead of being looked
			// up from 0.
			a.setParentEntityType(rs.getObject("PARENT_ENTITY_TYPE") == null ? null
					: EntityType.findByKey(rs.getInt("PARENT_ENTITY_TYPE")));
			return a;
		}
	};

	private static final RowMapper<CertificationTaskInfo> INFO = new RowMapper<CertificationTaskInfo>() {
		@Override
		public CertificationTaskInfo mapRow(ResultSet rs, int rowNum) throws SQLException {
			CertificationTaskInfo t = new CertificationTaskInfo();
			t.setUid(rs.getString("TASK_UID"));
			// Read with getLong, so a null CERT_ID reads as 0.
			t.setCertificationId(rs.getLong("CERT_ID"));
			t.setCertificationState(integer(rs, "CERT_STATE"));
			t.setReviewerId(lng(rs, "REVIEWER_ID"));
			t.setReviewerDisplayName(rs.getString("REVIEWER_DISPLAY_NAME"));
			t.setStatus(integer(rs, "STATUS"));
			t.setStartDate(rs.getTimestamp("START_DATE"));
			t.setEndDate(rs.getTimestamp("END_DATE"));
			t.setTaskName(rs.getString("TASK_NAME"));
			return t;
		}
	};

	/**
	 * Returns the task's undecided actions of one entity type under one parent, as ascending
	 * entity ids. The types bind as ordinals, in the order task uid, parent id, parent type,
	 * entity type.
	 */
	@Override
	public List<Long> getRemainingContentIds(Long parent_entity_id, EntityType parent_entity_type, EntityType entity_type, String taskUid) {
		return getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND PARENT_ENTITY_ID = ? "
				+ "AND PARENT_ENTITY_TYPE = ? AND ENTITY_TYPE = ? AND ACTION IS NULL ORDER BY ENTITY_ID", Long.class, taskUid,
				parent_entity_id, key(parent_entity_type), key(entity_type));
	}

	@Override
	public void insertTaskActionsJDBC(List<CertificationTaskAction> newActions) {
		// All rows go in one batch, each with thirteen values in the ACTIONS column order, which
		// the insert statement's placeholders must follow. Types bind as ordinals and a null
		// parent type binds as null. An empty list sends an empty batch.
		List<Object[]> rows = new ArrayList<Object[]>();
		for (CertificationTaskAction a : newActions) {
			rows.add(new Object[] { a.getEntityId(), key(a.getEntityType()), a.getTaskUid(), a.getPhase(), a.getReviewerId(),
					a.getReviewerType(), a.getAction(), a.getActionComments(), ts(a.getActionDate()),
					ts(a.getStatusEndDate()), a.getRecipientId(), a.getParentEntityId(), key(a.getParentEntityType()) });
		}
		getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_CERTTASKACTION, rows);
	}

	/** The decision of the reviewer (and task, when given) on the details of the line items. */
	@Override
	public void updateChildTaskActions(CertificationTaskAction pa, List<Long> userEntityIds) {
		// Starts with the four SET values. in() below appends the ids after them, so the WHERE
		// values have to be inserted ahead of the ids rather than appended.
		List<Object> params = params(pa.getAction(), pa.getActionComments(),
				ts(pa.getActionDate()), pa.getRecipientId());
		String sql = "UPDATE CERT_TASK_ACTION SET ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE = ?, RECIPIENT_ID = ? "
				+ "WHERE PARENT_ENTITY_TYPE = ? AND REVIEWER_ID = ? AND REVIEWER_TYPE = ? AND PARENT_ENTITY_ID IN " + in(userEntityIds, params);
		// Inserting at 4, 5 and 6 moves the ids behind the parent type, reviewer id and reviewer
		// type, and taskCondition then appends the task uid last. For ids [10, 11] and task "t"
		// the order is: action, comments, date, recipient, type, reviewer, reviewer type, 10, 11,
		// "t". With no ids the list has four entries, so index 4 is still valid.
		params.add(4, key(pa.getParentEntityType()));
		params.add(5, pa.getReviewerId());
		params.add(6, pa.getReviewerType());
		update(sql + taskCondition(pa.getTaskUid(), params), params);
	}

	/**
	 * The details of the line items, as the reviewer of the phase that the delegated phase comes
	 * from holds them, copied into the task of the delegate.
	 */
	@Override
	public void insertChildTaskActions(CertificationTaskAction pa, List<Long> userEntityIds) {
		// A delegated phase 2 copies from phase 2; any other phase copies from phase 1.
		Integer basePhase = CertificationConstants.STATE_PHASE_2_D.equals(pa.getPhase()) ? CertificationConstants.STATE_PHASE_2
				: CertificationConstants.STATE_PHASE_1;
		// Values follow the SQL: four selected constants, then the parent type and base phase in
		// the WHERE, then the ids from in(). Only rows with reviewer type 1 are read, and DISTINCT
		// keeps one copy per entity and parent when several such rows exist. The action columns
		// are not copied.
		List<Object> params = params(pa.getTaskUid(), pa.getPhase(), pa.getReviewerId(), pa.getReviewerType(),
				key(pa.getParentEntityType()), basePhase);
		update("INSERT INTO CERT_TASK_ACTION (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID, REVIEWER_TYPE, "
				+ "PARENT_ENTITY_ID, PARENT_ENTITY_TYPE) SELECT DISTINCT ENTITY_ID, ENTITY_TYPE, ?, ?, ?, ?, PARENT_ENTITY_ID, "
				+ "PARENT_ENTITY_TYPE FROM CERT_TASK_ACTION WHERE PARENT_ENTITY_TYPE = ? AND CERT_STATE = ? AND REVIEWER_TYPE = 1 "
				+ "AND PARENT_ENTITY_ID IN " + in(userEntityIds, params), params);
	}

	/** The decision on the item as the phase's reviewer of the type holds it (in the task, when given). */
	@Override
	public void updateTaskActionByReviewerType(CertificationTaskAction a) {
		// Values are in SET-then-WHERE order, and taskCondition appends the task uid after them.
		// With no task, the matching row is updated in whichever task holds it.
		List<Object> params = params(a.getAction(), a.getActionComments(),
				ts(a.getActionDate()), a.getRecipientId(), a.getEntityId(), key(a.getEntityType()),
				a.getReviewerId(), a.getReviewerType(), a.getPhase());
		update("UPDATE CERT_TASK_ACTION SET ACTION = ?, ACTION_COMMENTS = ?, ACTION_DATE = ?, RECIPIENT_ID = ? WHERE ENTITY_ID = ? "
				+ "AND ENTITY_TYPE = ? AND REVIEWER_ID = ? AND REVIEWER_TYPE = ? AND CERT_STATE = ?" + taskCondition(a.getTaskUid(), params),
				params);
	}

	@Override
	public Long getDelegatedCount(String taskUid) {
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ACTION = ?", Long.class,
				taskUid, CertificationConstants.LINE_ITEM_DELEGATED);
	}

	@Override
	public void deleteTaskItemsByEntityIdsAndCertState(List<Long> entityIds, EntityType entityType, Integer delegatedState) {
		// The entity type binds as its ordinal before the state, then the ids follow. A null or
		// empty list yields IN (NULL), which deletes nothing.
		List<Object> params = params(key(entityType), delegatedState);
		update("DELETE FROM CERT_TASK_ACTION WHERE ENTITY_TYPE = ? AND CERT_STATE = ? AND ENTITY_ID IN " + in(entityIds, params), params);
	}

	@Override
	public void deleteTaskItemsByParentIdsAndCertState(List<Long> entityIds, EntityType entityType, Integer delegatedState) {
		// Matches on the parent columns, so it removes rows that sit under the given entities, not
		// the entities' own rows.
		List<Object> params = params(key(entityType), delegatedState);
		update("DELETE FROM CERT_TASK_ACTION WHERE PARENT_ENTITY_TYPE = ? AND CERT_STATE = ? AND PARENT_ENTITY_ID IN "
				+ in(entityIds, params), params);
	}

	@Override
	public String findTaskUid(Long entityId, EntityType entityType, Integer state, int a4) {
		// With several matching rows, the most recently dated comes first and undated rows come
		// last, so the newest row's task uid heads the list. a4 binds REVIEWER_TYPE.
		return first(getJdbcTemplate().queryForList("SELECT TASK_UID FROM CERT_TASK_ACTION WHERE ENTITY_ID = ? AND ENTITY_TYPE = ? "
				+ "AND CERT_STATE = ? AND REVIEWER_TYPE = ? ORDER BY ACTION_DATE DESC NULLS LAST", String.class, entityId, key(entityType),
				state, a4));
	}

	@Override
	public CertificationTaskInfo getTaskInfo(String taskUid) {
		return first(getJdbcTemplate().query(INFOS + "WHERE TASK_UID = ?", INFO, taskUid));
	}

	@Override
	public void updateTaskInfo(CertificationTaskInfo t) {
		// Every column is overwritten from the object, so a null field clears its column.
		getJdbcTemplate().update("UPDATE CERT_TASK_INFO SET CERT_ID = ?, CERT_STATE = ?, REVIEWER_ID = ?, REVIEWER_DISPLAY_NAME = ?, "
				+ "STATUS = ?, START_DATE = ?, END_DATE = ?, TASK_NAME = ? WHERE TASK_UID = ?", t.getCertificationId(),
				t.getCertificationState(), t.getReviewerId(), t.getReviewerDisplayName(), t.getStatus(), ts(t.getStartDate()),
				ts(t.getEndDate()), t.getTaskName(), t.getUid());
	}

	/** The task's items that have no decision yet. */
	@Override
	public Long getNotCompletedCount(String taskUid) {
		return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ACTION IS NULL", Long.class,
				taskUid);
	}

	@Override
	public List<CertificationTaskAction> getTaskActionsByTaskUidExcludingStatus(String taskUid, List<Integer> taskActionStatusesToExclude) {
		List<Object> params = params(taskUid);
		// ACTION IS NULL is kept beside NOT IN because NOT IN is never true for a null ACTION,
		// which would drop undecided rows. A null or empty exclusion list adds no filter.
		return query(ACTIONS + "WHERE TASK_UID = ?" + (taskActionStatusesToExclude == null || taskActionStatusesToExclude.isEmpty() ? ""
				: " AND (ACTION IS NULL OR ACTION NOT IN " + in(taskActionStatusesToExclude, params) + ")")
				+ " ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, params);
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfo(Long id, Integer certificationState) {
		// Ordered oldest start date first, with TASK_UID breaking ties.
		return getJdbcTemplate().query(INFOS + "WHERE CERT_ID = ? AND CERT_STATE = ? ORDER BY START_DATE, TASK_UID", INFO, id,
				certificationState);
	}

	@Override
	public Long getTaskCountByCertificationIdAndState(Long certId, List<Integer> certificationStates, List<Integer> taskStates) {
		List<Object> params = params(certId);
		// An empty list on either side gives IN (NULL), so the count is 0.
		String sql = "SELECT COUNT(*) FROM CERT_TASK_INFO WHERE CERT_ID = ? AND CERT_STATE IN " + in(certificationStates, params)
				+ " AND STATUS IN " + in(taskStates, params);
		return getJdbcTemplate().queryForObject(sql, Long.class, params.toArray());
	}

	@Override
	public void updateTaskAction(CertificationTaskAction a) {
		// The action's recipient goes into the slot that updateTaskActionJDBC calls reviewerId.
		updateTaskActionJDBC(a.getTaskUid(), a.getEntityId(), a.getEntityType(), a.getAction(), a.getActionComments(), a.getRecipientId(),
				a.getActionDate(), a.getStatusEndDate());
	}

	/** The phase's items of the reviewer type in the certification's tasks moved to the reviewer's new task. */
	@Override
	public void updatePhase2TaskActionReviewerInfoByEntities(Long id, Integer a2, int a3, EntityType entityType, Set<Long> entityIds,
			Long a6, String newTaskUid) {
		// a6 binds REVIEWER_ID, newTaskUid binds TASK_UID, a2 binds CERT_STATE and a3 binds
		// REVIEWER_TYPE. The subquery limits the move to tasks of the certification whose id is
		// given, and an empty id set moves nothing.
		List<Object> params = params(a6, newTaskUid, a2, a3, key(entityType), id);
		update("UPDATE CERT_TASK_ACTION SET REVIEWER_ID = ?, TASK_UID = ? WHERE CERT_STATE = ? AND REVIEWER_TYPE = ? AND ENTITY_TYPE = ? "
				+ "AND TASK_UID IN (SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?) AND ENTITY_ID IN " + in(entityIds, params), params);
	}

	@Override
	public void insertTaskInfo(CertificationTaskInfo t) {
		// The uid comes from the passed object; nothing here generates it.
		getJdbcTemplate().update("INSERT INTO CERT_TASK_INFO (TASK_UID, CERT_ID, CERT_STATE, REVIEWER_ID, REVIEWER_DISPLAY_NAME, STATUS, "
				+ "START_DATE, END_DATE, TASK_NAME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)", t.getUid(), t.getCertificationId(),
				t.getCertificationState(), t.getReviewerId(), t.getReviewerDisplayName(), t.getStatus(), ts(t.getStartDate()),
				ts(t.getEndDate()), t.getTaskName());
	}

	/** The certification's tasks of the phase that hold items of the action. */
	@Override
	public List<CertificationTaskInfo> getTasksWithItemStatus(Long certificationId, Integer taskState, Integer itemStatus) {
		// Any action of the given status inside a task qualifies that task. A null itemStatus
		// matches no task, since ACTION = NULL is never true.
		return getJdbcTemplate().query(INFOS + "WHERE CERT_ID = ? AND CERT_STATE = ? AND TASK_UID IN (SELECT TASK_UID FROM "
				+ "CERT_TASK_ACTION WHERE ACTION = ?) ORDER BY START_DATE, TASK_UID", INFO, certificationId, taskState, itemStatus);
	}

	@Override
	public List<CertificationTaskAction> getTaskActionsByItemStatus(String taskUid, Integer itemStatus) {
		List<Object> params = params(taskUid);
		// A null status selects the undecided actions and adds no placeholder; add() skips the
		// null so the values still match.
		return query(ACTIONS + "WHERE TASK_UID = ?" + (itemStatus == null ? " AND ACTION IS NULL" : " AND ACTION = ?")
				+ " ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, add(params, itemStatus));
	}

	/** The open tasks of the phase (and of its delegates) that hold no items. */
	@Override
	public List<String> getEmptyTaskUids(Long id, Integer certificationState) {
		// Phase 1 pairs with its delegated state, and phase 2 likewise. Any other state is bound
		// twice, so only that state is searched.
		Integer delegated = CertificationConstants.STATE_PHASE_1.equals(certificationState) ? CertificationConstants.STATE_PHASE_1_D
				: CertificationConstants.STATE_PHASE_2.equals(certificationState) ? CertificationConstants.STATE_PHASE_2_D : certificationState;
		return getJdbcTemplate().queryForList("SELECT TASK_UID FROM CERT_TASK_INFO I WHERE CERT_ID = ? AND CERT_STATE IN (?, ?) "
				+ "AND STATUS = 1 AND NOT EXISTS (SELECT 1 FROM CERT_TASK_ACTION A WHERE A.TASK_UID = I.TASK_UID) ORDER BY TASK_UID",
				String.class, id, certificationState, delegated);
	}

	@Override
	public List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> entityIds, EntityType entityType, Integer state,
			int reviewerType) {
		// Boxes the reviewer type and calls the Integer overload.
		return getTaskActionsByReviewerType(entityIds, entityType, state, Integer.valueOf(reviewerType));
	}

	@Override
	public Map<Long, Integer> getEntityActionMapJDBC(List<Long> entityIds, EntityType entityType, Integer currentPhase) {
		// The type and phase bind first, then the ids. The DaoQueriesJDBC query text must end
		// where the IN list is appended and must return ENTITY_ID and DECISION. A repeated entity
		// id keeps the last row's decision.
		List<Object> params = params(key(entityType), currentPhase);
		Map<Long, Integer> actions = new HashMap<Long, Integer>();
		for (Map<String, Object> row : getJdbcTemplate().queryForList(DaoQueriesJDBC.QUERY_CERTTASKACTION_PHASE_ACTIONS
				+ in(entityIds, params), params.toArray())) {
			actions.put(((Number) row.get("ENTITY_ID")).longValue(), ((Number) row.get("DECISION")).intValue());
		}
		return actions;
	}

	/** The tasks of the certification in the states, of the task states (null: any). */
	@Override
	public List<CertificationTaskInfo> getTaskInfosByCertificationIdAndState(Long id, List<Integer> states, List<Integer> taskStates) {
		List<Object> params = params(id);
		// A null taskStates drops the status filter; an empty states list gives IN (NULL) and so
		// returns no tasks.
		return query(INFOS + "WHERE CERT_ID = ? AND CERT_STATE IN " + in(states, params) + (taskStates == null ? "" : " AND STATUS IN " + in(taskStates, params))
				+ " ORDER BY START_DATE, TASK_UID", INFO, params);
	}

	@Override
	public List<CertificationTaskAction> getTaskActions(Set<String> taskUids, Set<Long> entityIds, Set<EntityType> entityTypes) {
		// Starts empty and fills as each in() is called in SQL order: task uids, ids, then type
		// ordinals. Any empty set yields IN (NULL) and no rows.
		List<Object> params = new ArrayList<Object>();
		List<Integer> types = new ArrayList<Integer>();
		for (EntityType t : entityTypes) {
			types.add(key(t));
		}
		return query(ACTIONS + "WHERE TASK_UID IN " + in(taskUids, params) + " AND ENTITY_ID IN " + in(entityIds, params)
				+ " AND ENTITY_TYPE IN " + in(types, params) + " ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, params);
	}

	@Override
	public List<CertificationTaskAction> getDetailTaskActions(Set<String> setOfTaskUIds, Set<Long> setOfLineItemEIds) {
		List<Object> params = new ArrayList<Object>();
		// Returns the tasks' rows whose parent is one of the line items; empty sets give no rows.
		return query(ACTIONS + "WHERE TASK_UID IN " + in(setOfTaskUIds, params) + " AND PARENT_ENTITY_ID IN "
				+ in(setOfLineItemEIds, params) + " ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, params);
	}

	@Override
	public List<CertificationTaskAction> getDetailTaskActions(Set<Long> setOfLineItemEIds, EntityType lineItemEntityType,
			Integer certificationState, Integer reviewerType) {
		// The type ordinal, state and reviewer type bind before the ids that in() appends.
		List<Object> params = params(key(lineItemEntityType), certificationState, reviewerType);
		return query(ACTIONS + "WHERE PARENT_ENTITY_TYPE = ? AND CERT_STATE = ? AND REVIEWER_TYPE = ? AND PARENT_ENTITY_ID IN "
				+ in(setOfLineItemEIds, params) + " ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, params);
	}

	@Override
	public List<CertificationTaskAction> getTaskActionByTaskUid(String delegatedTaskUid) {
		return getJdbcTemplate().query(ACTIONS + "WHERE TASK_UID = ? ORDER BY ENTITY_TYPE, ENTITY_ID", ACTION, delegatedTaskUid);
	}

	/**
	 * Completes each action from the latest one taken on its item in its phase: the phase it
	 * names, else in final review the first, second and third action of the list are those of
	 * phase 1, phase 2 and the final review, else the current phase. What the action already holds
	 * stays; the reviewer's login comes with the reviewer.
	 */
	@Override
	public void fillCertTaskActions(List<CertificationTaskAction> certTaskActList, Integer currentState) {
		// When the current state is final review and an action names no phase, indexes 0, 1 and 2
		// map to phase 1, phase 2 and final review.
		Integer[] finalReview = { CertificationConstants.STATE_PHASE_1, CertificationConstants.STATE_PHASE_2,
				CertificationConstants.STATE_FINAL_REVIEW };
		for (int i = 0; i < certTaskActList.size(); i++) {
			CertificationTaskAction a = certTaskActList.get(i);
			// Under final review, four actions with no phase get phase 1, phase 2, final review
			// and final review; in any other state all four take currentState. One query runs per
			// action.
			Integer phase = a.getPhase() != null ? a.getPhase()
					: CertificationConstants.STATE_FINAL_REVIEW.equals(currentState) && i < 3 ? finalReview[i] : currentState;
			// The newest dated row is used, with undated rows last. The left join keeps rows whose
			// reviewer has no USR row, which gives a null login.
			List<Map<String, Object>> rows = getJdbcTemplate().queryForList("SELECT A.TASK_UID, A.REVIEWER_ID, A.REVIEWER_TYPE, "
					+ "A.ACTION, A.ACTION_COMMENTS, A.ACTION_DATE, A.ACTION_STATUS_END_DATE, A.RECIPIENT_ID, U.USR_LOGIN FROM "
					+ "CERT_TASK_ACTION A LEFT JOIN USR U ON U.USR_KEY = A.REVIEWER_ID WHERE A.ENTITY_ID = ? AND A.ENTITY_TYPE = ? "
					+ "AND A.CERT_STATE = ? ORDER BY A.ACTION_DATE DESC NULLS LAST", a.getEntityId(), key(a.getEntityType()), phase);
			// Set before the empty check, so the chosen phase is kept even when no row is found.
			a.setPhase(phase);
			if (rows.isEmpty()) {
				continue;
			}
			Map<String, Object> row = rows.get(0);
			if (a.getTaskUid() == null) {
				a.setTaskUid((String) row.get("TASK_UID"));
			}
			// The reviewer type is copied only together with the reviewer id, so a pair filled
			// here comes from one row.
			if (a.getReviewerId() == null && row.get("REVIEWER_ID") != null) {
				a.setReviewerId(((Number) row.get("REVIEWER_ID")).longValue());
				a.setReviewerType(((Number) row.get("REVIEWER_TYPE")).intValue());
			}
			if (a.getReviewerLoginName() == null) {
				a.setReviewerLoginName((String) row.get("USR_LOGIN"));
			}
			if (a.getAction() == null && row.get("ACTION") != null) {
				a.setAction(((Number) row.get("ACTION")).intValue());
			}
			if (a.getActionComments() == null) {
				a.setActionComments((String) row.get("ACTION_COMMENTS"));
			}
			if (a.getActionDate() == null) {
				a.setActionDate((Date) row.get("ACTION_DATE"));
			}
			if (a.getStatusEndDate() == null) {
				a.setStatusEndDate((Date) row.get("ACTION_STATUS_END_DATE"));
			}
			if (a.getRecipientId() == null && row.get("RECIPIENT_ID") != null) {
				a.setRecipientId(((Number) row.get("RECIPIENT_ID")).longValue());
			}
		}
	}

	@Override
	public List<CertificationTaskAction> getTaskActionsByReviewerType(List<Long> entityIds, EntityType entityType, Integer state,
			Integer reviewerType) {
		List<Object> params = params(key(entityType), state, reviewerType);
		// Ordered by entity id only, so rows of the same entity come in no fixed order among
		// themselves.
		return query(ACTIONS + "WHERE ENTITY_TYPE = ? AND CERT_STATE = ? AND REVIEWER_TYPE = ? AND ENTITY_ID IN " + in(entityIds, params)
				+ " ORDER BY ENTITY_ID", ACTION, params);
	}

	/** The task's reviewer, who holds its items from now on. */
	@Override
	public void updateTaskReviewer(String taskUid, Long reviewerId, String reviewerDisplayName) {
		// The task's actions get the same reviewer id, so the task row and its items agree; the
		// display name is stored only on the task.
		getJdbcTemplate().update("UPDATE CERT_TASK_INFO SET REVIEWER_ID = ?, REVIEWER_DISPLAY_NAME = ? WHERE TASK_UID = ?", reviewerId,
				reviewerDisplayName, taskUid);
		getJdbcTemplate().update("UPDATE CERT_TASK_ACTION SET REVIEWER_ID = ? WHERE TASK_UID = ?", reviewerId, taskUid);
	}

	@Override
	public void updateTaskStatus(String taskUid, Integer status) {
		getJdbcTemplate().update("UPDATE CERT_TASK_INFO SET STATUS = ? WHERE TASK_UID = ?", status, taskUid);
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId) {
		return getJdbcTemplate().query(INFOS + "WHERE CERT_ID = ? ORDER BY START_DATE, TASK_UID", INFO, certificationId);
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, PaginationContext context, SearchCriteria searchCriteria) {
		List<Object> params = params(certificationId);
		// The certification id binds first, then where's values, then page's, matching the order
		// of the SQL text.
		String sql = INFOS + "WHERE CERT_ID = ? AND " + where(searchCriteria, INFO_ATTRIBUTES, params);
		return query(sql + page(context, INFO_ATTRIBUTES, params), INFO, params);
	}

	/** The certification's tasks of the status (1 open, 2 signed off). */
	@Override
	public List<CertificationTaskInfo> getTaskInfoListByTaskState(Long certificationId, Integer taskState) {
		return getJdbcTemplate().query(INFOS + "WHERE CERT_ID = ? AND STATUS = ? ORDER BY START_DATE, TASK_UID", INFO, certificationId,
				taskState);
	}

	/** The decision on the task's item; reviewerId is the recipient of the action (UPDATE_CERTTASKACTION_ACTION). */
	@Override
	public void updateTaskActionJDBC(String taskUid, Long entityId, EntityType entityType, Integer action, String comments,
			Long reviewerId, Date actionDate, Date statusEndDate) {
		// Values follow the statement's placeholders: action, comments, action date, status end
		// date, recipient, entity id, entity type ordinal, task uid.
		update(DaoQueriesJDBC.UPDATE_CERTTASKACTION_ACTION, params(action, comments,
				ts(actionDate), ts(statusEndDate), reviewerId, entityId, key(entityType),
				taskUid));
	}

	@Override
	public List<CertificationTaskInfo> getTaskInfoListByCertIdPhase(Long certificationId, Integer certificationState) {
		// Runs the same query, with the same ordering, as getTaskInfo(Long, Integer).
		return getTaskInfo(certificationId, certificationState);
	}

	/** "(?, ...)" for the values, added to the parameters; "(NULL)", which matches nothing, for none. */
	private static String in(Collection<?> values, List<Object> params) {
		// Values are appended in the collection's iteration order. The text only needs as many
		// placeholders as there are values, so the counts match. Null and empty give the same
		// result.
		if (values == null || values.isEmpty()) {
			return "(NULL)";
		}
		params.addAll(values);
		return "(" + DaoUtils.getQuestionMarks(new ArrayList<Object>(values)) + ")";
	}

	/** " AND TASK_UID = ?" with the task added to the parameters; "" for no task. */
	private static String taskCondition(String taskUid, List<Object> params) {
		// Must be the last condition appended, since its value goes at the end of the list.
		if (taskUid == null) {
			return "";
		}
		params.add(taskUid);
		return " AND TASK_UID = ?";
	}

	/**
	 * Copied into an ArrayList because Arrays.asList is fixed-size and callers add to the result.
	 */
	private static List<Object> params(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	/**
	 * Skips null, so a condition that takes no placeholder for null, as in
	 * getTaskActionsByItemStatus, keeps the value count right.
	 */
	private static List<Object> add(List<Object> params, Object value) {
		if (value != null) {
			params.add(value);
		}
		return params;
	}

	private void update(String sql, List<Object> params) {
		getJdbcTemplate().update(sql, params.toArray());
	}

	private <T> List<T> query(String sql, RowMapper<T> mapper, List<Object> params) {
		return getJdbcTemplate().query(sql, mapper, params.toArray());
	}

	/**
	 * Stores the ordinal, so reordering EntityType's constants would change what existing rows
	 * mean; a null type binds as null.
	 */
	private static Integer key(EntityType type) {
		return type == null ? null : type.ordinal();
	}
}
