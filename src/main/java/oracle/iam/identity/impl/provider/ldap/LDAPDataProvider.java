/*
 * Adapts a platform LDAP data provider for an identity entity by adding bulk modify and remove,
 * encrypted challenge questions, password history, management-chain lookup and rewriting of search
 * criteria. initialize reads provider configuration and the IT resource's database parameters
 * (reservation container, date format, search base). It then builds the foreign-entity maps that
 * search and lookup share. search and lookup first turn criteria on foreign labels, scopes and
 * hierarchies into criteria the directory can evaluate, then fill each returned row with values
 * fetched from the foreign entity. Writes stamp orclCreateBy, orclUpdateBy and orclhashguid, and
 * reads translate orclaccountenabled codes into status words. initialize must run first, since the
 * date format, search base and maps are assigned there.
 */
package oracle.iam.identity.impl.provider.ldap;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.repository.ITResourceRepository;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.provider.ldap.CaseInsensitiveKeysMap;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrieveChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRetrievePasswordHistoryResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSetChallengeResponseResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderUpdatePasswordHistoryResult;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryRetrievable;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryUpdatable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.SearchBaseDetectable;
import oracle.iam.platform.entitymgr.spi.entity.SearchCriteriaConvertable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * Each capability interface implemented here is also added to the capabilities set at the end of
 * initialize, so the two lists have to stay in step when a capability is added or dropped.
 */
public class LDAPDataProvider extends oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider
        implements BulkModifyable, BulkRemovable,
        RetrieveChallengeResponse, SetChallengeResponse, PasswordHistoryRetrievable, PasswordHistoryUpdatable, SearchBaseDetectable, SearchCriteriaConvertable, UserManagementChainable {
    /**
     * Object classes that every search leaves out; getSearchFilter adds one NOT_EQUAL objectclass
     * clause per entry, taken from the excludeObjectclass configuration value.
     */
    protected String[] excludeObjectClasses;
    /**
     * Entity type name from ESP_ENTITY_TYPE, assigned only when foreign_search_column is
     * configured; processInHierarchy and getHierarchy pass it to EntityManager.findEntities.
     */
    protected String entityType;
    /**
     * Maps each foreign label to the foreign entity column, pairing foreign_search_column_label
     * and foreign_search_column by position. For example, labels "A:B" with columns "x:y" give
     * {A→x, B→y}.
     */
    protected Map<String, String> foreignAttributeToForeignColumnMap = null;
    /**
     * Maps entity attribute names to their aliases (ESP_ENTITY_ATTRIBUTES_MAP); getAttributeAlias
     * reads it forward and determineFKColumnForAttribute searches it in reverse.
     */
    protected Map<String, String> attributesMap = null;
    /**
     * Maps a foreign label to the name of the entity attribute definition that holds the key of
     * the foreign entity; determineForeignAttribute uses it to find which key attribute must be
     * fetched.
     */
    protected Map<String, String> foreignAttributeToEntityColumnMap = null;
    /**
     * For each key attribute alias, maps each foreign column to be fetched to the label it is
     * stored under in a result row; enrichment walks this map.
     */
    protected Map<String, Map<String, String>> attributeToMapOfForeignColToEntityAttribute;
    /**
     * Maps a key attribute alias to the foreign entity type named in its "entity-type" metadata;
     * used for enrichment, criteria rewriting and swapDNGUID.
     */
    protected Map<String, String> attributeToForeignEntityMap;
    /**
     * Maps a foreign label to the alias of the key attribute; unwindSearchCriteria uses its keys
     * to recognise criteria that must be resolved against the foreign entity.
     */
    protected Map<String, String> foreignAttributeToEntityAttributeMap = null;

    /**
     * Object class that addReserveObjectClassAttr sets on reserved entries.
     */
    private static final String OBJECTCLASS_ORCLIDAPERSON = "orclIDAPerson";
    /**
     * Fetched once per instance and used by unwindSearchCriteria, processInHierarchy and
     * getHierarchy; the other methods that need an EntityManager fetch their own.
     */
    EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);

    /**
     * Initialize this DataProvider.
     */
    public void initialize(Repository repo, HashMap<String, Object> configParams, HashMap<String, Object> entityParams, HashMap<String, DataProvider> childProviders) {
        // The parent is initialised first, so the Search Base and Date Format read from the
        // database below are assigned after the parent's setup.
        super.initialize(repo, configParams, entityParams, childProviders);
        //Retrieve the exclude object class
        Object excludeObjectClassesVal = configParams.get("excludeObjectclass");
        // excludeObjectclass may arrive as an ArrayList, an array or a single value, and all three
        // become a String[]; the configuration must supply the key, because the value's class is
        // inspected.
        if (excludeObjectClassesVal instanceof ArrayList) {
            excludeObjectClasses =  (String[]) ((ArrayList<String>) excludeObjectClassesVal).toArray(new String[((ArrayList<String>) excludeObjectClassesVal).size()]);
        } else if (excludeObjectClassesVal.getClass().isArray()) {
            // An array value is cast straight to String[], so its element type must be String.
            excludeObjectClasses = (String[]) excludeObjectClassesVal;
        } else {
            // Any other value is taken as one object class name and wrapped in a one-element
            // array.
            excludeObjectClasses = new String[1];
            excludeObjectClasses[0] = (String) excludeObjectClassesVal;
        }
        Log.LOGGER.log(Level.INFO, "excludeObjectClasses = " + excludeObjectClasses);

        // The repository must be an ITResourceRepository; its "Directory Server Name" parameter
        // names the IT resource whose stored field values are read next.
        HashMap<String, Object> repositoryParameters = ((ITResourceRepository) repo).getRepositoryParameters();
        String itResName = (String) repositoryParameters.get("Directory Server Name");

        PreparedStatementUtil pstmnt = new PreparedStatementUtil();
        // Joins the field definitions, field values and server tables to list each field name with
        // its value for the named IT resource.
        String msQuery = "select distinct spd.spd_key, spd.spd_field_name, svp.svp_field_value from spd spd, svp svp, svr svr where svp.spd_key=spd.spd_key and svp.svr_key=svr.svr_key and svr.svr_name=?";
        pstmnt.setStatement(LDAPUtils.getDatabase(), msQuery);
        pstmnt.setString(1, itResName);
        try {
            pstmnt.execute();
            tcDataSet moDataSet = pstmnt.getDataSet();
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                // Null or empty values are skipped, so a blank field on the IT resource leaves the
                // related setting as it was before this loop.
                if ((moDataSet.getString("svp_field_value") != null) && (!moDataSet.getString("svp_field_value").equals(""))) {
                    // Field names are compared exactly, including case, so only the three names
                    // shown here have any effect; other fields are read and ignored.
                    if (moDataSet.getString("spd_field_name").equals("User Reservation Container"))
                        reservedEntityContainer = moDataSet.getString("svp_field_value");
                    if (moDataSet.getString("spd_field_name").equals("Date Format")) {
                        // The configured pattern is used in GMT for every date written to or
                        // parsed from the directory; writers append "z" to the formatted text.
                        ldapDateFormat = new SimpleDateFormat(moDataSet.getString("svp_field_value"));
                        ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                    }
                    // base becomes the search root returned by getSearchBase and the base passed
                    // to LDAPUtil.getDNFromID when ids are not DNs.
                    if (moDataSet.getString("spd_field_name").equals("Search Base"))
                        base = moDataSet.getString("svp_field_value");
                }
            }
        } catch (Exception e) {
            // A failed query is logged and initialization continues, keeping whatever values were
            // assigned before the failure.
            Log.LOGGER.log(Level.SEVERE,"IAM-3058109",e);
        }
        // add additional capabilities that this provider supports
        capabilities.add(BulkModifyable.class);
        capabilities.add(BulkRemovable.class);
        capabilities.add(RetrieveChallengeResponse.class);
        capabilities.add(SetChallengeResponse.class);
        capabilities.add(PasswordHistoryRetrievable.class);
        capabilities.add(PasswordHistoryUpdatable.class);
        capabilities.add(SearchBaseDetectable.class);
        capabilities.add(SearchCriteriaConvertable.class);
        capabilities.add(UserManagementChainable.class);

        /*
        * foreign_search_column and foreign_search_column_label are colon separated lists.
        * Labels are given in the same order as the columns, so they are used in pairs.
        */
        intializeForeignEntityDetailMaps(configParams);

    }

    /**
     * Returns the search base, which the "Search Base" IT resource field may have set during
     * initialize.
     */
    public String getSearchBase() {
        return base;
    }

    /*
    * Adds the orclCreateBy operational attribute when the caller has not provided it.
    */
    @Override
    protected Attributes getLDAPAttributesFromMap(HashMap<String, Object> attrs) {
        // orclCreateBy is filled from the logged-in user's DN only when the caller's map has no
        // non-null value for it, so an explicit creator always wins.
        Attributes ldapAttrs = super.getLDAPAttributesFromMap(attrs);

        if (!attrs.containsKey("orclCreateBy") || attrs.get("orclCreateBy") == null)   //If caller has not sent orclCreateBy attribute
            ldapAttrs.put("orclCreateBy", getLoggedUserDN());

        return ldapAttrs;
    }

    /**
     * Sets the orclIDAPerson object class plus the identifier object class on the attributes.
     *
     * @param ldapAttrs
     * @return
     */
    protected Attributes addReserveObjectClassAttr(Attributes ldapAttrs) {
        // put replaces any objectclass attribute already present with orclIDAPerson alone, and the
        // entity identifier class is then added as a second value.
        ldapAttrs.put("objectclass", OBJECTCLASS_ORCLIDAPERSON);
        ldapAttrs.get("objectclass").add(entityIdentifierObjectClass);
        return ldapAttrs;
    }

    /**
     * Adds modification items for the given controls when disabling an entity
     * and orclautodeleteon is among the controls.
     *
     * @param controls
     * @return
     */

    protected ModificationItem[] processDisableControls(HashMap<String, Object> controls) {
        // Shared pattern of the four process*Controls methods: when the trigger key is present,
        // the parent's items are copied and one extra item per control key is appended.
        ModificationItem[] modItems;
        // check for controls
        ModificationItem[] superModItems = super.processDisableControls(controls);
        modItems = superModItems;
        // The array holds the parent's items plus one slot per control key, because
        // getControlModificationItems writes one item for every key, not only the trigger. For
        // example, 2 parent items and 3 controls give 5 slots, with slots 2 to 4 filled from the
        // controls.
        if (controls != null && controls.size() > 0 && controls.containsKey("orclautodeleteon")) {
            modItems = new ModificationItem[controls.size() + superModItems.length];
            for (int i = 0; i < superModItems.length; i++) {
                modItems[i] = superModItems[i];
            }
            getControlModificationItems(controls, modItems, superModItems.length);
        }
        return modItems;
    }

    /**
     * Adds modification items for the given controls when enabling an entity
     * and orclautodeleteon is among the controls.
     *
     * @param controls
     * @return
     */
    protected ModificationItem[] processEnableControls(HashMap<String, Object> controls) {
        ModificationItem[] modItems;
        // check for controls
        ModificationItem[] superModItems = super.processEnableControls(controls);
        modItems = superModItems;
        // Same layout as in processDisableControls, triggered by orclautodeleteon: the parent's
        // items first, then one item per control starting at the parent's count.
        if (controls != null && controls.size() > 0 && controls.containsKey("orclautodeleteon")) {
            modItems = new ModificationItem[controls.size() + superModItems.length];
            for (int i = 0; i < superModItems.length; i++) {
                modItems[i] = superModItems[i];
            }
            getControlModificationItems(controls, modItems, superModItems.length);
        }
        return modItems;
    }

    /**
     * Adds modification items for the given controls when unlocking an entity
     * and orclloginattemptsctr is among the controls.
     *
     * @param controls
     * @return
     */
    protected ModificationItem[] processUnlockControls(HashMap<String, Object> controls) {
        ModificationItem[] modItems;
        ModificationItem[] superModItems = super.processUnlockControls(controls);
        modItems = superModItems;
        // Triggered by orclloginattemptsctr; every control key, including the counter, becomes a
        // REPLACE or REMOVE item after the parent's items.
        if (controls != null && controls.size() > 0 && controls.containsKey("orclloginattemptsctr")) {
            modItems = new ModificationItem[controls.size() + superModItems.length];
            for (int i = 0; i < superModItems.length; i++) {
                modItems[i] = superModItems[i];
            }
            getControlModificationItems(controls, modItems, superModItems.length);
        }
        return modItems;
    }

    /**
     * Adds modification items for the given controls when locking an entity
     * and orclmanuallocked is among the controls.
     *
     * @param controls
     * @return
     */
    protected ModificationItem[] processLockControls(HashMap<String, Object> controls) {
        ModificationItem[] modItems;
        ModificationItem[] superModItems = super.processLockControls(controls);
        modItems = superModItems;
        // Triggered by orclmanuallocked; without that key the parent's items are returned
        // unchanged and the other controls add nothing.
        if (controls != null && controls.size() > 0 && controls.containsKey("orclmanuallocked")) {
            modItems = new ModificationItem[controls.size() + superModItems.length];
            for (int i = 0; i < superModItems.length; i++) {
                modItems[i] = superModItems[i];
            }
            getControlModificationItems(controls, modItems, superModItems.length);
        }
        return modItems;
    }

    /**
     * Sets a sort control (on displayName unless another attribute is given) and a paged results control
     * on the context.
     */
    protected void setRequestControls(LdapContext ctx, byte[] cookie, int pageSize, Searchable.SortOrder order, String sortAttrName) throws NamingException, IOException {
        // A null order counts as ascending, and a null or empty sort attribute falls back to
        // displayName. Both the sort and paged-results controls are created non-critical, and a
        // null cookie requests the first page.
        boolean sortOrder = true;
        if (order == null || order == Searchable.SortOrder.ASCENDING)
            sortOrder = true;
        else
            sortOrder = false;
        if (sortAttrName == null || "".equals(sortAttrName))
            sortAttrName = "displayName";
        SortControl sc = new SortControl(new SortKey[]{new SortKey(sortAttrName, sortOrder, null)}, false);
        Control pageControl = new PagedResultsControl(pageSize, cookie, false);
        oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil.setRequestControls(ctx, new Control[]{sc, pageControl});
    }

    /*
    * Excludes the configured object classes from the search filter, unless the
    * criteria needs the alternate filter for NOT_EQUAL on uniquemember.
    */
    protected String getSearchFilter(SearchCriteria searchCriteria, String objectClass) {
        final String METHOD_NAME = "getSearchFilter";
        String searchFilter = null;
        // When the criteria is a NOT_EQUAL on uniquemember, the overload taking mlAttributes
        // builds the filter instead; no objectclass exclusions are added on that path and the
        // objectClass argument is not used.
        if (applyWorkaroundForOIDBug(searchCriteria)) {
            searchFilter = getSearchFilter(searchCriteria, mlAttributes);
        } else {
            // The flag is always true, so exclusions depend only on excludeObjectClasses being
            // non-null.
            boolean enableExcludeObjectClasses = true;
            if (enableExcludeObjectClasses && excludeObjectClasses != null) {
                for (String excludeObjectClass : excludeObjectClasses) {
                    // Each excluded class is ANDed around the criteria built so far. With criteria
                    // C and exclusions [a, b], the result is ((C AND objectclass!=a) AND
                    // objectclass!=b); with null criteria, the first exclusion becomes the root.
                    SearchCriteria sce = new SearchCriteria("objectclass", excludeObjectClass, SearchCriteria.Operator.NOT_EQUAL);
                    if (searchCriteria != null)
                        searchCriteria = new SearchCriteria(searchCriteria, sce, SearchCriteria.Operator.AND);
                    else
                        searchCriteria = sce;
                }
            }
            searchFilter = super.getSearchFilter(searchCriteria, objectClass);
        }
        RoleManagerUtils.debug(METHOD_NAME + " - searchFilter = " + searchFilter);

        return searchFilter;
    }

    /*
    * Checks whether the criteria (or its first nested criteria) is a NOT_EQUAL on uniquemember.
    */
    private boolean applyWorkaroundForOIDBug(SearchCriteria searchCriteria) {
        // Only the first argument is followed when descending into nested criteria. (uniquemember
        // != X) AND (...) gives true, but (cn = Y) AND (uniquemember != X) gives false. The
        // attribute name is compared case-insensitively.
        boolean applyWorkaroundForOIDBug = false;
        if (searchCriteria != null) {
            Object firstArg = searchCriteria.getFirstArgument();
            SearchCriteria.Operator op = searchCriteria.getOperator();
            if (firstArg instanceof String && op.equals(SearchCriteria.Operator.NOT_EQUAL)) {
                String firstArgStr = (String) firstArg;
                if (firstArgStr.toLowerCase().equals("uniquemember"))
                    applyWorkaroundForOIDBug = true;
            } else if (firstArg instanceof SearchCriteria) {
                applyWorkaroundForOIDBug = applyWorkaroundForOIDBug((SearchCriteria) firstArg);
            }
        }
        return applyWorkaroundForOIDBug;
    }

    /*
    * Resolves foreign entity criteria and attributes, searches with paging and
    * enriches the result with foreign entity details.
    */
    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls) {
        // Steps run in order: criteria are rewritten, the key attributes needed for enrichment are
        // added to the caller's attrs set (which is changed in place), the paged search runs, and
        // rows are enriched. Any exception, including one for a null attribute name, returns
        // FAILURE without a cause.
        DataProviderSearchResult result = null;
        try {
            criteria = unwindSearchCriteria(criteria);
            Set<String> entityFKAttrs = determineForeignAttribute(attrs);
            attrs.addAll(entityFKAttrs);
            result = searchInternal(criteria, attrs, start, end, sortAttrName, order, controls);

            //Incase an error occurred, terminate and return the status from the search result.
            if (DataProviderResult.Status.FAILURE.equals(result.getStatus())) {
                Log.LOGGER.log(Level.WARNING, "Error while doing entity search", result.getCause());
                return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, result.getCause());
            }
            // Enrichment runs only when some requested attribute was a foreign label, which is the
            // case where determineForeignAttribute found key attributes.
            if ((entityFKAttrs != null && entityFKAttrs.size() > 0) && (result != null)) {
                enrichWithForeignEntityDetails(entityFKAttrs, result, controls);
            }
            return result;
        } catch (Exception e) {
            Log.LOGGER.log(Level.WARNING, "Error while doing entity search", e);
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
        }
    }

    /**
     * Paged search using 1-based inclusive positions. It reads chunks of ten pages from the
     * parent, passing each paging cookie back through controls, until the chunk holding start is
     * reached, and then slices out one page.
     */
    private DataProviderSearchResult searchInternal(SearchCriteria criteria, Set<String> attrs, long start, long end, String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls) {
        //Incase null attribute found, terminate and return the status as FAILURE.
        for (String attr : attrs) {
            // Returns FAILURE without searching if any requested attribute name is null.
            if (attr == null)
                return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
        }

        DataProviderSearchResult result = null;
        // The range is 1 based. eg. 1 to 25, 26 to 50 and so on.
        boolean hasPaging = (end != -1);
        if (start <= 0) {
            start = 1;
        }

        /*
         * If paging is not set, no need to put cookie. Just return the result.
         */
        if (hasPaging == false) {
            result = (DataProviderSearchResult) super.search(criteria, attrs, start, end, sortAttrName, order, controls);
            return result;
        }

        // Page size follows the inclusive range. For start 26 and end 50, pageSize is 25 and
        // chunkSize is 250.
        int pageSize = (int) (end + 1 - start);
        // Read in chunks of ten pages.
        int chunkSize = 10 * pageSize;
        long entriesRead = 0;
        long currStart = 0;
        // Read one chunk at a time until the required number of entries have
        // been read or till there are no more entries to be read.
        do {
            // Each pass asks the parent for the next chunk after the entries already read. The
            // cookie it returns is stored under "cookie" in controls, which is created if the
            // caller passed null, so the next call continues the same paged search.
            currStart = entriesRead + 1;
            result = (DataProviderSearchResult) super.search(criteria, attrs, currStart, currStart + chunkSize - 1, sortAttrName, order, controls);
            byte[] cookie = ((LDAPDataProviderSearchResult) result).getCookie();
            if (controls == null)
                controls = new HashMap<String, Object>();
            controls.put("cookie", cookie);
            // The loop repeats only while the last chunk came back full and the start position is
            // still ahead. For start 251 and pageSize 25, the first chunk covers 1 to 250; if it
            // was full, a second chunk is read from 251.
            if (null != result.getResultSet())
                entriesRead += result.getResultSet().size();
        }
        while (null != result.getResultSet() && entriesRead < start && result.getResultSet().size() == chunkSize);

        // The entries we read so far might have some records that need to be
        // skipped as per the start index. The number of entries to return is
        // calculated based on the pageSize.
        List<DataProviderResult> returnEntries = new ArrayList<DataProviderResult>();

        // If more entries than calculated start have been read, return that
        // part of the result.
        if (entriesRead >= start) {
            List<DataProviderResult> entries = result.getResultSet();
            // Offsets are relative to the last chunk read. For start 26 read in the chunk starting
            // at 1, the slice is indexes 25 to 49, which are entries 26 to 50.
            int subListStart = (int) (start - currStart);
            // When the last chunk holds fewer than pageSize entries, the slice ends at the chunk's
            // size. Otherwise it ends pageSize after its start, and delta counts the positions
            // that run past the chunk.
            int subListEnd = (entries.size() < pageSize ? entries.size() : subListStart + pageSize);
            int delta = 0;
            if (subListEnd > entries.size()) {
                delta = subListEnd - entries.size();
                returnEntries = entries.subList(subListStart, entries.size());
            } else {
                returnEntries = entries.subList(subListStart, subListEnd);
            }

            // A page that straddles two chunks is completed from one more chunk while a cookie is
            // present. For start 241 and end 265, entries 241 to 250 come from the first chunk,
            // then the first 15 of the next chunk are appended.
            if (delta > 0 && controls.get("cookie") != null) {
                currStart = entriesRead + 1;
                result = (DataProviderSearchResult) super.search(criteria, attrs, currStart, currStart + chunkSize - 1, sortAttrName, order, controls);
                entries = result.getResultSet();
                subListStart = 0;
                subListEnd = (entries.size() < delta ? entries.size() : delta);
                returnEntries.addAll(entries.subList(subListStart, subListEnd));
            }
        }

        // The result is always SUCCESS and holds only the sliced page; if fewer than start entries
        // exist, the page is empty. The paging cookie is not part of the returned result.
        result = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, returnEntries);
        return result;
    }

    /**
     * Create a ModificationItem for each control specified by the entity provider
     */
    private void getControlModificationItems(HashMap<String, Object> controls, ModificationItem[] modItems, int modItemIndex) {
        // Writes one item per control key into modItems, starting at modItemIndex, so the array
        // must have room for controls.size() items from there. A Date is formatted with
        // ldapDateFormat plus "z", a Long or Double becomes its decimal text, other objects go in
        // unchanged, and a null value becomes REMOVE_ATTRIBUTE.
        Iterator<String> Keys = controls.keySet().iterator();
        String key;
        Object val;
        int i = modItemIndex;
        while (Keys.hasNext()) {
            key = Keys.next();
            val = controls.get(key);
            if ((val != null) && (val instanceof Date)) {
                modItems[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, ldapDateFormat.format((Date) val) + "z"));
            } else if ((val != null) && (val instanceof Long)) {
                modItems[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, ((Long) val).toString()));
            } else if ((val != null) && (val instanceof Double)) {
                modItems[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, ((Double) val).toString()));
            } else if (val != null)
                modItems[i++] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, new BasicAttribute(key, controls.get(key)));
            else
                modItems[i++] = new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(key));
        }
    }

    /**
     * Adds the orclUpdateBy operational attribute to the modification list
     * when the caller has not provided it.
     *
     * @param attrs
     * @param srcAttrs
     * @return
     */
    protected List<ModificationItem> getModificationItemsListFromMap(HashMap<String, Object> attrs, HashMap<String, Object> srcAttrs) {
        // orclUpdateBy is stamped with the logged-in user's DN only when the caller gave no
        // non-null value and the DN is non-empty; it is a REPLACE, so any earlier value is
        // overwritten.
        List<ModificationItem> modItemsList = super.getModificationItemsListFromMap(attrs, srcAttrs);
        if (!attrs.containsKey("orclUpdateBy") || attrs.get("orclUpdateBy") == null) {   //If caller has not sent orclUpdateBy attribute
            String updateUserDn = getLoggedUserDN();
            if (updateUserDn != null && !updateUserDn.isEmpty()) {
                BasicAttribute ldapAttr = new BasicAttribute("orclUpdateBy", getLoggedUserDN());
                modItemsList.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, ldapAttr));
            }
        }
        return modItemsList;
    }

    // Current date in the LDAP date format

    private String getCurrentDate() {
        // Current time in the configured directory date format with "z" appended, matching how
        // getControlModificationItems writes dates; it needs ldapDateFormat to have been set.
        Date date = new Date();

        String currentDate = ldapDateFormat.format(date) + "z";
        return currentDate;
    }

    /**
     * Reads both the user key and the hash key from the request context and logs them, but returns
     * only the key.
     */
    private String getLoggedUserKey() {
        String userKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        String userHashKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.HASHKEY.getKey());
        Log.LOGGER.log(Level.INFO, "userKey = " + userKey);
        Log.LOGGER.log(Level.INFO, "userHashKey = " + userHashKey);
        return userKey;
    }

    /**
     * The DN comes from the request context's user details and may be null when no user is set;
     * callers decide whether to use a null value.
     */
    private String getLoggedUserDN() {
        String userDN = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.DN.getKey());
        Log.LOGGER.log(Level.INFO, "userDN = " + userDN);
        return userDN;
    }

    /**
     * Converts a value given for an attribute into the value stored in LDAP.
     * <p>
     * For orclaccountenabled, Active maps to 1, Disabled to 0 and Deleted to 2. Disabled Until Start Date maps
     * to 1 and appends a filter on orclactivestartdate to the given builder.
     *
     * @param attrName
     * @param attrValue
     * @return
     */
    protected String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
        // Only orclaccountenabled is translated: Active becomes "1", Disabled "0" and Deleted "2".
        // Disabled Until Start Date also becomes "1" and appends (orclactivestartdate>=now) to sb,
        // so the caller's filter narrows to entries whose start date has not yet come. Matching
        // ignores case, and other values pass through.
        if (attrName.equalsIgnoreCase("orclaccountenabled")) {
            if (attrValue.equalsIgnoreCase("Active"))
                attrValue = "1";
            else if (attrValue.equalsIgnoreCase("Disabled"))
                attrValue = "0";
            else if (attrValue.equalsIgnoreCase("Deleted")) {
                attrValue = "2";
            } else if (attrValue.equalsIgnoreCase("Disabled Until Start Date")) {
                attrValue = "1";
                String startDateFilter = "(orclactivestartdate>=" + getCurrentDate() + ")";
                sb.append(startDateFilter);
            }
        }

        if (attrName.equalsIgnoreCase("manager")) {
        }
        return attrValue;
    }

    /**
     * Add object class attributes (objectclasses added from the configuration plus the identifier object class)
     * for the entry.
     *
     * @param ldapAttrs
     * @param objclassArray - Array containing the configured object classes
     * @return ldapAttrs
     */
    protected Attributes addObjectClassAttr(Attributes ldapAttrs, String[] objclassArray) {
        // The parent adds the configured classes; the identifier class is then added to the
        // resulting objectclass attribute, which must exist for the add to work.
        Attributes ldapAttrs2 = super.addObjectClassAttr(ldapAttrs, objclassArray);
        ldapAttrs2.get("objectclass").add(entityIdentifierObjectClass);
        return ldapAttrs2;
    }

    /**
     * Add object class attributes for the entry.
     * <p>
     * This is the same operation as addObjectClassAttr except that it operates on a HashMap
     * instead of an Attributes object.
     *
     * @param attrs
     * @param objclassArray
     * @return
     */
    protected HashMap<String, Object> addObjectClassAttrToMap(HashMap<String, Object> attrs, String[] objclassArray) {
        // If the parent's map already has objectclass as a String or String[], a new array one
        // element longer is built with the identifier class last. For example, ["top","person"]
        // becomes ["top","person",identifier].
        HashMap<String, Object> attrs2 = super.addObjectClassAttrToMap(attrs, objclassArray);
        if (attrs2.containsKey("objectclass")) {
            Object o = attrs2.get("objectclass");
            String objectclasses2[] = null;
            int index = 0;
            if (o instanceof String[]) {
                String objectclasses[] = (String[]) o;
                objectclasses2 = new String[objectclasses.length + 1];
                //Need to copy the existing values of the objectclass attribute
                for (index = 0; index < objectclasses.length; index++) {
                    objectclasses2[index] = objectclasses[index];
                }
            } else if (o instanceof String) {
                objectclasses2 = new String[2];
                objectclasses2[0] = (String) o;
                index = 1;
            }
            objectclasses2[index] = entityIdentifierObjectClass;
            attrs2.put("objectclass", objectclasses2);
        } else {
            // Without an existing objectclass entry, the configured array is stored as is, and the
            // identifier class is not added on this path.
            attrs2.put("objectclass", objclassArray);
        }
        return attrs2;
    }

    /**
     * Create the LDAP entry with specified attribute values.
     * <p>
     * After a successful create, the orclhashguid attribute (a hash of the id) is set on the entry
     * by a follow-up modify.
     *
     * @param attrs
     * @param mode
     * @param controls
     * @return
     */
    public DataProviderCreateResult create(HashMap<String, Object> attrs, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        // After a successful create, a hash of the new id is written to orclhashguid through the
        // parent's modify, so the role-rule rewriting in this class's modify does not apply.
        DataProviderCreateResult res = super.create(attrs, mode, controls);
        if (res.getStatus().equals(DataProviderResult.Status.SUCCESS)) {
            String id = res.getId();
            int hashId = Utils.generateHash(id);
            HashMap<String, Object> attrsModify = new HashMap<String, Object>();
            attrsModify.put("orclhashguid", "" + hashId);
            // A caller-supplied orclUpdateBy is carried into the follow-up modify; otherwise
            // getModificationItemsListFromMap stamps the logged-in user.
            if (attrs.containsKey("orclUpdateBy") && (attrs.get("orclUpdateBy") != null)) {
                attrsModify.put("orclUpdateBy", attrs.get("orclUpdateBy"));
            }
            // An exception from the follow-up modify is discarded, and the create result is
            // returned whether or not orclhashguid was written.
            try {
                super.modify(id, attrsModify, null, null, null);
            } catch (Exception e) {
            }
        }
        return res;
    }

    /**
     * orclactivestartdate is fetched whenever orclaccountenabled is, because
     * getMapFromLDAPAttributes needs it to tell Disabled Until Start Date from Disabled.
     * orclhashguid is always fetched.
     */
    protected Set<String> processSearchAttributes(Set<String> attrs) {
        attrs = super.processSearchAttributes(attrs);

        if (attrs.contains("orclaccountenabled")) {
            attrs.add("orclactivestartdate");
        }
        // For internal use of provider
        attrs.add("orclhashguid");

        return attrs;
    }


    /**
     * Process returned attributes of the lookup operation in the appropriate way to make them externally visible.
     *
     * @param attrEnum
     * @param attrs
     * @param isLookup set for lookup operations; sub-type values are then returned as
     *                 maps keyed by sub-type, with "base" as key for the base value
     * @return
     * @throws javax.naming.NamingException
     */
    protected HashMap<String, Object> getMapFromLDAPAttributes(NamingEnumeration attrEnum, Set<String> attrs, boolean isLookup) throws NamingException {
        // Keys are case-insensitive, so later reads such as map.get("orclaccountenabled") match
        // whatever case the directory returned.
        HashMap<String, Object> map = new CaseInsensitiveKeysMap();

        int pos = 0;
        boolean bDateTimeAttr = false;

        Attribute curAttr = null;
        String attrName = "";
        String subType = null;
        Object attrVal;
        Object attrValInMap;
        HashMap<String, Object> subTypeVals = null;
        while (attrEnum.hasMore()) {
            curAttr = (Attribute) attrEnum.next();
            attrName = curAttr.getID();
            subType = null;
            // The multi-language check uses the full attribute name before any sub-type is split
            // off, so it is true only for a plain base name found in mlAttributes.
            boolean isMLSBase = mlAttributes.contains(attrName.toLowerCase());
            pos = attrName.indexOf(";");
            // When sub-types are not fetched, an attribute with a sub-type is skipped unless its
            // base is multi-language, its full name was requested, or it is the id attribute.
            if ((fetchAttrSubTypes.equals("false")) && (pos > 0) && !mlAttributes.contains(attrName.substring(0, pos).toLowerCase()) && !LDAPUtil.containsIgnoreCase(attrs, attrName) && !(attrName.equalsIgnoreCase(idAttribute)))
                continue;
            // For a name such as "cn;lang-fr", the part after the first ";" becomes a locale key
            // through LDAPUtil, and the base name is what the map is keyed by.
            if (pos > 0) {
                subType = attrName.substring(pos + 1);
                subType = LDAPUtil.getLocaleFromLDAPSubType(subType);
                attrName = attrName.substring(0, pos);
            }

            bDateTimeAttr = false;
            // Date attributes are parsed with ldapDateFormat when single-valued; a parse failure
            // leaves the raw string in place.
            if (datetimeAttributes.contains(attrName.toLowerCase())) {
                bDateTimeAttr = true;
            }
            // Several values become a MultiValueSet through convertLDAPAttributesasMVA, with date
            // conversion handled there.
            if (curAttr.size() > 1) {
                attrVal = convertLDAPAttributesasMVA(bDateTimeAttr, curAttr);
            } else {
                attrVal = curAttr.get();

                if (bDateTimeAttr) {
                    try {
                        attrVal = ldapDateFormat.parse((String) attrVal);
                    } catch (Exception e) {
                    }
                }
            }
            //Check if this attribute is already in map.
            attrValInMap = map.get(attrName);
            // An existing map entry collects the new value under its sub-type, with "base" used
            // for a value that has no sub-type.
            if (attrValInMap != null) {
                if (attrValInMap instanceof HashMap) {
                    if (subType == null)
                        subType = "base";
                    ((HashMap) attrValInMap).put(subType, attrVal);
                    map.put(attrName, attrValInMap);
                } else {
                    // In a lookup, an existing plain value is turned into a map. For example, cn
                    // "A" followed by cn;lang-fr "B" gives cn → {base: A, <locale>: B}. Outside a
                    // lookup the later value is dropped.
                    if (isLookup) {
                        //Attribute value in map is not null and it is not a MAP, build Map of values
                        //and put subtype in it.
                        subTypeVals = new HashMap<String, Object>();
                        subTypeVals.put("base", attrValInMap);
                        subTypeVals.put(subType, attrVal);
                        map.put(attrName, subTypeVals);
                    }
                }
            } else {
                //Check if attribute is a sub type, in that case represent value
                //as a map. Or just set it in map if it's no sub type
                if (subType != null) {
                    // A sub-type seen before its base is kept as a one-entry map only in a lookup;
                    // searches drop it, so search rows carry base values only.
                    if (isLookup) {
                        subTypeVals = new HashMap<String, Object>();
                        subTypeVals.put(subType, attrVal);
                        map.put(attrName, subTypeVals);
                    }
                } else {
                    //For a multi-language attribute in a lookup, set the value as base in a map
                    if (isLookup && isMLSBase) {
                        subTypeVals = new HashMap<String, Object>();
                        subTypeVals.put("base", attrVal);
                        map.put(attrName, subTypeVals);
                    } else
                        map.put(attrName, attrVal);
                }
            }
        }

        // Any code other than "1", including "0" and "2", reads as Disabled, or as Disabled Until
        // Start Date when the parsed orclactivestartdate lies in the future. This reverses
        // preProcessAttributeValue except for Deleted.
        if (map.containsKey("orclaccountenabled")) {
            String status = (String) map.get("orclaccountenabled");
            if (status.equals("1")) {
                map.put("orclaccountenabled", "Active");
            } else {
                Date startDate = (Date) map.get("orclactivestartdate");
                if ((startDate != null) && (startDate.after(new Date())))
                    map.put("orclaccountenabled", "Disabled Until Start Date");
                else
                    map.put("orclaccountenabled", "Disabled");
            }
        }
        if (map.containsKey("manager") && (!idAttribute.equals("dn"))) {
        }
        return map;
    }

    /**
     * Perform lookup of the specified entry for the sake of modification.
     * <p>
     * Used by modify operation to fetch entry's old values
     *
     * @param id
     * @param retAttrs  Entry attributes to be retrieved
     * @param controls
     * @return
     */
    public DataProviderLookupResult lookupForModify(String id, Set<String> retAttrs, HashMap<String, Object> modifyAttrs, HashMap<String, Object> controls) {
        // orclhashguid is fetched for the check below and then removed from both the result and
        // retAttrs, even if the caller had asked for it.
        retAttrs.add("orclhashguid");
        DataProviderLookupResult ret = this.lookup(id, retAttrs, controls);
        HashMap<String, Object> attrs = (HashMap) ret.getResult();
        if (attrs == null) {
            retAttrs.remove("orclhashguid");
            return ret;
        }
        // An entry without a hash, where the caller is not setting one, gets the hash of its id
        // added to modifyAttrs, so the coming modify fills it in.
        if ((modifyAttrs.get("orclhashguid") == null) && (attrs.get("orclhashguid") == null)) {
            int hashId = Utils.generateHash(id);
            modifyAttrs.put("orclhashguid", "" + hashId);
        }
        attrs.remove("orclhashguid");
        retAttrs.remove("orclhashguid");
        return ret;
    }

    /**
     * Cache for the column that stores a role's user membership rule; it stays null when the
     * lookup fails and is looked up again on the next call.
     */
    String roleDynamicAttribute = null;
    private String getRoleDynamicAttribute() {
        if (roleDynamicAttribute == null) {
            //Retrieve Dynamic User Mapping Rule Search Condition's Column Name
            try {
                roleDynamicAttribute = RoleManagerUtils.mapAttribute2Column("Role", RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
            } catch (Exception e) {
            }
        }
        return roleDynamicAttribute;
    }

    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp, DataProvider.OperationMode mode, HashMap<String, Object> controls) throws StaleEntityException {
        // When the membership rule column is being set to a non-null rule, the rule is replaced in
        // attrs by one copy per available organization search base. If there are no search bases,
        // the rule is left as given.
        String roleDynamicAttribute = getRoleDynamicAttribute();
        if (roleDynamicAttribute != null && attrs.keySet().contains(roleDynamicAttribute)) {
            //Retrieve Value
            String rule = (String) attrs.get(roleDynamicAttribute);
            if (rule != null) {
                // Add the rule's searchbase for each configured organization
                List<String> availableSearchBases = SearchRuleUtils.getAvailableOrganizationsSearchBases(id);
                int size = availableSearchBases.size();
                if (size > 0) {
                    String rules[] = new String[size];
                    int count = 0;
                    for (String searchBase : availableSearchBases) {
                        rules[count++] = addNewSearchBase(rule, searchBase);
                    }
                    attrs.put(roleDynamicAttribute, rules);
                }
            }
        }
        return super.modify(id, attrs, timestamp, mode, controls);
    }

    private String addNewSearchBase(String rule, String newSearchBase) {
        final String METHOD_NAME = "addNewSearchBase";
        RoleManagerUtils.debug(METHOD_NAME + " - rule = " + rule);
        // Keeps the text through the last "/", puts in the new search base, and keeps the text
        // from the first "??" onward; rule "p/q??r" with base "s" gives "p/s??r". The rule must
        // contain "??" after its last "/".
        int idx1 = rule.lastIndexOf("/");
        int idx2 = rule.indexOf("??");
        String newRule = rule.substring(0, idx1 + 1) + newSearchBase + rule.substring(idx2, rule.length());
        RoleManagerUtils.debug(METHOD_NAME + " - newRule = " + newRule);
        return newRule;
    }

    public DataProviderBulkResult modify(String ids[], HashMap<String, Object>[] bulkRecords, Date[] timestampList, DataProvider.OperationMode mode) {
        // Each record is modified on its own with an empty controls map. A record's exception
        // becomes a FAILURE entry carrying the message while the rest continue, and the bulk
        // result itself is created as SUCCESS.
        final String METHOD_NAME = "modify (bulk)";
        DataProviderBulkResult resultBulk;
        resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            HashMap<String, Object> attrs = bulkRecords[idx];
            Date timestamp = new Date();
            // Per-record timestamps are used only when the list has exactly one per id; otherwise
            // every record gets the current time. bulkRecords must have at least as many entries
            // as ids.
            if (timestampList != null && timestampList.length == ids.length)
                timestamp = timestampList[idx];
            HashMap<String, Object> controls = new HashMap<String, Object>();
            DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);

            try {
                result = this.modify(id, attrs, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, msg);
                result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }
            result.setId(id);
            resultBulk.add(result);
        }
        return resultBulk;
    }

    /**
     * Remove the specified entries.
     *
     * @param ids
     * @param timestampList timestamps for the entries; used only when it has one per id
     * @param mode
     * @return
     */
    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, DataProvider.OperationMode mode) {
        // Same per-entry pattern as bulk modify: each id goes through the single remove, failures
        // become FAILURE entries with the exception message, and processing continues.
        final String METHOD_NAME = "remove (bulk)";
        DataProviderBulkResult resultBulk;
        resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            Date timestamp = new Date();
            if (timestampList != null && timestampList.length == ids.length)
                timestamp = timestampList[idx];
            HashMap<String, Object> controls = new HashMap<String, Object>();
            DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);

            // call super remove();
            try {
                result = this.remove(id, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, msg);
                result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }
            result.setId(id);
            resultBulk.add(result);
        }
        return resultBulk;
    }

    /**
     * Is the sub-type value a multi-valued value?
     *
     * @param subTypeVal - the attribute value
     * @return true if an array or IMultiValueData is used to represent the value.
     */
    protected boolean isMultipleValues(Object subTypeVal) {
        // True for any array or IMultiValueData; the value must not be null.
        return ((subTypeVal.getClass().isArray()) || (subTypeVal instanceof IMultiValueData));
    }

    /**
     * Convert the IMultiValueData or array MVA object to a LDAP attribute.
     *
     * @param ldapAttrs - the LDAP Attributes object that contains the attribute values to be sent to LDAP
     * @param key       - A String representing the attribute key
     * @param valueObj  - the value of the attribute key - either an Array or IMultiValueData
     */
    protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object valueObj) {
        // IMultiValueData is turned into an array so the parent only ever sees arrays; a value of
        // any other type adds nothing to ldapAttrs.
        if (valueObj.getClass().isArray()) {
            super.convertMVAasLDAPAttrs(ldapAttrs, key, valueObj);
        } else if (valueObj instanceof IMultiValueData) {
            super.convertMVAasLDAPAttrs(ldapAttrs, key, ((IMultiValueData) valueObj).toArray());
        }
    }

    /**
     * Create Modification items for multiple value attributes (MVA) given either as an array
     * or as IMultiValueData.
     *
     * @param modItemsList
     * @param key
     * @param attrVal
     */
    protected void createModItemsForMVA(List<ModificationItem> modItemsList, String key, Object attrVal) {
        // Same conversion as convertMVAasLDAPAttrs; values that are neither an array nor
        // IMultiValueData create no modification items.
        if (attrVal.getClass().isArray()) {
            super.createModItemsForMVA(modItemsList, key, attrVal);
        } else if (attrVal instanceof IMultiValueData) {
            super.createModItemsForMVA(modItemsList, key, ((IMultiValueData) attrVal).toArray());
        }
    }

    /**
     * Return the LDAP multiple value attribute as a MultiValueSet.
     *
     * @param bDateTimeAttr - is the multi-valued attribute a date attribute?
     * @param curAttr       - the multi-valued LDAP attribute
     * @return a MultiValueSet
     */
    protected Object convertLDAPAttributesasMVA(boolean bDateTimeAttr, Attribute curAttr) throws NamingException {
        // Wraps the parent's array in a MultiValueSet, which is the form getMapFromLDAPAttributes
        // stores for attributes with several values.
        Object[] values = (Object[]) super.convertLDAPAttributesasMVA(bDateTimeAttr, curAttr);
        return new MultiValueSet(values);
    }

    /**
     * Interface Method : RetrieveChallengeResponse - Get challenge values for a user.
     * <p>
     * Returns the decrypted challenge questions and their answers stored on the entry.
     *
     * @param id
     * @return
     */
    public DataProviderRetrieveChallengeResponseResult getChallengeValuesForUser(String id) {
        // Return a map containing the challenge values
        DataProviderRetrieveChallengeResponseResult result = null;
        // The connection is borrowed from the repository and returned in finally on every path. An
        // id is resolved to a DN under base unless the id attribute is "dn".
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            String dn = id;
            if (!idAttribute.equals("dn"))
                dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);

            // Object scope reads only the entry itself, fetching just orclUserPwdChallengeQandA.
            int SCOPE = SearchControls.OBJECT_SCOPE;

            SearchControls sCntl = new SearchControls();
            sCntl.setSearchScope(SCOPE);   //Represents search scope

            sCntl.setReturningAttributes(new String[]{"orclUserPwdChallengeQandA"});
            Name name = new CompositeName().add(dn);
            NamingEnumeration<SearchResult> answer = ctx.search(name, "objectclass=*", sCntl);

            String decryptedQues;
            String decryptedAns;

            Map<String, Object> challengeValues = new HashMap<String, Object>();

            // A missing entry or attribute yields SUCCESS with an empty map.
            if (answer.hasMoreElements()) {
                SearchResult sr = answer.nextElement();
                Attributes attributes = sr.getAttributes();
                Attribute a = attributes.get("orclUserPwdChallengeQandA");
                if (a != null) {
                    NamingEnumeration challengeQues = a.getAll();
                    while (challengeQues.hasMoreElements()) {
                        // Each stored value is "question:::answer", split at the first ":::" only,
                        // so ":::" inside the answer survives. Both parts are decrypted with
                        // CryptoUtil, and a repeated question keeps the last answer read.
                        String QuesAndAns[] = ((String) challengeQues.nextElement()).split(":::", 2);
                        decryptedQues = CryptoUtil.decrypt(QuesAndAns[0], "DBSecretKey", "UTF-8");
                        decryptedAns = CryptoUtil.decrypt(QuesAndAns[1], "DBSecretKey", "UTF-8");
                        challengeValues.put(decryptedQues, decryptedAns);
                    }
                }
            }
            // Any exception, including a value without the separator or a decryption failure, ends
            // in FAILURE with the parsed LDAP error.
            result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.SUCCESS, challengeValues);
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE,"IAM-0042014",e.toString());
            result = new DataProviderRetrieveChallengeResponseResult(DataProviderResult.Status.FAILURE, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        } finally {
            try {
                if (ctx != null) {
                    repository.returnConnection(ctx, true);
                }
            } catch (ConnectivityException e) {
                // Do nothing
            }
        }

        return result;

    }

    /**
     * Interface Method : SetChallengeResponse - Set the challenge question-answer set for a user.
     * <p>
     * Questions and answers are stored encrypted on the entry, replacing the existing values.
     *
     * @param id
     * @param challengeValues
     * @return
     */
    public DataProviderSetChallengeResponseResult setChallengeValues(String id, Map<String, Object> challengeValues) {
        // challengeValues is a map containing the challenge values to be set
        DataProviderSetChallengeResponseResult result = null;
        DirContext ctx = null;
        try {
            // The connection handling and id-to-DN resolution match getChallengeValuesForUser,
            // which reverses this storage format.
            ctx = (DirContext) repository.getConnection();
            String dn = id;

            if (!idAttribute.equals("dn"))
                dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);

            //Storing the challenge questions and answers
            ModificationItem modItems[] = new ModificationItem[1];

            Set<String> quesSet = challengeValues.keySet();
            Iterator<String> iter = quesSet.iterator();

            BasicAttribute passwordHint = new BasicAttribute("orclUserPwdChallengeQandA");
            String encryptedQues;
            String encryptedAns;
            // Each question and its answer are encrypted separately and joined as
            // "question:::answer"; answers must be Strings.
            while (iter.hasNext()) {
                String ques = iter.next();

                encryptedQues = CryptoUtil.encrypt(ques, "DBSecretKey", "UTF-8");
                encryptedAns = CryptoUtil.encrypt((String) challengeValues.get(ques), "DBSecretKey", "UTF-8");

                passwordHint.add(encryptedQues + ":::" + encryptedAns);
            }
            // One REPLACE writes the whole set, so questions absent from the map are removed.
            // Under LDAP replace semantics, an empty map clears the attribute.
            modItems[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, passwordHint);
            Name composite = new CompositeName().add(dn);
            ctx.modifyAttributes(composite, modItems);
            result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.SUCCESS);
        } catch (Exception e) {
            Log.LOGGER.log(Level.SEVERE,"IAM-0042014",e.toString());
            result = new DataProviderSetChallengeResponseResult(DataProviderResult.Status.FAILURE, e);
            result.setError(LDAPUtil.parseLDAPError(e));
        } finally {
            try {
                if (ctx != null) {
                    repository.returnConnection(ctx, true);
                }
            } catch (ConnectivityException e) {
                // Do nothing
            }
        }
        return result;
    }

    /**
     * Reads orclUserPwdHistory from the entry itself, rebuilding the list stored by
     * updatePasswordHistory; it returns SUCCESS with a null list when the entry or attribute is
     * missing.
     */
    public DataProviderRetrievePasswordHistoryResult retrievePasswordHistory(String id) {
        DataProviderRetrievePasswordHistoryResult passwordHistoryResult = null;
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            String dn = id;

            if (!idAttribute.equals("dn"))
                dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);

            int SCOPE = SearchControls.OBJECT_SCOPE;

            SearchControls sCntl = new SearchControls();
            sCntl.setSearchScope(SCOPE);   //Represents search scope

            sCntl.setReturningAttributes(new String[]{"orclUserPwdHistory"});
            Name name = new CompositeName().add(dn);
            NamingEnumeration<SearchResult> answer = ctx.search(name, "objectclass=*", sCntl);

            String element[];
            Integer index;
            String password;
            List<String> pwdHistoryList = null;
            if (answer.hasMoreElements()) {
                SearchResult sr = answer.nextElement();
                Attributes attributes = sr.getAttributes();
                Attribute a = attributes.get("orclUserPwdHistory");
                if (a != null) {
                    NamingEnumeration pwdHistory = a.getAll();
                    pwdHistoryList = new Vector<String>();
                    while (pwdHistory.hasMoreElements()) {
                        // Each value is "index:::password", split at the first separator so the
                        // password part may contain ":::".
                        element = ((String) pwdHistory.nextElement()).split(":::", 2);
                        index = Integer.parseInt(element[0]);
                        password = element[1];
                        // add(index, …) inserts at the stored position, so each index read must
                        // not exceed the number of entries already added. Values read as 0, 1, 2
                        // give [p0, p1, p2]; otherwise the exception turns the result into
                        // FAILURE.
                        pwdHistoryList.add(index, password);
                    }
                }
            }
            passwordHistoryResult = new DataProviderRetrievePasswordHistoryResult(DataProviderResult.Status.SUCCESS, pwdHistoryList);

        } catch (Exception e) {
            passwordHistoryResult = new DataProviderRetrievePasswordHistoryResult(DataProviderResult.Status.FAILURE);
            passwordHistoryResult.setError(LDAPUtil.parseLDAPError(e));
        } finally {
            try {
                if (ctx != null) {
                    repository.returnConnection(ctx, true);
                }
            } catch (ConnectivityException ce) {
                //Not required
            }
        }
        return passwordHistoryResult;
    }

    /**
     * Replaces the entry's whole password history with the given list, which must not be null.
     */
    public DataProviderUpdatePasswordHistoryResult updatePasswordHistory(String id, List<String> passwordHistory) {
        // the list of passwords present in passwordHistory would be set for the entity

        DataProviderUpdatePasswordHistoryResult result = null;
        DirContext ctx = null;
        try {
            ctx = (DirContext) repository.getConnection();
            String dn = id;

            if (!idAttribute.equals("dn"))
                dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);

            //Storing the password history entries as index:::password
            ModificationItem modItem[] = new ModificationItem[1];
            String passwordHistoryEntry;
            BasicAttribute pwdHistory = new BasicAttribute("orclUserPwdHistory");

            // Each position is stored with its index. For example, ["a", "b"] is written as
            // "0:::a" and "1:::b", which retrievePasswordHistory uses to restore the order.
            for (int index = 0; index < passwordHistory.size(); index++) {
                passwordHistoryEntry = "" + index + ":::" + passwordHistory.get(index);
                pwdHistory.add(passwordHistoryEntry);
            }

            modItem[0] = new ModificationItem(DirContext.REPLACE_ATTRIBUTE, pwdHistory);
            Name composite = new CompositeName().add(dn);
            ctx.modifyAttributes(composite, modItem);
            result = new DataProviderUpdatePasswordHistoryResult(DataProviderResult.Status.SUCCESS);
        } catch (Exception e) {
            result = new DataProviderUpdatePasswordHistoryResult(DataProviderResult.Status.FAILURE);
            result.setError(LDAPUtil.parseLDAPError(e));
        } finally {
            try {
                if (ctx != null) {
                    repository.returnConnection(ctx, true);
                }
            } catch (ConnectivityException ce) {
                //Not needed
            }
        }
        return result;
    }

    /**
     * Return the list of users who are managers of the user specified.
     * <p>
     * Returns the list of ancestors in the management chain
     *
     * @param id
     * @return
     */
    public List<String> getManagementChainForUser(String id) {
        // Walks upward through manager attributes. Each step reads the first manager value of the
        // current DN, converts it to an id, appends the id and continues from the manager's DN.
        List<String> result;

        result = new ArrayList<String>();

        DirContext ctx = null;
        try {
            ctx = (DirContext) this.repository.getConnection();
            String dn = id;

            // The empty statement keeps the id as the DN when the id attribute is "dn".
            if (idAttribute.equals("dn"))
                    ;
            else
                dn = LDAPUtil.getDNFromID(ctx, id, idAttribute, base);

            String attrs[] = new String[1];
            attrs[0] = "manager";
            String managerId = null;

            do {
                Name composite = new CompositeName().add(dn);
                Attributes rAttrs = LDAPUtil.getAttributes(ctx, composite, attrs);
                Attribute attr = rAttrs.get("manager");
                // Both values are cleared before each read, so the loop ends when an entry has no
                // manager attribute or its manager's id cannot be found.
                managerId = null;
                dn = null;
                if (attr != null) {
                    dn = (String) attr.get(0);
                    if (dn != null) {
                        managerId = LDAPUtil.getIDFromDN(ctx, dn, idAttribute);
                        result.add(managerId);
                    }
                }
            } while (managerId != null);
        } catch (Exception e) {
            // Errors are logged and the managers collected so far are still returned.
            Log.LOGGER.log(Level.SEVERE, "IAM-0042023", e.toString());
        } finally {
            try {
                if (ctx != null) {
                    this.repository.returnConnection(ctx, true);
                }
            } catch (ConnectivityException ce) {
                // Do Nothing
            }
        }
        return result;
    }

    /**
     * Adds a base sub-type to a value of an attribute that is multiple language supported (MLS)
     *
     * @param attrVal
     * @return
     */
    protected Object convertMLSAttributeValue(String attrName, Object attrVal) {
        // Wraps the value of a multi-language attribute as {base: value}; the name must match an
        // entry in mlAttributes exactly.
        if (mlAttributes.contains(attrName)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("base", attrVal);
            return map;
        }
        return attrVal;
    }

    /**
     * Only attributes that refer to a User or Role foreign entity are converted to a DN through
     * getDN; any other value is returned unchanged.
     */
    public String swapDNGUID(String attrName, String value) {
        //See if we need to be concerned at all
        if ((null != attributeToForeignEntityMap) && attributeToForeignEntityMap.containsKey(attrName)) {
            String entityTypeVal = attributeToForeignEntityMap.get(attrName);
            //Now check if the entity being resolved is user or role
            if (entityTypeVal.equalsIgnoreCase("User") || entityTypeVal.equalsIgnoreCase("Role")) {
                value = getDN(value, entityTypeVal);
            }
        }
        return value;
    }

    public Collection<String> swapDNGUID(String attrName, Collection<String> values) {
        // For User or Role attributes, a new HashSet of DNs is returned, so duplicates merge and
        // order is lost; other attributes get the same collection back.
        Collection dn = new HashSet();
        //See if we need to be concerned at all
        if ((null != attributeToForeignEntityMap) && attributeToForeignEntityMap.containsKey(attrName)) {
            String entityTypeVal = attributeToForeignEntityMap.get(attrName);
            //Now check if the entity being resolved is user or role
            if (entityTypeVal.equalsIgnoreCase("User") || entityTypeVal.equalsIgnoreCase("Role")) {
                for (final Iterator iterator = values.iterator(); iterator.hasNext(); ) {
                    //Get User / Role GUID
                    Object value = (String) iterator.next();
                    dn.add(getDN(value.toString(), entityTypeVal));
                }
                return dn;
            }
        }
        //Returned unmodified
        return values;
    }

    //Does the GUID to DN lookup here
    private String getDN(String name, String entityTypeVal) {
        // A value that parses as an LDAP name is taken as a DN already. Otherwise the entity is
        // looked up by id and its "LDAP DN" is returned, and any failure returns the input
        // unchanged.
        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        try {
            try {
                // Check if the attribute value is in DN format already
                new LdapName(name);
            } catch (InvalidNameException ine) {
                //Not in DN format, perform Id --> DN lookup
                Set attrs = new HashSet();
                attrs.add("LDAP DN");
                Entity value = entityMgr.findEntity(entityTypeVal, name, attrs);
                name = value.getAttribute("LDAP DN").toString();
            }
            return name;
        } catch (Exception e) {
            return name;
        }
    }

    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
        DataProviderLookupResult result = null;
        try {
            // Like search but without criteria rewriting or paging: key attributes are added to
            // attrs (changed in place) and the single row is enriched. lookupForModify goes
            // through here, so its rows are enriched as well.
            Set<String> entityFKAttrs = determineForeignAttribute(attrs);
            attrs.addAll(entityFKAttrs);
            result = super.lookup(id, attrs, controls);
            if (entityFKAttrs != null && entityFKAttrs.size() > 0) {
                EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, result, controls);
            }
            return result;
        } catch (Exception e) {
            // A null attribute name, a lookup error or an enrichment error all end in FAILURE with
            // no result.
            Log.LOGGER.log(Level.WARNING, "Error while doing entity search", e);
            return new DataProviderLookupResult(DataProviderResult.Status.FAILURE, null, null);
        }
    }

    /**
     * Builds the foreign maps only when foreign_search_column is non-empty. The label list must
     * then be present and have at least as many entries as the column list.
     */
    private void intializeForeignEntityDetailMaps(HashMap<String, Object> params) {
        String foreignSearchColumnLabel = (String) params.get("foreign_search_column_label");
        String foreignSearchColumn = (String) params.get("foreign_search_column");

        if (foreignSearchColumn != null && !foreignSearchColumn.isEmpty()) {
            String foreignSearchColumnArray[] = foreignSearchColumn.split(":");
            String foreignEntityLabelArray[] = foreignSearchColumnLabel.split(":");

            foreignAttributeToForeignColumnMap = new HashMap<String, String>();
            foreignAttributeToEntityColumnMap = new HashMap<String, String>();
            foreignAttributeToEntityAttributeMap = new HashMap<String, String>();

            attributeToMapOfForeignColToEntityAttribute = new HashMap<String, Map<String, String>>();
            attributeToForeignEntityMap = new HashMap<String, String>();

            // The attribute alias map and entity type are taken from entityParams here, so they
            // are set only when foreign columns are configured.
            attributesMap = (Map) entityParams.get("ESP_ENTITY_ATTRIBUTES_MAP");
            entityType = (String) entityParams.get("ESP_ENTITY_TYPE");

            int foreignColArrayLen = foreignSearchColumnArray.length;

            // Labels and columns are paired by position and trimmed, so "x : y" with "A : B" gives
            // {A→x, B→y}; extra labels are ignored.
            for (int ctr = 0; ctr < foreignColArrayLen; ctr++) {
                foreignAttributeToForeignColumnMap.put(foreignEntityLabelArray[ctr].trim(), foreignSearchColumnArray[ctr].trim());
            }

            Map entityAttributesDef = (Map) entityParams.get("ESP_ENTITY_ATTRIBUTES_DEFINITION");

            Set<String> attributes = entityAttributesDef.keySet();

            // Every attribute definition whose "properties" metadata names an entity-type is
            // recorded under its alias.
            for (String attribute : attributes) {
                //Get Attached Metadata for the attribute.
                Map<String, String> attributeMetadata = ((Map<String, String>) ((AttributeDefinition) entityAttributesDef.get(attribute)).getAttachedMetadata().get("properties"));
                String foreignEntityType = null;
                if (attributeMetadata != null) {
                    foreignEntityType = (String) attributeMetadata.get("entity-type");
                }

                if (foreignEntityType != null) {
                    String attributeAlias = getAttributeAlias(attribute, attributesMap);
                    attributeToForeignEntityMap.put(attributeAlias, foreignEntityType);
                    String foreignEntityAttributes = attributeMetadata.get("entity-type-attributes");

                    // Each comma-separated label in entity-type-attributes links the foreign
                    // column to the label for this alias, and the label to this attribute and its
                    // alias. A label with no configured column is stored under a null column key.
                    if (foreignEntityAttributes != null) {
                        String foreignAttrArray[] = foreignEntityAttributes.split(",");
                        Map<String, String> foreignSearchColumnToColLabel = new HashMap<String, String>();

                        for (String foreignAttrName : foreignAttrArray) {
                            foreignAttrName = foreignAttrName.trim();
                            foreignSearchColumnToColLabel.put(foreignAttributeToForeignColumnMap.get(foreignAttrName), foreignAttrName);
                            foreignAttributeToEntityColumnMap.put(foreignAttrName, attribute);
                            foreignAttributeToEntityAttributeMap.put(foreignAttrName, attributeAlias);
                        }
                        attributeToMapOfForeignColToEntityAttribute.put(attributeAlias, foreignSearchColumnToColLabel);
                    }
                }
            }
        }
    }

    /**
     * Falls back to the attribute name itself when it has no alias.
     */
    private String getAttributeAlias(String attribute, Map<String, String> attributesMap) {
        String attrAlias = (String) attributesMap.get(attribute);
        return attrAlias != null ? attrAlias : attribute;
    }

    /**
     * Rewrites scope, hierarchy and foreign attribute criteria into criteria the directory can evaluate.
     *
     * @param criteria
     * @return
     */
    private SearchCriteria unwindSearchCriteria(SearchCriteria criteria) throws Exception {
        // Rewrites depth-first: nested criteria are rewritten first, and a node is rebuilt only
        // when an argument object changed or a leaf was rewritten. Otherwise the same criteria
        // object is returned.
        if (criteria == null) {
            return criteria;
        }
        Object firstSearchCriteria = criteria.getFirstArgument();
        Object secondSearchCriteria = ((SearchCriteria) criteria).getSecondArgument();
        SearchCriteria.Operator operator = ((SearchCriteria) criteria).getOperator();
        Object firstArgument = firstSearchCriteria;
        Object secondArgument = secondSearchCriteria;
        boolean criteriaChanged = false;
        boolean hasComplexCriteria = false;

        if (firstArgument instanceof SearchCriteria) {
            firstArgument = unwindSearchCriteria((SearchCriteria) firstArgument);
            hasComplexCriteria = true;
        }

        if (secondArgument instanceof SearchCriteria) {
            secondArgument = unwindSearchCriteria((SearchCriteria) secondArgument);
            hasComplexCriteria = true;
        }

        // Compares by identity, which works because nested calls return the same object when
        // nothing changed.
        criteriaChanged = (firstArgument != firstSearchCriteria || secondArgument != secondSearchCriteria);

        if (!hasComplexCriteria) {
            // A SCOPE leaf on orclguid becomes orclguid IN the keys of roles published to the
            // scope's organizations.
            if ((operator == SearchCriteria.Operator.SCOPE) && firstArgument.toString().equalsIgnoreCase("orclguid")) {
                HashSet all = new HashSet();
                operator = SearchCriteria.Operator.IN;
                processScope(secondArgument, all);
                secondArgument = all;
                criteriaChanged = true;
            }
            // An IN_HIERARCHY leaf becomes an IN. On orclorgkey it holds the ids of the
            // organizations in the hierarchy; on anything else it becomes orclguid IN the ids of
            // every direct and indirect report.
            if (operator == SearchCriteria.Operator.IN_HIERARCHY) {
                HashSet allUsers = new HashSet();
                HashSet allOrgs = new HashSet();
                HashSet all = new HashSet();
                criteriaChanged = true;

                processInHierarchy(firstArgument, secondArgument, all);
                operator = SearchCriteria.Operator.IN;
                if (firstArgument.toString().equalsIgnoreCase("orclorgkey")) {
                    allOrgs.addAll(all);
                    secondArgument = allOrgs;
                } else {
                    // In this second part the attribute name will be orclguid
                    firstArgument = "orclguid";
                    // With no reports, the text of Long.MIN_VALUE is added so the IN set is never
                    // empty.
                    if (all != null && all.size() == 0) {
                        allUsers.add(String.valueOf(Long.MIN_VALUE));
                    }

                    allUsers.addAll(all);
                    secondArgument = allUsers;
                }

            } else if (foreignAttributeToEntityAttributeMap != null && foreignAttributeToEntityAttributeMap.containsKey(firstArgument)) {
                String attributeAlias = (String) foreignAttributeToEntityAttributeMap.get(firstArgument);
                String foreignEntityName = (String) attributeToForeignEntityMap.get(attributeAlias);
                String foreignEntityAttribute = (String) foreignAttributeToForeignColumnMap.get(firstArgument);
                Set retAttr = new HashSet();
                retAttr.add(foreignEntityAttribute);

                //Determine which column determines the foreign entity
                String entityFKColumn = determineFKColumnForAttribute(attributesMap, attributeAlias);
                SearchCriteria foreignEntitySearchCriteria = new SearchCriteria(foreignEntityAttribute, secondArgument, operator);

                List<Entity> foreignEntities = entityMgr.findEntities(foreignEntityName, foreignEntitySearchCriteria, retAttr, 0, Integer.MAX_VALUE, null, null);

                if (foreignEntities != null && !(foreignEntities.isEmpty())) {
                    Set<String> foreignIds = new HashSet<String>();

                    for (Entity foreignEntity : foreignEntities) {
                        foreignIds.add(foreignEntity.getID());
                    }

                    // Several matches give IN on the key attribute's alias and one match gives
                    // EQUAL. With no match the leaf is left on the foreign label unchanged.
                    if (foreignIds.size() > 1) {
                        operator = SearchCriteria.Operator.IN;
                        firstArgument = getAttributeAlias(entityFKColumn, attributesMap);
                        secondArgument = foreignIds;
                        criteriaChanged = true;
                    } else if (foreignIds.size() == 1) {
                        operator = SearchCriteria.Operator.EQUAL;
                        firstArgument = getAttributeAlias(entityFKColumn, attributesMap);
                        secondArgument = foreignIds.iterator().next();
                        criteriaChanged = true;
                    }
                }
            }
        }

        if (criteriaChanged) {
            criteria = new SearchCriteria(firstArgument, secondArgument, operator);
        }
        return criteria;
    }

    private void processInHierarchy(Object firstArgument, Object secondArgument, HashSet all) throws Exception {
        // For organizations, every organization found by an IN_HIERARCHY search on act_key
        // contributes its id.
        if (firstArgument.toString().equalsIgnoreCase("orclorgkey")) {
            // search in hierarchy on orgkey
            SearchCriteria criteriaOrg = new SearchCriteria("act_key", secondArgument, SearchCriteria.Operator.IN_HIERARCHY);
            Set attrs = new HashSet();
            attrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            List<Entity> foreignEntities = entityMgr.findEntities("Organization", criteriaOrg, attrs, 0, Integer.MAX_VALUE, null, null);
            if (foreignEntities.size() > 0) {
                for (Entity entity : foreignEntities) {
                    all.add(entity.getAttribute(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()).toString());
                }
            }
        } else {
            // For any other attribute, the matching entities' DNs seed the walk. For orclguid, the
            // given values are used directly, as a collection or as one string. If nothing
            // matches, the walk is skipped and the set stays empty.
            if (!firstArgument.toString().equalsIgnoreCase("orclguid")) {
                SearchCriteria criteriaManager = new SearchCriteria(firstArgument, secondArgument, SearchCriteria.Operator.IN);
                Set attrs = new HashSet();
                attrs.add("LDAP DN");
                List<Entity> foreignEntities = entityMgr.findEntities(entityType, criteriaManager, attrs, 0, Integer.MAX_VALUE, null, null);
                if (foreignEntities.size() <= 0) {
                    return;
                } else {
                    for (Entity entity : foreignEntities) {
                        all.add(entity.getAttribute("LDAP DN").toString());
                    }
                }
            } else if (secondArgument instanceof Collection) {
                all.addAll((HashSet) secondArgument);
            } else {
                all.add(secondArgument.toString());
            }
            getHierarchy(all);
        }
    }

    /**
     * Finds reports level by level: each pass searches for entities whose manager key is in the
     * current set, then replaces the set with those reports' DNs. The loop ends when a level is
     * empty, and the set finally holds only the ids of all reports found, without the starting
     * users.
     */
    private void getHierarchy(HashSet<String> allUsers) throws Exception {
        HashSet allReports = new HashSet();
        List<Entity> reportEntities = null;

        do {
            SearchCriteria reportsCriteria = new SearchCriteria(UserManagerConstants.AttributeName.MANAGER_KEY.getId(), allUsers, SearchCriteria.Operator.IN);
            reportEntities = entityMgr.findEntities(entityType, reportsCriteria, null, 0, Integer.MAX_VALUE, null, null);

            allUsers.clear();
            if (reportEntities.size() > 0) {
                for (Entity entity : reportEntities) {
                    allReports.add(entity.getID());
                    allUsers.add(entity.getAttribute("LDAP DN").toString());
                }
            }
        } while (reportEntities.size() > 0);
        allUsers.addAll(allReports);
    }

    /**
     * Reverse lookup: returns the first attribute whose alias equals attributeAlias, in the map's
     * iteration order, or null when none does.
     */
    private String determineFKColumnForAttribute(Map<String, String> attrMap, String attributeAlias) {
        Set<String> keySet = attrMap.keySet();
        for (String key : keySet) {
            if (attrMap.get(key).equals(attributeAlias)) {
                return key;
            }
        }
        return null;
    }

    /**
     * For each requested foreign label, adds the alias of the key attribute that identifies the
     * foreign entity, so the search also fetches that key. A null attribute name throws.
     */
    private Set<String> determineForeignAttribute(Set<String> attrs) throws Exception {
        Set<String> entityFKAttrs = new HashSet<String>();

        Set<String> foreignAttrKeySet = foreignAttributeToForeignColumnMap != null ? foreignAttributeToForeignColumnMap.keySet() : null;

        for (String attr : attrs) {
            if (attr == null)
                throw new Exception("Passed attribute cannot be null.");

            if ((foreignAttrKeySet != null) && (foreignAttrKeySet.contains(attr))) {
                entityFKAttrs.add(attributesMap.get(foreignAttributeToEntityColumnMap.get(attr)));
            }
        }
        return entityFKAttrs;
    }

    /**
     * This function is used to enrich entire data set returned from
     * search operation with foreign entity data.
     *
     * @param entityFKAttrs
     * @param result
     * @param controls
     * @throws Exception
     */

    private void enrichWithForeignEntityDetails(Set<String> entityFKAttrs, DataProviderSearchResult result, HashMap<String, Object> controls) throws Exception {
        // Enriches every row in place. When one row fails, that row is removed and the loop stops,
        // so the rows after it are returned without foreign values.
        EntityManager entityMgr = (EntityManager) Platform.getService(EntityManager.class);
        List<DataProviderResult> data = result.getResultSet();
        Iterator dprIter = data.iterator();
        while (dprIter.hasNext()) {
            DataProviderLookupResult row = (DataProviderLookupResult) dprIter.next();
            try {
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, row, controls);
            } catch (Exception e) {
                dprIter.remove();
                break;
            }
        }
    }


    /**
     * This function is used to enrich one row fetched from the search or lookup operation.
     *
     * @param entityMgr
     * @param entityFKAttrs
     * @param row
     * @param controls
     * @throws Exception
     */

    private void enrichWithForeignEntityDetails(EntityManager entityMgr, final Set<String> entityFKAttrs, DataProviderLookupResult row, HashMap<String, Object> controls) throws Exception {
        // For each key attribute, the row's key value (matched case-insensitively) is used as the
        // id to look up the foreign entity. Each fetched foreign column is then stored in the row
        // under its configured label, so callers see the labels they asked for.
        HashMap<String, Object> fields = row.getResult();
        //loop through the foreign key attributes of the entity
        for (String entityFKColumn : entityFKAttrs) {
            String entityFKcolumnAlias = getAttributeAlias(entityFKColumn, attributesMap);
            String foreignEntity = attributeToForeignEntityMap.get(entityFKcolumnAlias);
            Map<String, String> foreignColumnToEntityAttributeMap = attributeToMapOfForeignColToEntityAttribute.get(entityFKcolumnAlias);
            Set<String> setOfLookupAttributes = foreignColumnToEntityAttributeMap.keySet();
            //First make the lookup call.
            //need to find which column uniquely identifies the foreign entity
            String attrValue = getAttributeValue(fields, entityFKcolumnAlias);
            // Rows with no key value are left without foreign values for that attribute.
            if (attrValue != null) {
                Log.LOGGER.info("****** foreign entity =" + foreignEntity + ", attrValue=" + attrValue + ", lookup attr=" + setOfLookupAttributes);
                Entity fetchedEntity = null;
                try {
                    fetchedEntity = entityMgr.findEntity(foreignEntity, attrValue, setOfLookupAttributes);
                } catch (Exception e) {
                    Log.LOGGER.log(Level.WARNING, "***** Lookup entity failed for enrichment: foreign entity =" + foreignEntity + ", attrValue=" + attrValue, e);
                    // The failure is logged and rethrown so the caller can drop the row.
                    throw e;
                }

                for (String lookupAttribute : setOfLookupAttributes) {
                    Log.LOGGER.info("****** foreign entity =" + foreignEntity + " , looked up attribute=" + fetchedEntity.getAttribute(lookupAttribute) + " ,lookupattr=" + lookupAttribute);
                    Object lookedUpValues = fetchedEntity.getAttribute(lookupAttribute);
                    if (lookedUpValues != null) {
                        String fetchedValue = null;
                        // For a map value, such as a multi-language value, the first value in the
                        // map's iteration order is used; other non-String values are converted
                        // with toString.
                        if (lookedUpValues instanceof Map) {
                            Map lookedUpValuesMap = (Map) lookedUpValues;
                            fetchedValue = (String) lookedUpValuesMap.values().iterator().next();
                        } else if (lookedUpValues instanceof String) {
                            fetchedValue = (String) lookedUpValues;
                        } else {
                            fetchedValue = lookedUpValues.toString();
                        }

                        String actualForeignLabelName = foreignColumnToEntityAttributeMap.get(lookupAttribute);
                        Log.LOGGER.info("****** Putting in fields Map :: actualForeignLabelName =" + actualForeignLabelName + " , fetchedValue =" + fetchedValue);
                        fields.put(actualForeignLabelName, fetchedValue);
                    }
                }
            }
        }
    }

    /**
     * Case-insensitive key scan; the value found must be a String, and null means the row has no
     * such attribute.
     */
    private String getAttributeValue(HashMap<String, Object> fields, String entityFKColumn) {
        for (String attrName : fields.keySet()) {
            if (attrName.equalsIgnoreCase(entityFKColumn)) {
                return (String) fields.get(attrName);
            }
        }
        return null;
    }

    /**
     * secondArgument must be an OrganizationScopeObligation. Organizations listed without
     * hierarchy contribute the role publications in that organization; those with hierarchy use
     * the call with the hierarchy flag set. The entity id of every publication is added to all,
     * where duplicates merge.
     */
    private void processScope(Object secondArgument, HashSet all) {
        OrganizationScopeObligation scope = (OrganizationScopeObligation) secondArgument;
        Set<String> horgs = scope.getOrganizationsWithHierarchy();
        Set<String> sorgs = scope.getOrganizationsWithOutHierarchy();
        EntityPublicationService eps = (EntityPublicationService) Platform.getService(EntityPublicationService.class);
        List<EntityPublication> epList = new ArrayList<EntityPublication>();
        List<EntityPublication> epListTotal = new ArrayList<EntityPublication>();
        for (String orgKey : sorgs) {
            epList = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, orgKey, null);
            epListTotal.addAll(epList);
        }
        for (String orgKey : horgs) {
            epList = eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, orgKey, true, null);
            epListTotal.addAll(epList);
        }

        for (EntityPublication ep : epListTotal) {
            String roleKey = ep.getEntityId();
            all.add(roleKey);
        }
    }
}
