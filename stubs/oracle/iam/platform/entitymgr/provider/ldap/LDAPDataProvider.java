/*
 * Stand-in for the platform's directory data provider: an entity type's entries in a directory,
 * spoken to through JNDI over the repository's connections (DirContext). Its parameters:
 *   base            where searches start
 *   container       where new entries go (their name: rdnAttribute=value,container)
 *   rdnAttribute    the attribute that names an entry within its container (cn by default)
 *   idAttribute     the attribute that identifies an entry (the entity's id)
 *   objectclass     comma-separated object classes of new entries and of searches
 *   entityIdentifierObjectClass  the object class that marks entries of the entity type
 *   datetimeAttributes, mlAttributes  comma-separated attributes holding dates and language subtypes
 *   statusAttribute the attribute that holds an entry's state, 1 enabled or 0 disabled
 *   lockAttribute   the attribute that holds the time an entry was locked (absent when not locked)
 *   passwordAttribute  the attribute that holds the password (userPassword by default)
 * Attribute names in the maps are the directory's; "dn" answers an entry's name, "container"
 * (where the entity manager hands one) is not an attribute and is dropped. Dates are written in
 * the date format with a trailing z. A change of the naming attribute renames the entry.
 */
package oracle.iam.platform.entitymgr.provider.ldap;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Function;

import javax.naming.CompositeName;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Rdn;

import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class LDAPDataProvider implements DataProvider, Lookupable, Searchable, AccountLockable, StatusChangeable,
        ResetPasswordable {

    protected Repository repository;
    protected HashMap<String, Object> entityParams;
    protected final List<Class> capabilities = new ArrayList<Class>();
    protected String base;
    protected String idAttribute;
    protected String reservedEntityContainer;
    protected String entityIdentifierObjectClass;
    protected String fetchAttrSubTypes = "false";
    protected SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    protected Set<String> mlAttributes;
    protected Set<String> datetimeAttributes;
    private String container;
    private String rdnAttribute;
    private String[] objectClasses;
    private String statusAttribute;
    private String lockAttribute;
    private String passwordAttribute;

    private static Set<String> lowerCaseSet(Object list) {
        Set<String> set = new HashSet<String>();
        if (list != null && !list.toString().isEmpty()) {
            for (String s : list.toString().split(",")) {
                set.add(s.trim().toLowerCase());
            }
        }
        return set;
    }

    public void initialize(Repository repo, HashMap<String, Object> configParams, HashMap<String, Object> entityParams,
                           HashMap<String, DataProvider> childProviders) {
        this.repository = repo;
        this.entityParams = entityParams;
        base = (String) configParams.get("base");
        container = (String) configParams.getOrDefault("container", base);
        reservedEntityContainer = (String) configParams.get("reservedEntityContainer");
        rdnAttribute = (String) configParams.getOrDefault("rdnAttribute", "cn");
        idAttribute = (String) configParams.getOrDefault("idAttribute", "dn");
        objectClasses = ((String) configParams.getOrDefault("objectclass", "top")).split("\\s*,\\s*");
        entityIdentifierObjectClass = (String) configParams.get("entityIdentifierObjectClass");
        datetimeAttributes = lowerCaseSet(configParams.get("datetimeAttributes"));
        mlAttributes = lowerCaseSet(configParams.get("mlAttributes"));
        statusAttribute = (String) configParams.get("statusAttribute");
        lockAttribute = (String) configParams.get("lockAttribute");
        passwordAttribute = (String) configParams.getOrDefault("passwordAttribute", "userPassword");
        ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        capabilities.addAll(Arrays.asList(Lookupable.class, Searchable.class, AccountLockable.class,
            StatusChangeable.class, ResetPasswordable.class));
    }

    public boolean isCapable(Class capability) {
        return capabilities.contains(capability);
    }

    public Object getCapability(Class capability) {
        return isCapable(capability) ? this : null;
    }

    public List<Class> listAllCapabilities() {
        return capabilities;
    }

    private String dn(DirContext ctx, String id) throws NamingException {
        return idAttribute.equals("dn") ? id : LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
    }

    private static Name name(String dn) throws NamingException {
        return new CompositeName().add(dn);
    }

    private static <R extends DataProviderResult> R failed(R result, Exception e) {
        result.setError(LDAPUtil.parseLDAPError(e));
        result.setCause(e);
        return result;
    }

    private String value(Object v) {
        return v instanceof Date ? ldapDateFormat.format((Date) v) + "z" : v.toString();
    }

    /** The attributes of a new entry: each given value (arrays as several values), dates formatted. */
    protected Attributes getLDAPAttributesFromMap(HashMap<String, Object> attrs) {
        Attributes ldapAttrs = new BasicAttributes(true);
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) {
                v = ((Map) v).get("base");
            }
            if (v == null || e.getKey().equals("container") || e.getKey().equals("dn")) {
                continue;
            }
            if (v.getClass().isArray() || !(v instanceof String || v instanceof Date || v instanceof Number)) {
                convertMVAasLDAPAttrs(ldapAttrs, e.getKey(), v);
            } else {
                ldapAttrs.put(e.getKey(), value(v));
            }
        }
        return ldapAttrs;
    }

    protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object valueObj) {
        if (valueObj instanceof Object[]) {
            BasicAttribute attr = new BasicAttribute(key);
            for (Object v : (Object[]) valueObj) {
                attr.add(value(v));
            }
            ldapAttrs.put(attr);
        }
    }

    protected Attributes addObjectClassAttr(Attributes ldapAttrs, String[] objclassArray) {
        BasicAttribute oc = new BasicAttribute("objectclass");
        for (String c : objclassArray) {
            oc.add(c);
        }
        ldapAttrs.put(oc);
        return ldapAttrs;
    }

    protected HashMap<String, Object> addObjectClassAttrToMap(HashMap<String, Object> attrs, String[] objclassArray) {
        return attrs;
    }

    public DataProviderCreateResult create(HashMap<String, Object> attrs, OperationMode mode, HashMap<String, Object> controls) {
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            Object rdn = attrs.get(rdnAttribute);
            if (rdn == null) {
                throw new IllegalArgumentException("No " + rdnAttribute + " to name the entry");
            }
            String dn = rdnAttribute + "=" + Rdn.escapeValue(rdn.toString()) + "," + container;
            ctx.createSubcontext(name(dn), addObjectClassAttr(getLDAPAttributesFromMap(attrs), objectClasses)).close();
            String id = idAttribute.equals("dn") ? dn : LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
            return new DataProviderCreateResult(DataProviderResult.Status.SUCCESS, id);
        } catch (Exception e) {
            return failed(new DataProviderCreateResult(DataProviderResult.Status.FAILURE), e);
        } finally {
            release(ctx);
        }
    }

    private void release(Object ctx) {
        try {
            if (ctx != null) {
                repository.returnConnection(ctx, true);
            }
        } catch (Exception e) {
            // the connection is gone already
        }
    }

    public DataProviderLookupResult lookupForModify(String id, Set<String> retAttrs, HashMap<String, Object> modifyAttrs,
                                                    HashMap<String, Object> controls) {
        return lookup(id, retAttrs, controls);
    }

    /** The changes of the values: a null value removes the attribute, arrays replace all its values. */
    protected List<ModificationItem> getModificationItemsListFromMap(HashMap<String, Object> attrs, HashMap<String, Object> srcAttrs) {
        List<ModificationItem> items = new ArrayList<ModificationItem>();
        for (Map.Entry<String, Object> e : attrs.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue() instanceof Map ? ((Map) e.getValue()).get("base") : e.getValue();
            if (key.equals("container") || key.equals("dn") || key.equalsIgnoreCase(rdnAttribute)) {
                continue;
            }
            if (v == null) {
                if (srcAttrs == null || srcAttrs.get(key) != null) {
                    items.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(key)));
                }
            } else if (v.getClass().isArray() || !(v instanceof String || v instanceof Date || v instanceof Number)) {
                createModItemsForMVA(items, key, v);
            } else {
                items.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, value(v))));
            }
        }
        return items;
    }

    protected void createModItemsForMVA(List<ModificationItem> modItemsList, String key, Object attrVal) {
        if (attrVal instanceof Object[]) {
            BasicAttribute attr = new BasicAttribute(key);
            for (Object v : (Object[]) attrVal) {
                attr.add(value(v));
            }
            modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr));
        }
    }

    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp, OperationMode mode,
                                           HashMap<String, Object> controls) {
        DirContext ctx = null;
        try {
            HashMap<String, Object> changes = new HashMap<String, Object>(attrs);
            HashMap<String, Object> old = lookupForModify(id, new HashSet<String>(attrs.keySet()), changes, controls).getResult();
            ctx = (DirContext) repository.getConnection();
            String dn = dn(ctx, id);
            Object rdn = changes.get(rdnAttribute);
            if (rdn != null && !rdn.toString().equalsIgnoreCase(String.valueOf(old.get(rdnAttribute)))) {
                String newDn = rdnAttribute + "=" + Rdn.escapeValue(rdn.toString()) + dn.substring(dn.indexOf(','));
                ctx.rename(name(dn), name(newDn));
                dn = newDn;
            }
            List<ModificationItem> items = getModificationItemsListFromMap(changes, old);
            if (!items.isEmpty()) {
                ctx.modifyAttributes(name(dn), items.toArray(new ModificationItem[0]));
            }
            DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            result.setId(id);
            return result;
        } catch (Exception e) {
            return failed(new DataProviderModifyResult(DataProviderResult.Status.FAILURE), e);
        } finally {
            release(ctx);
        }
    }

    public DataProviderRemoveResult remove(String id, Date date, OperationMode mode, HashMap<String, Object> controls) {
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            ctx.destroySubcontext(name(dn(ctx, id)));
            DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            result.setId(id);
            return result;
        } catch (Exception e) {
            return failed(new DataProviderRemoveResult(DataProviderResult.Status.FAILURE), e);
        } finally {
            release(ctx);
        }
    }

    /** The directory's attributes to read for the entity's attributes: the id attribute always. */
    protected Set<String> processSearchAttributes(Set<String> attrs) {
        Set<String> read = new HashSet<String>();
        if (attrs != null) {
            for (String a : attrs) {
                if (!a.equals("dn") && !a.equals("container")) {
                    read.add(a);
                }
            }
        }
        read.add(idAttribute);
        return read;
    }

    /** The values of an entry: one value as itself (dates parsed), several as an array. */
    protected HashMap<String, Object> getMapFromLDAPAttributes(NamingEnumeration attrEnum, Set<String> attrs, boolean isLookup)
            throws NamingException {
        HashMap<String, Object> map = new CaseInsensitiveKeysMap();
        while (attrEnum.hasMore()) {
            Attribute a = (Attribute) attrEnum.next();
            map.put(a.getID(), a.size() > 1 ? convertLDAPAttributesasMVA(false, a) : a.get());
        }
        return map;
    }

    protected Object convertLDAPAttributesasMVA(boolean bDateTimeAttr, Attribute curAttr) throws NamingException {
        Object[] values = new Object[curAttr.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = curAttr.get(i);
            if (bDateTimeAttr) {
                try {
                    values[i] = ldapDateFormat.parse((String) values[i]);
                } catch (Exception e) {
                    // kept as the directory gave it
                }
            }
        }
        return values;
    }

    private HashMap<String, Object> row(String dn, Attributes found, Set<String> attrs, boolean isLookup) throws NamingException {
        HashMap<String, Object> row = getMapFromLDAPAttributes(found.getAll(), attrs, isLookup);
        row.put("dn", dn);
        return row;
    }

    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            String dn = dn(ctx, id);
            Attributes found = ctx.getAttributes(name(dn), processSearchAttributes(attrs).toArray(new String[0]));
            return new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, row(dn, found, attrs, true), id);
        } catch (Exception e) {
            return failed(new DataProviderLookupResult(DataProviderResult.Status.FAILURE, null, id), e);
        } finally {
            release(ctx);
        }
    }

    protected String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
        return attrValue;
    }

    private static String escape(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '*' || c == '(' || c == ')' || c == '\\' || c == 0) {
                sb.append(String.format("\\%02x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private String test(String attr, Object value, SearchCriteria.Operator op) {
        if (value instanceof Collection) {
            StringBuilder any = new StringBuilder("(|");
            for (Object v : (Collection) value) {
                any.append(test(attr, v, SearchCriteria.Operator.EQUAL));
            }
            return any.append(")").toString();
        }
        StringBuilder extra = new StringBuilder();
        String v = escape(preProcessAttributeValue(attr, value instanceof Date ? value((Date) value) : String.valueOf(value), extra));
        String t;
        switch (op) {
            case NOT_EQUAL: t = "(!(" + attr + "=" + v + "))"; break;
            case BEGINS_WITH: t = "(" + attr + "=" + v + "*)"; break;
            case GREATER_EQUAL: t = "(" + attr + ">=" + v + ")"; break;
            case LESS_EQUAL: t = "(" + attr + "<=" + v + ")"; break;
            case GREATER_THAN: t = "(&(" + attr + ">=" + v + ")(!(" + attr + "=" + v + ")))"; break;
            case LESS_THAN: t = "(&(" + attr + "<=" + v + ")(!(" + attr + "=" + v + ")))"; break;
            default: t = "(" + attr + "=" + v + ")";
        }
        return extra.length() == 0 ? t : "(&" + t + extra + ")";
    }

    private String filter(SearchCriteria c) {
        Object first = c.getFirstArgument();
        if (first instanceof SearchCriteria) {
            String op = c.getOperator() == SearchCriteria.Operator.OR ? "|" : "&";
            return "(" + op + filter((SearchCriteria) first) + filter((SearchCriteria) c.getSecondArgument()) + ")";
        }
        return test(first.toString(), c.getSecondArgument(), c.getOperator());
    }

    /** The search filter of the criteria among entries of the object class. */
    protected String getSearchFilter(SearchCriteria searchCriteria, String objectClass) {
        String byClass = "(objectclass=" + objectClass + ")";
        return searchCriteria == null ? byClass : "(&" + byClass + filter(searchCriteria) + ")";
    }

    protected String getSearchFilter(SearchCriteria searchCriteria, Set<String> mlAttributes) {
        return searchCriteria == null ? "(objectclass=*)" : filter(searchCriteria);
    }

    /**
     * The entries start to end (from 1; end -1 for all) that match, sorted on the attribute when one is given; with
     * the cookie of a page before in the controls ("cookie"), as many entries from the one after that page. The
     * result's cookie marks where it ends while more entries follow.
     */
    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
                                           String sortAttrName, SortOrder order, HashMap<String, Object> controls) {
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            SearchControls sc = new SearchControls();
            sc.setSearchScope(SearchControls.SUBTREE_SCOPE);
            Set<String> read = processSearchAttributes(attrs);
            if (sortAttrName != null) {
                read.add(sortAttrName);
            }
            sc.setReturningAttributes(read.toArray(new String[0]));
            String objectClass = entityIdentifierObjectClass != null ? entityIdentifierObjectClass
                : objectClasses[objectClasses.length - 1];
            NamingEnumeration<SearchResult> found = ctx.search(name(base), getSearchFilter(criteria, objectClass), sc);
            List<DataProviderLookupResult> rows = new ArrayList<DataProviderLookupResult>();
            while (found.hasMore()) {
                SearchResult r = found.next();
                Attribute id = r.getAttributes().get(idAttribute);
                String dn = r.getNameInNamespace();
                rows.add(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, row(dn, r.getAttributes(), attrs, false),
                    idAttribute.equals("dn") ? dn : id == null ? null : id.get().toString()));
            }
            if (sortAttrName != null) {
                rows.sort((a, b) -> String.valueOf(a.getResult().get(sortAttrName)).compareToIgnoreCase(String.valueOf(b.getResult().get(sortAttrName)))
                    * (order == SortOrder.DESCENDING ? -1 : 1));
            }
            Object cookie = controls == null ? null : controls.get("cookie");
            int from = cookie instanceof byte[] ? Integer.parseInt(new String((byte[]) cookie)) : (int) Math.max(0, start - 1);
            int to = end < 0 ? rows.size() : (int) Math.min(rows.size(), from + end - Math.max(1, start) + 1);
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS,
                new ArrayList<DataProviderResult>(rows.subList(Math.min(from, to), to)), to < rows.size() ? String.valueOf(to).getBytes() : null);
        } catch (Exception e) {
            return failed(new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null), e);
        } finally {
            release(ctx);
        }
    }

    private <R extends DataProviderResult> R change(String id, ModificationItem[] items, Function<DataProviderResult.Status, R> result) {
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            ctx.modifyAttributes(name(dn(ctx, id)), items);
            R done = result.apply(DataProviderResult.Status.SUCCESS);
            done.setId(id);
            return done;
        } catch (Exception e) {
            return failed(result.apply(DataProviderResult.Status.FAILURE), e);
        } finally {
            release(ctx);
        }
    }

    private static ModificationItem replace(String attr, String value) {
        return new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(attr, value));
    }

    protected ModificationItem[] processEnableControls(HashMap<String, Object> controls) {
        return new ModificationItem[] { replace(statusAttribute, "1") };
    }

    protected ModificationItem[] processDisableControls(HashMap<String, Object> controls) {
        return new ModificationItem[] { replace(statusAttribute, "0") };
    }

    protected ModificationItem[] processLockControls(HashMap<String, Object> controls) {
        return new ModificationItem[] { replace(lockAttribute, ldapDateFormat.format(new Date()) + "z") };
    }

    protected ModificationItem[] processUnlockControls(HashMap<String, Object> controls) {
        return new ModificationItem[] { new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(lockAttribute)) };
    }

    public DataProviderStatusChangeResult enable(String id, OperationMode mode, HashMap<String, Object> controls) {
        return change(id, processEnableControls(controls), DataProviderStatusChangeResult::new);
    }

    public DataProviderStatusChangeResult disable(String id, OperationMode mode, HashMap<String, Object> controls) {
        return change(id, processDisableControls(controls), DataProviderStatusChangeResult::new);
    }

    public DataProviderAccountLockResult lock(String id, OperationMode mode, HashMap<String, Object> controls) {
        return change(id, processLockControls(controls), DataProviderAccountLockResult::new);
    }

    /** Unlocking an entry that is not locked changes nothing. */
    public DataProviderAccountLockResult unlock(String id, OperationMode mode, HashMap<String, Object> controls) {
        DataProviderLookupResult now = lookup(id, new HashSet<String>(Set.of(lockAttribute)), controls);
        if (now.getStatus() == DataProviderResult.Status.SUCCESS && now.getResult().get(lockAttribute) == null) {
            DataProviderAccountLockResult result = new DataProviderAccountLockResult(DataProviderResult.Status.SUCCESS);
            result.setId(id);
            return result;
        }
        return change(id, processUnlockControls(controls), DataProviderAccountLockResult::new);
    }

    public DataProviderResetPasswordResult resetPassword(String id, String password, OperationMode mode, HashMap<String, Object> controls) {
        return change(id, new ModificationItem[] { replace(passwordAttribute, password) },
            DataProviderResetPasswordResult::new);
    }
}
