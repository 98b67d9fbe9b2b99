/*
 * Reads and writes certifications in CERT_CERTS and their decision rows through the inherited JDBC
 * template, the identity certification DAO and the user service. Reads that return one
 * certification go through getCertification, which swaps the stored certifier for the user found
 * by the user service. The search and count methods share one WHERE builder that adds its bind
 * values to a list in placeholder order, so SQL text and values have to be extended together. The
 * revoke-related methods select decision rows marked STATUS_REVOKED and record remediation request
 * ids back on the same rows. updateLastCertificationDecisions copies every decided row of a
 * certification into CERT_LAST_DECISION, replacing any earlier decision for the same user item.
 */
package oracle.iam.certification.manager.impl;

import static oracle.iam.certification.dao.jpa.IdentityCertificationDaoImpl.CERTIFICATION;
import static oracle.iam.certification.dao.jpa.IdentityCertificationDaoImpl.CERTIFICATION_COLUMNS;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.certification.dao.CertificationStatsDao;
import oracle.iam.certification.dao.domain.UserCertificationUserEntityStats;
import oracle.iam.certification.dao.jpa.DaoQueriesJDBC;
import oracle.iam.certification.dao.jpa.IdentityCertificationDaoImpl;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IDCUserRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.LastCertDecision;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

/**
 * Certifications (CERT_CERTS): creating, reading, finding, changing and completing them; their
 * statistics, history, user-defined data, end points, and what their revokes need (the decisions
 * of CERTD_* / CERTDS_* rows and the remediation requests made for them); the users' last
 * decisions (CERT_LAST_DECISION).
 */
public class IDCManagerImpl extends AbstractCertificationManager implements IDCManager {

    /** Attribute names of certification instances and their columns, for sorting. */
    private static final String[] SORT = { "name", "NAME", "certificationName", "NAME", "status", "STATE", "phase", "CERT_STATE",
            "type", "CERT_TYPE", "businessUnitName", "BUSINESS_UNIT_NAME", "startDate", "PERIOD", "createDate", "CREATEDATE",
            "endDate", "ENDDATE", "lastModifiedDate", "UPDATEDATE", "certificationId", "ID", "id", "ID" };

    /** The line items of a certification (the decision rows that reviewers act on). */
    private static final String LINE_ITEMS = "SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ? UNION SELECT ENTITY_ID FROM "
            + "CERTD_ROLE WHERE CERT_ID = ? UNION SELECT ENTITY_ID FROM CERTD_APP_INST WHERE CERT_ID = ? UNION SELECT ENTITY_ID "
            + "FROM CERTD_ENT_DEFN WHERE CERT_ID = ?";

    /** The decision tables, whose rows hold a certification's decisions. */
    private static final String[] DECISIONS = { "CERTDS_USER_ROLE_ASGN", "CERTD_USER_ACCT", "CERTD_ACCT_ENT_ASGN", "CERTD_ROLE",
            "CERTD_ROLE_POLICY", "CERTD_POL_ENT_DEFN", "CERTD_APP_INST", "CERTD_ENT_DEFN", "CERTDS_ENT_ASGN" };

    /**
     * Set through setCertificationStatsDao and used only by getUserCertificationStats for per-user
     * counts.
     */
    private CertificationStatsDao certificationStatsDao;

    @Override
    public String whoami() {
        // Delegates to the inherited method. completeCertification records its result as
        // UPDATEUSER.
        return super.whoami();
    }

    @Override
    public IdentityCertification getCertification(Long certificationId) {
        IdentityCertification idc = identityCertificationDao.read(certificationId);
        // A certification without a certifier, or one whose certifier the user service does not
        // return, keeps the certifier object read by the DAO.
        if (idc != null && idc.getCertifier() != null) {
            User certifier = userService.getUser(idc.getCertifier().getId());
            if (certifier != null) {
                idc.setCertifier(certifier);
            }
        }
        return idc;
    }

    @Override
    public IdentityCertification loadCertification(Long certificationId) {
        return getCertification(certificationId);
    }

    /** The certification while it is neither complete nor expired. */
    @Override
    public IdentityCertification getActiveCertification(Long certificationId) {
        IdentityCertification idc = getCertification(certificationId);
        // A missing certification fails the same way as a complete or expired one, with message
        // key IAM-8010044 and the id as its only argument.
        if (idc == null || STATE_COMPLETE.equals(idc.getState()) || STATE_EXPIRED.equals(idc.getState())) {
            throw new CertificationIllegalStateException("IAM-8010044", new String[] { String.valueOf(certificationId) });
        }
        return idc;
    }

    /** The certification's own configuration; the defaults where it has none. */
    @Override
    public IDCConfiguration getCertificationConfiguration(Long certificationId) {
        IdentityCertification idc = identityCertificationDao.read(certificationId);
        // Callers always get a non-null configuration, even when the certification does not exist.
        return idc == null || idc.getConfiguration() == null ? new IDCConfiguration() : idc.getConfiguration();
    }

    /**
     * Certifications by the criteria (name or business unit beginning with a value, status,
     * start and end date, id, type, primary reviewer; status 6, the default, is any status), a
     * page of them after the parameters (STARTROW, ENDROW, SORTEDBY, SORTORDER).
     */
    @Override
    public List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs,
            Map<String, Object> configParams) {
        List<Object> params = new ArrayList<Object>();
        // where adds its values to params before page adds the paging ones, matching the order of
        // placeholders in the concatenated SQL.
        String sql = "SELECT " + CERTIFICATION_COLUMNS + " FROM CERT_CERTS WHERE " + where(searchCriteria, params)
                + page(CertificationUtil.createPaginationContext(configParams, "name"), SORT, params);
        List<IdentityCertification> found = new ArrayList<IdentityCertification>();
        // Each matched row is read again through getCertification so its certifier is the full
        // user. That costs one DAO read and one user lookup per row of the page.
        for (IdentityCertification idc : getJdbcTemplate().query(sql, CERTIFICATION, params.toArray())) {
            found.add(getCertification(idc.getId()));
        }
        return CertificationUtil.toCertificationInstanceList(found);
    }

    @Override
    public long countCertifications(SearchCriteria searchCriteria) {
        List<Object> params = new ArrayList<Object>();
        // Uses the same filter as findCertifications without paging, so the count covers all
        // matches rather than one page.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_CERTS WHERE " + where(searchCriteria, params), Long.class,
                params.toArray());
    }

    private static String where(SearchCriteria searchCriteria, List<Object> params) {
        Map<String, Object> filters = CertificationUtil.decodeCertificationSearchCriteria(searchCriteria);
        // Starting with an always-true condition lets every filter append " AND ..." whichever
        // ones are present. With no filters it selects every row.
        StringBuilder where = new StringBuilder("1 = 1");
        Object name = filters.get("searchParameterName");
        if (name != null) {
            where.append("certificationName".equals(name) ? " AND NAME LIKE ?" : " AND BUSINESS_UNIT_NAME LIKE ?");
            String value = String.valueOf(filters.get("searchParameterValue"));
            // A prefix match: "Q" is bound as "Q%". A value already ending in % is bound as given.
            params.add(value.endsWith("%") ? value : value + "%");
        }
        // String.valueOf lets state 6 match whether the filter holds the number or the text "6".
        // Any other value is parsed as an integer for STATE.
        if (!"6".equals(String.valueOf(filters.get("state")))) {
            where.append(" AND STATE = ?");
            params.add(Integer.valueOf(String.valueOf(filters.get("state"))));
        }
        // Filter key and SQL clause alternate, so the loop steps by two. For example, a present
        // "endDate" adds " AND ENDDATE <= ?" and binds its value. Absent keys add nothing.
        String[] others = { "startDate", " AND PERIOD >= ?", "endDate", " AND ENDDATE <= ?", "certificationId", " AND ID = ?", "type",
                " AND CERT_TYPE = ?", "primary_reviewer_id", " AND CERTIFIER_ID = ?" };
        for (int i = 0; i < others.length; i += 2) {
            if (filters.get(others[i]) != null) {
                where.append(others[i + 1]);
                params.add(filters.get(others[i]));
            }
        }
        return where.toString();
    }

    /** A certification can be completed when none of its decision rows waits for a decision. */
    @Override
    public boolean canBeCompleted(Long certificationId) {
        // CERTIFIED IS NULL marks a row still waiting for a decision. The loop stops at the first
        // table that has one, so later tables are not queried.
        for (String table : DECISIONS) {
            if (getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM " + table + " WHERE CERT_ID = ? AND CERTIFIED IS NULL",
                    Long.class, certificationId) > 0) {
                return false;
            }
        }
        return true;
    }

    /** In phase 1 the certifier; in another phase, a reviewer of the certification's line items in it. */
    @Override
    public boolean isPrimaryReviewerForPhase(Long recipientId, Long id, Integer certificationBasePhase) {
        // In phase 1 only the certifier counts. Task actions are not consulted.
        if (STATE_PHASE_1.equals(certificationBasePhase)) {
            IdentityCertification idc = identityCertificationDao.read(id);
            return idc != null && idc.getCertifier() != null && idc.getCertifier().getId().equals(recipientId);
        }
        // LINE_ITEMS has four placeholders, one per union branch. They are bound to the
        // certification id after the reviewer id and the phase.
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_ACTION WHERE REVIEWER_ID = ? AND CERT_STATE = ? "
                + "AND ENTITY_ID IN (" + LINE_ITEMS + ")", Long.class, recipientId, certificationBasePhase, id, id, id, id) > 0;
    }

    /** The certifier, or a reviewer of the certification's line items in any phase. */
    @Override
    public boolean isPrimaryReviewer(Long subjectId, Long certificationId) {
        IdentityCertification idc = identityCertificationDao.read(certificationId);
        // The certifier counts as primary reviewer without any CERT_TASK_ACTION row, and the task
        // query runs only when this check fails.
        if (idc != null && idc.getCertifier() != null && idc.getCertifier().getId().equals(subjectId)) {
            return true;
        }
        return getJdbcTemplate().queryForObject("SELECT COUNT(*) FROM CERT_TASK_ACTION WHERE REVIEWER_ID = ? AND ENTITY_ID IN ("
                + LINE_ITEMS + ")", Long.class, subjectId, certificationId, certificationId, certificationId, certificationId) > 0;
    }

    /** A new certification: its id from CERT_CERTS_SEQ, new unless it has a state. */
    @Override
    public void initializeCertification(IdentityCertification idc) {
        // The id is drawn before the insert so that values(idc) includes it and the caller's
        // object carries it afterwards.
        idc.setId(findNextSequenceId("CERT_CERTS_SEQ"));
        if (idc.getState() == null) {
            idc.setState(STATE_NEW);
        }
        // A new row's last-modified date and user start equal to its creation date and user.
        idc.setUpdateDate(idc.getCreateDate());
        idc.setUpdateUser(idc.getCreateUser());
        // The twenty placeholders must match CERTIFICATION_COLUMNS and the order of values(idc)
        // one to one.
        getJdbcTemplate().update("INSERT INTO CERT_CERTS (" + CERTIFICATION_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?)", IdentityCertificationDaoImpl.values(idc));
    }

    @Override
    public void updateCertification(IdentityCertification idc) {
        Object[] values = IdentityCertificationDaoImpl.values(idc);
        Object[] params = new Object[values.length];
        // values(idc) starts with the ID, as the column list does. Shifting by one drops it and
        // leaves the last slot for the WHERE ID. For example, [id, a, b] becomes [a, b, id].
        System.arraycopy(values, 1, params, 0, values.length - 1);
        params[values.length - 1] = idc.getId();
        // Drops the leading "ID, " and turns each comma into " = ?,". For example, "ID, NAME,
        // STATE" gives "NAME = ?, STATE" plus " = ? WHERE ID = ?". The columns must start with
        // "ID, " for this to line up.
        getJdbcTemplate().update("UPDATE CERT_CERTS SET " + CERTIFICATION_COLUMNS.substring("ID, ".length()).replace(",", " = ?,")
                + " = ? WHERE ID = ?", params);
    }

    @Override
    public void updateCertificationUpdateStats(IdentityCertification idc) {
        // Touches only the last-modified date and user, leaving every other column as stored.
        getJdbcTemplate().update("UPDATE CERT_CERTS SET UPDATEDATE = ?, UPDATEUSER = ? WHERE ID = ?", ts(idc.getUpdateDate()),
                idc.getUpdateUser(), idc.getId());
    }

    @Override
    public void completeCertification(Long id) {
        // Sets both the status and the phase column to STATE_COMPLETE, stamping the current time
        // and the current user.
        getJdbcTemplate().update("UPDATE CERT_CERTS SET STATE = ?, CERT_STATE = ?, UPDATEDATE = ?, UPDATEUSER = ? WHERE ID = ?",
                STATE_COMPLETE, STATE_COMPLETE, ts(new Date()), whoami(), id);
    }

    /** The certification with its decision rows. */
    @Override
    public void deleteCertification(IdentityCertification idc) {
        // Decision rows and the user line items go first. The CERT_CERTS row goes last, so no
        // decision row is left referring to a removed certification.
        for (String table : DECISIONS) {
            getJdbcTemplate().update("DELETE FROM " + table + " WHERE CERT_ID = ?", idc.getId());
        }
        getJdbcTemplate().update("DELETE FROM CERTD_USER WHERE CERT_ID = ?", idc.getId());
        getJdbcTemplate().update("DELETE FROM CERT_CERTS WHERE ID = ?", idc.getId());
    }

    @Override
    public List<IdentityCertification> getCertifications(int type, Long certifierId, Long businessUnitId) {
        return getJdbcTemplate().query("SELECT " + CERTIFICATION_COLUMNS + " FROM CERT_CERTS WHERE CERT_TYPE = ? AND CERTIFIER_ID = ? "
                + "AND BUSINESS_UNIT_ID = ? ORDER BY CREATEDATE DESC", CERTIFICATION, type, certifierId, businessUnitId);
    }

    /** The certifier's certifications of the type and business unit (or of none) created since the date, newest first. */
    @Override
    public List<IdentityCertification> getPreviousCertifications(Long certifierId, Long businessUnitId, Integer certificationType,
            Date since) {
        // List.of rejects null elements, so the type and certifier id must not be null.
        List<Object> params = new ArrayList<Object>(List.of(certificationType, certifierId));
        // A missing business unit is matched with IS NULL, since "= NULL" matches no row in SQL.
        // Only a present unit adds a bind value.
        String sql = "SELECT " + CERTIFICATION_COLUMNS + " FROM CERT_CERTS WHERE CERT_TYPE = ? AND CERTIFIER_ID = ? AND "
                + (businessUnitId == null ? "BUSINESS_UNIT_ID IS NULL" : "BUSINESS_UNIT_ID = ?");
        if (businessUnitId != null) {
            params.add(businessUnitId);
        }
        // Without a date, certifications of any age are returned.
        if (since != null) {
            sql += " AND CREATEDATE >= ?";
            params.add(ts(since));
        }
        return getJdbcTemplate().query(sql + " ORDER BY CREATEDATE DESC", CERTIFICATION, params.toArray());
    }

    /** One entry per event of the action history about the certification, its line item and the item's detail. */
    @Override
    public List<CertificationHistory> getCertificationHistory(Long certificationId, EntityType entityType, Long parentId, Long childId) {
        // List.of rejects null, so the certification id is required. The parent and child filters
        // are optional.
        List<Object> params = new ArrayList<Object>(List.of(certificationId));
        String sql = "SELECT DISTINCT EVENT_ID FROM CERT_ACTION_HISTORY_SCOPE WHERE CERT_ID = ?";
        if (parentId != null) {
            sql += " AND LINE_ITEM_EID = ?";
            params.add(parentId);
        }
        if (childId != null) {
            // The child filter also needs entityType, whose ordinal is compared with
            // LINE_ITEM_DETAIL_TYPE.
            sql += " AND LINE_ITEM_DETAIL_EID = ? AND LINE_ITEM_DETAIL_TYPE = ?";
            params.add(childId);
            params.add(entityType.ordinal());
        }
        List<CertificationHistory> history = new ArrayList<CertificationHistory>();
        // Only the number of distinct event ids is used: one new CertificationHistory per id,
        // holding no data from the rows.
        for (int i = getJdbcTemplate().queryForList(sql, Long.class, params.toArray()).size(); i > 0; i--) {
            history.add(new CertificationHistory());
        }
        return history;
    }

    @Override
    public AppInstCertificationStats getAppInstCertificationStats(Long certId, String certificationTaskId) {
        // The certification must exist. The phase count and current phase come from its stored
        // total phases and phase state.
        IdentityCertification idc = identityCertificationDao.read(certId);
        return new AppInstCertificationStats(certId, certificationTaskId, CertificationUtil.findPhaseCount(idc.getTotalPhases()),
                CertificationUtil.findPhaseNumber(idc.getCertificationState()));
    }

    @Override
    public RoleCertificationStats getRoleCertificationStats(Long certId, String taskUserName) {
        IdentityCertification idc = identityCertificationDao.read(certId);
        return new RoleCertificationStats(certId, taskUserName, CertificationUtil.findPhaseCount(idc.getTotalPhases()),
                CertificationUtil.findPhaseNumber(idc.getCertificationState()));
    }

    @Override
    public EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid) {
        IdentityCertification idc = identityCertificationDao.read(certId);
        return new EntitlementCertificationStats(certId, taskUid, CertificationUtil.findPhaseCount(idc.getTotalPhases()),
                CertificationUtil.findPhaseNumber(idc.getCertificationState()));
    }

    /** The phases, and the role grants, accounts and entitlement grants of all users and of each, total and decided. */
    @Override
    public UserCertificationStats getUserCertificationStats(Long idcId, String taskUserName) {
        IdentityCertification idc = identityCertificationDao.read(idcId);
        UserCertificationStats stats = new UserCertificationStats(idcId, taskUserName,
                CertificationUtil.findPhaseCount(idc.getTotalPhases()), CertificationUtil.findPhaseNumber(idc.getCertificationState()));
        // The users of the certification's user line items are the ones the stats DAO counts.
        List<Long> users = getJdbcTemplate().queryForList("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", Long.class, idcId);
        // Slots in the order of each user's array: role grants total and decided, accounts total
        // and decided, entitlement grants total and decided.
        long[] sums = new long[6];
        Map<Long, Long> roles = new HashMap<Long, Long>(), accounts = new HashMap<Long, Long>(), entitlements = new HashMap<Long, Long>();
        Map<Long, Double> percent = new HashMap<Long, Double>();
        for (UserCertificationUserEntityStats s : certificationStatsDao.getUserCertificationUserStats(idcId, users, taskUserName).values()) {
            long[] user = { s.getRoleAsgnTotal(), s.getRoleAsgnComplete(), s.getAccountTotal(), s.getAccountComplete(),
                    s.getEntitlementAsgnTotal(), s.getEntitlementAsgnComplete() };
            for (int i = 0; i < sums.length; i++) {
                sums[i] += user[i];
            }
            roles.put(s.getUserEntityId(), user[0]);
            accounts.put(s.getUserEntityId(), user[2]);
            entitlements.put(s.getUserEntityId(), user[4]);
            long total = user[0] + user[2] + user[4];
            // Share of decided items over all three kinds. For example, roles 2 of 4, accounts 1
            // of 1 and entitlements 2 of 5 give 5 of 10, which is 50.0. A user with no items
            // counts as 100.
            percent.put(s.getUserEntityId(), total == 0 ? 100.0 : 100.0 * (user[1] + user[3] + user[5]) / total);
        }
        stats.setRoleAsgnTotal(sums[0]);
        stats.setRoleAsgnComplete(sums[1]);
        stats.setAccountTotal(sums[2]);
        stats.setAccountComplete(sums[3]);
        stats.setEntitlementAsgnTotal(sums[4]);
        stats.setEntitlementAsgnComplete(sums[5]);
        stats.setUserRoleTotalMap(roles);
        stats.setUserAcctTotalMap(accounts);
        stats.setUserEntitlementTotalMap(entitlements);
        stats.setUserPercentCompleteMap(percent);
        return stats;
    }

    /** The user-defined data of a snapshot: a user's (CERTS_USR_UDF), else the catalog item's of the type (CERTS_CATALOG_UDF). */
    @Override
    public Map<String, Object> getEntityUDFData(Long id, EntityType entityType) {
        final Map<String, Object> data = new HashMap<String, Object>();
        if (entityType == EntityType.USER) {
            // Each row maps attribute name to value. If a name appears twice, the later row's
            // value wins.
            getJdbcTemplate().query("SELECT MDS_ATTR, UDF_VALUE FROM CERTS_USR_UDF WHERE IDC_USR_KEY = ?",
                    (ResultSet rs) -> { data.put(rs.getString(1), rs.getString(2)); }, id);
        } else {
            // Non-user entities are matched by the entity type's name as well as the key.
            getJdbcTemplate().query("SELECT UDF_ATTR_NAME, UDF_VALUE FROM CERTS_CATALOG_UDF WHERE IDC_ENTITY_KEY = ? AND ENTITY_TYPE = ?",
                    (ResultSet rs) -> { data.put(rs.getString(1), rs.getString(2)); }, id, entityType.name());
        }
        return data;
    }

    /** The certification's user of the snapshot id. */
    @Override
    public IDCUser getIDCUserByCertification(Long certificationId, Long userId) {
        // USERS takes the certification id as its bind value, and the extra condition narrows it
        // to the one user row.
        return first(getJdbcTemplate().query(IdentityCertificationDaoImpl.USERS + " AND D.USER_ID = ?",
                rows(IDCUser.class, IdentityCertificationDaoImpl.USER), certificationId, userId));
    }

    @Override
    public List<IDCEndPoint> getIDCEndPoints(List<String> endpointNames) {
        // Spring's named template expands the list into one placeholder per name, and an empty
        // list would leave an empty IN list, so it returns early.
        if (endpointNames.isEmpty()) {
            return new ArrayList<IDCEndPoint>();
        }
        return new NamedParameterJdbcTemplate(getJdbcTemplate()).query(DaoQueriesJDBC.GET_IDCENDPOINTS,
                Map.of("endpointnames", endpointNames), rows(IDCEndPoint.class, ENDPOINT));
    }

    /**
     * Column and property pairs, used both to map the endpoint rows and to bind the insert.
     */
    private static final String[] ENDPOINT = { "IAM_ENDPOINT_ID", "iamEndPointId", "ENDPOINT_NAME", "name", "DESCRIPTION",
            "entityDescription" };

    /** Snapshots of application instances (CERTS_APP_INST), each without an id given one from CERTS_APP_INST_SEQ. */
    @Override
    public void insertIDCEndPoints(List<IDCEndPoint> idcEndPointstoSnapshot) {
        for (IDCEndPoint endPoint : idcEndPointstoSnapshot) {
            // An id the caller already set is kept. A new id is written into the caller's object
            // before the insert.
            if (endPoint.getId() == null) {
                endPoint.setId(findNextSequenceId("CERTS_APP_INST_SEQ"));
            }
            getJdbcTemplate().update(DaoQueriesJDBC.INSERT_IDCENDPOINT, bind(DaoQueriesJDBC.INSERT_IDCENDPOINT, endPoint, ENDPOINT));
        }
    }

    /** Per application instance, the name of its resource type (its object). */
    @Override
    public Map<Long, String> getAppInstanceResourceTypeMap() {
        final Map<Long, String> types = new HashMap<Long, String>();
        // An inner join, so instances whose object row is missing are left out of the map.
        getJdbcTemplate().query("SELECT A.APP_INSTANCE_KEY, O.OBJ_NAME FROM APP_INSTANCE A JOIN OBJ O ON O.OBJ_KEY = A.OBJ_KEY",
                (ResultSet rs) -> { types.put(rs.getLong(1), rs.getString(2)); });
        return types;
    }

    /** The users' last certification decisions (CERT_LAST_DECISION; an id that does not apply is null). */
    @Override
    public List<LastCertDecision> findLastCertificationDecisionsForUsers(List<Long> userKeys) {
        List<LastCertDecision> decisions = new ArrayList<LastCertDecision>();
        // Keeps each IN list to at most 1000 keys, the most an Oracle IN list accepts. next()
        // moves to the following batch until none remain.
        ListBatcher<Long> batcher = new ListBatcher<Long>(userKeys, 1000);
        while (batcher.hasValues()) {
            decisions.addAll(new NamedParameterJdbcTemplate(getJdbcTemplate()).query(
                    "SELECT IAM_USER_ID AS USER_ID, IAM_ROLE_ID AS ROLE_ID, IAM_ACCOUNT_ID AS ACCOUNT_ID, IAM_ATTR_VAL_ID AS "
                            + "ATTRIBUTE_VALUE_ID, LAST_DECISION AS DECISION, SIGN_OFF_DATE FROM CERT_LAST_DECISION WHERE IAM_USER_ID IN ( :users )",
                    Map.of("users", batcher.getValues()), rows(LastCertDecision.class)));
            batcher.next();
        }
        return decisions;
    }

    /** The decisions of a completed certification on users' roles, accounts and entitlements, as their last ones (CERT_LAST_DECISION). */
    @Override
    public void updateLastCertificationDecisions(Long certificationId) {
        String users = " JOIN CERTS_USER U ON U.ID = D.USER_ID";
        String accounts = " JOIN CERTS_ACCOUNT A ON A.ID = D.ACCOUNT_ID";
        // Four branches: role grants (role id), accounts (account id), account entitlement grants
        // (account and ENT_LIST_KEY), and entitlement grants (account and snapshot value id). Ids
        // that do not apply are NULL, and only decided rows are taken.
        List<Map<String, Object>> decisions = getJdbcTemplate().queryForList("SELECT U.IAM_USER_ID, R.IAM_ROLE_ID, NULL AS IAM_ACCOUNT_ID, "
                + "NULL AS IAM_ATTR_VAL_ID, D.CERTIFIED FROM CERTDS_USER_ROLE_ASGN D" + users + " JOIN CERTS_ROLE R ON R.ID = D.ROLE_ID WHERE "
                + "D.CERT_ID = ? AND D.CERTIFIED IS NOT NULL UNION ALL SELECT U.IAM_USER_ID, NULL, A.IAM_ACCOUNT_ID, NULL, D.CERTIFIED FROM "
                + "CERTD_USER_ACCT D" + users + accounts + " WHERE D.CERT_ID = ? AND D.CERTIFIED IS NOT NULL UNION ALL SELECT U.IAM_USER_ID, NULL, "
                + "A.IAM_ACCOUNT_ID, E.ENT_LIST_KEY, D.CERTIFIED FROM CERTD_ACCT_ENT_ASGN D" + users + accounts + " JOIN CERTS_ACCT_ENT_ASGN G "
                + "ON G.ID = D.ACCOUNT_ATTRIBUTE_ID JOIN ENT_ASSIGN E ON E.ENT_ASSIGN_KEY = G.IAM_ATTR_VAL_ID WHERE D.CERT_ID = ? AND "
                + "D.CERTIFIED IS NOT NULL UNION ALL SELECT U.IAM_USER_ID, NULL, A.IAM_ACCOUNT_ID, V.IAM_ATTR_VAL_ID, D.CERTIFIED FROM "
                + "CERTDS_ENT_ASGN D" + users + accounts + " JOIN CERTS_ENT_DEFN V ON V.ID = D.ATTR_VALUE_ID WHERE D.CERT_ID = ? AND "
                + "D.CERTIFIED IS NOT NULL", certificationId, certificationId, certificationId, certificationId);
        // One sign-off time is shared by every decision this call writes.
        Object signOff = ts(new Date());
        for (Map<String, Object> d : decisions) {
            Object[] item = { d.get("IAM_USER_ID"), d.get("IAM_ROLE_ID"), d.get("IAM_ACCOUNT_ID"), d.get("IAM_ATTR_VAL_ID") };
            // IS NOT DISTINCT FROM treats two NULLs as equal, so a role decision replaces only the
            // earlier row for the same user and role. Delete before insert keeps one row per user
            // item.
            getJdbcTemplate().update("DELETE FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ? AND IAM_ROLE_ID IS NOT DISTINCT FROM ? AND "
                    + "IAM_ACCOUNT_ID IS NOT DISTINCT FROM ? AND IAM_ATTR_VAL_ID IS NOT DISTINCT FROM ?", item);
            getJdbcTemplate().update("INSERT INTO CERT_LAST_DECISION (IAM_USER_ID, IAM_ROLE_ID, IAM_ACCOUNT_ID, IAM_ATTR_VAL_ID, CERT_ID, "
                    + "SIGN_OFF_DATE, LAST_DECISION) VALUES (?, ?, ?, ?, ?, ?, ?)", item[0], item[1], item[2], item[3], certificationId,
                    signOff, d.get("CERTIFIED"));
        }
    }

    /** The snapshot ids of the entitlement values that users' grants of have the decision. */
    @Override
    public List<Long> getEndpointAttrValueIdsByCertifiedStatus(Long id, Integer certified) {
        // Each entitlement value is listed once, however many users' grants of it carry the
        // decision.
        return getJdbcTemplate().queryForList("SELECT DISTINCT ATTR_VALUE_ID FROM CERTDS_ENT_ASGN WHERE CERT_ID = ? AND CERTIFIED = ? "
                + "ORDER BY ATTR_VALUE_ID", Long.class, id, certified);
    }

    /** The entitlement value's snapshot with the users whose grants of it are revoked, each with the grant's account. */
    @Override
    public IDCEndPointAttributeValue loadAttributeValueWithRevokedUsers(Long id, Long attributeValueId) {
        // Maps the snapshot with extra column-to-property pairs. When no snapshot has the id, the
        // users are not loaded.
        IDCEndPointAttributeValue value = first(getJdbcTemplate().query(
                "SELECT * FROM CERTS_ENT_DEFN WHERE ID = ?", rows(IDCEndPointAttributeValue.class, "ATTR_VALUE", "value", "IAM_ATTR_VAL_ID",
                        "iamAttributeValueId", "ENDPOINT_ID", "endPointId"), attributeValueId));
        if (value != null) {
            // Only grants revoked in this certification are loaded. The decision's COMMENTS column
            // is read under the alias CERTD_COMMENTS.
            List<IDCEndPointUser> users = getJdbcTemplate().query("SELECT S.*, D.ENTITY_ID, D.CERT_ID, D.ACCOUNT_ID, D.ATTR_VALUE_ID, "
                    + "D.ATTRIBUTE_ID, D.CERTIFIED, D.COMMENTS AS CERTD_COMMENTS, D.CERTIFICATION_DATE FROM CERTDS_ENT_ASGN D JOIN CERTS_USER S "
                    + "ON S.ID = D.USER_ID WHERE D.CERT_ID = ? AND D.ATTR_VALUE_ID = ? AND D.CERTIFIED = ?",
                    rows(IDCEndPointUser.class, IdentityCertificationDaoImpl.concat(IdentityCertificationDaoImpl.USER, "ATTR_VALUE_ID",
                            "attributeValueId")), id, attributeValueId, STATUS_REVOKED);
            for (IDCEndPointUser user : users) {
                // One DAO read per user, to attach the account of that grant.
                user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
            }
            value.setUsers(users);
        }
        return value;
    }

    @Override
    public Long getEntitlementAssignmentKey(Long iamAttributeValueId, Long iamUserId, Long iamAccountId) {
        // Looks up the live grant by entitlement, user and account key, keeping the first match.
        return first(getJdbcTemplate().queryForList("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE "
                + "ENT_LIST_KEY = ? AND USR_KEY = ? AND OIU_KEY = ?", Long.class, iamAttributeValueId, iamUserId, iamAccountId));
    }

    @Override
    public void updateEndPointUserRemediationRequest(String remediationRequestId, Long id, Long attributeValueId, Long userId,
            Long accountId) {
        // Entitlement grants record the remediation date as well as the request id. The role and
        // account updates below store only the id.
        getJdbcTemplate().update("UPDATE CERTDS_ENT_ASGN SET REMEDIATION_REQUEST_ID = ?, REMEDIATION_DATE = ? WHERE CERT_ID = ? "
                + "AND ATTR_VALUE_ID = ? AND USER_ID = ? AND ACCOUNT_ID = ?", remediationRequestId, ts(new Date()), id,
                attributeValueId, userId, accountId);
    }

    /** The users with a role grant of the decision (a role certification's members have no user line item). */
    @Override
    public List<IDCUser> getIDCUsersByUserRoleStatus(Long id, Integer certified) {
        String users = IdentityCertificationDaoImpl.USERS;
        // Keeps USERS's select list but replaces everything from its first "FROM ". The left join
        // still returns users who have no user line item, with null decision columns.
        return getJdbcTemplate().query(users.substring(0, users.indexOf("FROM ")) + "FROM CERTS_USER S LEFT JOIN CERTD_USER D ON "
                + "D.USER_ID = S.ID AND D.CERT_ID = ? WHERE S.ID IN (SELECT USER_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ? AND "
                + "CERTIFIED = ?) ORDER BY S.USERNAME", rows(IDCUser.class, IdentityCertificationDaoImpl.USER), id, id, certified);
    }

    @Override
    public void updateRemediatonRequestForCertUserRole(Long id, Long roleId, Long userId, String requestId) {
        // Marks the one role grant of the user in the certification with the remediation request.
        getJdbcTemplate().update("UPDATE CERTDS_USER_ROLE_ASGN SET REMEDIATION_REQUEST_ID = ? WHERE CERT_ID = ? AND ROLE_ID = ? "
                + "AND USER_ID = ?", requestId, id, roleId, userId);
    }

    /** The role grants of a user (parameters certificationId, userId, and certified: of that decision). */
    @Override
    public List<IDCUserRole> loadBatchUserRoles(Object context, Map<String, Object> params) {
        // List.of rejects null, so certificationId and userId must be present. certified is
        // optional and narrows the grants to that decision.
        List<Object> values = new ArrayList<Object>(List.of(params.get("certificationId"), params.get("userId")));
        String sql = IdentityCertificationDaoImpl.ROLE_GRANTS + " AND D.USER_ID = ?";
        if (params.get("certified") != null) {
            sql += " AND D.CERTIFIED = ?";
            values.add(params.get("certified"));
        }
        return getJdbcTemplate().query(sql + " ORDER BY S.ROLENAME", rows(IDCUserRole.class, IdentityCertificationDaoImpl.ROLE_GRANT),
                values.toArray());
    }

    /** The users with a revoked account or entitlement grant (an application certification's users have no user line item). */
    @Override
    public List<IDCUser> getIDCUsersWithAccountRevokes(Long id) {
        String users = IdentityCertificationDaoImpl.USERS;
        // Bind order: the id for the join, then the id and STATUS_REVOKED for each of the two
        // union branches.
        return getJdbcTemplate().query(users.substring(0, users.indexOf("FROM ")) + "FROM CERTS_USER S LEFT JOIN CERTD_USER D ON "
                + "D.USER_ID = S.ID AND D.CERT_ID = ? WHERE S.ID IN (SELECT USER_ID FROM CERTD_USER_ACCT WHERE CERT_ID = ? AND CERTIFIED = ? "
                + "UNION SELECT USER_ID FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ? AND CERTIFIED = ?) ORDER BY S.USERNAME",
                rows(IDCUser.class, IdentityCertificationDaoImpl.USER), id, id, STATUS_REVOKED, id, STATUS_REVOKED);
    }

    @Override
    public List<IDCAccount> loadUserAccountsWithRevokes(Long id, Long userId) {
        // The accounts come from the identity certification DAO, and the certification and user
        // ids are passed through unchanged.
        return identityCertificationDao.getIDCAccountsByUserWithRevokes(id, userId);
    }

    @Override
    public void updateRemediatonRequestForCertUserAccount(Long id, Long accountId, Long userId, String accountRemediationRequestId) {
        // Marks the one account decision of the user in the certification with its remediation
        // request.
        getJdbcTemplate().update("UPDATE CERTD_USER_ACCT SET REMEDIATION_REQUEST_ID = ? WHERE CERT_ID = ? AND ACCOUNT_ID = ? "
                + "AND USER_ID = ?", accountRemediationRequestId, id, accountId, userId);
    }

    @Override
    public void updateRemediatonRequestForCertUserAcctAttr(Long id, Long accountId, Long attributeId, Long userId,
            String acctAttrRemediationRequestId) {
        // The account and its attribute id together identify the entitlement grant whose
        // remediation request is stored.
        getJdbcTemplate().update("UPDATE CERTD_ACCT_ENT_ASGN SET REMEDIATION_REQUEST_ID = ? WHERE CERT_ID = ? AND ACCOUNT_ID = ? "
                + "AND ACCOUNT_ATTRIBUTE_ID = ? AND USER_ID = ?", acctAttrRemediationRequestId, id, accountId, attributeId, userId);
    }

    /**
     * Setter injection. getUserCertificationStats needs this set before it is called.
     */
    public void setCertificationStatsDao(CertificationStatsDao certificationStatsDao) {
        this.certificationStatsDao = certificationStatsDao;
    }
}
