/*
 * Each query is built as SQL text plus a params list that grows in placeholder order. values() and
 * getAttributeValueUsersWithFilter add the leading ids, LineItemQueries.filters and ofTask append
 * clauses with their params, and page adds paging last. Decisions are written to value line items
 * (CERTD_ENT_DEFN) and grant details (CERTDS_ENT_ASGN). After grant decisions and comments,
 * syncTaskActions refreshes the task's detail actions so they match. persistDataOwnersBatch writes
 * snapshots, line items and grants, and createTask selects the certification's line items. Batches
 * must therefore be persisted before initializeCertificationTask, or the task covers only what
 * already exists.
 */
package oracle.iam.certification.manager.impl;

import static oracle.iam.certification.manager.impl.LineItemQueries.decision;
import static oracle.iam.certification.manager.impl.LineItemQueries.filters;
import static oracle.iam.certification.manager.impl.LineItemQueries.ofTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.jpa.DaoQueriesJDBC;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.MTSRMStopWatches;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/**
 * Manages entitlement (data-owner) certifications: a line item an entitlement value (CERTD_ENT_DEFN
 * over its snapshot CERTS_ENT_DEFN), its details the users' grants of the value through their
 * accounts (CERTDS_ENT_ASGN, parent the value's line item). A task's items are its
 * CERT_TASK_ACTION rows.
 */
public class EntitlementCertificationManagerImpl extends AbstractCertificationManager implements EntitlementCertificationManager {

    /**
     * The single placeholder is the certification id; values() adds it to params first so it lines
     * up before any filter or task params.
     */
    private static final String VALUES = "FROM CERTD_ENT_DEFN D JOIN CERTS_ENT_DEFN S ON S.ID = D.ATTR_VAL_ID WHERE D.CERT_ID = ?";

    /**
     * Laid out as name, column pairs for filtering and paging, e.g. "itemRisk" stands for
     * S.ITEM_RISK and "certified" for D.CERTIFIED.
     */
    private static final String[] VALUE_COLUMNS = { "value", "S.ATTR_VALUE", "attributeValue", "S.ATTR_VALUE", "entityDisplayName",
            "S.ENTITY_DISPLAY_NAME", "attributeName", "S.ATTRIBUTE_NAME", "attributeLabel", "S.ATTRIBUTE_LABEL",
            "appInstanceDisplayName", "S.APP_INSTANCE_DISPLAY_NAME", "namespaceName", "S.NAMESPACE_NAME", "category", "S.CATEGORY",
            "itemRisk", "S.ITEM_RISK", "dataOwner", "S.DATA_OWNER", "belongsToMe", "D.BELONGS_TO_ME", "certified", "D.CERTIFIED" };

    /**
     * The LEFT JOIN keeps grants without an account, whose A columns come back null. The two
     * placeholders are the certification id, then the value's line item entity id.
     */
    private static final String USERS = "FROM CERTDS_ENT_ASGN G JOIN CERTS_USER U ON U.ID = G.USER_ID "
            + "LEFT JOIN CERTS_ACCOUNT A ON A.ID = G.ACCOUNT_ID WHERE G.CERT_ID = ? AND G.PARENT_ENTITY_ID = ?";

    /**
     * Name, column pairs for filtering and paging a value's grants, e.g. "accountName" stands for
     * A.ACCOUNT_NAME.
     */
    private static final String[] USER_COLUMNS = { "userName", "U.USERNAME", "firstName", "U.FIRSTNAME", "lastName", "U.LASTNAME",
            "primaryEmail", "U.PRIMARYEMAIL", "organizationName", "U.ORGANIZATION_NAME", "manager", "U.MANAGER", "accountName",
            "A.ACCOUNT_NAME", "summaryRisk", "G.SUMMARY_RISK", "certified", "G.CERTIFIED" };

    /** The decisions of certifications (their ids appended) on values and their grants, for incremental ones. */
    private static final String PREVIOUS_ITEMS = "SELECT * FROM (SELECT S.IAM_ATTR_VAL_ID K1, '-' K2, D.CERTIFIED, D.COMMENTS, "
            + "D.CERTIFICATION_DATE, D.CERT_ID FROM CERTD_ENT_DEFN D JOIN CERTS_ENT_DEFN S ON S.ID = D.ATTR_VAL_ID UNION ALL "
            + "SELECT S.IAM_ATTR_VAL_ID, 'U' || U.IAM_USER_ID, G.CERTIFIED, G.COMMENTS, G.CERTIFICATION_DATE, G.CERT_ID "
            + "FROM CERTDS_ENT_ASGN G JOIN CERTS_ENT_DEFN S ON S.ID = G.ATTR_VALUE_ID JOIN CERTS_USER U ON U.ID = G.USER_ID) X "
            + "WHERE X.CERT_ID IN (";

    /**
     * Maps a row of SELECT D.*, S.* (line item joined to its snapshot) to a value. decision()
     * fills the shared decision fields before the value-specific columns are read.
     */
    private static final RowMapper<IDCEndPointAttributeValue> VALUE = new RowMapper<IDCEndPointAttributeValue>() {
        @Override
        public IDCEndPointAttributeValue mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCEndPointAttributeValue value = new IDCEndPointAttributeValue();
            decision(value, rs);
            value.setBelongsToMe(integer(rs, "BELONGS_TO_ME"));
            value.setLastAction(integer(rs, "LAST_ACTION"));
            value.setCertifiedBy(rs.getString("CERTIFIED_BY"));
            value.setId(lng(rs, "ID"));
            value.setIamAttributeValueId(lng(rs, "IAM_ATTR_VAL_ID"));
            // The catalog entity key is the IAM attribute value id itself, not a separate column.
            value.setCatalogEntityKey(value.getIamAttributeValueId());
            value.setAttributeId(lng(rs, "ATTRIBUTE_ID"));
            value.setEndPointId(lng(rs, "ENDPOINT_ID"));
            value.setValue(rs.getString("ATTR_VALUE"));
            value.setAttributeName(rs.getString("ATTRIBUTE_NAME"));
            value.setAttributeLabel(rs.getString("ATTRIBUTE_LABEL"));
            value.setGlossaryDefinition(rs.getString("GLOSSARY_DEF"));
            value.setGlossaryShortDescription(rs.getString("SHORT_DESCRIPTION"));
            value.setAppInstanceDisplayName(rs.getString("APP_INSTANCE_DISPLAY_NAME"));
            value.setNamespaceName(rs.getString("NAMESPACE_NAME"));
            value.setEntityType(rs.getString("ENTITY_TYPE"));
            value.setCategory(rs.getString("CATEGORY"));
            value.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
            value.setDataOwner(lng(rs, "DATA_OWNER"));
            value.setItemRisk(integer(rs, "ITEM_RISK"));
            return value;
        }
    };

    /**
     * Maps a grant row from getAttributeValueUsersWithFilter. The user fields come from the U
     * columns via LineItemQueries.user, and the grant and risk fields from G.
     */
    private static final RowMapper<IDCEndPointUser> USER = new RowMapper<IDCEndPointUser>() {
        @Override
        public IDCEndPointUser mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCEndPointUser user = new IDCEndPointUser();
            decision(user, rs);
            LineItemQueries.user(user, rs);
            user.setParentEntityId(lng(rs, "PARENT_ENTITY_ID"));
            user.setStatusEndDate(rs.getTimestamp("STATUS_END_DATE"));
            user.setAccountId(lng(rs, "ACCOUNT_ID"));
            user.setAttributeValueId(lng(rs, "ATTR_VALUE_ID"));
            user.setAttributeId(lng(rs, "ATTRIBUTE_ID"));
            user.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
            user.setItemRisk(integer(rs, "ITEM_RISK"));
            user.setLastCertificationDecision(integer(rs, "LAST_CERTIFICATION_DECISION"));
            user.setProvisioningMethod(integer(rs, "PROVISIONED_BY_MECH"));
            user.setProvisionedBy(lng(rs, "PROV_BY"));
            // An account object is attached on every row; for a grant with no account, the LEFT
            // JOIN leaves its name null.
            IDCAccount account = new IDCAccount();
            // ACCOUNT_ID is read twice: once as the grant's reference and once as the account
            // snapshot's own id.
            account.setId(lng(rs, "ACCOUNT_ID"));
            account.setIamAccountId(lng(rs, "IAM_ACCOUNT_ID"));
            account.setName(rs.getString("ACCOUNT_NAME"));
            user.setAccount(account);
            return user;
        }
    };

    @Override
    public List<Long> getEntitlementEntityIdsByFilter(Long certificationId, String taskUid, SearchCriteria criteria) {
        List<Object> params = new ArrayList<Object>();
        // Reassigned line items are always excluded here, unlike the count and batch reads, which
        // let the caller choose.
        return getJdbcTemplate().queryForList("SELECT D.ENTITY_ID " + values(certificationId, taskUid,
                CertificationUtil.convertSearchCriteria(criteria), true, params), Long.class, params.toArray());
    }

    private static String values(Long certificationId, String taskUid, Map<String, Object> filters, boolean excludeReassigned,
            List<Object> params) {
        // The certification id must be the first param because VALUES holds the first placeholder,
        // ahead of the filter and task clauses.
        params.add(certificationId);
        return VALUES + filters(filters, VALUE_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.ENTITLEMENT_DEFINITION, taskUid, excludeReassigned, params);
    }

    @Override
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid, PaginationContext context,
            SearchCriteria searchCriteria, boolean excludeReassignedLineItems) {
        // Unboxing makes a null certification id fail with NullPointerException before any query
        // runs.
        return getIDCEntitlementsByBatch(certificationId.longValue(), taskUid, context,
                CertificationUtil.convertSearchCriteria(searchCriteria), excludeReassignedLineItems);
    }

    @Override
    public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(long certificationId, String taskUid, Object context,
            Map<String, Object> filters, boolean excludeReassignedLineItems) {
        List<Object> params = new ArrayList<Object>();
        // Paging is appended last, so its params follow the filter and task params. A context that
        // is not a PaginationContext fails the cast.
        String sql = "SELECT D.*, S.* " + values(certificationId, taskUid, filters, excludeReassignedLineItems, params)
                + page((PaginationContext) context, VALUE_COLUMNS, params);
        return getJdbcTemplate().query(sql, VALUE, params.toArray());
    }

    @Override
    public Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria,
            boolean excludeReassignedLineItems) {
        List<Object> params = new ArrayList<Object>();
        // Uses the same clauses as the batch read without paging, so the count matches the number
        // of rows the batches can return.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) " + values(certificationId, taskUid,
                CertificationUtil.convertSearchCriteria(searchCriteria), excludeReassignedLineItems, params), Long.class,
                params.toArray());
    }

    @Override
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> valueEntityIds, String currentTaskUid) {
        // Phase-one filtering of value line items is delegated to the shared base method, with the
        // entity type set to entitlement definitions.
        return activeLineItemFilter(valueEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.ENTITLEMENT_DEFINITION);
    }

    @Override
    public List<Long> undelegationFilterPhaseOne(List<Long> valueEntityIds, String currentTaskUid) {
        return undelegationLineItemFilter(valueEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.ENTITLEMENT_DEFINITION);
    }

    @Override
    public String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId,
            List<Long> valueEntityIds, String comments) {
        // The recipient is resolved to a User before delegation, because the task manager takes
        // the reviewer object rather than its id.
        User delegatedReviewer = userService.getUser(recipientId);
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, currentUserId, valueEntityIds,
                EntityType.ENTITLEMENT_DEFINITION, delegatedReviewer, comments, new Date(), currentTaskUid);
        // LAST_ACTION is marked delegated only after the task manager has created the delegated
        // task.
        updateLastAction("CERTD_ENT_DEFN", valueEntityIds, LINE_ITEM_DELEGATED);
        return delegatedTaskUid;
    }

    @Override
    public void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> valueEntityIds,
            String comments) {
        // After the task manager returns the items, their LAST_ACTION is set to claimed.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, currentUserId, valueEntityIds, EntityType.ENTITLEMENT_DEFINITION,
                comments, new Date(), true);
        updateLastAction("CERTD_ENT_DEFN", valueEntityIds, LINE_ITEM_CLAIMED);
    }

    @Override
    public void markItemsReassigned(String currentTaskUid, Set<Long> valueEntityIds, EntityType entityType, Long origReviewerId,
            Long newReviewerId, String comments, Date actionDate) {
        // The task actions are marked first, then each value line item's LAST_ACTION is set to
        // reassigned.
        certificationTaskManager.markItemsReassigned(currentTaskUid, valueEntityIds, EntityType.ENTITLEMENT_DEFINITION,
                origReviewerId, newReviewerId, comments);
        updateLastAction("CERTD_ENT_DEFN", valueEntityIds, LINE_ITEM_REASSIGNED);
    }

    /**
     * Records the data owner's decision (whether the value belongs to them, or a revoke or
     * abstention) on each value's line item (a delegated item only without a task, a reassigned
     * one never) and its task action; a revoke or abstention goes to its undecided grants too.
     */
    @Override
    public void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds, String comments) {
        // Only the ids that decideLineItems answers, the ones whose line item was actually
        // decided, cascade to their grants.
        for (Long entityId : decideLineItems("CERTD_ENT_DEFN", "BELONGS_TO_ME", EntityType.ENTITLEMENT_DEFINITION,
                certificationId, taskUid, entityIds, belongsToMe, comments)) {
            // A revoke or abstention spreads to the value's undecided grants; any other decision
            // leaves the grants for individual review.
            if (LINE_ITEM_REVOKED.equals(belongsToMe) || LINE_ITEM_ABSTAINED.equals(belongsToMe)) {
                decideRemaining(certificationId, entityId, belongsToMe, comments);
            }
        }
        // Synced once after all the updates, so the task's grant actions reflect every cascaded
        // decision.
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTDS_ENT_ASGN", EntityType.ENTITLEMENT_DEFINITION_USER);
    }

    @Override
    public void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments) {
        for (Long entityId : entityIds) {
            // Each value's undecided grants become certified; the value's own line item is not
            // changed here.
            decideRemaining(certificationId, entityId, STATUS_CERTIFIED, comments);
        }
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTDS_ENT_ASGN", EntityType.ENTITLEMENT_DEFINITION_USER);
    }

    private void decideRemaining(Long certificationId, Long valueEntityId, Integer certified, String comments) {
        // The CERTIFIED IS NULL guard keeps earlier decisions. For example, a grant already
        // revoked stays revoked while its undecided siblings take the new status and today's date.
        getJdbcTemplate().update("UPDATE CERTDS_ENT_ASGN SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ? "
                + "WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL", certified, comments, ts(new Date()),
                certificationId, valueEntityId);
    }

    @Override
    public void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments) {
        // Only the value line items' comments change; no task sync follows, since grants are
        // untouched.
        comment("CERTD_ENT_DEFN", certificationId, entityIds, comments);
    }

    @Override
    public List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId,
            PaginationContext context, Map<String, Object> filters) {
        List<Object> params = new ArrayList<Object>();
        // The certification id and then the value's entity id are added before the filters so they
        // match the two placeholders in USERS.
        params.add(certificationId);
        params.add(attributeValueEntityId);
        // Selects the grant's own columns plus only the user and account columns that USER and
        // LineItemQueries.user read.
        String sql = "SELECT G.*, U.IAM_USER_ID, U.USERNAME, U.FIRSTNAME, U.LASTNAME, U.PRIMARYEMAIL, U.TITLE, U.ORGANIZATION_NAME, "
                + "U.MANAGER, U.EMPLOYEETYPE, A.IAM_ACCOUNT_ID, A.ACCOUNT_NAME " + USERS + filters(filters, USER_COLUMNS, params)
                + page(context, USER_COLUMNS, params);
        return getJdbcTemplate().query(sql, USER, params.toArray());
    }

    @Override
    public List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId,
            PaginationContext context, SearchCriteria filters) {
        // Converts the criteria into a filter map and reuses the map-based query.
        return getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, context,
                CertificationUtil.convertSearchCriteria(filters));
    }

    @Override
    public List<IDCEndPointUser> getAttributeValueUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId,
            Object context, SearchCriteria filters) {
        // The context is cast to PaginationContext; any other type fails here.
        return getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, (PaginationContext) context,
                CertificationUtil.convertSearchCriteria(filters));
    }

    @Override
    public void certifyEndPointUser(Long certificationId, String taskUid, Long attributeValueEntityId,
            Long entitlementUserAccountEntityId, Integer status, Date endDate, String comments) {
        // A single grant is keyed by certification, parent value line item and grant entity id.
        // The end date goes to STATUS_END_DATE, and the certification date is the current time.
        getJdbcTemplate().update("UPDATE CERTDS_ENT_ASGN SET CERTIFIED = ?, STATUS_END_DATE = ?, COMMENTS = ?, CERTIFICATION_DATE = ? "
                + "WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND ENTITY_ID = ?", status, ts(endDate), comments, ts(new Date()),
                certificationId, attributeValueEntityId, entitlementUserAccountEntityId);
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTDS_ENT_ASGN", EntityType.ENTITLEMENT_DEFINITION_USER);
    }

    @Override
    public void updateEndPointUserComments(Long certificationId, String taskUid, Long attributeValueEntityId,
            Long entitlementUserAccountEntityId, String comments) {
        // Only the comments change, but the task actions are still synced afterwards.
        getJdbcTemplate().update("UPDATE CERTDS_ENT_ASGN SET COMMENTS = ? WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND ENTITY_ID = ?",
                comments, certificationId, attributeValueEntityId, entitlementUserAccountEntityId);
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTDS_ENT_ASGN", EntityType.ENTITLEMENT_DEFINITION_USER);
    }

    @Override
    public String createP1VerfificationTask(IdentityCertification idc, Date actionDate) {
        Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
        // The task manager fills entitiesToUpdate with the entities whose last action must be
        // written back.
        String taskUid = certificationTaskManager.createP1VerificationTask(idc, actionDate, entitiesToUpdate);
        for (CertificationEntity entity : entitiesToUpdate) {
            // An entity without a type is treated as a value line item; entities of other types
            // are skipped.
            if (entity.getEntityType() == null || entity.getEntityType() == EntityType.ENTITLEMENT_DEFINITION) {
                getJdbcTemplate().update("UPDATE CERTD_ENT_DEFN SET LAST_ACTION = ? WHERE ENTITY_ID = ?", entity.getLastAction(),
                        entity.getEntityId());
            }
        }
        return taskUid;
    }

    @Override
    public void populateOrgAndManagerInfoForEntitlementUsers(List<IDCEndPointAttributeValue> attributeValuesBatch,
            Set<Long> organizationIdsForBatch, Map<Long, String> organizationIdNameMap, Set<Long> managerIdsForBatch,
            Map<Long, String> managerIdUsernameMap) {
        List<IDCEndPointUser> users = new ArrayList<IDCEndPointUser>();
        for (IDCEndPointAttributeValue value : attributeValuesBatch) {
            // Values without a user list add nothing, so the org and manager lookup runs over
            // every grant user in the batch.
            if (value.getUsers() != null) {
                users.addAll(value.getUsers());
            }
        }
        LineItemQueries.orgAndManagers(getJdbcTemplate(), users, organizationIdsForBatch, organizationIdNameMap, managerIdsForBatch,
                managerIdUsernameMap);
    }

    /**
     * Writes the batch's entitlement values: a snapshot (CERTS_ENT_DEFN) and a line item of each,
     * with its catalog user-defined fields, and each user's grant of it: user snapshots (the latest
     * of the name, or a new one when the user changed since), the account's snapshot and the
     * grant's detail. Answers the number of values written.
     */
    @Override
    public int persistDataOwnersBatch(IdentityCertification idc, List<IDCEndPointAttributeValue> batch,
            List<IdentityCertification> previousCertifications, MTSRMStopWatches stopWatches) {
        // A null or empty batch answers 0 without reading previous decisions.
        if (batch == null || batch.isEmpty()) {
            return 0;
        }
        // Previous decisions are loaded only for an incremental certification; otherwise no
        // previous certifications are passed.
        Map<String, Map<String, Object>> previous = LineItemQueries.previous(getJdbcTemplate(), PREVIOUS_ITEMS,
                idc.isIncremental() ? previousCertifications : null);
        List<IDCEndPointAttributeValue> attributeValuesBatch = new ArrayList<IDCEndPointAttributeValue>();
        for (IDCEndPointAttributeValue value : batch) {
            // Besides filtering, isIncremental trims each kept value's user list to the grants
            // that still need review.
            if (isIncremental(value, previous, idc.isIncrementalWithPreviousStatus())) {
                attributeValuesBatch.add(value);
            }
        }
        // User names are gathered first so the latest snapshots are fetched in one lookup rather
        // than per grant.
        Set<String> userNames = new HashSet<String>();
        for (IDCEndPointAttributeValue value : attributeValuesBatch) {
            for (IDCEndPointUser user : value.getUsers() == null ? new ArrayList<IDCEndPointUser>() : value.getUsers()) {
                userNames.add(user.getUserName());
            }
        }
        Map<String, IDCUser> existingUsers = latestUserSnapshots(userNames);
        List<IDCUser> newUsers = new ArrayList<IDCUser>();
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();
        List<Object[]> grants = new ArrayList<Object[]>();
        for (IDCEndPointAttributeValue value : attributeValuesBatch) {
            // Each value receives two ids: one for its snapshot row and one for its line item,
            // which the grants use as parent.
            value.setId(findNextSequenceId("CERTS_ENT_DEFN_SEQ"));
            value.setEntityId(findNextSequenceId("CERTD_ENT_DEFN_SEQ"));
            value.setCertificationId(idc.getId());
            // The data owner field wins over the data owner id when both are set.
            Long dataOwner = value.getDataOwner() != null ? value.getDataOwner() : value.getDataOwnerId();
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDC_ENDPOINT_ATTRIBUTE_VALUE, value.getId(), value.getAttributeId(),
                    value.getEndPointId(), null, value.getValue(), value.getIamAttributeValueId(), ts(value.getCreateDate()),
                    value.getCreateUser(), ts(value.getUpdateDate()), value.getUpdateUser(), value.getItemRisk(),
                    value.getAuditObjective(), value.getValue(), value.getGlossaryDefinition(), value.getEntityType(),
                    value.getCategory(), dataOwner, value.getAttributeName(), value.getAttributeLabel(),
                    value.getAppInstanceDisplayName(), value.getNamespaceName());
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCERT_ATTRIBUTE_VALUES, idc.getId(), value.getId(), value.getBelongsToMe(),
                    ts(value.getCertificationDate()), value.getCertified(), value.getCertificationComments(),
                    value.getGlossaryDefinition(), null, null, value.getGlossaryShortDescription(), value.getEntityId(),
                    value.getBelongsToMe(), value.getCertifiedBy());
            // Catalog user-defined fields are written only when the map has entries, keyed by the
            // snapshot id.
            if (value.getUdfMap() != null && value.getUdfMap().size() > 0) {
                idcCatalogUDFDao.insertCatalogUDFs(value.getId(), EntityType.ENTITLEMENT_DEFINITION, value.getUdfMap());
            }
            for (IDCEndPointUser user : value.getUsers() == null ? new ArrayList<IDCEndPointUser>() : value.getUsers()) {
                // snapshot sets user.getId() to an existing snapshot or a new one queued in
                // newUsers; the account and grant below both depend on that id.
                snapshot(user, existingUsers, newUsers);
                IDCAccount account = user.getAccount();
                if (account != null) {
                    // Each account gets a fresh snapshot id and is tied to the user snapshot and
                    // the certification.
                    account.setId(findNextSequenceId("CERTS_ACCOUNT_SEQ"));
                    account.setUserId(user.getId());
                    account.setCertificationId(idc.getId());
                    accounts.add(account);
                }
                // The element order must match the placeholders of INSERT_IDC_ENDPOINT_USER. Open
                // SoD violations become 1 or 0, with null counted as 0. The last two elements are
                // the grant's new entity id and its parent value line item id.
                grants.add(new Object[] { value.getId(), idc.getId(), user.getId(), account == null ? null : account.getId(),
                        value.getAttributeId(), user.getCertified(), user.getCertificationComments(),
                        ts(user.getCertificationDate()), null, null, null, user.getItemRisk(), user.getSummaryRisk(),
                        Boolean.TRUE.equals(user.getOpenSodViolations()) ? 1 : 0, user.getProvisioningMethod(),
                        user.getProvisionedBy(), user.getLastCertificationDecision(), findNextSequenceId("CERTDS_ENT_ASGN_SEQ"),
                        value.getEntityId() });
            }
        }
        // Users and accounts are written after the loop but before the grants, so the snapshots
        // the grant rows point to exist first.
        insertUserSnapshots(newUsers);
        if (!accounts.isEmpty()) {
            identityCertificationDao.insertIDCAccountsJDBC(accounts);
        }
        if (!grants.isEmpty()) {
            getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDC_ENDPOINT_USER, grants);
        }
        // The answer counts values kept after incremental filtering; e.g. a batch of 10 with 3
        // values dropped answers 7.
        return attributeValuesBatch.size();
    }

    /**
     * Whether an incremental certification (previous decisions given) holds the value: with the
     * previous certifications' status, it does, with their decisions on its grants; else with only
     * the grants that they did not hold, and only when some are left or they did not hold the value.
     */
    private static boolean isIncremental(IDCEndPointAttributeValue value, Map<String, Map<String, Object>> previous,
            boolean withPreviousStatus) {
        List<IDCEndPointUser> users = new ArrayList<IDCEndPointUser>();
        // A null user list is read as empty, and the new list then stays empty.
        for (IDCEndPointUser user : value.getUsers() == null ? users : value.getUsers()) {
            // The key mirrors PREVIOUS_ITEMS' K1 and K2; e.g. value 42 and user 7 give "42:U7",
            // and the value itself is keyed "42:-".
            if (LineItemQueries.isIncremental(user, previous, value.getIamAttributeValueId() + ":U" + user.getIamUserId(),
                    withPreviousStatus)) {
                users.add(user);
            }
        }
        // A null user list stays null, so values without users are not given an empty one.
        value.setUsers(value.getUsers() == null ? null : users);
        // Trace: a value absent from previous is kept; with previous status, it is kept. Otherwise
        // it is kept only if grants remain. For example, value 42 decided before, with all its
        // grants decided before and no previous status, is dropped.
        return !previous.containsKey(value.getIamAttributeValueId() + ":-") || withPreviousStatus || !users.isEmpty();
    }

    /** The certifier's task of all the certification's entitlement values. */
    @Override
    public void initializeCertificationTask(IdentityCertification idc) {
        createTask(idc, idc.getCertifier());
    }

    private String createTask(IdentityCertification idc, User reviewer) {
        // Every line item of the certification is included, which is why batches must be persisted
        // before the task is created.
        List<Long> valueEntityIds = getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERTD_ENT_DEFN WHERE CERT_ID = ?", Long.class,
                idc.getId());
        // A certification without a state starts its task in phase one.
        String taskUid = certificationTaskManager.createTask(valueEntityIds, EntityType.ENTITLEMENT_DEFINITION,
                idc.getCertificationState() == null ? STATE_PHASE_1 : idc.getCertificationState(), reviewer, idc);
        // Adds detail actions for the grants under the task's value line items.
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, idc.getId(), EntityType.ENTITLEMENT_DEFINITION, "CERTDS_ENT_ASGN",
                EntityType.ENTITLEMENT_DEFINITION_USER);
        return taskUid;
    }

    /** Copies the entitlement value line items and their grants into the new certification, for the new reviewer's task. */
    @Override
    public String populateEntitlementCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
            User newReviewer, Set<Long> valueEntityIds) {
        // With auto-claim configured, the copied line items start as claimed; otherwise
        // LAST_ACTION is null.
        Integer claimed = newCert.getConfiguration() != null && newCert.getConfiguration().isAllowAutoClaim() ? LINE_ITEM_CLAIMED : null;
        for (Long origEntityId : valueEntityIds) {
            Long newEntityId = findNextSequenceId("CERTD_ENT_DEFN_SEQ");
            // The copy keeps the original's snapshot reference and glossary fields but none of its
            // decision columns, so the new reviewer starts undecided.
            getJdbcTemplate().update("INSERT INTO CERTD_ENT_DEFN (ENTITY_ID, CERT_ID, ATTR_VAL_ID, GLOSSARY_DEF, SHORT_DESCRIPTION, "
                    + "LAST_ACTION) SELECT ?, ?, ATTR_VAL_ID, GLOSSARY_DEF, SHORT_DESCRIPTION, ? FROM CERTD_ENT_DEFN WHERE ENTITY_ID = ?",
                    newEntityId, newCert.getId(), claimed, origEntityId);
            // Copies the listed grant columns from the original line item to the new one, using a
            // fresh entity id sequence.
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTDS_ENT_ASGN", "CERTDS_ENT_ASGN_SEQ", "ATTR_VALUE_ID, USER_ID, ACCOUNT_ID, "
                    + "ATTRIBUTE_ID, ITEM_RISK, SUMMARY_RISK, OPEN_SOD_VIOLATION, PROVISIONED_BY_MECH, PROV_BY, "
                    + "LAST_CERTIFICATION_DECISION", origEntityId, newEntityId, newCert.getId(), origCert.getId());
        }
        // The task is created only after every copy, since createTask selects all of the new
        // certification's line items.
        return createTask(newCert, newReviewer);
    }
}
