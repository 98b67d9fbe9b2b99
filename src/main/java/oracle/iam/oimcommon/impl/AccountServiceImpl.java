/*
 * Loads a user's accounts through the DAOs, groups them by user id and attaches each account's
 * attribute values, filled in with entitlement catalog data such as item risk and certifiable UDF
 * metadata. The getUserAccountsMap overloads run into either the public RiskContext variant or the
 * private Object variant. Both fetch accounts from accountDao, group them into a map keyed by user
 * id, and then call setAttributesOnAccounts. The other methods mostly pass their arguments
 * straight to accountDao, accountAttributeDao, catalogDao or idcCatalogUtil. All four
 * collaborators are set through setters after the no-arg constructor and must be in place before
 * any query method runs.
 */
package oracle.iam.oimcommon.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.impl.dao.AccountAttributeDao;
import oracle.iam.oimcommon.impl.dao.AccountDao;
import oracle.iam.oimcommon.impl.dao.jpa.CatalogDaoImpl;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.SRMStopWatch;
import oracle.iam.platform.utils.vo.OIMType;

public class AccountServiceImpl implements AccountService {
    /**
     * Source of Account rows, looked up by user ids, app instance ids or entitlement ids; it also
     * receives account risk updates.
     */
    private AccountDao accountDao;

    /**
     * Supplies attribute values per account id and the maps from entitlement id to attribute and
     * to app instance.
     */
    private AccountAttributeDao accountAttributeDao;

    /**
     * Used for single-entity catalog lookups and for the bulk default item-risk update.
     */
    private CatalogDaoImpl catalogDao;

    /**
     * Finds Catalog objects by OIMType and entity keys; used for both entitlement and application
     * instance catalogs.
     */
    private IDCCatalogUtil idcCatalogUtil;

    /**
     * Leaves every collaborator null, so the setters must run before any method that reads them,
     * or a NullPointerException follows.
     */
    public AccountServiceImpl() {
    
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext) {
        // Defaults to no app instance catalogs and account status 1, which is passed unchanged to
        // the DAO.
        return this.getUserAccountsMap(userIds, requiredAttributeFlags, false, certCreationContext, 1);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus) {
        // Passes a null risk context, so the private variant builds a fresh RiskContext and its
        // stopwatch timings are not shared with any caller.
        return this.getUserAccountsMap(userIds, requiredAttributeFlags, null, includeAppInstanceCatalogs, certCreationContext, accountStatus);
    }
    
    /**
     * requiredAttributeFlags is not read here, and application instance catalogs are never loaded.
     * A null context is replaced by a new one, so the stopwatches below always have a holder.
     */
    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, RiskContext context, int accountStatus, CertificationCreationContext certCreationContext) {
        if (context == null) {
            context = new RiskContext();
        }
        // The "04-Get Accounts" stopwatch is resumed before the DAO call and suspended with the
        // number of accounts fetched.
        SRMStopWatch getAccountsSW = context.getMTSRMStopWatches().getStopWatch("04-Get Accounts");
        getAccountsSW.resume();                
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        List<Account> accounts = null;
        // For null or empty userIds, accounts stays null, the stopwatch is suspended with 0, and
        // the attribute step still runs on the empty map.
        if (userIds != null && !userIds.isEmpty()) {
            accounts = this.accountDao.getAccountsByUserIdsJDBC(userIds, accountStatus, certCreationContext);
            // Groups in DAO order. For example, accounts a1 and a2 of user 7 and a3 of user 9 give
            // {7:[a1,a2], 9:[a3]}.
            for (Account account : accounts) {
                List<Account> userAccounts = userAccountsMap.get(account.getUserId());
                if (userAccounts == null) {
                    userAccounts = new ArrayList<Account>();
                    userAccountsMap.put(account.getUserId(), userAccounts);
                }
                userAccounts.add(account);
            }
        }
        getAccountsSW.suspend(accounts!=null?accounts.size():0);
        // Runs after grouping because setAttributesOnAccounts walks this map to collect the
        // account ids.
        setAttributesOnAccounts(userAccountsMap, context);
        return userAccountsMap;
    }
    
    @Override
    public Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext) {
        // riskContext is typed Object; any value that is not a RiskContext is treated as absent.
        return this.getUserAccountsMap(userIds, requiredAttributeFlags, riskContext, false, null, 1);
    }
    
    /**
     * Returns an empty map early for null or empty userIds without touching any stopwatch. When
     * requested, it attaches app instance catalogs before grouping.
     */
    private Map<Long, List<Account>> getUserAccountsMap(List<Long> userIds, int requiredAttributeFlags, Object riskContext, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, int accountStatus) {
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        if (userIds == null || userIds.isEmpty()) {
            return userAccountsMap;
        }
        RiskContext context = null; 
        // instanceof is false for null as well, so both null and foreign types fall through to a
        // new RiskContext.
        if (riskContext instanceof RiskContext) { 
            context = (RiskContext)riskContext;
        }
        if (context == null) {
            context = new RiskContext();
        }
        SRMStopWatch getAccountsSW = context.getMTSRMStopWatches().getStopWatch("04-Get Accounts");
        getAccountsSW.resume();                
        List<Account> accounts = this.accountDao.getAccountsByUserIdsJDBC(userIds, accountStatus, certCreationContext);
        // Attaches catalogs by mutating the ApplicationInstance objects the accounts already hold.
        if (includeAppInstanceCatalogs) {
            setAppInstanceAndCatalogs(accounts);
        }
        for (Account account : accounts) {
            List<Account> userAccounts = userAccountsMap.get(account.getUserId());
            if (userAccounts == null) {
                userAccounts = new ArrayList<Account>();
                userAccountsMap.put(account.getUserId(), userAccounts);
            }
            userAccounts.add(account);
        }
        getAccountsSW.suspend(accounts!=null?accounts.size():0);
        setAttributesOnAccounts(userAccountsMap, context);
        return userAccountsMap;
    }

    @Override
    public List<Account> getAccountsByAttributeValue(Long attributeValueId, Long endPointId, CertificationCreationContext context) {
        return this.accountDao.getAccountsByAttributeValue(attributeValueId, endPointId, context);
    }

    @Override
    public Map<Long, AccountAttributeValue> getAccountAttributes(Long attributeId, Long attributeValueId, Long endPointId) {
        return this.accountAttributeDao.getAccountAttributes(attributeId, attributeValueId, endPointId);
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMapByResource(List<Long> userIds, List<Long> resourceIds, int requiredAttributeFlags) {
        return null;
    }

    @Override
    public List<Account> getAccountsByEntitlementDefinition(Long entitlementDefinitionId) {
        return null;
    }

    @Override
    public List<Account> getAccountsByDataOwner(Long ownerId) {
        return null;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType) {
        return this.getUserAccountsByResourceTypes(userIds, certifiableResourceTypeIds, attributeType, false); 
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsByResourceTypes(List<Long> userIds, List<Long> certifiableResourceTypeIds, int attributeType, boolean includeAppInstanceCatalogs) {
        // Returns the immutable empty map whatever the arguments, so callers cannot add entries to
        // the result.
        return Collections.emptyMap();
    }

    @Override
    public Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, CertificationCreationContext certCreationContext, int accountStatus) {
        // Defaults to no app instance catalogs.
        return this.getUserAccountsMapByAppInstanceIds(userIds, appInstanceIds, requiredAttributeFlags, false, certCreationContext, accountStatus);
    }

    /**
     * Returns an empty map in two cases: userIds is null or empty, or the DAO returns null or no
     * accounts. requiredAttributeFlags is not read. The attribute step gets a null context, so its
     * timings go to a new RiskContext.
     */
    @Override
    public Map<Long, List<Account>> getUserAccountsMapByAppInstanceIds(List<Long> userIds, List<Long> appInstanceIds, int requiredAttributeFlags, boolean includeAppInstanceCatalogs, CertificationCreationContext certCreationContext, 
                                                                       int accountStatus) {
        Map<Long, List<Account>> userAccountsMap = new HashMap<Long, List<Account>>();
        if (userIds == null || userIds.isEmpty()) {
            return userAccountsMap;
        }
        List<Account> accounts = this.accountDao.getAccountsByUserIdsAndAppInstanceIdsJDBC(userIds, appInstanceIds, certCreationContext, accountStatus);
        if (accounts == null || accounts.size() <= 0) {
            return userAccountsMap;
        }
        
        if (includeAppInstanceCatalogs) {
            setAppInstanceAndCatalogs(accounts);
        }
        
        for (Account account : accounts) {
            List<Account> userAccounts = userAccountsMap.get(account.getUserId());
            if (userAccounts == null) {
                userAccounts = new ArrayList<Account>();
                userAccountsMap.put(account.getUserId(), userAccounts);
            }
            userAccounts.add(account);
        }
        if (!userAccountsMap.isEmpty()) {
            setAttributesOnAccounts(userAccountsMap, null);
        }
        return userAccountsMap;
    }

    /**
     * Fills in attribute values for every account in the map in six steps. It indexes accounts by
     * id, bulk-loads their certifiable attribute values, and collects the distinct attribute value
     * ids. It then bulk-finds the entitlement catalogs for those ids, copies catalog, risk and UDF
     * data onto each value, and hands each value list to its account.
     */
    private void setAttributesOnAccounts(Map<Long, List<Account>> userAccountsMap, RiskContext context) {
        if (context == null) {
            context = new RiskContext();
        }
        SRMStopWatch getAccountAttributesSW = context.getMTSRMStopWatches().getStopWatch("05-Get Account Attributes");
        getAccountAttributesSW.resume();                        
        // Accounts that share an id collapse to the last one put, and only that object receives
        // the attribute values.
        Map<Long, Account> accountIdAccountMap = new HashMap<Long, Account>();
        for (Map.Entry<Long, List<Account>> entry : userAccountsMap.entrySet()) {
            for (Account account : entry.getValue()) {
                accountIdAccountMap.put(account.getId(), account);
            }
        }
        List<Long> accountIds = new ArrayList<Long>(accountIdAccountMap.keySet());
        // Loads attribute values for all accounts in one bulk DAO call, keyed by account id.
        Map<Long, List<AccountAttributeValue>> accountIdAccountAttributesMap = this.accountAttributeDao.getAccountIdCertifiableAccountAttributesMapJDBC(accountIds);
        int aaCount = 0;
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            aaCount += entry.getValue().size();
        }
        // Suspended without a count, unlike the other stopwatches here.
        getAccountAttributesSW.suspend();        
        // The set removes attribute value ids shared by several accounts, so each entitlement is
        // looked up once.
        Set<Long> entityIds = new HashSet<Long>();
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            for (AccountAttributeValue aa : entry.getValue()) {
                entityIds.add(aa.getAttributeValueId());
            }
        }
        SRMStopWatch getAACatalogsSW = context.getMTSRMStopWatches().getStopWatch("15-Find Entitlement Catatalog Items");
        getAACatalogsSW.resume();                
        List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.Entitlement, new ArrayList<Long>(entityIds));
        getAACatalogsSW.suspend(catalogs!=null?catalogs.size():0);
        Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                // The catalog entity key is a string; it is parsed to long to match
                // getAttributeValueId, and a non-numeric key throws NumberFormatException.
                catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
            }
        }
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            for (AccountAttributeValue aa : entry.getValue()) {
                // A fresh map per value is assigned only when a catalog is found; otherwise the
                // value keeps its previous UDF map.
                Map<String, Object> attributeValueUDFMap = new HashMap<String, Object>();
                Catalog entCatalog = catalogMap.get(aa.getAttributeValueId());
                // Set even when no catalog matched, which puts null on the value.
                aa.setCatalog(entCatalog);
                if (entCatalog != null) {
                    aa.setItemRisk(entCatalog.getItemRisk());
                    for (MetaData metadata : entCatalog.getMetadata()) {
                        // Keeps only metadata that is a UDF, certifiable and non-null, keyed by
                        // its DB column name; a later duplicate column overwrites an earlier one.
                        if (metadata.getMetaDataDefinition().isUdf() && metadata.getMetaDataDefinition().isCertifiable() && metadata.getValue() != null) {
                            attributeValueUDFMap.put(metadata.getMetaDataDefinition().getDbColumnName(), metadata.getValue());
                        }
                    }
                    aa.setUdfAttributeMap(attributeValueUDFMap);
                }
            }
        }
        for (Map.Entry<Long, List<AccountAttributeValue>> entry : accountIdAccountAttributesMap.entrySet()) {
            Account account = accountIdAccountMap.get(entry.getKey());
            // Attribute lists whose account id is not in the map are dropped; accounts without an
            // entry keep their existing attribute values.
            if (account != null) {
                account.setAttributeValues(entry.getValue());
            }
        }
    }

    @Override
    public void updateAccountsRiskAttributes(List<Account> accountsAttributeValuesToUpdate) {
        this.accountDao.updateAccountsRiskAttributes(accountsAttributeValuesToUpdate);
    }

    @Override
    public void updateAccountsAttributeValueRiskAttributes(List<AccountAttributeValue> accountAttributeValuesToUpdate) {
        this.accountAttributeDao.updateAccountsAttributeValueRiskAttributes(accountAttributeValuesToUpdate);
    }

    @Override
    public List<Catalog> findCatalogs(List<Long> appInstancesIds) {
        return this.idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, appInstancesIds);
    }

    @Override
    public Long getAppInstanceIDByEntityId(Long id) {
        return this.catalogDao.getAppInstanceIDByEntityId(id);
    }

    public void setAccountDao(AccountDao accountDao) {
        this.accountDao = accountDao;
    }

    public void setAccountAttributeDao(AccountAttributeDao accountAttributeDao) {
        this.accountAttributeDao = accountAttributeDao;
    }

    public void setCatalogDao(CatalogDaoImpl catalogDao) {
        this.catalogDao = catalogDao;
    }

    public CatalogDaoImpl getCatalogDao() {
        return this.catalogDao;
    }

    @Override
    public String getAttributeValueByEntityId(Long id) {
        // Wraps the single id so the bulk catalog lookup can be reused.
        List<Long> entityKeys = new LinkedList<Long>();
        entityKeys.add(id);
        List<Catalog> entList = this.idcCatalogUtil.findCatalogs(OIMType.Entitlement, entityKeys);
        // Returns the display name only when exactly one catalog matches; zero or several matches
        // give null.
        if (entList.size() == 1) {
            return entList.get(0).getEntityDisplayName();
        }
        return null;
    }

    @Override
    public Long getAttributeIdByEntityId(Long id) {
        return this.catalogDao.getAttributeIdByEntityId(id);
    }

    @Override
    public Integer getItemRiskByEntityId(Long id) {
        return this.catalogDao.getItemRiskByEntityId(id);
    }

    /**
     * Returns the input values whose entitlement catalog has item risk equal to RISK_LEVEL_HIGH,
     * in the order the catalogs come back. A null input or a null catalog result gives an
     * immutable empty list.
     */
    @Override
    public List<IDCEndPointAttributeValue> filterHighItemAttributeValueIds(List<IDCEndPointAttributeValue> values) {

        if (values != null) {
            Map<Long, IDCEndPointAttributeValue> valueIdObjectMap = new HashMap<Long, IDCEndPointAttributeValue>();
            for (IDCEndPointAttributeValue value : values) {
                // Keyed by IAM attribute value id; among inputs with the same id, only the last is
                // kept and can be returned.
                valueIdObjectMap.put(value.getIamAttributeValueId(), value);
            }
            List<Catalog> catalogs = this.findCatalogsByEntitlementIds(new ArrayList<Long>(valueIdObjectMap.keySet()));
            if (catalogs != null) {
                List<IDCEndPointAttributeValue> highRiskValues = new ArrayList<IDCEndPointAttributeValue>();
                for (Catalog catalog : catalogs) {
                    if (RiskConstants.RISK_LEVEL_HIGH.equals(catalog.getItemRisk())) {
                        // Maps the catalog back to its input value by parsing the entity key, the
                        // same id used as the map key above.
                        highRiskValues.add(valueIdObjectMap.get(Long.valueOf(catalog.getEntityKey())));
                    }
                }
                return highRiskValues;
            }
        }
        return Collections.emptyList();
    }

    @Override
    public List<Long> getEntityIdsByDataOwnerId(Long id) {
        return this.catalogDao.getEntityIdsByDataOwnerId(id);
    }

    @Override
    public Long getDataOwnerIdByEntityId(Long id) {
        return this.catalogDao.getDataOwnerIdByEntityId(id);
    }

    @Override
    public List<Long> getEntityIdsByAttributeId(Long appInstanceId, Long attributeId) {
        return this.catalogDao.getEntityIdsByAttributeId(appInstanceId, attributeId);
    }

    @Override
    public List<Catalog> findCatalogsByEntitlementIds(List<Long> entitlementIds) {
        return this.idcCatalogUtil.findCatalogs(OIMType.Entitlement, entitlementIds);
    }

    /**
     * Collects the app instance of every account, duplicates included; the next method removes
     * duplicate ids before querying.
     */
    private void setAppInstanceAndCatalogs(List<Account> accounts) {
        if (accounts != null) {            
            List<ApplicationInstance> appInstances = new ArrayList<ApplicationInstance>();
            for (Account account : accounts) {
                appInstances.add(account.getAppInstance());
            }
            setCatalogOnApplicationInstances(appInstances);
        }
    }

    private void setCatalogOnApplicationInstances(List<ApplicationInstance> applicationInstances) {
        if (applicationInstances != null) {
            Map<Long, ApplicationInstance> appInstanceIdAppInstanceMap = new HashMap<Long, ApplicationInstance>();
            for (ApplicationInstance appInstance : applicationInstances) {
                // The map removes duplicate ids for the catalog query, but the loop below still
                // sets a catalog on every instance object in the list.
                appInstanceIdAppInstanceMap.put(appInstance.getId(), appInstance);
            }
            List<Catalog> catalogs = idcCatalogUtil.findCatalogs(OIMType.ApplicationInstance, new ArrayList<Long>(appInstanceIdAppInstanceMap.keySet()));
            Map<Long, Catalog> catalogMap = new HashMap<Long, Catalog>();
            if (catalogs != null) {
                for (Catalog catalog : catalogs) {
                    catalogMap.put(Long.parseLong(catalog.getEntityKey()), catalog);
                }
            }
            for (ApplicationInstance appInstance : applicationInstances) {
                // Gets null when no catalog was found for that id.
                appInstance.setCatalog(catalogMap.get(appInstance.getId()));
            }
        }
    }

    /**
     * Runs two bulk updates, application instances first and then entitlements. The type codes
     * come from the catalog package's OIMType, not the platform OIMType imported above.
     */
    @Override
    public void setDefaultItemRisksInCatalog(Integer appRisk, Integer entRisk) {
        catalogDao.setItemRisks(appRisk, oracle.iam.catalog.vo.OIMType.ApplicationInstance.getValue());
        catalogDao.setItemRisks(entRisk, oracle.iam.catalog.vo.OIMType.Entitlement.getValue());
    }
    
    @Override
    @Deprecated
    public Map<Long, Long> getAttributeMapByEntitlementIds(List<Long> entitlementIds) {
        // Null or empty input skips the DAO and returns a new mutable empty map.
        Map<Long, Long> attributeMap = new HashMap<Long, Long>();
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountAttributeDao.getAttributeIdMap(entitlementIds);
        }
        return attributeMap;
    }

    @Override
    public Map<Long, AccountAttributeValue> getAttributesByEntitlementIds(List<Long> entitlementIds) {
        Map<Long, AccountAttributeValue> attributeMap = new HashMap<Long, AccountAttributeValue>();
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            // The same pattern as above: the DAO is called only for a non-empty id list.
            attributeMap = accountAttributeDao.getAttributesMap(entitlementIds);
        }
        return attributeMap;        
    }

    @Override
    public Map<Long, Long> getAppInstanceMapByEntitlementIds(List<Long> entitlementIds) {
        Map<Long, Long> attributeMap = new HashMap<Long, Long>();
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            // The same pattern again: a non-empty id list is required to reach the DAO, or an
            // empty map comes back.
            attributeMap = accountAttributeDao.getAppInstanceMap(entitlementIds);
        }
        return attributeMap;        
    }

    @Override
    public Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, CertificationCreationContext context) {
       // Passes a null user-id set on to the DAO.
       return this.getAccountsMapByEntitlementIds(entitlementIds, appInstanceId, accountStatus, null, context);
    }

    @Override
    public Map<String, List<Account>> getAccountsMapByEntitlementIds(List<Long> entitlementIds, Long appInstanceId, int accountStatus, Set<Long> setOfUserIds, CertificationCreationContext certCreationContext) {
        // Keys are strings as built by the DAO; null or empty entitlementIds gives an empty map
        // without a DAO call.
        Map<String, List<Account>> attributeMap = new HashMap<String, List<Account>>();
        if (entitlementIds != null && !entitlementIds.isEmpty()) {
            attributeMap = accountDao.getAccountsMap(entitlementIds, appInstanceId, accountStatus, setOfUserIds, certCreationContext);
        }
        return attributeMap;        
    }
    

    public void setIdcCatalogUtil(IDCCatalogUtil idcCatalogUtil) {
        this.idcCatalogUtil = idcCatalogUtil;
    }

    public IDCCatalogUtil getIdcCatalogUtil() {
        return idcCatalogUtil;
    }

}
