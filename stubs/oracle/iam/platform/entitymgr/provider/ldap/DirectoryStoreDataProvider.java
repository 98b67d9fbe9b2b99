/*
 * Stand-in for the platform's directory-store provider: an entity whose store is its entry in the
 * directory (the entity of entity parameter store_entity, served by its directory provider) and
 * whose row (the child provider of the entity type) the rest of the program reads by the entity's
 * key. Creating, changing, removing, locking, unlocking, enabling, disabling an entity and resetting
 * its password do it to both, the entry first; the row keeps the entry's GUID and name (LDAP GUID,
 * LDAP DN). Values go to the entry under the attribute of the same name there, as the directory
 * takes them: Status 1 or 0 as the entry's state (User Status; the row's Active or Disabled), a
 * manager by its name (the row's manager by key), the password plain (the row's encrypted). Reads
 * (searches too, also for the relation providers that search the entity) and other capabilities
 * are the row's provider's, but for the challenge answers, which are set and read on the entry.
 * The user's membership in its home organization (act_key, relation OrganizationUser) is its
 * handlers' to make and move, so the store leaves it as it was.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSetChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoUtil;

public class DirectoryStoreDataProvider implements DataProvider, AccountLockable, StatusChangeable, ResetPasswordable, Searchable,
        SetChallengeResponse, RetrieveChallengeResponse {

    private static final String GUID = "LDAP GUID", DN = "LDAP DN", STATUS = "Status", ENTRY_STATUS = "User Status",
        MANAGER = "usr_manager_key", PASSWORD = "usr_password", HOME = "act_key", MEMBERSHIP = "OrganizationUser";

    private DataProvider rows;
    private String type;
    private String store;

    public void initialize(Repository repository, HashMap<String, Object> parameters, HashMap<String, Object> entityParameters,
                           HashMap<String, DataProvider> children) {
        type = (String) entityParameters.get("entity_type");
        store = (String) entityParameters.get("store_entity");
        rows = children.get(type);
    }

    /** Bulk calls are not the store's: the entity manager makes them one at a time. */
    public boolean isCapable(Class capability) {
        return capability.isInstance(this) || !capability.getSimpleName().startsWith("Bulk") && rows.isCapable(capability);
    }

    public Object getCapability(Class capability) {
        return capability.isInstance(this) ? this : isCapable(capability) ? rows.getCapability(capability) : null;
    }

    public List<Class> listAllCapabilities() {
        return rows.listAllCapabilities();
    }

    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName,
            SortOrder order, HashMap<String, Object> controls) {
        return ((Searchable) rows.getCapability(Searchable.class)).search(criteria, attrs, start, end, sortAttrName, order, controls);
    }

    private static EntityManager manager() {
        return Platform.getService(EntityManager.class);
    }

    private String column(String name) {
        return manager().mapEntityAttributes(type, null).get(name);
    }

    /** The entity of the row with that value of the attribute (null when none). */
    private Entity find(String attr, Object value) {
        Set<String> read = new HashSet<String>(Set.of(GUID));
        List<Entity> found = manager().findEntities(type, new SearchCriteria(attr, value, SearchCriteria.Operator.EQUAL), read, 1, -1, null, null);
        return found.isEmpty() ? null : found.get(0);
    }

    private String guid(String id) {
        return (String) manager().findEntity(type, id, new HashSet<String>(Set.of(GUID))).getAttribute(GUID);
    }

    /** The row's values and, into entry, the entry's (by the directory entity's attribute names). */
    private HashMap<String, Object> split(HashMap<String, Object> columns, HashMap<String, Object> entry, boolean plainPassword)
            throws Exception {
        Map<String, String> entryNames = manager().mapEntityAttributes(store, null);
        HashMap<String, Object> row = new HashMap<String, Object>();
        for (Map.Entry<String, String> a : manager().mapEntityAttributes(type, null).entrySet()) {
            if (!columns.containsKey(a.getValue())) {
                continue;
            }
            String name = a.getKey();
            Object value = columns.get(a.getValue());
            Object toEntry = value;
            if (name.equals(STATUS) && ("1".equals(value) || "0".equals(value))) {
                entry.put(ENTRY_STATUS, value);
                value = "1".equals(value) ? "Active" : "Disabled";
            } else if (name.equals(MANAGER) && value != null && !value.toString().matches("\\d+")) {
                Entity manager = find(DN, value);
                value = manager == null ? null : manager.getID();
            } else if (name.equals(MANAGER) && value != null) {
                toEntry = manager().findEntity(type, value.toString(), new HashSet<String>(Set.of(DN))).getAttribute(DN);
            } else if (name.equals(PASSWORD) && value != null) {
                if (plainPassword) {
                    value = CryptoUtil.encrypt(value.toString(), "DBSecretKey", "UTF-8");
                } else {
                    toEntry = String.valueOf(CryptoUtil.getDecryptedPassword(value.toString(), null));
                }
            }
            row.put(a.getValue(), value);
            if (entryNames.containsKey(name) && !name.equals(GUID) && !name.equals(DN)) {
                entry.put(name, toEntry);
            }
        }
        if (columns.containsKey("container")) {
            entry.put("container", columns.get("container"));
        }
        return row;
    }

    /** The membership in the home organization as it was before the row moved it from was to now. */
    private void home(String id, Object now, Object was) {
        if (now != null && !now.toString().equals(String.valueOf(was))) {
            manager().deleteRelations(MEMBERSHIP, List.of(now.toString()), List.of(id), new ArrayList<Date>());
            if (was != null) {
                manager().addRelations(MEMBERSHIP, List.of(was.toString()), List.of(id),
                    List.of(new HashMap<String, Object>(Map.of("oum_rule_based", "0"))));
            }
        }
    }

    private HashMap<String, Object> name(Entity entry) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        row.put(column(GUID), entry.getID());
        row.put(column(DN), entry.getAttribute(DN));
        return row;
    }

    private static <R extends DataProviderResult> R failed(R result, Exception e) {
        result.setError(e.getMessage());
        result.setCause(e);
        return result;
    }

    public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls) {
        try {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> row = split(attrs, entry, true);
            Entity made = manager().createEntity(store, entry);
            row.putAll(name(made));
            DataProviderCreateResult result = rows.create(row, mode, controls);
            if (result.getStatus() == DataProviderResult.Status.SUCCESS) {
                home(result.getId(), row.get(column(HOME)), null);
            } else {
                manager().deleteEntity(store, made.getID(), true);
            }
            return result;
        } catch (Exception e) {
            return failed(new DataProviderCreateResult(DataProviderResult.Status.FAILURE), e);
        }
    }

    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date date, OperationMode mode,
                                           HashMap<String, Object> controls) {
        try {
            HashMap<String, Object> entry = new HashMap<String, Object>();
            HashMap<String, Object> row = split(attrs, entry, false);
            entry.remove("container");
            if (!entry.isEmpty()) {
                row.putAll(name(manager().modifyEntity(store, guid(id), entry)));
            }
            Object home = row.containsKey(column(HOME)) ? manager().findEntity(type, id, new HashSet<String>(Set.of(HOME))).getAttribute(HOME) : null;
            DataProviderModifyResult result = rows.modify(id, row, date, mode, controls);
            if (home != null && result.getStatus() == DataProviderResult.Status.SUCCESS) {
                home(id, row.get(column(HOME)), home);
            }
            return result;
        } catch (Exception e) {
            return failed(new DataProviderModifyResult(DataProviderResult.Status.FAILURE), e);
        }
    }

    public DataProviderRemoveResult remove(String id, Date date, OperationMode mode, HashMap<String, Object> controls) {
        try {
            manager().deleteEntity(store, guid(id), true);
            return rows.remove(id, date, mode, controls);
        } catch (Exception e) {
            return failed(new DataProviderRemoveResult(DataProviderResult.Status.FAILURE), e);
        }
    }

    /** The entry's change (of the entry's GUID), then, when it succeeded, the row's. */
    private interface Change<C, R extends DataProviderResult> {
        R apply(C capability, String id, boolean entry);
    }

    private <C, R extends DataProviderResult> R both(Class<C> capability, String id, Change<C, R> change) {
        R entry = change.apply(manager().getEntityCapability(store, capability), guid(id), true);
        if (entry.getStatus() != DataProviderResult.Status.SUCCESS) {
            return entry;
        }
        return change.apply(capability.isInstance(rows) ? capability.cast(rows) : capability.cast(rows.getCapability(capability)), id, false);
    }

    public DataProviderAccountLockResult lock(String id, OperationMode mode, HashMap<String, Object> controls) {
        return both(AccountLockable.class, id, (c, key, entry) -> c.lock(key, mode, entry ? null : controls));
    }

    public DataProviderAccountLockResult unlock(String id, OperationMode mode, HashMap<String, Object> controls) {
        return both(AccountLockable.class, id, (c, key, entry) -> c.unlock(key, mode, entry ? null : controls));
    }

    public DataProviderStatusChangeResult enable(String id, OperationMode mode, HashMap<String, Object> controls) {
        return both(StatusChangeable.class, id, (c, key, entry) -> c.enable(key, mode, entry ? null : controls));
    }

    public DataProviderStatusChangeResult disable(String id, OperationMode mode, HashMap<String, Object> controls) {
        return both(StatusChangeable.class, id, (c, key, entry) -> c.disable(key, mode, entry ? null : controls));
    }

    /** The password as the row keeps it (encrypted); the entry takes it plain. */
    public DataProviderResetPasswordResult resetPassword(String id, String password, OperationMode mode,
                                                         HashMap<String, Object> controls) {
        return both(ResetPasswordable.class, id, (c, key, entry) -> {
            try {
                return entry ? c.resetPassword(key, String.valueOf(CryptoUtil.getDecryptedPassword(password, null)), mode, null)
                    : c.resetPassword(key, password, mode, controls);
            } catch (Exception e) {
                return failed(new DataProviderResetPasswordResult(DataProviderResult.Status.FAILURE), e);
            }
        });
    }

    /** The answers are the entry's (of the row's GUID). */
    public DataProviderSetChallengeResponseResult setChallengeValues(String id, Map<String, Object> challengeValues) {
        return manager().getEntityCapability(store, SetChallengeResponse.class).setChallengeValues(guid(id), challengeValues);
    }

    public DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id) {
        return manager().getEntityCapability(store, RetrieveChallengeResponse.class).getChallengeValuesForUser(guid(id));
    }
}
