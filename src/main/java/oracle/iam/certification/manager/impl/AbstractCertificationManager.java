package oracle.iam.certification.manager.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.iam.certification.dao.CertificationTaskDao;
import oracle.iam.certification.dao.IDCCatalogUDFDao;
import oracle.iam.certification.dao.IDCRoleDao;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.dao.SequenceDao;
import oracle.iam.certification.dao.UDFUserDao;
import oracle.iam.certification.dao.jpa.JdbcDao;
import oracle.iam.certification.impl.ActionHistoryHelper;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttribute;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** What the certification managers share: their collaborators (set) and helpers of line items, tasks and user-defined fields. */
public abstract class AbstractCertificationManager extends JdbcDao implements CertificationConstants {

    protected ActionHistoryHelper actionHistoryHelper;
    protected ActionHistoryManager actionHistoryManager;
    protected CertificationTaskDao certificationTaskDao;
    protected CertificationTaskManager certificationTaskManager;
    protected CertificationTaskService certificationTaskService;
    protected IDCCatalogUDFDao idcCatalogUDFDao;
    protected IDCRoleDao idcRoleDao;
    protected IdentityCertificationDao identityCertificationDao;
    protected UDFUserDao udfUserDao;
    protected UserService userService;
    protected SequenceDao sequenceDao;

    /** The login of the signed-in user. */
    protected String whoami() {
        Object user = ContextManager.getOIMUser();
        return user == null ? null : user.toString();
    }

    protected Long findNextSequenceId(String sequenceName) {
        return sequenceDao.getNextSequenceId(sequenceName);
    }

    /** The task of a line item: the given one, else the item's last reviewer task, else the task that holds it. */
    protected String findLatestTaskUid(String taskUid, AbstractDomainObject item, EntityType entityType, Long certificationId) {
        if (taskUid != null) {
            return taskUid;
        }
        if (item.getLastReviewerTaskUid() != null) {
            return item.getLastReviewerTaskUid();
        }
        return certificationTaskManager.findDelegatedTaskUid(item.getEntityId(), entityType, certificationId);
    }

    /** The items of the task, in the phase, that its reviewer still decides (neither delegated nor reassigned). */
    protected List<Long> activeLineItemFilter(Collection<Long> entityIds, String taskUid, Integer phase, EntityType entityType) {
        List<Long> active = new ArrayList<Long>();
        for (CertificationTaskAction action : actionsOf(entityIds, taskUid, phase, entityType)) {
            if (!LINE_ITEM_DELEGATED.equals(action.getAction()) && !LINE_ITEM_REASSIGNED.equals(action.getAction())) {
                active.add(action.getEntityId());
            }
        }
        return active;
    }

    /** The items of the task, in the phase, that its reviewer delegated. */
    protected List<Long> undelegationLineItemFilter(Collection<Long> entityIds, String taskUid, Integer phase, EntityType entityType) {
        List<Long> delegated = new ArrayList<Long>();
        for (CertificationTaskAction action : actionsOf(entityIds, taskUid, phase, entityType)) {
            if (LINE_ITEM_DELEGATED.equals(action.getAction())) {
                delegated.add(action.getEntityId());
            }
        }
        return delegated;
    }

    private List<CertificationTaskAction> actionsOf(Collection<Long> entityIds, String taskUid, Integer phase, EntityType entityType) {
        List<CertificationTaskAction> actions = new ArrayList<CertificationTaskAction>();
        if (entityIds.isEmpty()) {
            return actions;
        }
        for (CertificationTaskAction action : certificationTaskManager.getTaskActions(Collections.singleton(taskUid),
                new HashSet<Long>(entityIds), Collections.singleton(entityType))) {
            if (phase == null || phase.equals(action.getPhase())) {
                actions.add(action);
            }
        }
        return actions;
    }

    /** The comments of the certification's rows (by ENTITY_ID) in the decision table. */
    protected void comment(String table, Long certificationId, Collection<Long> entityIds, String comments) {
        if (entityIds == null || entityIds.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(comments);
        params.add(certificationId);
        getJdbcTemplate().update("UPDATE " + table + " SET COMMENTS = ? WHERE CERT_ID = ? AND ENTITY_ID IN ("
                + LineItemQueries.in(entityIds, params) + ")", params.toArray());
    }

    /** The last action of the line items (by ENTITY_ID) in the decision table. */
    protected void updateLastAction(String table, Collection<Long> entityIds, Integer action) {
        if (entityIds.isEmpty()) {
            return;
        }
        List<Object> params = new ArrayList<Object>();
        params.add(action);
        getJdbcTemplate().update("UPDATE " + table + " SET LAST_ACTION = ? WHERE ENTITY_ID IN (" + LineItemQueries.in(entityIds, params)
                + ")", params.toArray());
    }

    /**
     * Records the decision in the column and the last action of each line item of the table (a
     * delegated one only without a task, a reassigned one never) and on its task action; answers
     * the items decided.
     */
    protected List<Long> decideLineItems(String table, String column, EntityType type, Long certificationId, String taskUid,
            Collection<Long> entityIds, Integer decision, String comments) {
        Date now = new Date();
        List<Long> decided = new ArrayList<Long>();
        for (Long entityId : entityIds) {
            Integer current = first(getJdbcTemplate().queryForList("SELECT LAST_ACTION FROM " + table
                    + " WHERE CERT_ID = ? AND ENTITY_ID = ?", Integer.class, certificationId, entityId));
            if (LINE_ITEM_REASSIGNED.equals(current) || (taskUid != null && LINE_ITEM_DELEGATED.equals(current))) {
                Log.LOGGER.info(" " + type + " line item:" + entityId + " is delegated or reassigned, certification id:" + certificationId);
                continue;
            }
            getJdbcTemplate().update("UPDATE " + table + " SET " + column + " = ?, LAST_ACTION = ?, COMMENTS = ?, "
                    + "CERTIFICATION_DATE = ?, CERTIFIED_BY = ? WHERE CERT_ID = ? AND ENTITY_ID = ?", decision, decision, comments,
                    ts(now), whoami(), certificationId, entityId);
            if (taskUid != null) {
                certificationTaskDao.updateTaskActionJDBC(taskUid, entityId, type, decision, comments, null, now, null);
            }
            decided.add(entityId);
        }
        return decided;
    }

    /** The latest user snapshots (CERTS_USER) of the names, by name. */
    protected Map<String, IDCUser> latestUserSnapshots(Collection<String> userNames) {
        Map<String, IDCUser> snapshots = new HashMap<String, IDCUser>();
        for (IDCUser user : identityCertificationDao.getLatestIDCUserSnapshotsJDBC(new ArrayList<String>(userNames))) {
            snapshots.put(user.getUserName(), user);
        }
        return snapshots;
    }

    /**
     * Gives the user the id of its latest snapshot; where it has none or changed since, of a new one,
     * which becomes its latest and joins the new snapshots.
     */
    protected void snapshot(IDCUser user, Map<String, IDCUser> snapshots, List<IDCUser> newUsers) {
        IDCUser snapshot = snapshots.get(user.getUserName());
        if (snapshot == null || (user.getUpdateDate() != null && snapshot.getUpdateDate() != null
                && snapshot.getUpdateDate().before(user.getUpdateDate()))) {
            user.setId(findNextSequenceId("CERTS_USER_SEQ"));
            snapshots.put(user.getUserName(), user);
            newUsers.add(user);
        } else {
            user.setId(snapshot.getId());
        }
    }

    /** Writes the new user snapshots with their user-defined fields. */
    protected void insertUserSnapshots(List<IDCUser> newUsers) {
        if (!newUsers.isEmpty()) {
            identityCertificationDao.insertIDCUsersJDBC(newUsers);
            udfUserDao.insertUserUDFList(newUsers);
        }
    }

    protected boolean hasStatusChanged(Integer currentStatus, Integer certified) {
        return !Objects.equals(currentStatus, certified);
    }

    protected boolean isStatusSimilar(Integer currentStatus, Integer certified) {
        return Objects.equals(currentStatus, certified);
    }

    protected List<IDCAccountAttribute> getCertifiableAttributes(List<IDCAccountAttribute> attributes) {
        List<IDCAccountAttribute> certifiable = new ArrayList<IDCAccountAttribute>();
        for (IDCAccountAttribute attribute : attributes) {
            if (attribute.isCertifiable()) {
                certifiable.add(attribute);
            }
        }
        return certifiable;
    }

    /**
     * The accounts of an incremental certification: each current account that earlier certifications
     * did not hold or that changed since; with the previous status, also the unchanged ones, which keep
     * the decision and comments they had. Empty when nothing is new or changed.
     */
    protected List<IDCAccount> getIncrementalIDCAccounts(List<IDCAccount> current, List<IDCAccount> previous, boolean withPreviousStatus) {
        Map<Long, IDCAccount> earlier = new HashMap<Long, IDCAccount>();
        for (IDCAccount account : previous) {
            earlier.put(account.getIamAccountId(), account);
        }
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();
        boolean changed = false;
        for (IDCAccount account : current) {
            IDCAccount before = earlier.get(account.getIamAccountId());
            if (before == null || !Objects.equals(before.getUpdateDate(), account.getUpdateDate())) {
                changed = true;
                accounts.add(account);
            } else if (withPreviousStatus) {
                account.setCertified(before.getCertified());
                account.setCertificationComments(before.getCertificationComments());
                accounts.add(account);
            }
        }
        return changed ? accounts : new ArrayList<IDCAccount>();
    }

    /** The id of the request of the key; null for none. */
    protected String getRequestIdByRequestKey(Long requestKey) {
        if (requestKey == null) {
            return null;
        }
        return first(getJdbcTemplate().queryForList("SELECT REQUEST_ID FROM REQUEST WHERE REQUEST_KEY = ?", String.class, requestKey));
    }

    /** The filters on user-defined catalog fields, taken out of the filters. */
    protected Map<String, Object> filterCatalogUDF(Map<String, Object> filters) {
        return takeUDFs(filters, idcCatalogUDFDao.getUDFNames(EntityType.ALL));
    }

    /** The criteria's filters on user-defined fields of the entity type's snapshots. */
    protected Map<String, Object> filterCatalogUDF(SearchCriteria criteria, EntityType entityType) {
        return takeUDFs(CertificationUtil.convertSearchCriteria(criteria), idcCatalogUDFDao.getUDFNames(entityType));
    }

    private static Map<String, Object> takeUDFs(Map<String, Object> filters, Set<String> udfNames) {
        Map<String, Object> udfs = new HashMap<String, Object>();
        for (Iterator<Map.Entry<String, Object>> i = filters.entrySet().iterator(); i.hasNext();) {
            Map.Entry<String, Object> filter = i.next();
            if (udfNames.contains(filter.getKey())) {
                udfs.put(filter.getKey(), filter.getValue());
                i.remove();
            }
        }
        return udfs;
    }

    public void setActionHistoryHelper(ActionHistoryHelper actionHistoryHelper) {
        this.actionHistoryHelper = actionHistoryHelper;
    }

    public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
        this.actionHistoryManager = actionHistoryManager;
    }

    public void setCertificationTaskDao(CertificationTaskDao certificationTaskDao) {
        this.certificationTaskDao = certificationTaskDao;
    }

    public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }

    public void setCertificationTaskService(CertificationTaskService certificationTaskService) {
        this.certificationTaskService = certificationTaskService;
    }

    public void setIdcCatalogUDFDao(IDCCatalogUDFDao idcCatalogUDFDao) {
        this.idcCatalogUDFDao = idcCatalogUDFDao;
    }

    public void setIdcRoleDao(IDCRoleDao idcRoleDao) {
        this.idcRoleDao = idcRoleDao;
    }

    public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
        this.identityCertificationDao = identityCertificationDao;
    }

    public void setUdfUserDao(UDFUserDao udfUserDao) {
        this.udfUserDao = udfUserDao;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setSequenceDao(SequenceDao sequenceDao) {
        this.sequenceDao = sequenceDao;
    }
}
