package oracle.iam.certification.manager.impl;

import static oracle.iam.certification.dao.jpa.JdbcDao.integer;
import static oracle.iam.certification.dao.jpa.JdbcDao.lng;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationConstants.EntityType;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.base.AbstractDomainObject;

import org.springframework.jdbc.core.JdbcTemplate;

/** SQL pieces and row readers that the role, application-instance and entitlement certification managers share. */
final class LineItemQueries {

    private LineItemQueries() {
    }

    /** "?" markers for the values, which are added to the parameters. */
    static String in(Collection<?> values, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            sb.append(sb.length() > 0 ? ", ?" : "?");
            params.add(value);
        }
        return sb.length() == 0 ? "NULL" : sb.toString();
    }

    /**
     * " AND ..." conditions of the filters on known attributes (attribute name, column, ...): a text
     * value (* for any characters) matches the column's start, ignoring case; another value matches it exactly. Other
     * filters are not conditions here.
     */
    static String filters(Map<String, Object> filters, String[] columns, List<Object> params) {
        StringBuilder sb = new StringBuilder();
        if (filters == null) {
            return "";
        }
        for (Map.Entry<String, Object> filter : filters.entrySet()) {
            for (int i = 0; i < columns.length; i += 2) {
                if (filter.getValue() != null && columns[i].equalsIgnoreCase(filter.getKey())) {
                    if (filter.getValue() instanceof String) {
                        sb.append(" AND UPPER(").append(columns[i + 1]).append(") LIKE ?");
                        params.add(((String) filter.getValue()).replace('*', '%').toUpperCase() + "%");
                    } else {
                        sb.append(" AND ").append(columns[i + 1]).append(" = ?");
                        params.add(filter.getValue());
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * " AND ..." condition that the line item (its ENTITY_ID column) is an item of the task, and
     * with excludeReassigned not reassigned from it; "" for no task.
     */
    static String ofTask(String entityIdColumn, EntityType entityType, String taskUid, boolean excludeReassigned,
            List<Object> params) {
        if (taskUid == null) {
            return "";
        }
        params.add(entityType.ordinal());
        params.add(taskUid);
        return " AND EXISTS (SELECT 1 FROM CERT_TASK_ACTION TA WHERE TA.ENTITY_ID = " + entityIdColumn
                + " AND TA.ENTITY_TYPE = ? AND TA.TASK_UID = ?"
                + (excludeReassigned ? " AND NVL(TA.ACTION, -1) <> " + CertificationConstants.LINE_ITEM_REASSIGNED : "") + ")";
    }

    /**
     * Copies the details of a line item (the table's rows of the parent in the original certification) to the new line
     * item of the new certification.
     */
    static void copyDetails(JdbcTemplate jdbc, String table, String sequence, String columns, Long origParent, Long newParent,
            Long newCertId, Long origCertId) {
        jdbc.update("INSERT INTO " + table + " (ENTITY_ID, CERT_ID, PARENT_ENTITY_ID, " + columns + ") SELECT " + sequence
                + ".NEXTVAL, ?, ?, " + columns + " FROM " + table + " WHERE PARENT_ENTITY_ID = ? AND CERT_ID = ?", newCertId, newParent,
                origParent, origCertId);
    }

    /**
     * Gives the task an undecided action on each detail of the certification in the table (of the
     * type) whose parent is one of the task's line items of the parent type.
     */
    static void detailTaskActions(JdbcTemplate jdbc, String taskUid, Long certId, EntityType parentType, String table,
            EntityType type) {
        jdbc.update("INSERT INTO CERT_TASK_ACTION (ENTITY_ID, ENTITY_TYPE, TASK_UID, CERT_STATE, REVIEWER_ID, REVIEWER_TYPE, "
                + "PARENT_ENTITY_ID, PARENT_ENTITY_TYPE) SELECT D.ENTITY_ID, ?, P.TASK_UID, P.CERT_STATE, P.REVIEWER_ID, "
                + "P.REVIEWER_TYPE, P.ENTITY_ID, P.ENTITY_TYPE FROM " + table + " D JOIN CERT_TASK_ACTION P ON P.ENTITY_ID = "
                + "D.PARENT_ENTITY_ID AND P.ENTITY_TYPE = ? AND P.TASK_UID = ? WHERE D.CERT_ID = ?", type.ordinal(),
                parentType.ordinal(), taskUid, certId);
    }

    /**
     * Copies the decisions on the details in the table (decision, comments, date, end date) to the
     * task's actions on them of the type, but to none delegated or reassigned; nothing for no task.
     */
    static void syncTaskActions(JdbcTemplate jdbc, String taskUid, String table, EntityType type) {
        if (taskUid == null) {
            return;
        }
        jdbc.update("UPDATE CERT_TASK_ACTION A SET (ACTION, ACTION_COMMENTS, ACTION_DATE, ACTION_STATUS_END_DATE) = (SELECT "
                + "D.CERTIFIED, D.COMMENTS, D.CERTIFICATION_DATE, D.STATUS_END_DATE FROM " + table + " D WHERE D.ENTITY_ID = "
                + "A.ENTITY_ID) WHERE A.TASK_UID = ? AND A.ENTITY_TYPE = ? AND NVL(A.ACTION, -1) NOT IN ("
                + CertificationConstants.LINE_ITEM_DELEGATED + ", " + CertificationConstants.LINE_ITEM_REASSIGNED + ")", taskUid,
                type.ordinal());
    }

    /** The columns that every decision row holds: ENTITY_ID, CERT_ID, CERTIFIED, COMMENTS, CERTIFICATION_DATE. */
    static void decision(AbstractDomainObject item, ResultSet rs) throws SQLException {
        item.setEntityId(lng(rs, "ENTITY_ID"));
        item.setCertificationId(lng(rs, "CERT_ID"));
        item.setCertified(integer(rs, "CERTIFIED"));
        item.setCertificationComments(rs.getString("COMMENTS"));
        item.setCertificationDate(rs.getTimestamp("CERTIFICATION_DATE"));
    }

    /** The snapshot columns of a user (CERTS_USER) that a line item shows. */
    static void user(IDCUser user, ResultSet rs) throws SQLException {
        user.setId(lng(rs, "USER_ID"));
        user.setIamUserId(lng(rs, "IAM_USER_ID"));
        user.setUserName(rs.getString("USERNAME"));
        user.setFirstName(rs.getString("FIRSTNAME"));
        user.setLastName(rs.getString("LASTNAME"));
        user.setPrimaryEmail(rs.getString("PRIMARYEMAIL"));
        user.setTitle(rs.getString("TITLE"));
        user.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
        user.setManager(rs.getString("MANAGER"));
        user.setEmployeeType(rs.getString("EMPLOYEETYPE"));
    }

    /**
     * Gives the users the names of their organizations (ACT) and the logins of their managers
     * (USR): the names already in the maps, those of the batch's other ids looked up and added to
     * the maps for later batches.
     */
    static void orgAndManagers(JdbcTemplate jdbc, List<? extends IDCUser> users, Set<Long> organizationIds,
            Map<Long, String> organizationNames, Set<Long> managerIds, Map<Long, String> managerNames) {
        names(jdbc, "SELECT ACT_KEY, ACT_NAME FROM ACT WHERE ACT_KEY IN (", organizationIds, organizationNames);
        names(jdbc, "SELECT USR_KEY, USR_LOGIN FROM USR WHERE USR_KEY IN (", managerIds, managerNames);
        for (IDCUser user : users) {
            user.setOrganizationName(organizationNames.get(user.getOrganizationId()));
            user.setManager(managerNames.get(user.getManagerId()));
        }
    }

    private static void names(JdbcTemplate jdbc, String sql, Set<Long> ids, Map<Long, String> names) {
        List<Long> newIds = new ArrayList<Long>(ids);
        newIds.removeAll(names.keySet());
        newIds.remove(null);
        if (!newIds.isEmpty()) {
            List<Object> params = new ArrayList<Object>();
            for (Map<String, Object> row : jdbc.queryForList(sql + in(newIds, params) + ")", params.toArray())) {
                Object[] values = row.values().toArray();
                names.put(((Number) values[0]).longValue(), (String) values[1]);
            }
        }
    }

    /**
     * The decisions of the previous certifications on their details that the query (columns K1,
     * K2, CERTIFIED, COMMENTS, CERTIFICATION_DATE, CERT_ID; ending with "CERT_ID IN (") reads, by
     * "K1:K2", the latest certification's first; empty for none.
     */
    static Map<String, Map<String, Object>> previous(JdbcTemplate jdbc, String sql, List<IdentityCertification> certifications) {
        Map<String, Map<String, Object>> previous = new HashMap<String, Map<String, Object>>();
        if (certifications == null || certifications.isEmpty()) {
            return previous;
        }
        List<Object> params = new ArrayList<Object>();
        List<Long> ids = new ArrayList<Long>();
        for (IdentityCertification certification : certifications) {
            ids.add(certification.getId());
        }
        for (Map<String, Object> row : jdbc.queryForList(sql + in(ids, params) + ") ORDER BY CERT_ID DESC", params.toArray())) {
            previous.putIfAbsent(row.get("K1") + ":" + row.get("K2"), row);
        }
        return previous;
    }

    /**
     * Whether an incremental certification holds the detail: when no previous certification held
     * it, or, with their status, when one did (it then takes over that decision).
     */
    static boolean isIncremental(AbstractDomainObject detail, Map<String, Map<String, Object>> previous, String key,
            boolean withPreviousStatus) {
        Map<String, Object> row = previous.get(key);
        if (row == null) {
            return true;
        }
        if (withPreviousStatus) {
            detail.setCertified(row.get("CERTIFIED") == null ? null : ((Number) row.get("CERTIFIED")).intValue());
            detail.setCertificationComments((String) row.get("COMMENTS"));
            detail.setCertificationDate((Date) row.get("CERTIFICATION_DATE"));
        }
        return withPreviousStatus;
    }
}
