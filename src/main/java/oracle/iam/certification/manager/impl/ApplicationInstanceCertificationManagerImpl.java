/*
 * Reads, decides and writes application-instance certifications with hand-built SQL. Each query
 * joins constant fragments with LineItemQueries helpers (filters, ofTask, page, in), which append
 * SQL and add their bind values to a shared params list, so values must be added in the same order
 * as the string is built. Decisions update CERTD_APP_INST or the detail tables, and
 * syncTaskActions then runs on the task. Loading works in steps: persistApplicationInstanceBatch
 * returns the map of entity ids that persistApplicationInstanceEntitlementUsersBatch needs, and a
 * task is then created over the line items.
 */
package oracle.iam.certification.manager.impl;

import static oracle.iam.certification.manager.impl.LineItemQueries.decision;
import static oracle.iam.certification.manager.impl.LineItemQueries.filters;
import static oracle.iam.certification.manager.impl.LineItemQueries.in;
import static oracle.iam.certification.manager.impl.LineItemQueries.ofTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.dao.jpa.DaoQueriesJDBC;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/**
 * Manages application-instance certifications: a line item an application instance (CERTD_APP_INST
 * over its snapshot CERTS_APP_INST), its details the users' accounts of it (CERTD_USER_ACCT) and
 * their entitlements (CERTD_ACCT_ENT_ASGN), each with the line item as its parent. A task's items
 * are its CERT_TASK_ACTION rows.
 */
public class ApplicationInstanceCertificationManagerImpl extends AbstractCertificationManager
        implements ApplicationInstanceCertificationManager {

    /**
     * D is the line item and S is its snapshot. The single placeholder takes the certification id,
     * so every caller adds it to params first.
     */
    private static final String APPS = "FROM CERTD_APP_INST D JOIN CERTS_APP_INST S ON S.ID = D.ENDPOINT_ID WHERE D.CERT_ID = ?";

    /**
     * Laid out as pairs of a criteria key and the column it stands for, and handed to filters and
     * page. Keep the length even. The key "name" and the key "applicationInstanceName" both map to
     * S.ENDPOINT_NAME.
     */
    private static final String[] APP_COLUMNS = { "name", "S.ENDPOINT_NAME", "applicationInstanceName", "S.ENDPOINT_NAME",
            "entityDisplayName", "S.ENTITY_DISPLAY_NAME", "displayName", "S.ENTITY_DISPLAY_NAME", "namespaceName",
            "S.NAMESPACE_NAME", "category", "S.CATEGORY", "itemRisk", "S.ITEM_RISK", "dataOwner", "S.DATA_OWNER", "certified",
            "D.CERTIFIED" };

    /** An application instance's accounts (no attribute value) and their entitlements, as one list. */
    private static final String DETAILS = "FROM (SELECT ENTITY_ID, CERT_ID, PARENT_ENTITY_ID, USER_ID, ACCOUNT_ID, "
            + "CAST(NULL AS BIGINT) ATTRIBUTE_VALUE_ID, CERTIFIED FROM CERTD_USER_ACCT UNION ALL SELECT ENTITY_ID, CERT_ID, "
            + "PARENT_ENTITY_ID, USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CERTIFIED FROM CERTD_ACCT_ENT_ASGN) X "
            + "JOIN CERTS_USER U ON U.ID = X.USER_ID JOIN CERTS_ACCOUNT A ON A.ID = X.ACCOUNT_ID "
            + "LEFT JOIN CERTS_ACCT_ENT_ASGN V ON V.ID = X.ATTRIBUTE_VALUE_ID WHERE X.CERT_ID = ? AND X.PARENT_ENTITY_ID = ?";

    /**
     * Same key and column layout as APP_COLUMNS. The columns use the aliases X, U, A and V from
     * DETAILS and must match them.
     */
    private static final String[] DETAIL_COLUMNS = { "userName", "U.USERNAME", "firstName", "U.FIRSTNAME", "lastName",
            "U.LASTNAME", "accountName", "A.ACCOUNT_NAME", "attributeValue", "V.ATTRIBUTE_VALUE", "certified", "X.CERTIFIED" };

    /** The decisions of certifications (their ids appended) on users' accounts, for incremental ones. */
    private static final String PREVIOUS_ACCOUNTS = "SELECT U.IAM_USER_ID K1, A.IAM_ACCOUNT_ID K2, D.CERTIFIED, D.COMMENTS, "
            + "D.CERTIFICATION_DATE, D.CERT_ID, A.UPDATEDATE FROM CERTD_USER_ACCT D JOIN CERTS_ACCOUNT A ON A.ID = D.ACCOUNT_ID "
            + "JOIN CERTS_USER U ON U.ID = D.USER_ID WHERE D.CERT_ID IN (";

    /**
     * Used only with "SELECT D.*, S.*", which supplies both the line item columns and the snapshot
     * columns read here.
     */
    private static final RowMapper<IDCApplicationInstance> APP = new RowMapper<IDCApplicationInstance>() {
        @Override
        public IDCApplicationInstance mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCApplicationInstance app = new IDCApplicationInstance();
            decision(app, rs);
            app.setLastAction(integer(rs, "LAST_ACTION"));
            app.setCertifiedBy(rs.getString("CERTIFIED_BY"));
            app.setLastReviewerId(lng(rs, "LAST_REVIEWER_ID"));
            app.setLastReviewerTaskUid(rs.getString("LAST_REVIEWER_TASK_UID"));
            app.setId(lng(rs, "ID"));
            app.setIamApplicationInstanceId(lng(rs, "IAM_ENDPOINT_ID"));
            app.setName(rs.getString("ENDPOINT_NAME"));
            app.setNamespaceName(rs.getString("NAMESPACE_NAME"));
            app.setEntityDescription(rs.getString("DESCRIPTION"));
            app.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
            app.setEntityType(rs.getString("ENTITY_TYPE"));
            app.setCategory(rs.getString("CATEGORY"));
            app.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
            app.setDataOwner(lng(rs, "DATA_OWNER"));
            app.setItemRisk(integer(rs, "ITEM_RISK"));
            return app;
        }
    };

    /**
     * Only the three ids are kept. ATTRIBUTE_VALUE_ID is NULL for account rows, because DETAILS
     * selects CAST(NULL AS BIGINT) for them, and set for entitlement rows.
     */
    private static final RowMapper<IDCAccountAttributeWrapper> DETAIL = new RowMapper<IDCAccountAttributeWrapper>() {
        @Override
        public IDCAccountAttributeWrapper mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCAccountAttributeWrapper detail = new IDCAccountAttributeWrapper();
            detail.setUserId(lng(rs, "USER_ID"));
            detail.setAccountId(lng(rs, "ACCOUNT_ID"));
            detail.setAttributeValueId(lng(rs, "ATTRIBUTE_VALUE_ID"));
            return detail;
        }
    };

    @Override
    public List<Long> getFilteredApplicationInstanceEntityIdsByCertification(Long certificationId, String taskUid,
            SearchCriteria criteria, boolean excludeReassignedLineItems) {
        // Converts the criteria into a filter map first, so this method and
        // getApplicationInstanceEntityIdsByFilter share one query builder.
        return appIds(certificationId, taskUid, CertificationUtil.convertSearchCriteria(criteria), excludeReassignedLineItems);
    }

    @Override
    public List<Long> getApplicationInstanceEntityIdsByFilter(Long certificationId, String certificationTaskId,
            Map<String, Object> filters) {
        // Lookups from a filter map always leave out reassigned line items.
        return appIds(certificationId, certificationTaskId, filters, true);
    }

    /**
     * The params order is the certification id, then the values of filters, then the values of
     * ofTask, which is the order of their placeholders in sql.
     */
    private List<Long> appIds(Long certificationId, String taskUid, Map<String, Object> filters, boolean excludeReassigned) {
        List<Object> params = new ArrayList<Object>();
        params.add(certificationId);
        String sql = "SELECT D.ENTITY_ID " + APPS + filters(filters, APP_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.APPLICATION_INSTANCE, taskUid, excludeReassigned, params);
        return getJdbcTemplate().queryForList(sql, Long.class, params.toArray());
    }

    @Override
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(Long certificationId, String taskId,
            PaginationContext paginationContext, SearchCriteria searchCriteria, boolean excludeReassignedLineItems) {
        List<Object> params = new ArrayList<Object>();
        params.add(certificationId);
        // Same query as appIds but with full rows. page is appended last, so its values follow all
        // the others in params.
        String sql = "SELECT D.*, S.* " + APPS + filters(CertificationUtil.convertSearchCriteria(searchCriteria), APP_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.APPLICATION_INSTANCE, taskId, excludeReassignedLineItems, params)
                + page(paginationContext, APP_COLUMNS, params);
        return getJdbcTemplate().query(sql, APP, params.toArray());
    }

    @Override
    public List<IDCApplicationInstance> getBatchIDCApplicationInstancesByCertification(long certificationId, String taskId,
            Object paginationContext, SearchCriteria searchCriteria, boolean excludeReassignedLineItems) {
        // The Object overload casts to PaginationContext; any other type makes it throw
        // ClassCastException.
        return getBatchIDCApplicationInstancesByCertification(Long.valueOf(certificationId), taskId,
                (PaginationContext) paginationContext, searchCriteria, excludeReassignedLineItems);
    }

    @Override
    public Long getFilteredApplicationInstanceCountByCertification(Long idcId, String taskUid, SearchCriteria searchCriteria,
            boolean excludeReassignedLineItems) {
        // The count is found by loading every matching entity id and taking the list size, so it
        // always agrees with the id query for the same task and reassignment flag.
        return (long) getFilteredApplicationInstanceEntityIdsByCertification(idcId, taskUid, searchCriteria,
                excludeReassignedLineItems).size();
    }

    @Override
    public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationId, String taskId,
            Long applicationInstanceEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // params starts empty. details adds the certification id and the line item id for the two
        // placeholders in DETAILS, then the filter values, and page follows last.
        String sql = "SELECT X.* " + details(certificationId, applicationInstanceEntityId, searchCriteria, params)
                + page(paginationContext, DETAIL_COLUMNS, params);
        return getJdbcTemplate().query(sql, DETAIL, params.toArray());
    }

    @Override
    public Long getFilteredAccountAttributeValueCountByCertification(Long certificationId, String certificationTaskId,
            Long applicationInstanceEntityId, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Uses the same FROM and WHERE as loadBatchApplicationInstanceAccounts, so the count
        // matches the paged rows.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) "
                + details(certificationId, applicationInstanceEntityId, searchCriteria, params), Long.class, params.toArray());
    }

    /**
     * Must run before anything else is added to params, because the two values it adds first fill
     * the placeholders at the end of DETAILS.
     */
    private static String details(Long certificationId, Long appEntityId, SearchCriteria criteria, List<Object> params) {
        params.add(certificationId);
        params.add(appEntityId);
        return DETAILS + filters(CertificationUtil.convertSearchCriteria(criteria), DETAIL_COLUMNS, params);
    }

    /** The entity ids of the application instance's accounts (without attribute) or entitlements that the criteria match. */
    private Set<Long> detailIds(Long certificationId, Long appEntityId, SearchCriteria criteria, boolean entitlements) {
        List<Object> params = new ArrayList<Object>();
        // Account rows have no attribute value id and entitlement rows have one, so this condition
        // keeps just one of the two kinds.
        String sql = "SELECT X.ENTITY_ID " + details(certificationId, appEntityId, criteria, params) + " AND X.ATTRIBUTE_VALUE_ID IS "
                + (entitlements ? "NOT NULL" : "NULL");
        // A HashSet drops duplicate ids. An empty result makes the callers of comment and
        // decideDetails return without running an update.
        return new HashSet<Long>(getJdbcTemplate().queryForList(sql, Long.class, params.toArray()));
    }

    @Override
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> appEntityIds, String currentTaskUid) {
        // Always filters on phase one of the application-instance task actions.
        return activeLineItemFilter(appEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.APPLICATION_INSTANCE);
    }

    @Override
    public List<Long> undelegationFilterPhaseOne(List<Long> appEntityIds, String currentTaskUid) {
        return undelegationLineItemFilter(appEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.APPLICATION_INSTANCE);
    }

    @Override
    public String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId,
            List<Long> appEntityIds, String comments) {
        // The task manager creates the delegated task first. The line items then record the
        // delegated state, the recipient and the new task, and the new task's uid is returned.
        User delegatedReviewer = userService.getUser(recipientId);
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, currentUserId, appEntityIds,
                EntityType.APPLICATION_INSTANCE, delegatedReviewer, comments, new Date(), currentTaskUid);
        updateReviewer(appEntityIds, LINE_ITEM_DELEGATED, delegatedReviewer.getId(), delegatedTaskUid);
        return delegatedTaskUid;
    }

    @Override
    public void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> appEntityIds,
            String comments) {
        // The task manager takes the items back in phase one. The line items then return to
        // claimed, with the current user and current task as reviewer.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, currentUserId, appEntityIds, EntityType.APPLICATION_INSTANCE,
                comments, new Date(), true);
        updateReviewer(appEntityIds, LINE_ITEM_CLAIMED, currentUserId, currentTaskUid);
    }

    @Override
    public void markItemsReassigned(String currentTaskUid, Set<Long> appEntityIds, EntityType entityType, Long origReviewerId,
            Long newReviewerId, String comments, Date actionDate) {
        // The task actions are marked first. The line items then keep the original reviewer, not
        // the new one, together with the current task.
        certificationTaskManager.markItemsReassigned(currentTaskUid, appEntityIds, EntityType.APPLICATION_INSTANCE,
                origReviewerId, newReviewerId, comments);
        updateReviewer(appEntityIds, LINE_ITEM_REASSIGNED, origReviewerId, currentTaskUid);
    }

    /** The line items' last action, reviewer and reviewer's task. */
    private void updateReviewer(Collection<Long> appEntityIds, Integer action, Long reviewerId, String taskUid) {
        // Returns before building SQL, which would otherwise end in an empty "IN ()".
        if (appEntityIds.isEmpty()) {
            return;
        }
        // Bind order is action, reviewer, task, then the ids that in adds. The rows are matched by
        // ENTITY_ID alone, with no CERT_ID condition.
        List<Object> params = new ArrayList<Object>();
        params.add(action);
        params.add(reviewerId);
        params.add(taskUid);
        getJdbcTemplate().update("UPDATE CERTD_APP_INST SET LAST_ACTION = ?, LAST_REVIEWER_ID = ?, LAST_REVIEWER_TASK_UID = ? "
                + "WHERE ENTITY_ID IN (" + in(appEntityIds, params) + ")", params.toArray());
    }

    @Override
    public void updateApplicationInstanceCertificationComments(Long certificationId, String taskUid, Set<Long> appEntityIds,
            String comments) {
        // Only line item comments change here, so no task sync follows; syncTaskActions covers
        // only the account and entitlement tables.
        comment("CERTD_APP_INST", certificationId, appEntityIds, comments);
    }

    @Override
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Set<Long> entAsgnEntityIds, String comments) {
        comment("CERTD_ACCT_ENT_ASGN", certificationId, entAsgnEntityIds, comments);
        // Runs syncTaskActions for the task after the detail rows change.
        syncTaskActions(taskUid);
    }

    @Override
    public void updateAccountComments(Long certificationId, String taskUid, Set<Long> accountEntityIds, String comments) {
        comment("CERTD_USER_ACCT", certificationId, accountEntityIds, comments);
        syncTaskActions(taskUid);
    }

    @Override
    public void updateEntitlementAssignmentComments(Long certificationId, String taskUid, Long appInstEntityId,
            SearchCriteria searchCriteria, String comments) {
        // Finds the matching entitlement ids first. When none match, comment returns without
        // updating, but the sync still runs.
        comment("CERTD_ACCT_ENT_ASGN", certificationId, detailIds(certificationId, appInstEntityId, searchCriteria, true), comments);
        syncTaskActions(taskUid);
    }

    @Override
    public void updateAccountComments(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria searchCriteria,
            String comments) {
        comment("CERTD_USER_ACCT", certificationId, detailIds(certificationId, appInstEntityId, searchCriteria, false), comments);
        syncTaskActions(taskUid);
    }

    /**
     * Records the decision on each application instance line item (a delegated item only without
     * a task, a reassigned one never) and on its task action; a revoke or abstention goes to its
     * undecided accounts and entitlements too.
     */
    @Override
    public void certifyApplicationInstances(Long certificationId, String taskUid, Set<Long> appEntityIds, Integer status,
            String comments) {
        // decideLineItems returns only the items it actually updated. Skipped items, such as
        // reassigned ones or delegated ones when a task is given, do not pass the decision on to
        // their details.
        for (Long entityId : decideLineItems("CERTD_APP_INST", "CERTIFIED", EntityType.APPLICATION_INSTANCE,
                certificationId, taskUid, appEntityIds, status, comments)) {
            // A revoke or abstention also fills in the details that have no decision yet. For
            // example, when line item 10 with one certified account and one undecided account is
            // revoked, only the undecided account becomes revoked.
            if (LINE_ITEM_REVOKED.equals(status) || LINE_ITEM_ABSTAINED.equals(status)) {
                decideRemaining(certificationId, entityId, status, comments);
            }
        }
        // Runs once after all line items, so the task actions pick up every detail change made
        // above.
        syncTaskActions(taskUid);
    }

    @Override
    public void certifyRemainingApplicationInstanceContent(Long certificationId, String taskUid, Set<Long> appEntityIds,
            String comments) {
        // Neither the line item row nor its delegation state is checked or changed here. Only the
        // undecided details under each line item become certified.
        for (Long entityId : appEntityIds) {
            decideRemaining(certificationId, entityId, STATUS_CERTIFIED, comments);
        }
        syncTaskActions(taskUid);
    }

    /** The task's actions on the accounts and their entitlements take their decisions. */
    private void syncTaskActions(String taskUid) {
        // One pass for each detail table, each with the entity type its task actions are stored
        // under.
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTD_USER_ACCT", EntityType.ACCOUNT);
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTD_ACCT_ENT_ASGN", EntityType.ACCOUNT_ATTRIBUTE_VALUE);
    }

    private void decideRemaining(Long certificationId, Long appEntityId, Integer status, String comments) {
        // The "CERTIFIED IS NULL" condition keeps existing decisions, so running this again
        // changes nothing more. Each table gets its own timestamp and its own whoami call.
        for (String table : new String[] { "CERTD_USER_ACCT", "CERTD_ACCT_ENT_ASGN" }) {
            getJdbcTemplate().update("UPDATE " + table + " SET CERTIFIED = ?, LAST_ACTION = ?, COMMENTS = ?, CERTIFICATION_DATE = ?, "
                    + "CERTIFIED_BY = ? WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL", status, status, comments,
                    ts(new Date()), whoami(), certificationId, appEntityId);
        }
    }

    @Override
    public void certifyEntitlementAssignment(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> entAsgnEntityIds,
            Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Updates the chosen entitlement rows and adds their event scope, then syncs the task.
        decideDetails("CERTD_ACCT_ENT_ASGN", EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationId, appInstEntityId, entAsgnEntityIds,
                decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
        syncTaskActions(taskUid);
    }

    @Override
    public void certifyAccounts(Long certificationId, String taskUid, Long appInstEntityId, Set<Long> accountEntityIds,
            Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        decideDetails("CERTD_USER_ACCT", EntityType.ACCOUNT, certificationId, appInstEntityId, accountEntityIds, decision, endDate,
                comments, actionHistoryList, actionHistoryScopeList);
        syncTaskActions(taskUid);
    }

    @Override
    public void certifyEntitlementAssignment(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria criteria,
            Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Resolves the matching ids, then calls the set-based method, which runs the update and
        // the sync.
        certifyEntitlementAssignment(certificationId, taskUid, appInstEntityId, detailIds(certificationId, appInstEntityId, criteria, true),
                decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
    }

    @Override
    public void certifyAccounts(Long certificationId, String taskUid, Long appInstEntityId, SearchCriteria criteria,
            Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        certifyAccounts(certificationId, taskUid, appInstEntityId, detailIds(certificationId, appInstEntityId, criteria, false),
                decision, endDate, comments, actionHistoryList, actionHistoryScopeList);
    }

    /** Sets the decision of the line item's details of the table; the last event of the history list gets them as its scope. */
    private void decideDetails(String table, EntityType detailType, Long certificationId, Long appEntityId, Set<Long> entityIds,
            Integer decision, Date endDate, String comments, List<IDCActionHistory> actionHistoryList,
            List<IDCActionHistoryScope> actionHistoryScopeList) {
        // Null or empty ids cause no update and no event scope.
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        // Bind order: decision twice (CERTIFIED and LAST_ACTION), end date, comments, now,
        // certifier, certification, parent line item, then the ids that in adds.
        List<Object> params = new ArrayList<Object>();
        params.add(decision);
        params.add(decision);
        params.add(ts(endDate));
        params.add(comments);
        params.add(ts(new Date()));
        params.add(whoami());
        params.add(certificationId);
        params.add(appEntityId);
        // The PARENT_ENTITY_ID condition means an id belonging to another line item is not
        // updated.
        getJdbcTemplate().update("UPDATE " + table + " SET CERTIFIED = ?, LAST_ACTION = ?, STATUS_END_DATE = ?, COMMENTS = ?, "
                + "CERTIFICATION_DATE = ?, CERTIFIED_BY = ? WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND ENTITY_ID IN ("
                + in(entityIds, params) + ")", params.toArray());
        // Only the last event in the list gets these details as its scope, so the caller has to
        // add this decision's event last.
        if (actionHistoryList != null && !actionHistoryList.isEmpty()) {
            actionHistoryHelper.addEventScopeForLineItemDetails(certificationId, appEntityId,
                    actionHistoryList.get(actionHistoryList.size() - 1).getEventId(), new ArrayList<Long>(entityIds), detailType,
                    actionHistoryScopeList);
        }
    }

    @Override
    public String createP1VerificationTask(IdentityCertification idc, Date actionDate) {
        Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
        // The task manager fills entitiesToUpdate while it creates the task. Its line item state
        // is then copied into CERTD_APP_INST.
        String taskUid = certificationTaskManager.createP1VerificationTask(idc, actionDate, entitiesToUpdate);
        for (CertificationEntity entity : entitiesToUpdate) {
            // Entries without a type are treated as application instances. Entries of other types
            // are skipped here.
            if (entity.getEntityType() == null || entity.getEntityType() == EntityType.APPLICATION_INSTANCE) {
                getJdbcTemplate().update("UPDATE CERTD_APP_INST SET LAST_ACTION = ?, LAST_REVIEWER_ID = ?, LAST_REVIEWER_TASK_UID = ? "
                        + "WHERE ENTITY_ID = ?", entity.getLastAction(), entity.getLastReviewerId(), entity.getLastReviewerTaskUid(),
                        entity.getEntityId());
            }
        }
        return taskUid;
    }

    /**
     * Writes the batch's application instances: a snapshot (CERTS_APP_INST) and a line item of
     * each, with its catalog user-defined fields. Answers the line items' entity ids by the
     * application instances' ids.
     */
    @Override
    public Map<Long, Long> persistApplicationInstanceBatch(IdentityCertification idc, List<IDCApplicationInstance> apps) {
        // Each application instance takes two sequence values: one for its snapshot and one for
        // its line item entity id.
        Map<Long, Long> entityIds = new HashMap<Long, Long>();
        for (IDCApplicationInstance app : apps) {
            app.setId(findNextSequenceId("CERTS_APP_INST_SEQ"));
            app.setEntityId(findNextSequenceId("CERTD_APP_INST_SEQ"));
            app.setCertificationId(idc.getId());
            // The argument order must match the placeholders of
            // DaoQueriesJDBC.INSERT_IDC_APPLICATION_INSTANCE. The snapshot row is written before
            // the line item row that points to it.
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDC_APPLICATION_INSTANCE, app.getId(), app.getIamApplicationInstanceId(),
                    app.getName(), app.getNamespaceName(), app.getEntityDescription(), app.getCreateUser(), ts(app.getCreateDate()),
                    app.getUpdateUser(), ts(app.getUpdateDate()), app.getItemRisk(), null, null, app.getAuditObjective(),
                    app.getEntityDisplayName(), app.getEntityType(), app.getCategory(), app.getDataOwner());
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCERT_APPLICATION_INSTANCE, idc.getId(), app.getId(), app.getCertifiedBy(),
                    ts(app.getCertificationDate()), app.getCertified(), null, app.getEntityId(), app.getCertified(), null, null);
            // The catalog user-defined fields are written under the snapshot id, and only when
            // there are any.
            if (app.getUDFData() != null && app.getUDFData().size() > 0) {
                idcCatalogUDFDao.insertCatalogUDFs(app.getId(), EntityType.APPLICATION_INSTANCE, app.getUDFData());
            }
            // The map is keyed by the IAM application instance id. If the batch holds the same id
            // twice, the later entity id replaces the earlier one in the map, although both rows
            // are written.
            entityIds.put(app.getIamApplicationInstanceId(), app.getEntityId());
        }
        return entityIds;
    }

    /**
     * Writes the batch's users' accounts of the certification's application instances: user
     * snapshots (the latest of the name, or a new one when the user changed since), account and
     * entitlement snapshots, and their details under the application instance's line item.
     * Answers the number of accounts written.
     */
    @Override
    public Integer persistApplicationInstanceEntitlementUsersBatch(IdentityCertification idc, List<IDCUser> idcUsers,
            List<IdentityCertification> previousCertifications, Map<Long, Long> appInstanceIdsToEntityIds) {
        // Returns 0 before any database access.
        if (idcUsers == null || idcUsers.isEmpty()) {
            return 0;
        }
        List<String> userNames = new ArrayList<String>();
        for (IDCUser user : idcUsers) {
            userNames.add(user.getUserName());
        }
        // Loaded once for the whole batch. snapshot then reuses these or adds new ones to the same
        // map, so repeated names in the batch share an id.
        Map<String, IDCUser> existingUsers = latestUserSnapshots(userNames);
        Map<Long, List<IDCAccount>> previousAccounts = new HashMap<Long, List<IDCAccount>>();
        // A non-incremental certification passes null instead of the earlier certifications. K1 is
        // the IAM user id and K2 the IAM account id; rows missing either are skipped.
        for (Map<String, Object> row : LineItemQueries.previous(getJdbcTemplate(), PREVIOUS_ACCOUNTS,
                idc.isIncremental() ? previousCertifications : null).values()) {
            if (row.get("K1") == null || row.get("K2") == null) {
                continue;
            }
            IDCAccount account = new IDCAccount();
            account.setIamAccountId(((Number) row.get("K2")).longValue());
            // Copied into a plain Date because getIncrementalIDCAccounts compares update dates
            // with Objects.equals, and Timestamp.equals returns false for any value that is not a
            // Timestamp.
            account.setUpdateDate(row.get("UPDATEDATE") == null ? null : new Date(((Date) row.get("UPDATEDATE")).getTime()));
            account.setCertified(row.get("CERTIFIED") == null ? null : ((Number) row.get("CERTIFIED")).intValue());
            account.setCertificationComments((String) row.get("COMMENTS"));
            // Earlier accounts are grouped by IAM user id, which matches the later lookup by
            // user.getIamUserId().
            previousAccounts.computeIfAbsent(((Number) row.get("K1")).longValue(), k -> new ArrayList<IDCAccount>()).add(account);
        }
        List<IDCUser> newUsers = new ArrayList<IDCUser>();
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();
        List<IDCAccountAttribute> attributes = new ArrayList<IDCAccountAttribute>();
        for (IDCUser user : idcUsers) {
            // Must run before the account loop, because it sets the user id that each account
            // takes.
            snapshot(user, existingUsers, newUsers);
            List<IDCAccount> userAccounts = user.getAccounts() == null ? new ArrayList<IDCAccount>() : user.getAccounts();
            // For incremental certifications only new or changed accounts are kept, plus unchanged
            // ones when previous status is carried over. If a user has nothing new or changed,
            // none of that user's accounts are kept.
            if (idc.isIncremental() && previousCertifications != null) {
                userAccounts = getIncrementalIDCAccounts(userAccounts,
                        previousAccounts.getOrDefault(user.getIamUserId(), new ArrayList<IDCAccount>()), idc.isIncrementalWithPreviousStatus());
            }
            for (IDCAccount account : userAccounts) {
                // Accounts of application instances missing from the map are skipped and get no
                // snapshot id.
                Long appEntityId = appInstanceIdsToEntityIds.get(account.getAppInstanceId());
                if (appEntityId == null) {
                    continue;
                }
                account.setId(findNextSequenceId("CERTS_ACCOUNT_SEQ"));
                account.setUserId(user.getId());
                account.setCertificationId(idc.getId());
                account.setParentEntityId(appEntityId);
                account.setState(STATE_NEW);
                accounts.add(account);
                // Top-level entitlement values get parent id 0. Their nested values get their
                // parent value's row id.
                attributes(account, 0L, account.getIDCAttributes(), attributes);
            }
        }
        // New user snapshots are written even when no account remains, and before the accounts
        // that refer to them.
        insertUserSnapshots(newUsers);
        if (accounts.isEmpty()) {
            return 0;
        }
        // Account snapshots are written first. The detail rows that follow refer to them by
        // account id and hang under the line item through ParentEntityId.
        identityCertificationDao.insertIDCAccountsJDBC(accounts);
        List<Object[]> accountRows = new ArrayList<Object[]>();
        for (IDCAccount a : accounts) {
            accountRows.add(new Object[] { idc.getId(), a.getUserId(), a.getId(), a.getCertified(), a.getCertificationComments(),
                    ts(a.getCertificationDate()), a.getState(), a.getCertifiedBy(), a.getCertified(), null, null, a.getParentEntityId() });
        }
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSERACCOUNT, accountRows);
        if (!attributes.isEmpty()) {
            identityCertificationDao.insertIDCAccountAttributesJDBC(attributes);
            List<Object[]> attributeRows = new ArrayList<Object[]>();
            // Every attribute snapshot is written above, but only certifiable values get a detail
            // row. The constant 1 fills the same position in every row.
            for (IDCAccountAttribute aa : getCertifiableAttributes(attributes)) {
                attributeRows.add(new Object[] { idc.getId(), aa.getUserId(), aa.getAccountId(), aa.getId(), aa.getCertified(),
                        aa.getCertificationComments(), aa.getCertifiedBy(), 1, ts(aa.getCertificationDate()), aa.getCertified(), null,
                        null, aa.getParentEntityId() });
            }
            getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCUSERACCOUNTATTRIBUTE, attributeRows);
        }
        // Counts accounts only. Entitlement rows are not included.
        return accounts.size();
    }

    /** The account's entitlement values as flat rows, a value's nested values with the value's row as their parent. */
    private void attributes(IDCAccount account, Long parentId, IDCAttributes attributes, List<IDCAccountAttribute> rows) {
        // Ends the recursion when a value has no nested attributes.
        if (attributes == null || attributes.size() == 0) {
            return;
        }
        for (IDCAttribute attribute : attributes.getAll()) {
            for (IDCAttributeValue value : attribute.getIDCAttributeValues()) {
                IDCAccountAttribute row = new IDCAccountAttribute();
                // Each value takes its own sequence id, which its nested values use as their
                // parent. The list is built depth-first, so a parent row always comes before its
                // children.
                row.setId(findNextSequenceId("CERTS_ACCT_ENT_ASGN_SEQ"));
                row.setCertificationId(account.getCertificationId());
                row.setUserId(account.getUserId());
                row.setAccountId(account.getId());
                row.setParentId(parentId);
                row.setParentEntityId(account.getParentEntityId());
                row.setAttributeId(attribute.getAttributeId());
                row.setAttributeName(attribute.getName());
                row.setAttributeLabel(attribute.getLabel());
                row.setAttributeValue(value.getValue());
                row.setIamAttributeValueId(value.getIamAttributeValueId());
                row.setEntitlementDefinitionId(value.getEntitlementDefinitionId());
                row.setGlossaryDefinition(value.getGlossaryDefinition());
                row.setGlossaryShortDescription(value.getGlossaryShortDescription());
                row.setHighPrivileged(value.getHighPrivileged());
                row.setAuditObjective(value.getAuditObjective());
                row.setCategory(value.getCategory());
                row.setDataOwner(value.getDataOwner());
                row.setEntityType(value.getEntityType());
                row.setItemRisk(value.getItemRisk());
                row.setSummaryRisk(value.getSummaryRisk());
                row.setCertifiable(value.isCertifiable());
                // Every row is marked as changed since the last certification and given the
                // current time.
                row.setChangedSinceLast(true);
                row.setUpdateDate(new Date());
                rows.add(row);
                attributes(account, row.getId(), value.getAttributes(), rows);
            }
        }
    }

    /** The certifier's task of all the certification's application instances, whose line items it claims. */
    @Override
    public String initializeCertificationTask(IdentityCertification idc) {
        // The task goes to the certification's certifier.
        return createTask(idc, idc.getCertifier());
    }

    private String createTask(IdentityCertification idc, User reviewer) {
        // Covers every line item of the certification, whether or not it was copied in or already
        // claimed.
        List<Long> appEntityIds = getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERTD_APP_INST WHERE CERT_ID = ?", Long.class,
                idc.getId());
        // Uses phase one when the certification has no state yet.
        String taskUid = certificationTaskManager.createTask(appEntityIds, EntityType.APPLICATION_INSTANCE,
                idc.getCertificationState() == null ? STATE_PHASE_1 : idc.getCertificationState(), reviewer, idc);
        // Every line item of the certification is given this reviewer and task.
        getJdbcTemplate().update("UPDATE CERTD_APP_INST SET LAST_REVIEWER_ID = ?, LAST_REVIEWER_TASK_UID = ? WHERE CERT_ID = ?",
                reviewer.getId(), taskUid, idc.getId());
        // Adds task actions for the account details and the entitlement details under the task's
        // line items.
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, idc.getId(), EntityType.APPLICATION_INSTANCE, "CERTD_USER_ACCT",
                EntityType.ACCOUNT);
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, idc.getId(), EntityType.APPLICATION_INSTANCE, "CERTD_ACCT_ENT_ASGN",
                EntityType.ACCOUNT_ATTRIBUTE_VALUE);
        return taskUid;
    }

    /** Copies the application instance line items and their details into the new certification, for the new reviewer's task. */
    @Override
    public String populateApplicationCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
            User newReviewer, Set<Long> appEntityIds) {
        // Copied line items start as claimed only when the new certification's configuration
        // allows auto-claim; otherwise LAST_ACTION is null.
        Integer claimed = newCert.getConfiguration() != null && newCert.getConfiguration().isAllowAutoClaim() ? LINE_ITEM_CLAIMED : null;
        for (Long origEntityId : appEntityIds) {
            Long newEntityId = findNextSequenceId("CERTD_APP_INST_SEQ");
            // Only the snapshot reference is copied, so the decision columns start empty. If the
            // original entity id is missing, no row is inserted, but the sequence value has
            // already been used.
            getJdbcTemplate().update("INSERT INTO CERTD_APP_INST (ENTITY_ID, CERT_ID, ENDPOINT_ID, LAST_ACTION) "
                    + "SELECT ?, ?, ENDPOINT_ID, ? FROM CERTD_APP_INST WHERE ENTITY_ID = ?", newEntityId, newCert.getId(), claimed,
                    origEntityId);
            // Copies the original's account details under the new entity id and the new
            // certification, keeping the listed columns.
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTD_USER_ACCT", "CERTD_USER_ACCT_SEQ", "USER_ID, ACCOUNT_ID, STATE",
                    origEntityId, newEntityId, newCert.getId(), origCert.getId());
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTD_ACCT_ENT_ASGN", "CERTD_ACCT_ENT_ASGN_SEQ",
                    "USER_ID, ACCOUNT_ID, ACCOUNT_ATTRIBUTE_ID, CHANGED_SINCE_LAST", origEntityId, newEntityId, newCert.getId(), origCert.getId());
        }
        // Created after all copies so that createTask's query on CERT_ID finds them. It covers
        // every line item of the new certification.
        return createTask(newCert, newReviewer);
    }
}
