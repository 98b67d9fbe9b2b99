/*
 * Reads, writes and decides the line items of role certifications through the inherited JDBC
 * template. SQL is built from fixed FROM clauses plus the filter, task and page fragments of
 * LineItemQueries and the base class, and bind values are collected in order in a params list.
 * Readers of roles, members and policy items share those FROM clauses, so a count and its pages
 * see the same rows. Writers set decisions or comments on role details and then call
 * syncTaskActions so the task's action rows follow. persistRolesBatch stores the snapshots, and
 * the task methods then register the details' task actions.
 */
package oracle.iam.certification.manager.impl;

import static oracle.iam.certification.manager.impl.LineItemQueries.decision;
import static oracle.iam.certification.manager.impl.LineItemQueries.filters;
import static oracle.iam.certification.manager.impl.LineItemQueries.in;
import static oracle.iam.certification.manager.impl.LineItemQueries.ofTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.domain.CertificationEntity;
import oracle.iam.certification.dao.jpa.DaoQueriesJDBC;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.RowMapper;

/**
 * Manages role certifications: a line item a role (CERTD_ROLE over its snapshot CERTS_ROLE), its
 * details the members (CERTDS_USER_ROLE_ASGN, parent the role's line item), its access policies
 * (CERTD_ROLE_POLICY over CERTS_POLICY) and their entitlement values (CERTD_POL_ENT_DEFN over
 * CERTS_POL_ENT_DEFN). A task's items are its CERT_TASK_ACTION rows.
 */
public class RoleCertificationManagerImpl extends AbstractCertificationManager implements RoleCertificationManager {

    /**
     * Ends in a WHERE with one placeholder for the certification id, so every caller adds that id
     * to params before anything else.
     */
    private static final String ROLES = "FROM CERTD_ROLE D JOIN CERTS_ROLE S ON S.ID = D.ROLE_ID WHERE D.CERT_ID = ?";

    /**
     * Alternating attribute names and the SQL columns they map to. name and roleName both map to
     * S.ROLENAME, and displayName and entityDisplayName both map to S.ENTITY_DISPLAY_NAME.
     */
    private static final String[] ROLE_COLUMNS = { "roleName", "S.ROLENAME", "name", "S.ROLENAME", "entityDisplayName",
            "S.ENTITY_DISPLAY_NAME", "displayName", "S.ENTITY_DISPLAY_NAME", "roleDescription", "S.ROLEDESCRIPTION",
            "category", "S.CATEGORY", "itemRisk", "S.ITEM_RISK", "dataOwner", "S.DATA_OWNER", "certified", "D.CERTIFIED" };

    /**
     * Two placeholders: the certification id, then the role line item's entity id, which members
     * binds in that order.
     */
    private static final String MEMBERS = "FROM CERTDS_USER_ROLE_ASGN M JOIN CERTS_USER U ON U.ID = M.USER_ID "
            + "WHERE M.CERT_ID = ? AND M.PARENT_ENTITY_ID = ?";

    /**
     * email and primaryEmail both map to U.PRIMARYEMAIL. summaryRisk and certified come from the
     * assignment row M, not from the user snapshot.
     */
    private static final String[] MEMBER_COLUMNS = { "userName", "U.USERNAME", "firstName", "U.FIRSTNAME", "lastName",
            "U.LASTNAME", "primaryEmail", "U.PRIMARYEMAIL", "email", "U.PRIMARYEMAIL", "organizationName",
            "U.ORGANIZATION_NAME", "manager", "U.MANAGER", "title", "U.TITLE", "summaryRisk", "M.SUMMARY_RISK",
            "certified", "M.CERTIFIED" };

    /** A role's policies (no attribute name) and their entitlement values, as one list. */
    private static final String POLICY_ITEMS = "FROM (SELECT RP.ENTITY_ID, RP.CERT_ID, RP.PARENT_ENTITY_ID, "
            + "CAST(NULL AS VARCHAR(256)) ATTRIBUTE_NAME, P.POLICY_NAME ATTRIBUTE_VALUE, P.POLICY_NAME, "
            + "CAST(NULL AS BIGINT) DATA_OWNER, P.NAMESPACE_ID, CI.IAM_ENDPOINT_ID, RP.POLICY_ID, RP.CERTIFIED, "
            + "CAST(NULL AS BIGINT) IAM_ATTR_VAL_ID "
            + "FROM CERTD_ROLE_POLICY RP JOIN CERTS_POLICY P ON P.ID = RP.POLICY_ID "
            + "LEFT JOIN CERTS_APP_INST CI ON CI.ID = P.CERTS_APP_INST_ID "
            + "UNION ALL SELECT E.ENTITY_ID, E.CERT_ID, E.PARENT_ENTITY_ID, A.ATTRIBUTE_NAME, A.ATTRIBUTE_VALUE, P.POLICY_NAME, "
            + "A.DATA_OWNER, P.NAMESPACE_ID, CI.IAM_ENDPOINT_ID, E.POLICY_ID, E.CERTIFIED, A.IAM_ATTR_VAL_ID "
            + "FROM CERTD_POL_ENT_DEFN E JOIN CERTS_POL_ENT_DEFN A ON A.ID = E.POLICY_ATTRIBUTE_ID "
            + "JOIN CERTS_POLICY P ON P.ID = E.POLICY_ID LEFT JOIN CERTS_APP_INST CI ON CI.ID = P.CERTS_APP_INST_ID) X "
            + "WHERE X.CERT_ID = ? AND X.PARENT_ENTITY_ID = ?";

    /**
     * These name columns of the derived table X, so filters and sorts apply to policy rows and
     * entitlement value rows alike. A policy row's ATTRIBUTE_NAME is always the cast NULL.
     */
    private static final String[] POLICY_ITEM_COLUMNS = { "attributeName", "X.ATTRIBUTE_NAME", "attributeValue",
            "X.ATTRIBUTE_VALUE", "policyName", "X.POLICY_NAME", "certified", "X.CERTIFIED" };

    /** The decisions of certifications (their ids appended) on roles, their members and policies, for incremental ones. */
    private static final String PREVIOUS_ITEMS = "SELECT * FROM (SELECT S.IAM_ROLE_ID K1, '-' K2, D.CERTIFIED, D.COMMENTS, "
            + "D.CERTIFICATION_DATE, D.CERT_ID FROM CERTD_ROLE D JOIN CERTS_ROLE S ON S.ID = D.ROLE_ID UNION ALL "
            + "SELECT S.IAM_ROLE_ID, 'U' || U.IAM_USER_ID, M.CERTIFIED, M.COMMENTS, M.CERTIFICATION_DATE, M.CERT_ID "
            + "FROM CERTDS_USER_ROLE_ASGN M JOIN CERTS_ROLE S ON S.ID = M.ROLE_ID JOIN CERTS_USER U ON U.ID = M.USER_ID UNION ALL "
            + "SELECT S.IAM_ROLE_ID, 'P' || P.IAM_POLICY_ID, RP.CERTIFIED, RP.COMMENTS, RP.CERTIFICATION_DATE, RP.CERT_ID "
            + "FROM CERTD_ROLE_POLICY RP JOIN CERTS_ROLE S ON S.ID = RP.ROLE_ID JOIN CERTS_POLICY P ON P.ID = RP.POLICY_ID) X "
            + "WHERE X.CERT_ID IN (";

    /**
     * Maps a row of SELECT D.*, S.*. The decision columns go through LineItemQueries.decision,
     * then the line item's action and reviewer, then the snapshot's identity and catalog fields.
     */
    private static final RowMapper<IDCRole> ROLE = new RowMapper<IDCRole>() {
        @Override
        public IDCRole mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCRole role = new IDCRole();
            decision(role, rs);
            role.setLastAction(integer(rs, "LAST_ACTION"));
            role.setCertifiedBy(rs.getString("CERTIFIED_BY"));
            role.setId(lng(rs, "ID"));
            role.setIamRoleId(lng(rs, "IAM_ROLE_ID"));
            role.setRoleName(rs.getString("ROLENAME"));
            role.setRoleDescription(rs.getString("ROLEDESCRIPTION"));
            role.setEntityDisplayName(rs.getString("ENTITY_DISPLAY_NAME"));
            role.setEntityType(rs.getString("ENTITY_TYPE"));
            role.setCategory(rs.getString("CATEGORY"));
            role.setAuditObjective(rs.getString("AUDIT_OBJECTIVE"));
            role.setDataOwner(lng(rs, "DATA_OWNER"));
            role.setItemRisk(integer(rs, "ITEM_RISK"));
            role.setCreateDate(rs.getTimestamp("CREATEDATE"));
            role.setUpdateDate(rs.getTimestamp("UPDATEDATE"));
            return role;
        }
    };

    /**
     * Maps a row of getRoleMembersByBatch. LineItemQueries.user fills the user fields, and the
     * remaining fields come from the assignment columns of M.*.
     */
    private static final RowMapper<IDCRoleUser> MEMBER = new RowMapper<IDCRoleUser>() {
        @Override
        public IDCRoleUser mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCRoleUser user = new IDCRoleUser();
            decision(user, rs);
            LineItemQueries.user(user, rs);
            user.setParentEntityId(lng(rs, "PARENT_ENTITY_ID"));
            user.setStatusEndDate(rs.getTimestamp("STATUS_END_DATE"));
            user.setCertifiedBy(rs.getString("CERTIFIED_BY"));
            user.setSummaryRisk(integer(rs, "SUMMARY_RISK"));
            user.setLastCertificationDecision(integer(rs, "LAST_CERTIFICATION_DECISION"));
            user.setProvisioningMethod(integer(rs, "PROVISIONED_BY_MECH"));
            user.setProvisionedBy(lng(rs, "PROV_BY"));
            return user;
        }
    };

    /**
     * Maps rows of the policy-item union. NAMESPACE_ID becomes the resource object id. For a
     * policy row the attribute value is the policy name, and the attribute name, data owner and
     * attribute value id are the cast NULLs.
     */
    private static final RowMapper<IDCPolicyAttributeWrapper> POLICY_ITEM = new RowMapper<IDCPolicyAttributeWrapper>() {
        @Override
        public IDCPolicyAttributeWrapper mapRow(ResultSet rs, int rowNum) throws SQLException {
            IDCPolicyAttributeWrapper item = new IDCPolicyAttributeWrapper();
            item.setEntityId(lng(rs, "ENTITY_ID"));
            item.setAttributeName(rs.getString("ATTRIBUTE_NAME"));
            item.setAttributeValue(rs.getString("ATTRIBUTE_VALUE"));
            item.setDataOwner(lng(rs, "DATA_OWNER"));
            item.setResourceObjectId(lng(rs, "NAMESPACE_ID"));
            item.setEndPointId(lng(rs, "IAM_ENDPOINT_ID"));
            item.setPolicyId(lng(rs, "POLICY_ID"));
            item.setIamAttributeValueId(lng(rs, "IAM_ATTR_VAL_ID"));
            return item;
        }
    };

    @Override
    public List<Long> getRoleEntityIdsByCertification(Long certificationId, String taskUid, SearchCriteria criteria) {
        List<Object> params = new ArrayList<Object>();
        params.add(certificationId);
        // The string is concatenated left to right, so filters adds its values to params before
        // ofTask adds its own, matching the order of their placeholders. true stands where the
        // batch and count readers pass their excludeReassignedLineItems flag.
        String sql = "SELECT D.ENTITY_ID " + ROLES + filters(CertificationUtil.convertSearchCriteria(criteria), ROLE_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.ROLE, taskUid, true, params);
        return getJdbcTemplate().queryForList(sql, Long.class, params.toArray());
    }

    @Override
    public List<Long> activeLineItemFilterPhaseOne(Collection<Long> roleEntityIds, String currentTaskUid) {
        // Uses the base class's phase-one filter, fixed to role line items.
        return activeLineItemFilter(roleEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.ROLE);
    }

    @Override
    public String delegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, Long recipientId,
            List<Long> roleEntityIds, String comments) {
        // The recipient is loaded first because the task manager takes the delegated reviewer as a
        // User.
        User delegatedReviewer = userService.getUser(recipientId);
        Date actionDate = new Date();
        // The uid answered by the task manager is the delegated task's uid, which this method
        // returns.
        String delegatedTaskUid = certificationTaskManager.delegateEntities(idc, currentUserId, roleEntityIds, EntityType.ROLE,
                delegatedReviewer, comments, actionDate, currentTaskUid);
        // LAST_ACTION is set only after the task manager call succeeds, so a failure there leaves
        // the line items unmarked.
        updateLastAction("CERTD_ROLE", roleEntityIds, LINE_ITEM_DELEGATED);
        return delegatedTaskUid;
    }

    @Override
    public List<Long> undelegationFilterPhaseOne(List<Long> roleEntityIds, String currentTaskUid) {
        return undelegationLineItemFilter(roleEntityIds, currentTaskUid, STATE_PHASE_1, EntityType.ROLE);
    }

    @Override
    public void unDelegateItems(IdentityCertification idc, String currentTaskUid, Long currentUserId, List<Long> roleEntityIds,
            String comments) {
        // Unlike delegation, this ends with the line items marked claimed.
        certificationTaskManager.unDelegateItems(STATE_PHASE_1, currentUserId, roleEntityIds, EntityType.ROLE, comments,
                new Date(), true);
        updateLastAction("CERTD_ROLE", roleEntityIds, LINE_ITEM_CLAIMED);
    }

    @Override
    public void markItemsReassigned(String currentTaskUid, Set<Long> roleEntityIds, EntityType entityType, Long origReviewerId,
            Long newReviewerId, String comments, Date actionDate) {
        // The task is updated first, then LINE_ITEM_REASSIGNED is recorded as each item's last
        // action; EntityType.ROLE is passed whatever entityType holds.
        certificationTaskManager.markItemsReassigned(currentTaskUid, roleEntityIds, EntityType.ROLE, origReviewerId,
                newReviewerId, comments);
        updateLastAction("CERTD_ROLE", roleEntityIds, LINE_ITEM_REASSIGNED);
    }

    @Override
    public List<IDCRoleUser> getRoleMembersByBatch(Long idcId, String taskUid, Long roleEntityId,
            PaginationContext paginationContext, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // members adds the certification and role ids and its filter values, then page appends its
        // values, in the same order as the placeholders.
        String sql = "SELECT M.*, U.IAM_USER_ID, U.USERNAME, U.FIRSTNAME, U.LASTNAME, U.PRIMARYEMAIL, U.TITLE, "
                + "U.ORGANIZATION_NAME, U.MANAGER, U.EMPLOYEETYPE " + members(idcId, roleEntityId, searchCriteria, params)
                + page(paginationContext, MEMBER_COLUMNS, params);
        return getJdbcTemplate().query(sql, MEMBER, params.toArray());
    }

    @Override
    public List<IDCRoleUser> getRoleMembersByBatch(long idcId, String taskUid, Long roleEntityId, Object paginationContext,
            SearchCriteria searchCriteria) {
        // Overload for callers holding a primitive id and an untyped context; a context that is
        // not a PaginationContext makes the cast throw ClassCastException.
        return getRoleMembersByBatch(Long.valueOf(idcId), taskUid, roleEntityId, (PaginationContext) paginationContext,
                searchCriteria);
    }

    @Override
    public Long getRoleMemberCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Uses the same FROM and filters as the batch reader, without paging, so the count covers
        // every filtered member.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) " + members(idcId, roleEntityId, searchCriteria, params),
                Long.class, params.toArray());
    }

    @Override
    public List<Long> getRoleMemberIdsByFilter(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Ids of all filtered members, without paging.
        return getJdbcTemplate().queryForList("SELECT M.ENTITY_ID " + members(idcId, roleEntityId, searchCriteria, params),
                Long.class, params.toArray());
    }

    /**
     * Binds the certification id and the role line item's entity id for MEMBERS, then lets filters
     * append its condition and its values after them.
     */
    private static String members(Long idcId, Long roleEntityId, SearchCriteria criteria, List<Object> params) {
        params.add(idcId);
        params.add(roleEntityId);
        return MEMBERS + filters(CertificationUtil.convertSearchCriteria(criteria), MEMBER_COLUMNS, params);
    }

    @Override
    public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(Long idcId, String taskUid, Long roleEntityId,
            PaginationContext paginationContext, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Follows the same pattern as the member reader: policyItems binds the two ids and filter
        // values, and page adds its values last.
        String sql = "SELECT X.* " + policyItems(idcId, roleEntityId, searchCriteria, params)
                + page(paginationContext, POLICY_ITEM_COLUMNS, params);
        return getJdbcTemplate().query(sql, POLICY_ITEM, params.toArray());
    }

    @Override
    public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch(long idcId, String taskUid, Long roleEntityId,
            Object paginationContext, SearchCriteria searchCriteria) {
        // Same cast rule as the member overload: the context must be a PaginationContext.
        return getRolePolicyEntitlementsByBatch(Long.valueOf(idcId), taskUid, roleEntityId,
                (PaginationContext) paginationContext, searchCriteria);
    }

    @Override
    public Long getRolePolicyEntitlementCount(Long idcId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Same union and filters as the batch reader, without paging, so policy rows and value
        // rows are counted together.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) " + policyItems(idcId, roleEntityId, searchCriteria, params),
                Long.class, params.toArray());
    }

    /**
     * Binds the X.CERT_ID and X.PARENT_ENTITY_ID placeholders at the end of POLICY_ITEMS. Filter
     * values follow because their placeholders come after the WHERE.
     */
    private static String policyItems(Long idcId, Long roleEntityId, SearchCriteria criteria, List<Object> params) {
        params.add(idcId);
        params.add(roleEntityId);
        return POLICY_ITEMS + filters(CertificationUtil.convertSearchCriteria(criteria), POLICY_ITEM_COLUMNS, params);
    }

    @Override
    public void updateSelectedRoleMemberStatus(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> memberEntityIds,
            Integer status, Date endDate, String comments) {
        // The extra columns take status again for LAST_ACTION, the end date, and the current user
        // for CERTIFIED_BY. For example status 2 sets both CERTIFIED and LAST_ACTION to 2.
        decide("CERTDS_USER_ROLE_ASGN", "LAST_ACTION = ?, STATUS_END_DATE = ?, CERTIFIED_BY = ?, ", idcId, roleEntityId,
                memberEntityIds, status, comments, status, ts(endDate), whoami());
        // Runs after the update so the task's action rows read the new member decisions.
        syncTaskActions(taskUid);
    }

    @Override
    public void updateSelectedRoleMemberComments(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> memberEntityIds,
            String comments) {
        // Only COMMENTS changes; the members' decisions stay as they are.
        comment("CERTDS_USER_ROLE_ASGN", idcId, roleEntityId, memberEntityIds, comments);
        syncTaskActions(taskUid);
    }

    @Override
    public void updateSelectedRolePolicyStatus(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> policyEntityIds,
            ArrayList<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) {
        // Policies and their entitlement values live in separate tables, and each is updated only
        // when its list is not empty. Unlike members, no LAST_ACTION or CERTIFIED_BY is set.
        decide("CERTD_ROLE_POLICY", "STATUS_END_DATE = ?, ", idcId, roleEntityId, policyEntityIds, status, comments, ts(endDate));
        decide("CERTD_POL_ENT_DEFN", "STATUS_END_DATE = ?, ", idcId, roleEntityId, attributeValueEntityIds, status, comments,
                ts(endDate));
        syncTaskActions(taskUid);
    }

    @Override
    public void updateSelectedRolePolicyComments(Long idcId, String taskUid, Long roleEntityId, ArrayList<Long> policyEntityIds,
            ArrayList<Long> attributeValueEntityIds, String comments) {
        comment("CERTD_ROLE_POLICY", idcId, roleEntityId, policyEntityIds, comments);
        comment("CERTD_POL_ENT_DEFN", idcId, roleEntityId, attributeValueEntityIds, comments);
        syncTaskActions(taskUid);
    }

    /** Sets the decision (and the other columns' values, given first) of the role's details of the table. */
    private void decide(String table, String otherColumns, Long idcId, Long roleEntityId, List<Long> entityIds, Integer status,
            String comments, Object... otherValues) {
        // With no ids there is no row to update and no IN list to build, so the statement is
        // skipped.
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        // Bind order follows the SQL: first the caller's extra values in the order of
        // otherColumns, then CERTIFIED, COMMENTS and CERTIFICATION_DATE, then the two ids. The
        // number of placeholders in otherColumns must equal the number of otherValues; for the
        // policy tables that is the end date alone.
        List<Object> params = new ArrayList<Object>(Arrays.asList(otherValues));
        params.add(status);
        params.add(comments);
        // Every row decided by this call gets the same timestamp.
        params.add(ts(new Date()));
        params.add(idcId);
        params.add(roleEntityId);
        // in gets params only after every other value is added, because the entity ids come last
        // in the statement. PARENT_ENTITY_ID limits the update to details of this role line item.
        getJdbcTemplate().update("UPDATE " + table + " SET " + otherColumns + "CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ? "
                + "WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND ENTITY_ID IN (" + in(entityIds, params) + ")", params.toArray());
    }

    /**
     * Sets only COMMENTS on the chosen details of one role line item; null or empty ids do
     * nothing.
     */
    private void comment(String table, Long idcId, Long roleEntityId, List<Long> entityIds, String comments) {
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(comments);
        params.add(idcId);
        params.add(roleEntityId);
        getJdbcTemplate().update("UPDATE " + table + " SET COMMENTS = ? WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND ENTITY_ID IN ("
                + in(entityIds, params) + ")", params.toArray());
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context,
            SearchCriteria criteria, boolean excludeReassignedLineItems) {
        List<Object> params = new ArrayList<Object>();
        params.add(certificationId);
        String sql = "SELECT D.*, S.* " + ROLES + filters(CertificationUtil.convertSearchCriteria(criteria), ROLE_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.ROLE, taskUid, excludeReassignedLineItems, params)
                + page(context, ROLE_COLUMNS, params);
        // Unlike getRoleEntityIdsByCertification, the caller decides whether reassigned line items
        // are left out, and the result is paged.
        return getJdbcTemplate().query(sql, ROLE, params.toArray());
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(long certificationId, String taskUid, Object context, SearchCriteria criteria,
            boolean excludeReassignedLineItems) {
        // Same cast rule as the other overloads.
        return getIDCRolesByBatch(Long.valueOf(certificationId), taskUid, (PaginationContext) context, criteria,
                excludeReassignedLineItems);
    }

    @Override
    public Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria,
            boolean excludeReassignedLineItems) {
        List<Object> params = new ArrayList<Object>();
        params.add(certificationId);
        String sql = "SELECT COUNT(*) " + ROLES + filters(CertificationUtil.convertSearchCriteria(criteria), ROLE_COLUMNS, params)
                + ofTask("D.ENTITY_ID", EntityType.ROLE, taskUid, excludeReassignedLineItems, params);
        // Same clauses as getIDCRolesByBatch minus the page, so the count is the total across all
        // pages.
        return getJdbcTemplate().queryForObject(sql, Long.class, params.toArray());
    }

    /**
     * Records the decision on each role line item (a delegated item only without a task, a
     * reassigned one never) and on its task action; a revoke or abstention goes to the role's
     * undecided members, policies and values too.
     */
    @Override
    public void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) {
        // Only the ids that decideLineItems answers cascade, so a line item it skips leaves its
        // details alone.
        for (Long entityId : decideLineItems("CERTD_ROLE", "CERTIFIED", EntityType.ROLE,
                certificationId, taskUid, roleEntityIds, certified, comments)) {
            // For example, when certified equals LINE_ITEM_REVOKED, every still undecided member,
            // policy and value of the role gets that revoke and these comments; details already
            // decided keep their decision.
            if (LINE_ITEM_REVOKED.equals(certified) || LINE_ITEM_ABSTAINED.equals(certified)) {
                decideRemaining(certificationId, entityId, certified, comments);
            }
        }
        // Runs once after all line items, so the task actions see every cascade.
        syncTaskActions(taskUid);
    }

    @Override
    public void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) {
        // Only the undecided details are certified with STATUS_CERTIFIED; the role line items
        // themselves are not updated here.
        for (Long entityId : roleEntityIds) {
            decideRemaining(certificationId, entityId, STATUS_CERTIFIED, comments);
        }
        syncTaskActions(taskUid);
    }

    /** The task's actions on the role details take their decisions. */
    private void syncTaskActions(String taskUid) {
        // One call per detail table, each with the entity type its task actions use: members as
        // ROLE_USER, policies as POLICY, values as POLICY_ATTRIBUTE_VALUE.
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTDS_USER_ROLE_ASGN", EntityType.ROLE_USER);
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTD_ROLE_POLICY", EntityType.POLICY);
        LineItemQueries.syncTaskActions(getJdbcTemplate(), taskUid, "CERTD_POL_ENT_DEFN", EntityType.POLICY_ATTRIBUTE_VALUE);
    }

    /** The task's actions on the details of its role line items. */
    private String detailTaskActions(String taskUid, Long certId) {
        // Uses the same table-to-type pairs as syncTaskActions, limited to the role line items of
        // certification certId. The uid is returned so callers can chain this with createTask.
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, certId, EntityType.ROLE, "CERTDS_USER_ROLE_ASGN", EntityType.ROLE_USER);
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, certId, EntityType.ROLE, "CERTD_ROLE_POLICY", EntityType.POLICY);
        LineItemQueries.detailTaskActions(getJdbcTemplate(), taskUid, certId, EntityType.ROLE, "CERTD_POL_ENT_DEFN",
                EntityType.POLICY_ATTRIBUTE_VALUE);
        return taskUid;
    }

    /** The role's undecided members, policies and values get the decision. */
    private void decideRemaining(Long certificationId, Long roleEntityId, Integer certified, String comments) {
        // One timestamp for all three tables, so a role's cascade shares one certification date.
        Date now = new Date();
        for (String table : new String[] { "CERTDS_USER_ROLE_ASGN", "CERTD_ROLE_POLICY", "CERTD_POL_ENT_DEFN" }) {
            // CERTIFIED IS NULL keeps decisions already made; for example a member certified
            // earlier stays certified when its role is revoked.
            getJdbcTemplate().update("UPDATE " + table + " SET CERTIFIED = ?, COMMENTS = ?, CERTIFICATION_DATE = ? "
                    + "WHERE CERT_ID = ? AND PARENT_ENTITY_ID = ? AND CERTIFIED IS NULL", certified, comments, ts(now),
                    certificationId, roleEntityId);
        }
    }

    @Override
    public void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) {
        // Resolves to the base class's four-argument comment, not the private detail version,
        // which needs a parent role line item.
        comment("CERTD_ROLE", certificationId, roleEntityIds, comments);
    }

    @Override
    public String createP1VerificationTask(IdentityCertification idc, Date actionDate) {
        Set<CertificationEntity> entitiesToUpdate = new HashSet<CertificationEntity>();
        // The task manager fills entitiesToUpdate, and each chosen entity's LAST_ACTION is then
        // written to CERTD_ROLE by entity id.
        String taskUid = certificationTaskManager.createP1VerificationTask(idc, actionDate, entitiesToUpdate);
        for (CertificationEntity entity : entitiesToUpdate) {
            // A null type counts as a role, so entities whose type was never set are still
            // written.
            if (entity.getEntityType() == null || entity.getEntityType() == EntityType.ROLE) {
                getJdbcTemplate().update("UPDATE CERTD_ROLE SET LAST_ACTION = ? WHERE ENTITY_ID = ?", entity.getLastAction(),
                        entity.getEntityId());
            }
        }
        return taskUid;
    }

    @Override
    public void insertRoleCertAppInstUDFs(List<IDCEndPoint> endpoints) {
        for (IDCEndPoint endpoint : endpoints) {
            // Endpoints whose UDF map is null or empty are skipped.
            if (endpoint.getUdfMap() != null && endpoint.getUdfMap().size() > 0) {
                idcCatalogUDFDao.insertCatalogUDFs(endpoint.getId(), EntityType.APPLICATION_INSTANCE, endpoint.getUdfMap());
            }
        }
    }

    @Override
    public void populateOrgAndManagerInfoForRoleUsers(List<IDCRole> idcRoles, Set<Long> organizationIdsForBatch,
            Map<Long, String> organizationIdNameMap, Set<Long> managerIdsForBatch, Map<Long, String> managerIdUsernameMap) {
        // Members of all roles are gathered into one list, so organization and manager names are
        // filled in one pass; a role with a null member list adds nothing.
        List<IDCRoleUser> users = new ArrayList<IDCRoleUser>();
        for (IDCRole role : idcRoles) {
            if (role.getUsers() != null) {
                users.addAll(role.getUsers());
            }
        }
        LineItemQueries.orgAndManagers(getJdbcTemplate(), users, organizationIdsForBatch, organizationIdNameMap, managerIdsForBatch,
                managerIdUsernameMap);
    }

    /**
     * Writes the batch's roles: a role snapshot (the latest of its name, or a new one when the
     * role changed since), its line item, its members (user snapshots likewise) and its policies
     * and their entitlement values. Answers the number of roles written.
     */
    @Override
    public int persistRolesBatch(IdentityCertification idc, List<IDCRole> batch, List<IdentityCertification> previousCertifications) {
        // A null or empty batch writes nothing and skips the query of previous decisions.
        if (batch == null || batch.isEmpty()) {
            return 0;
        }
        // Previous certifications are passed only when idc is incremental; otherwise null is
        // passed. Rows are looked up by keys of the form K1:K2, for example 77:- for role 77,
        // 77:U5 for its member user 5 and 77:P9 for its policy 9.
        Map<String, Map<String, Object>> previous = LineItemQueries.previous(getJdbcTemplate(), PREVIOUS_ITEMS,
                idc.isIncremental() ? previousCertifications : null);
        List<IDCRole> idcRoles = new ArrayList<IDCRole>();
        for (IDCRole role : batch) {
            // isIncremental also trims the role's member and policy lists, so every later step
            // sees only what was kept.
            if (isIncremental(role, previous, idc.isIncrementalWithPreviousStatus())) {
                idcRoles.add(role);
            }
        }
        // Names are gathered so the latest stored snapshots are fetched in one lookup for roles
        // and one for users; the set drops a user name repeated across roles.
        List<String> roleNames = new ArrayList<String>();
        Set<String> userNames = new HashSet<String>();
        for (IDCRole role : idcRoles) {
            roleNames.add(role.getRoleName());
            for (IDCRoleUser user : role.getUsers() == null ? new ArrayList<IDCRoleUser>() : role.getUsers()) {
                userNames.add(user.getUserName());
            }
        }
        Map<String, IDCRole> existingRoles = new HashMap<String, IDCRole>();
        // If two snapshots come back for one name, the one read last wins in the map.
        for (IDCRole role : identityCertificationDao.getLatestIDCRoleSnapshotsJDBC(roleNames)) {
            existingRoles.put(role.getRoleName(), role);
        }
        Map<String, IDCUser> existingUsers = latestUserSnapshots(userNames);
        List<IDCRole> newRoles = new ArrayList<IDCRole>();
        List<IDCUser> newUsers = new ArrayList<IDCUser>();
        List<Object[]> lineItems = new ArrayList<Object[]>();
        List<Object[]> members = new ArrayList<Object[]>();
        for (IDCRole role : idcRoles) {
            IDCRole stored = existingRoles.get(role.getRoleName());
            // A new snapshot is taken when none is stored, or when the role was updated after the
            // stored one. For example, a stored date of day 1 and a role date of day 3 give a new
            // snapshot; a missing date on either side reuses the stored one.
            if (stored == null || (role.getUpdateDate() != null && stored.getUpdateDate() != null
                    && stored.getUpdateDate().before(role.getUpdateDate()))) {
                role.setId(findNextSequenceId("CERTS_ROLE_SEQ"));
                // The new snapshot goes into the map, so a later role of the same name in this
                // batch, without a later update date, reuses it instead of making another.
                existingRoles.put(role.getRoleName(), role);
                newRoles.add(role);
            } else {
                role.setId(stored.getId());
            }
            role.setCertificationId(idc.getId());
            // Every role gets a fresh line item id, even when its snapshot is reused; members and
            // policies written below name it as their parent.
            role.setEntityId(findNextSequenceId("CERTD_ROLE_SEQ"));
            // Values must follow the placeholder order of DaoQueriesJDBC.INSERT_CERTROLE; the
            // decision appears twice, fifth and last.
            lineItems.add(new Object[] { idc.getId(), role.getId(), role.getCertifiedBy(), ts(role.getCertificationDate()),
                    role.getCertified(), role.getCertificationComments(), role.getEntityId(), role.getCertified() });
            for (IDCRoleUser user : role.getUsers() == null ? new ArrayList<IDCRoleUser>() : role.getUsers()) {
                // snapshot runs before user.getId() is read. newUsers collects the snapshots that
                // insertUserSnapshots writes later.
                snapshot(user, existingUsers, newUsers);
                // Order must match DaoQueriesJDBC.INSERT_IDCROLEMEMBER. An open SoD flag of null
                // or false is stored as 0 and true as 1, and the last value links the member to
                // its role's line item.
                members.add(new Object[] { idc.getId(), user.getId(), role.getId(), user.getCertified(),
                        user.getCertificationComments(), ts(user.getCertificationDate()), user.getSummaryRisk(),
                        user.getLastCertificationDecision(), user.getProvisioningMethod(), user.getProvisionedBy(),
                        Boolean.TRUE.equals(user.getOpenSodViolations()) ? 1 : 0, user.getLastCertRisk(), user.getProvMechRisk(),
                        findNextSequenceId("CERTDS_USER_ROLE_ASGN_SEQ"), role.getEntityId() });
            }
        }
        // New role snapshots and their UDFs are written before the line items that refer to them;
        // UDFs go only with a non-empty map.
        if (!newRoles.isEmpty()) {
            idcRoleDao.insertIDCRolesJDBC(newRoles);
            for (IDCRole role : newRoles) {
                if (role.getUdfMap() != null && role.getUdfMap().size() > 0) {
                    idcCatalogUDFDao.insertCatalogUDFs(role.getId(), EntityType.ROLE, role.getUdfMap());
                }
            }
        }
        // User snapshots likewise go in before the member rows that refer to them.
        insertUserSnapshots(newUsers);
        // One batch holds all line items and one holds all members; the member batch is skipped
        // when no kept role has members.
        getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_CERTROLE, lineItems);
        if (!members.isEmpty()) {
            getJdbcTemplate().batchUpdate(DaoQueriesJDBC.INSERT_IDCROLEMEMBER, members);
        }
        // Policies are written role by role, after the line items they point to exist.
        for (IDCRole role : idcRoles) {
            persistPolicies(idc, role);
        }
        // Counts only the roles kept by the incremental check; for example 10 in the batch with 3
        // dropped gives 7.
        return idcRoles.size();
    }

    /**
     * Whether an incremental certification (previous decisions given) holds the role: with the
     * previous certifications' status, it does, with their decisions on the role, its members and
     * policies; else with only the members and policies that they did not hold, and only when
     * some are left or they did not hold the role.
     */
    private static boolean isIncremental(IDCRole role, Map<String, Map<String, Object>> previous, boolean withPreviousStatus) {
        // The role's own key; held tells whether a previous certification decided the role itself.
        String key = role.getIamRoleId() + ":-";
        boolean held = previous.containsKey(key);
        // Called only for its effect on the role; whether the role is kept is decided by the
        // return at the end.
        LineItemQueries.isIncremental(role, previous, key, withPreviousStatus);
        List<IDCRoleUser> users = new ArrayList<IDCRoleUser>();
        // A member is kept when LineItemQueries.isIncremental answers true for its key, such as
        // 77:U5; the kept members replace the role's list below.
        for (IDCRoleUser user : role.getUsers() == null ? users : role.getUsers()) {
            if (LineItemQueries.isIncremental(user, previous, role.getIamRoleId() + ":U" + user.getIamUserId(), withPreviousStatus)) {
                users.add(user);
            }
        }
        List<IDCPolicy> policies = new ArrayList<IDCPolicy>();
        for (IDCPolicy policy : role.getPolicies() == null ? policies : role.getPolicies()) {
            Map<String, Object> row = previous.get(role.getIamRoleId() + ":P" + policy.getIamPolicyId());
            // A policy is kept when no previous certification decided it, or when previous status
            // is carried over; in that case its earlier decision is copied onto it.
            if (row == null || withPreviousStatus) {
                if (row != null) {
                    // The stored decision can come back as any Number type, so it is narrowed
                    // through intValue; a NULL stays null.
                    policy.setCertified(row.get("CERTIFIED") == null ? null : Integer.valueOf(((Number) row.get("CERTIFIED")).intValue()));
                }
                policies.add(policy);
            }
        }
        // A null list stays null rather than becoming empty, so later null checks still see that
        // the role had none.
        role.setUsers(role.getUsers() == null ? null : users);
        role.setPolicies(role.getPolicies() == null ? null : policies);
        // For example, a role decided before, without previous status, whose members and policies
        // were all decided before, gives false and is left out. A role never decided is always
        // kept.
        return !held || withPreviousStatus || !users.isEmpty() || !policies.isEmpty();
    }

    /** The role's policies: a snapshot and a detail of each, and of each of its entitlement values. */
    private void persistPolicies(IdentityCertification idc, IDCRole role) {
        // Every policy gets a fresh snapshot id, unlike roles and users, which can reuse stored
        // snapshots.
        for (IDCPolicy policy : role.getPolicies() == null ? new ArrayList<IDCPolicy>() : role.getPolicies()) {
            Long policyId = findNextSequenceId("CERTS_POLICY_SEQ");
            // Argument order must match DaoQueriesJDBC.INSERT_IDCPOLICY; the resource id is null
            // when the policy has no resource.
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCPOLICY, policyId, policy.getIamPolicyId(),
                    policy.getResource() == null ? null : policy.getResource().getId(), null, policy.getName(),
                    policy.getDescription(), policy.getComments(), policy.getCreateUser(), ts(policy.getCreateDate()),
                    policy.getItemRisk(), policy.getSummaryRisk(), policy.getLastCertificationDecision(),
                    policy.getAppInstanceSnapshotId());
            // The detail row binds the snapshot id just created and the role's line item as
            // parent, in the order of DaoQueriesJDBC.INSERT_IDCROLEPOLICY.
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCROLEPOLICY, idc.getId(), role.getId(), policyId,
                    policy.getCertified(), null, null, 1, findNextSequenceId("CERTD_ROLE_POLICY_SEQ"), role.getEntityId());
            // Top-level values get parent 0, and nested values get their enclosing value's
            // snapshot id.
            persistPolicyValues(idc, role, policyId, 0L, policy.getAttributes());
        }
    }

    /**
     * Writes a snapshot and a detail row for each value of each attribute, then recurses into that
     * value's own attributes with the value as parent. A null or empty attribute set ends the
     * recursion.
     */
    private void persistPolicyValues(IdentityCertification idc, IDCRole role, Long policyId, Long parentId, IDCAttributes attributes) {
        if (attributes == null || attributes.size() == 0) {
            return;
        }
        for (IDCAttribute attribute : attributes.getAll()) {
            for (IDCAttributeValue value : attribute.getIDCAttributeValues()) {
                Long valueId = findNextSequenceId("CERTS_POL_ENT_DEFN_SEQ");
                // Values must follow the placeholder order of
                // DaoQueriesJDBC.INSERT_IDCPOLICYATTRIBUTE, with parentId linking nested values.
                getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCPOLICYATTRIBUTE, valueId, parentId, policyId,
                        attribute.getAttributeId(), value.getValue(), value.getHighPrivileged(), ts(new Date()),
                        value.getItemRisk(), value.getSummaryRisk(), value.getLastCertificationDecision(),
                        value.getIamAttributeValueId(), value.getGlossaryDefinition(), value.getGlossaryShortDescription(),
                        value.getAuditObjective(), value.getEntityType(), value.getCategory(), value.getDataOwner(),
                        attribute.getName(), attribute.getLabel());
                // The detail row ties the value snapshot to this certification, the policy and the
                // role's line item.
                getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCROLEPOLICYATTRIBUTE, idc.getId(), role.getId(), policyId,
                        valueId, null, null, 1, null, findNextSequenceId("CERTD_POL_ENT_DEFN_SEQ"), role.getEntityId());
                // For example, a value with id 500 whose attributes hold two values writes those
                // two with parent 500, and each of them recurses in turn.
                persistPolicyValues(idc, role, policyId, valueId, value.getAttributes());
            }
        }
    }

    /** The certifier's task of all the certification's roles; the roles' line items are claimed by it. */
    @Override
    public void initializeCertificationTask(IdentityCertification idc, User certifier) {
        // Every role line item of the certification goes into the one task, whatever its last
        // action.
        List<Long> roleEntityIds = getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", Long.class,
                idc.getId());
        // A certification without a state starts its task in phase one; the returned uid feeds
        // detailTaskActions so the details get task actions too.
        detailTaskActions(certificationTaskManager.createTask(roleEntityIds, EntityType.ROLE,
                idc.getCertificationState() == null ? STATE_PHASE_1 : idc.getCertificationState(), certifier, idc), idc.getId());
    }

    /** Copies the role line items and their details into the new certification, for the new reviewer's task. */
    @Override
    public String populateRoleCertificationWithItems(IdentityCertification origCert, IdentityCertification newCert,
            User newReviewer, Set<Long> roleEntityIds) {
        // With auto claim configured, the copied line items start claimed; otherwise LAST_ACTION
        // is null.
        Integer claimed = newCert.getConfiguration() != null && newCert.getConfiguration().isAllowAutoClaim() ? LINE_ITEM_CLAIMED : null;
        List<Long> newEntityIds = new ArrayList<Long>();
        for (Long origEntityId : roleEntityIds) {
            // Each copied line item gets a new id, and its details are copied under that id from
            // the original certification.
            Long newEntityId = findNextSequenceId("CERTD_ROLE_SEQ");
            newEntityIds.add(newEntityId);
            // INSERT ... SELECT copies only the role snapshot reference; the original line item's
            // decision and comments are not carried over.
            getJdbcTemplate().update("INSERT INTO CERTD_ROLE (ENTITY_ID, CERT_ID, ROLE_ID, LAST_ACTION) "
                    + "SELECT ?, ?, ROLE_ID, ? FROM CERTD_ROLE WHERE ENTITY_ID = ?", newEntityId, newCert.getId(), claimed, origEntityId);
            // Each column list names what copyDetails carries over for that detail table, from the
            // original certification into the new one.
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTDS_USER_ROLE_ASGN", "CERTDS_USER_ROLE_ASGN_SEQ", "USER_ID, ROLE_ID, SUMMARY_RISK, "
                    + "LAST_CERTIFICATION_DECISION, PROVISIONED_BY_MECH, PROV_BY, OPEN_SOD_VIOLATION, LAST_CERT_RISK, PROV_MECH_RISK",
                    origEntityId, newEntityId, newCert.getId(), origCert.getId());
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTD_ROLE_POLICY", "CERTD_ROLE_POLICY_SEQ", "ROLE_ID, POLICY_ID, ISREQUIRED", origEntityId, newEntityId,
                    newCert.getId(), origCert.getId());
            LineItemQueries.copyDetails(getJdbcTemplate(), "CERTD_POL_ENT_DEFN", "CERTD_POL_ENT_DEFN_SEQ", "ROLE_ID, POLICY_ID, POLICY_ATTRIBUTE_ID, CHANGED_SINCE_LAST",
                    origEntityId, newEntityId, newCert.getId(), origCert.getId());
        }
        // The new task covers only the copied line items; its uid is returned after the details'
        // task actions are registered.
        return detailTaskActions(certificationTaskManager.createTask(newEntityIds, EntityType.ROLE,
                newCert.getCertificationState() == null ? STATE_PHASE_1 : newCert.getCertificationState(), newReviewer, newCert),
                newCert.getId());
    }

    /** The policies of the role line item of the certification, with their decisions. */
    @Override
    public List<IDCPolicy> getPolicies(Long certificationId, Long roleEntityId) {
        // Only RP.CERTIFIED is taken from the detail row, so COMMENTS and the other fields come
        // from the policy snapshot P.
        return getJdbcTemplate().query("SELECT P.*, RP.CERTIFIED FROM CERTD_ROLE_POLICY RP JOIN CERTS_POLICY P ON P.ID = RP.POLICY_ID "
                + "WHERE RP.CERT_ID = ? AND RP.PARENT_ENTITY_ID = ?", new RowMapper<IDCPolicy>() {
                    @Override
                    public IDCPolicy mapRow(ResultSet rs, int rowNum) throws SQLException {
                        IDCPolicy policy = new IDCPolicy();
                        policy.setIamPolicyId(lng(rs, "IAM_POLICY_ID"));
                        policy.setName(rs.getString("POLICY_NAME"));
                        policy.setDescription(rs.getString("DESCRIPTION"));
                        policy.setComments(rs.getString("COMMENTS"));
                        policy.setAppInstanceSnapshotId(lng(rs, "CERTS_APP_INST_ID"));
                        policy.setCertified(integer(rs, "CERTIFIED"));
                        return policy;
                    }
                }, certificationId, roleEntityId);
    }

    /** The revoked entitlement values of the role line item's policies. */
    @Override
    public List<IDCPolicyAttributeWrapper> getRevokedPolicyAttributes(Long certificationId, Long roleEntityId) {
        List<Object> params = new ArrayList<Object>();
        // Null criteria adds no filter. The extra conditions keep only entitlement value rows,
        // which alone have an attribute name, and only revoked ones.
        String sql = "SELECT X.* " + policyItems(certificationId, roleEntityId, null, params)
                + " AND X.ATTRIBUTE_NAME IS NOT NULL AND X.CERTIFIED = ?";
        // Added after policyItems, so STATUS_REVOKED binds to the last placeholder, behind the two
        // ids.
        params.add(STATUS_REVOKED);
        return getJdbcTemplate().query(sql, POLICY_ITEM, params.toArray());
    }
}
