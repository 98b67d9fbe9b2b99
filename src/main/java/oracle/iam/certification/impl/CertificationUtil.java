/*
 * Collects the helper logic a certification engine uses to turn search inputs, identity data and
 * reviewer actions into certification value objects. Static methods flatten SearchCriteria trees
 * into maps and back, map IdentityCertification to CertificationInstance, and build IDCAccount,
 * IDCAttributes and IDCPolicy objects from accounts, attribute values and policies. Account
 * builders filter for active accounts, high-risk accounts or values, selected entitlements, or
 * entitlements outside the user's roles. Instance methods need the services injected through the
 * setters. They expand organization hierarchies into user and role ids, load users and
 * organizations in batches through internal managers fetched lazily from Platform, and copy users
 * into IDC user types. Reviewer actions are gathered per entity and phase by getDecisions and
 * reduced to one decision by getFinalDecision.
 */
package oracle.iam.certification.impl;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCAttribute;
import oracle.iam.certification.vo.IDCAttributeValue;
import oracle.iam.certification.vo.IDCAttributes;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPoint;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCPolicy;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.certification.vo.TotalPhases;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.PasswordVerificationException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.usermgmt.api.PasswordVerifier;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.oimcommon.api.AccountService;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.api.PolicyService;
import oracle.iam.oimcommon.api.RoleService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.ValueObjectsConverter;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.ApplicationInstance;
import oracle.iam.oimcommon.vo.Organization;
import oracle.iam.oimcommon.vo.Policy;
import oracle.iam.oimcommon.vo.PolicyAttributeValue;
import oracle.iam.oimcommon.vo.Resource;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Composite;

import org.apache.commons.collections.BeanMap;
import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.springframework.beans.MutablePropertyValues;
import org.springframework.beans.PropertyValues;
import org.springframework.util.StopWatch;

/**
 * Implements CertificationConstants so the STATE_* and STATUS_* constants can be used unqualified.
 * Static members keep no state. Instance members read the services set through the setters, so
 * those setters must run before getUserIds, getRoleIds, getRoleWithPolicies, copyUserToIDCUser or
 * the user and organization lookups are called.
 */
public class CertificationUtil implements CertificationConstants {
    private static String CLASSNAME = CertificationUtil.class.getName();

    /**
     * Property name passed with the value "true" to the workflow service in findComposites to
     * choose which SOA composites it returns.
     */
    private static String COMPOSITE_PROPERTY = "certificationComposite";

    /**
     * Points at the same Log.LOGGER that validateCurrentPassword and
     * logAndConstructServerException use directly.
     */
    private static Logger logger = Log.LOGGER;

    private OrganizationService organizationService;

    private UserService userService;

    private RoleService roleService;

    private PolicyService policyService;

    private AccountService accountService;

    private CertificationTaskManager certificationTaskManager;

    /**
     * Not injected; getUserManagerInternal fills it on first use, so read it only through that
     * getter.
     */
    private UserManagerInternal userManagerInternal;

    /**
     * Filled on first use by getOrganizationManagerInternal; read it only through that getter.
     */
    private OrganizationManagerInternal organizationManagerInternal;

    /**
     * Batch size handed to ListBatcher in getUsers(List, Set, Set) and getOrganizations(List), so
     * each IN search carries one batch of ids rather than the whole list.
     */
    private final int BATCH_SIZE = 500; 

    /**
     * The name must be present in the orchestration parameters: get returns null for a missing
     * key, and the getObjectValue call then throws NullPointerException.
     */
    public static Object getParamValue(String name, Orchestration orchestration) {
        HashMap<String, ContextAware> contextParams = orchestration.getParameters();

        return contextParams.get(name).getObjectValue();
    }

    /**
     * Builds paging and sorting settings from a parameter map. Defaults are 25 rows starting at
     * the first row, sort order 0 and the given sort attribute. Each recognised key in
     * configParams can override one part, and a null map keeps all defaults.
     */
    public static PaginationContext createPaginationContext(Map<String, Object> configParams,
            String defaultSortAttribute) {
        PaginationContext context = new PaginationContext();
        context.setRowsToFetch(25);
        context.setRowsToSkip(0);
        context.setSortOrder(0);
        context.setSortAttribute(defaultSortAttribute);
        if (configParams != null) {
            Object order = configParams.get("SORTORDER");
            // Only the exact string DESCENDING switches to order 1; any other value, including
            // lowercase text, leaves order 0.
            if ((order != null) && ("DESCENDING".equals(order.toString()))) {
                context.setSortOrder(1);
            }
            Object startRow = configParams.get("STARTROW");
            Object endRow = configParams.get("ENDROW");
            // STARTROW and ENDROW are one-based and inclusive, and both must be given. Non-numeric
            // text makes parseInt throw NumberFormatException. A range with a zero or negative
            // bound, or with the end before the start, is ignored and the defaults stay.
            if ((endRow != null) && (startRow != null)) {
                Integer startingRow = Integer.valueOf(Integer.parseInt(startRow.toString()));
                Integer endingRow = Integer.valueOf(Integer.parseInt(endRow.toString()));
                if ((startingRow.intValue() > 0) && (endingRow.intValue() > 0)
                        && (endingRow.intValue() >= startingRow.intValue())) {
                    // Example: STARTROW 26 and ENDROW 50 give rowsToFetch 50 - 26 + 1 = 25 and
                    // rowsToSkip 26 - 1 = 25, which is the second page of 25 rows.
                    context.setRowsToFetch(endingRow.intValue() - startingRow.intValue() + 1);
                    context.setRowsToSkip(startingRow.intValue() - 1);
                }
            }
            Object sortedBy = configParams.get("SORTEDBY");
            if (sortedBy != null) {
                context.setSortAttribute(sortedBy.toString());
            }
        }
        return context;
    }

    /**
     * Flattens a SearchCriteria tree into the parameter map for a certification query. The state
     * entry is seeded with "6" before the walk so that it stays when the tree has no usable status
     * leaf. The recursive walk then adds entries or overwrites them.
     */
    public static Map<String, Object> decodeCertificationSearchCriteria(SearchCriteria searchCriteria) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("state", "6");

        decodeCertificationSearchCriteria0(searchCriteria, map);
        return map;
    }

    /**
     * Flattens any SearchCriteria tree into attribute-to-value pairs and drops the operators that
     * joined them. A null tree gives an empty map.
     */
    public static Map<String, Object> convertSearchCriteria(SearchCriteria searchCriteria) {
        Map<String, Object> map = new HashMap<String, Object>();
        convertSearchCriteria(searchCriteria, map);
        return map;
    }

    /**
     * A node whose first argument is a String is a leaf and is stored as name to value. Any other
     * node is treated as a branch whose two arguments are both SearchCriteria. The left branch is
     * walked first, so when a name repeats, the value of the rightmost leaf wins.
     */
    private static void convertSearchCriteria(SearchCriteria searchCriteria, Map<String, Object> map) {
        if (searchCriteria == null) {
            return;
        }

        if ((searchCriteria.getFirstArgument() instanceof String)) {
            Object secondArgument = searchCriteria.getSecondArgument();
            map.put(searchCriteria.getFirstArgument().toString(), secondArgument);
        } else {
            convertSearchCriteria((SearchCriteria) searchCriteria.getFirstArgument(), map);
            convertSearchCriteria((SearchCriteria) searchCriteria.getSecondArgument(), map);
        }
    }


    /**
     * Builds a left-deep AND chain from a filter map, the reverse of convertSearchCriteria. For
     * keys a, b and c in iteration order the result is ((a AND b) AND c). The order follows the
     * map's own iteration. A null or empty map returns null, so callers must accept null as no
     * filter.
     */
    public static SearchCriteria convertFilters(Map<String, Object> filters) {
        SearchCriteria searchCriteria = null;
        if (filters != null) {
            for (String key : filters.keySet()) {
                if (searchCriteria == null) {
                    // The first key becomes the starting leaf. Each later key becomes the right
                    // side of a new node, and the chain built so far becomes its left side. Leaves
                    // are built with AND as their operator as well.
                    searchCriteria = new SearchCriteria(key, filters.get(key), SearchCriteria.Operator.AND);
                    continue;
                }
                searchCriteria = new SearchCriteria(searchCriteria, new SearchCriteria(key, filters.get(key),
                        SearchCriteria.Operator.AND), SearchCriteria.Operator.AND);
            }
        }

        return searchCriteria;
    }

    /**
     * Converts the elements in list order. idcList must be non-null; an empty list gives an empty
     * result.
     */
    public static List<CertificationInstance> toCertificationInstanceList(List<IdentityCertification> idcList) {
        List<CertificationInstance> ciList = new ArrayList<CertificationInstance>();

        for (IdentityCertification idc : idcList) {
            ciList.add(toCertificationInstance(idc));
        }

        return ciList;
    }

    /**
     * Copies IdentityCertification fields field by field. The period becomes the start date, and
     * the id is written to both certificationId and certId. The two phase percentages and the
     * pending flag get fixed values rather than values read from idc.
     */
    public static CertificationInstance toCertificationInstance(IdentityCertification idc) {
        CertificationInstance certification = new CertificationInstance();

        certification.setCertificationId(idc.getId());
        certification.setStatus(idc.getState());
        certification.setName(idc.getName());
        certification.setBusinessUnitName(idc.getBusinessUnitName());
        certification.setStartDate(idc.getPeriod());
        certification.setCreateDate(idc.getCreateDate());
        certification.setEndDate(idc.getEndDate());
        certification.setLastModifiedDate(idc.getUpdateDate());
        certification.setCertifier(idc.getCertifier());
        certification.setCreateUser(idc.getCreateUser());
        certification.setUpdateUser(idc.getUpdateUser());
        certification.setIncremental(idc.isIncremental());
        certification.setIncrementalBaseDate(idc.getIncrementalBaseDate());
        certification.setIncrementalWithPreviousStatus(idc.isIncrementalWithPreviousStatus());
        certification.setPhase(idc.getCertificationState());
        certification.setTotalPhases(idc.getTotalPhases());

   
        certification.setPhase1PercentComplete(12);
        certification.setPhase2PercentComplete(4);
        certification.setPending(false);

        certification.setType(idc.getType());
        certification.setCertId(idc.getId());
        certification.setRemediationStatus(idc.getRemediationStatus());

        return certification;
    }

    /**
     * Recursive worker for decodeCertificationSearchCriteria. Each leaf name is checked against
     * every supported key, and names that match none are ignored. Branches are walked left then
     * right, as in convertSearchCriteria, so later leaves overwrite earlier ones.
     */
    private static void decodeCertificationSearchCriteria0(SearchCriteria searchCriteria, Map<String, Object> map) {
        if (searchCriteria == null) {
            return;
        }

        if ((searchCriteria.getFirstArgument() instanceof String)) {
            // name and businessUnitName both become a begins-with search, with the value stored
            // after '*' is replaced by '%', so "Fin*" becomes "Fin%". Both write the same three
            // keys, so when both leaves appear, the one visited last decides.
            if (searchCriteria.getFirstArgument().equals("name")) {
                map.put("searchParameterName", "certificationName");
                map.put("searchParameterValue", searchCriteria.getSecondArgument().toString().replace('*', '%'));

                map.put("searchType", "beginsWith");
            }

            if (searchCriteria.getFirstArgument().equals("businessUnitName")) {
                map.put("searchParameterName", "businessUnitName");
                map.put("searchParameterValue", searchCriteria.getSecondArgument().toString().replace('*', '%'));

                map.put("searchType", "beginsWith");
            }

            // A status of "-1" leaves the seeded state in place. Any other value must be a String,
            // because it is cast before being stored.
            if ((searchCriteria.getFirstArgument().equals("certificationStatusForQuery"))
                    && (!searchCriteria.getSecondArgument().equals("-1"))) {
                map.put("state", (String) searchCriteria.getSecondArgument());
            }

            // Date leaves must carry the java.sql.Date imported here, or the cast throws
            // ClassCastException. The value is stored as a Timestamp with the same millisecond
            // time.
            if (searchCriteria.getFirstArgument().equals("startDate")) {
                Timestamp timestamp = new Timestamp(((Date) searchCriteria.getSecondArgument()).getTime());
                map.put("startDate", timestamp);
            }

            if (searchCriteria.getFirstArgument().equals("endDate")) {
                Timestamp timestamp = new Timestamp(((Date) searchCriteria.getSecondArgument()).getTime());
                map.put("endDate", timestamp);
            }

            if (searchCriteria.getFirstArgument().equals("certificationId")) {
                map.put("certificationId", searchCriteria.getSecondArgument());
            }

            if (searchCriteria.getFirstArgument().equals("type")) {
                map.put("type", searchCriteria.getSecondArgument());
            }

            if (searchCriteria.getFirstArgument().equals("primary_reviewer_id")) {
                Object id = searchCriteria.getSecondArgument();
                map.put("primary_reviewer_id", id);
            }
        } else {
            decodeCertificationSearchCriteria0((SearchCriteria) searchCriteria.getFirstArgument(), map);
            decodeCertificationSearchCriteria0((SearchCriteria) searchCriteria.getSecondArgument(), map);
        }
    }

    /**
     * Collects the ids of organizations below parentOrganization, down to depth levels. A null
     * parent stands for parent id 0, so the top-level organizations are its children. Matched
     * organizations are removed from the passed list, which changes the caller's list. Example: A
     * has children B and C, and B has child D; depth 2 from A gives [B, C, D], depth 1 gives [B,
     * C] and depth 0 gives [].
     */
    public List<Long> getChildOrganizationIds(List<Organization> organizations, Organization parentOrganization,
            int depth) {
        List<Long> organizationIds = new ArrayList<Long>();
        List<Organization> visited = new ArrayList<Organization>();
        if (depth > 0) {
            // Each organization's parent id must be non-null, because equals is called on it.
            long parentId = parentOrganization == null ? 0L : parentOrganization.getId().longValue();
            for (Organization org : organizations) {
                if (org.getParentId().equals(Long.valueOf(parentId))) {
                    organizationIds.add(org.getId());
                    visited.add(org);
                }
            }

            // Removing the matches before recursing keeps deeper calls, which share this list,
            // from scanning or matching them again.
            organizations.removeAll(visited);
            // every direct child descends one level less than its parent
            for (Organization org : visited) {
                List<Long> ids = getChildOrganizationIds(organizations, org, depth - 1);
                organizationIds.addAll(ids);
            }
        }

        return organizationIds;
    }

    /**
     * Returns the distinct ids of users in the organization and, when recursive, in its
     * descendants down to depth levels. A fresh organization list is fetched for the walk because
     * getChildOrganizationIds trims the list it is given. The stopwatch only feeds the elapsed
     * time in the FINE log.
     */
    public Set<Long> getUserIds(Organization organization, boolean recursive, int depth) {
        StopWatch sw = new StopWatch();
        sw.start("getUsers");

        List<Long> globalUserIds = new ArrayList<Long>();
        List<Long> organizationIds = new ArrayList<Long>();

        organizationIds.add(organization.getId());
        if (recursive) {
            organizationIds.addAll(getChildOrganizationIds(organizationService.getOrganizations(), organization, depth));
        }

        logger.log(Level.FINE, "---> loading users from business units --> " + organizationIds);

        globalUserIds.addAll(organizationService.getUserIdsByOrganizations(organizationIds));

        // The HashSet drops any duplicate ids returned by organizationService.
        Set<Long> globalUserIdSet = new HashSet<Long>(globalUserIds);

        sw.stop();
        logger.log(Level.FINE, "---> loaded " + globalUserIdSet.size() + " users " + sw.shortSummary());

        return globalUserIdSet;
    }

    /**
     * A certifier counts only when present with a non-null status equal to Active; a null user or
     * status gives false instead of an exception.
     */
    public static boolean isValidCertifier(User certifier) {
        return (certifier != null) && (certifier.getStatus() != null)
                && certifier.getStatus().equals(User.UserStatus.Active);
    }

    public List<User> getUsers(List<Long> userIds) {
        return userService.getUsers(userIds);
    }

    /**
     * Returns a role from the caller-owned roleMap, loading it once through roleService on a miss
     * and storing it under its own id. Policies are attached only on that first load and only when
     * the configuration's entitlement option equals 1, so a role already in the map is returned as
     * stored. A null list from policyService leaves the role's policies untouched.
     */
    public Role getRoleWithPolicies(Long roleId, Map<Long, Role> roleMap, IDCConfiguration config,
            CertificationCreationContext context) {
        Role role = (Role) roleMap.get(roleId);
        if (role == null) {
            role = roleService.getRole(roleId);
            roleMap.put(role.getId(), role);

            if (config.getEntitlementOption() == 1) {
                List<Policy> _policies = policyService.loadPoliciesByRole(role, context);
                if (_policies != null) {
                    role.setPolicies(_policies);
                }
            }
        }
        return role;
    }

    /**
     * Turns a bean's readable properties into Spring PropertyValues and skips names listed in
     * excludeProperties, which must be non-null. Values are stored as BeanMap reads them.
     */
    public static PropertyValues getPropertyValues(Object object, List<String> excludeProperties) {
        MutablePropertyValues pvs = new MutablePropertyValues();

        BeanMap beanMap = new BeanMap(object);
        for (Iterator key = beanMap.keyIterator(); key.hasNext();) {
            String propertyName = (String) key.next();
            if (!excludeProperties.contains(propertyName)) {
                Object value = beanMap.get(propertyName);
                pvs.addPropertyValue(propertyName, value);
            }
        }

        return pvs;
    }

    /**
     * Builds an IDCAccount for each account of the user that passes two tests. The account must
     * have attribute values, unless includeEmptyAccounts is set. When includeActiveAccountsOnly is
     * set, it must also be Enabled or Provisioned. Returns null, not an empty list, when the
     * user's account list is null.
     */
    public static List<IDCAccount> createAllIDCAccounts(User gu, boolean includeEmptyAccounts,
            boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Iterator iterator = gu.getAccounts().iterator(); iterator.hasNext();) {
                // Each element must be an Account; otherwise the cast throws ClassCastException.
                Object accObj = (Account) iterator.next();
                Account account = (Account) accObj;
                if (((includeEmptyAccounts)
                        || ((account.getAttributeValues() != null) && (account.getAttributeValues().size() > 0)))
                        && ((!includeActiveAccountsOnly) || (isAccountActive(account)))) {
                    IDCAccount idcAccount = createIDCAccountFromAccount(account);
                    if (idcAccount != null)
                        accounts.add(idcAccount);
                }
            }
        }
        return accounts;
    }

    /**
     * Clears the attribute values of every account when includeEmptyAccounts is set, and otherwise
     * of each account that has values. This changes the user's Account objects in place. The list
     * is then rebuilt by createAllIDCAccounts with the same flags, and that result replaces the
     * list created above.
     */
    public static List<IDCAccount> createOnlyIDCAccounts(User gu, boolean includeEmptyAccounts,
            boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;

        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Iterator iterator = gu.getAccounts().iterator(); iterator.hasNext();) {
                Object accObj = (Account) iterator.next();
                Account account = (Account) accObj;
                if (((includeEmptyAccounts)
                        || ((account.getAttributeValues() != null) && (account.getAttributeValues().size() > 0)))) {
                    account.setAttributeValues(null);
                }
            }

            accounts = createAllIDCAccounts(gu, includeEmptyAccounts, includeActiveAccountsOnly);
        }
        return accounts;
    }

    public static IDCAccount createIDCAccountFromAccount(Account account) {
        return createIDCAccountFromAccount(account, true);
    }

    /**
     * Copies an Account into a new IDCAccount. The display name falls back to the app instance
     * name when it is missing. Catalog details are copied only when both the app instance and its
     * catalog exist. The certifier user text is parsed as a Long, so non-numeric text throws
     * NumberFormatException, and a present catalog must have an entity type. Attributes are built
     * only when createIDCAttributes is true; the one-argument overload passes true.
     */
    public static IDCAccount createIDCAccountFromAccount(Account account, boolean createIDCAttributes) {
        IDCAccount idcAccount = new IDCAccount();
        idcAccount.setIamAccountId(account.getId());
        idcAccount.setItemRisk(account.getItemRisk());
        idcAccount.setProvisioningMethod(account.getProvisioningMethod());
        idcAccount.setProvisionedBy(account.getProvisionedBy());
        idcAccount.setSummaryRisk(account.getSummaryRisk());
        idcAccount.setLastCertRisk(account.getLastCertificationRisk());
        idcAccount.setProvMechRisk(account.getProvisioningMethodRisk());
        idcAccount.setOpenSodViolations(account.getOpenSod());
        idcAccount.setLastCertificationDecision(account.getLastCertificationDecision());
        // Display name first, then internal app instance name, so reviewers still see a label when
        // no display name was set.
        idcAccount.setAppInstanceDisplayName(account.getAppInstanceDisplayName() != null ? account
                .getAppInstanceDisplayName() : account.getAppInstanceName());
        idcAccount.setAppInstanceId(account.getAppInstanceId());
        if (account.getAppInstance() != null) {
            Catalog catalog = account.getAppInstance().getCatalog();
            if (catalog != null) {
                idcAccount.setDescription(catalog.getEntityDescription());
                idcAccount.setAuditObjective(catalog.getAuditObjectives());
                idcAccount.setCategory(catalog.getCategoryName());
                idcAccount.setDataOwner(catalog.getCertifierUser() != null ? 
                        Long.valueOf(catalog.getCertifierUser()) : 
                    null);
                
                idcAccount.setEntityDisplayName(catalog.getEntityDisplayName());
                idcAccount.setEntityType(catalog.getEntityType().getValue());
            }
        }

        idcAccount.setName(account.getName());
        idcAccount.setCreateUser(account.getCreatedBy());
        idcAccount.setUpdateUser(account.getUpdatedBy());
        idcAccount.setCreateDate(account.getCreateDate());
        idcAccount.setUpdateDate(account.getUpdateDate());
        idcAccount.setItResourceTypeId(account.getItResourceTypeId());
        idcAccount.setItResourceTypeName(account.getItResourceTypeName());
        if (createIDCAttributes) {
            idcAccount.setIDCAttributes(createIDCAttributesFromRXAttributes(account.getAttributeValues()));
        }

        return idcAccount;
    }

    /**
     * Groups raw account attribute values by attribute name and builds one IDCAttribute per
     * non-empty group, with one IDCAttributeValue for each non-null entry. A null or empty input
     * yields an empty IDCAttributes, never null.
     */
    public static IDCAttributes createIDCAttributesFromRXAttributes(List<AccountAttributeValue> allAccountAttributeValues) {
        IDCAttributes attributes = new IDCAttributes();
        if (allAccountAttributeValues != null) {
            Map<String, List<AccountAttributeValue>> attributeNameAttributeValuesMap = new HashMap<String, List<AccountAttributeValue>>();
            // The HashMap created on the line above is replaced at once. The helper returns null
            // for an empty input, and the check below handles that.
            attributeNameAttributeValuesMap = createAttributeNameAttributeValuesMap(allAccountAttributeValues);

            if (attributeNameAttributeValuesMap != null) {
                for (String attributeName : attributeNameAttributeValuesMap.keySet()) {
                    List<AccountAttributeValue> accountAttributeValues = (List) attributeNameAttributeValuesMap
                            .get(attributeName);
                    if ((accountAttributeValues != null) && (accountAttributeValues.size() > 0)) {
                        IDCAttribute attribute = new IDCAttribute(attributeName);
                        List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                        if (attributeValues == null) {
                            attributeValues = new ArrayList<IDCAttributeValue>();
                            attribute.setIDCAttributeValues(attributeValues);
                        }

                        for (AccountAttributeValue accountAttributeValue : accountAttributeValues) {
                            if (accountAttributeValue != null) {
                                IDCAttributeValue attributeValue = new IDCAttributeValue();
                                attributeValue.setValue(accountAttributeValue.getAttributeValue());
                                attributeValue.setGlossaryDefinition(accountAttributeValue.getGlossaryDefinition());
                                attributeValue
                                        .setGlossaryShortDescription(accountAttributeValue.getGlossaryShortDescription());
                                attributeValue.setIamAttributeValueId(accountAttributeValue.getId());
                                // The attribute's id and label are rewritten for every value in
                                // the group, so they end up taken from the last non-null value.
                                attribute.setAttributeId(accountAttributeValue.getAttributeId());
                                attribute.setLabel(accountAttributeValue.getAttributeLabel());
                                attributeValue.setItemRisk(accountAttributeValue.getItemRisk());
                                attributeValue.setProvisioningMethod(accountAttributeValue.getProvisioningMethod());
                                attributeValue.setProvisionedBy(accountAttributeValue.getProvisionedBy());
                                attributeValue.setSummaryRisk(accountAttributeValue.getSummaryRisk());
                                attributeValue.setOpenSodViolations(accountAttributeValue.isOpenSodViolations());
                                attributeValue.setLastCertificationDecision(accountAttributeValue
                                        .getLastCertificationDecision());
                                attributeValue.setLastCertRisk(accountAttributeValue.getLastCertificationRisk());
                                attributeValue.setProvMechRisk(accountAttributeValue.getProvisioningMethodRisk());
                                attributeValue.setAccessPolicyName(accountAttributeValue.getAccessPolicyName());
                                attributeValue.setRequestKey(accountAttributeValue.getRequestKey());
                                // When a catalog entry is present, the catalog's entity display
                                // name overwrites the glossary definition set above. The data
                                // owner and the entitlement definition id are parsed from catalog
                                // text as Longs, so non-numeric text throws NumberFormatException.
                                // The entity type must be non-null.
                                if (accountAttributeValue.getCatalog() != null) {
                                    attributeValue.setCertifiable(accountAttributeValue.getCatalog().isCertifiable());
                                    attributeValue.setAuditObjective(accountAttributeValue.getCatalog()
                                            .getAuditObjectives());
                                    attributeValue.setCategory(accountAttributeValue.getCatalog().getCategoryName());
                                    attributeValue.setDataOwner((accountAttributeValue.getCatalog().getCertifierUser() != null) ? 
                                            Long.valueOf(accountAttributeValue.getCatalog().getCertifierUser()) : 
                                        null);
                                    
                                    attributeValue.setEntityType(accountAttributeValue.getCatalog().getEntityType()
                                            .getValue());
                                    attributeValue.setGlossaryDefinition(accountAttributeValue.getCatalog()
                                            .getEntityDisplayName());
                                    attributeValue.setEntitlementDefinitionId(accountAttributeValue.getCatalog()
                                            .getEntityKey() != null ? 
                                                    Long.valueOf(accountAttributeValue.getCatalog()
                                            .getEntityKey()) : 
                                                null);
                                }


                                attributeValue.setUdfMap(accountAttributeValue.getUdfAttributeMap());

                                attributeValues.add(attributeValue);
                            }
                        }

                        // A group is added even when all its entries were null; the attribute then
                        // has an empty value list.
                        attributes.put(attribute);
                    }
                }
            }
        }
        return attributes;
    }

    /**
     * Groups values by attribute name and keeps their input order within each name. Returns null
     * rather than an empty map for a null or empty list. Every element must be non-null.
     */
    private static Map<String, List<AccountAttributeValue>> createAttributeNameAttributeValuesMap(
            List<AccountAttributeValue> accountAttributeValues) {
        Map<String, List<AccountAttributeValue>> attributeNameAttributeValuesMap = null;
        if ((accountAttributeValues != null) && (accountAttributeValues.size() > 0)) {
            attributeNameAttributeValuesMap = new HashMap<String, List<AccountAttributeValue>>();
            for (AccountAttributeValue attributeValue : accountAttributeValues) {
                List<AccountAttributeValue> attributeValuesForAttribute = (List) attributeNameAttributeValuesMap
                        .get(attributeValue.getAttributeName());
                if (attributeValuesForAttribute == null) {
                    attributeValuesForAttribute = new ArrayList<AccountAttributeValue>();
                    attributeNameAttributeValuesMap.put(attributeValue.getAttributeName(), attributeValuesForAttribute);
                }
                attributeValuesForAttribute.add(attributeValue);
            }
        }
        return attributeNameAttributeValuesMap;
    }

    /**
     * Builds IDCAccounts that hold only entitlements not already granted through the user's roles.
     * Role policies are first turned into role-granted values per app instance. When
     * includeActiveAccountsOnly is set, inactive accounts are skipped. An account with values is
     * cut down to its delta when its app instance has role values, and kept whole when it has
     * none. An account without values is kept only when its app instance has no role values. Kept
     * accounts have their attribute lists replaced in place. user.getRoles() must be non-null.
     */
    public List<IDCAccount> createIDCAccountsOutsideRoles(User user, boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = new ArrayList<IDCAccount>();

        List<Role> roles = user.getRoles();
        Map<Long, List<AccountAttributeValue>> attributesMap = createAccountAttributesFromPolicies(roles);

        if (user.getAccounts() != null) {
            for (Account account : user.getAccounts()) {
                if ((includeActiveAccountsOnly) && (!isAccountActive(account))) {
                    logger.fine(new StringBuilder().append(" account:").append(account.getName())
                            .append(" is not enabled or provisioned,").append("account status:")
                            .append(account.getStatus()).append(" wont be included in certification.").toString());
                }

                else if (account.getAttributeValues() != null) {
                    Long appInstanceId = account.getAppInstanceId();
                    // A map entry whose value is null, as stored when an app instance's policies
                    // had no catalog-backed values, is handled the same as a missing entry.
                    List<AccountAttributeValue> roleAttributeValues = (List) attributesMap.get(appInstanceId);
                    if (roleAttributeValues != null) {
                        List<AccountAttributeValue> deltaValues = getDeltaValues(account.getAttributeValues(),
                                roleAttributeValues);

                        // Example: an account with values A and B, where role policies grant A,
                        // keeps only B. If the roles grant both, the delta is empty and the
                        // account is left out, with only a log message.
                        if ((deltaValues != null) && (!deltaValues.isEmpty())) {
                            account.setAttributeValues(deltaValues);
                            IDCAccount idcAccount = createIDCAccountFromAccount(account);
                            accounts.add(idcAccount);
                        } else {
                            logger.fine(new StringBuilder().append(" account:").append(account.getName())
                                    .append(" has no entitlements ")
                                    .append("outside role, it wont be included in certification.").toString());
                        }
                    } else {
                        logger.fine(" user " + user.getUserName() + " has no entitlements assgined as part of roles");
                        IDCAccount idcAccount = createIDCAccountFromAccount(account);
                        accounts.add(idcAccount);
                    }
                } else if ((account.getAttributeValues() == null)
                        && (attributesMap.get(account.getAppInstanceId()) == null)) {
                    IDCAccount idcAccount = createIDCAccountFromAccount(account);
                    accounts.add(idcAccount);
                }
            }
        }

        return accounts;
    }

    /**
     * Active means a status equal, ignoring case, to the Enabled or Provisioned enum name. The
     * status must be non-null, or this throws NullPointerException.
     */
    private static boolean isAccountActive(Account account) {
        return (account.getStatus().equalsIgnoreCase(Account.AccountStatus.Enabled.toString()))
                || (account.getStatus().equalsIgnoreCase(Account.AccountStatus.Provisioned.toString()));
    }

    /**
     * Returns the account values that roleValues does not cover. Both lists are grouped by label,
     * or by name when there is no label, and each account group is compared with the role group
     * under the same key. With null role values every account value is returned. With null account
     * values the result is empty.
     */
    private List<AccountAttributeValue> getDeltaValues(List<AccountAttributeValue> accountValues,
            List<AccountAttributeValue> roleValues) {
        List<AccountAttributeValue> deltaValues = new ArrayList<AccountAttributeValue>();
        List<AccountAttributeValue> entitlements = null;

        if ((roleValues == null) && (accountValues != null)) {
            deltaValues.addAll(accountValues);
        } else if ((roleValues != null) && (accountValues != null)) {
            Map<String, List<AccountAttributeValue>> accountAttributeMap = getAttributeToValueMap(accountValues);
            Map<String, List<AccountAttributeValue>> roleAttributeMap = getAttributeToValueMap(roleValues);

            for (Map.Entry<String, List<AccountAttributeValue>> entry : accountAttributeMap.entrySet()) {
                List<AccountAttributeValue> roleEntitlements = (List) roleAttributeMap.get(entry.getKey());

                entitlements = getDeltaEntitlements((String) entry.getKey(),
                        (List<AccountAttributeValue>) entry.getValue(), roleEntitlements);
                if ((entitlements != null) && (!entitlements.isEmpty())) {
                    deltaValues.addAll(entitlements);
                }
            }
        }

        return deltaValues;
    }

    /**
     * Compares the values of one attribute. Role values are keyed by catalog display name in a
     * case-insensitive map, and each account value is looked up by its trimmed text, so role
     * "Admins" covers account value " admins ". Uncovered account values are returned. A missing
     * or empty role list returns every account value. Role values here come from
     * createAccountAttributes, which builds entries only for values that have a catalog.
     */
    private List<AccountAttributeValue> getDeltaEntitlements(String attributeName,
            List<AccountAttributeValue> accountValues, List<AccountAttributeValue> roleValues) {
        List<AccountAttributeValue> deltaValues = new ArrayList<AccountAttributeValue>();

        if ((accountValues != null) && (!accountValues.isEmpty())) {
            if ((roleValues != null) && (!roleValues.isEmpty())) {
                Map<String, AccountAttributeValue> roleValueMap = new CaseInsensitiveMap();

                for (AccountAttributeValue rav : roleValues) {
                    String roleValue = rav.getCatalog().getEntityDisplayName();
                    roleValueMap.put(roleValue, rav);
                }

                for (AccountAttributeValue aav : accountValues) {
                    // Account values must be non-null text; trim removes the surrounding spaces
                    // that would otherwise stop a match.
                    String accountValue = aav.getAttributeValue().trim();
                    if (roleValueMap.get(accountValue) == null) {
                        logger.fine(new StringBuilder().append(" found entitlement outside role for attribute:")
                                .append(attributeName).append(" value:").append(accountValue).toString());
                        deltaValues.add(aav);
                    } else {
                        logger.fine(new StringBuilder().append(" found entitlement within role for attribute:")
                                .append(attributeName).append(" value:").append(accountValue).toString());
                    }

                }

            } else {

                logger.fine(new StringBuilder().append(" role values empty for attribute :").append(attributeName)
                        .toString());
                deltaValues.addAll(accountValues);
            }

        } else {
            logger.fine(new StringBuilder().append(" account values empty for attribute :").append(attributeName)
                    .toString());
        }

        return deltaValues;
    }

    /**
     * Uses the label when one is set, otherwise the attribute name. getDeltaValues groups both
     * sides by this same rule so that their keys line up.
     */
    private Map<String, List<AccountAttributeValue>> getAttributeToValueMap(List<AccountAttributeValue> accountValues) {
        Map<String, List<AccountAttributeValue>> attributeMap = new HashMap<String, List<AccountAttributeValue>>();
        if (accountValues != null) {
            for (AccountAttributeValue aav : accountValues) {
                String key = aav.getAttributeLabel() == null ? aav.getAttributeName() : aav.getAttributeLabel();
                List<AccountAttributeValue> valueList = (List) attributeMap.get(key);
                if (valueList == null) {
                    valueList = new ArrayList<AccountAttributeValue>();
                    attributeMap.put(key, valueList);
                }
                valueList.add(aav);
            }
        }
        return attributeMap;
    }

    /**
     * Maps app-instance ids to role-granted values, built from every policy of every role. Only a
     * policy's first application instance is used as the key. Values from several policies on the
     * same instance are merged into one list. A policy without catalog-backed values still writes
     * its key, with a null list when nothing was stored before.
     */
    private Map<Long, List<AccountAttributeValue>> createAccountAttributesFromPolicies(List<Role> roles) {
        Map<Long, List<AccountAttributeValue>> attributeMap = new HashMap<Long, List<AccountAttributeValue>>();

        for (Role role : roles) {
            if (role.getPolicies() != null) {
                for (Policy p : role.getPolicies()) {
                    // Policies without application instances are skipped, because there is no
                    // instance id to key their values by.
                    if ((p.getApplicationInstances() != null) && (p.getApplicationInstances().size() > 0)) {
                        List<AccountAttributeValue> values = createAccountAttributes(p);
                        List<AccountAttributeValue> existingValues = (List<AccountAttributeValue>) attributeMap
                                .get(((ApplicationInstance) p.getApplicationInstances().get(0)).getId());
                        if (values != null) {
                            if (existingValues == null) {
                                existingValues = new ArrayList<AccountAttributeValue>();
                            }
                            existingValues.addAll(values);
                        }
                        attributeMap.put(((ApplicationInstance) p.getApplicationInstances().get(0)).getId(),
                                existingValues);
                    }
                }
            }
        }
        return attributeMap;
    }

    /**
     * Copies each catalog-backed policy attribute value into a new AccountAttributeValue so it can
     * be compared with account values. Returns null when the policy has no attribute values, and
     * an empty list when none of them has a catalog entry.
     */
    private List<AccountAttributeValue> createAccountAttributes(Policy p) {
        List<AccountAttributeValue> values = null;
        List<PolicyAttributeValue> policyAttributes = p.getAttributeValues();

        if ((policyAttributes != null) && (!policyAttributes.isEmpty())) {
            values = new ArrayList<AccountAttributeValue>();
            for (PolicyAttributeValue pa : policyAttributes) {
                if (pa.getCatalog() != null) {
                    AccountAttributeValue aav = new AccountAttributeValue();

                    aav.setAttributeId(pa.getAttributeId());
                    aav.setAttributeLabel(pa.getAttributeLabel());
                    aav.setAttributeName(pa.getAttributeName());
                    aav.setAttributeValue(pa.getAttributeValue());
                    aav.setAttributeValueId(pa.getAttributeValueId());

                    aav.setItemRisk(pa.getItemRisk());
                    aav.setSummaryRisk(pa.getSummaryRisk());
                    aav.setLastCertificationDecision(pa.getLastCertificationDecision());
                    aav.setCatalog(pa.getCatalog());

                    values.add(aav);
                }

            }

        } else {

            logger.fine(new StringBuilder().append(" empty policy attribute values for policy :").append(p.getName())
                    .toString());
        }

        return values;
    }

    /**
     * Applies the same two filters as createAllIDCAccounts and adds a third: the account's summary
     * risk must equal RISK_LEVEL_HIGH. Whole accounts are copied with all their attribute values.
     * Returns null when the user's account list is null.
     */
    public List<IDCAccount> createHighRiskIDCAccounts(User gu, boolean includeEmptyAccounts,
            boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;
        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Iterator iterator = gu.getAccounts().iterator(); iterator.hasNext();) {
                Object accObj = (Account) iterator.next();
                Account account = (Account) accObj;
                if (((includeEmptyAccounts)
                        || ((account.getAttributeValues() != null) && (account.getAttributeValues().size() > 0)))
                        && ((!includeActiveAccountsOnly) || (isAccountActive(account)))
                        && (RiskConstants.RISK_LEVEL_HIGH.equals(account.getSummaryRisk()))) {
                    IDCAccount idcAccount = createIDCAccountFromAccount(account);
                    if (idcAccount != null)
                        accounts.add(idcAccount);
                }
            }
        }
        return accounts;
    }

    /**
     * Keeps only the high-risk attribute values of each account, judging each value by its summary
     * risk rather than by the account's risk. Accounts with no such values are left out. Kept
     * accounts have their attribute lists replaced in place before conversion. When
     * includeActiveAccountsOnly is set, inactive accounts are skipped.
     */
    public List<IDCAccount> createOnlyHighRiskIDCAccounts(User gu, boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;

        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Iterator iterator = gu.getAccounts().iterator(); iterator.hasNext();) {
                Object accObj = (Account) iterator.next();
                Account account = (Account) accObj;
                if (((includeActiveAccountsOnly) && (!isAccountActive(account)))) {
                    continue;
                }
                List<AccountAttributeValue> rxa = getHighRiskRXAttributeValues(account.getAttributeValues());
                if ((rxa != null) && (rxa.size() > 0)) {
                    account.setAttributeValues(rxa);
                    IDCAccount idcAccount = createIDCAccountFromAccount(account);
                    if (idcAccount != null) {
                        accounts.add(idcAccount);
                    }
                }
            }
        }
        return accounts;
    }

    /**
     * Builds IDCAccounts that hold only the entitlements whose attribute value ids appear in
     * entitlements. A null list is replaced by an empty one, so no value matches and every account
     * is left out. The result is then an empty list, or null when the user has no account list.
     * Matched values replace each kept account's attribute list in place.
     */
    public List<IDCAccount> createIDCAccountsForSelectedEntitlements(User gu, List<Long> entitlements,
            boolean includeActiveAccountsOnly) {
        List<IDCAccount> accounts = null;
        List<AccountAttributeValue> aavs = null;
        if (entitlements == null) {
            logger.fine(" list of entitlements is empty, no account would be included.");
            entitlements = new ArrayList();
        }

        if (gu.getAccounts() != null) {
            accounts = new ArrayList<IDCAccount>();
            for (Account a : gu.getAccounts()) {
                if ((includeActiveAccountsOnly) && (!isAccountActive(a))) {
                    continue;
                }
                aavs = getSelectedEntitlements(a, entitlements);

                if ((aavs != null) && (!aavs.isEmpty())) {
                    a.setAttributeValues(aavs);
                    IDCAccount idcAccount = createIDCAccountFromAccount(a);
                    if (idcAccount != null) {
                        accounts.add(idcAccount);
                    }
                } else {
                    logger.fine(new StringBuilder().append(" account: ").append(a.getName())
                            .append(" does not have selected entitlements,")
                            .append(" it wont be included in certification.").toString());
                }

            }

        }

        return accounts;
    }

    /**
     * Selects values that have a catalog entry and whose attribute value id is in the list.
     * List.contains uses equals, so Long ids match by value. A value without a catalog is never
     * selected, even when its id is listed. Returns an empty list, not null, when nothing matches.
     */
    private List<AccountAttributeValue> getSelectedEntitlements(Account account, List<Long> entitlements) {
        List<AccountAttributeValue> avs = account.getAttributeValues();
        List<AccountAttributeValue> aavsToInclude = new ArrayList<AccountAttributeValue>();

        if ((avs != null) && (entitlements != null)) {
            for (AccountAttributeValue av : avs) {
                if (av.getCatalog() != null) {
                    if (entitlements.contains(av.getAttributeValueId())) {
                        logger.fine(new StringBuilder().append(" account: ").append(account.getName()).append(" has ")
                                .append(" entitlement within specified list,entitlement:").append(av.getAttributeValue())
                                .toString());
                        aavsToInclude.add(av);
                    }
                } else {
                    logger.fine(new StringBuilder()
                            .append(" entitlement: ")
                            .append(av.getAttributeValue())
                            .append(" has no catalog entry.")
                            .toString());
                }

            }

        }
        logger.fine(new StringBuilder().append(" found ").append(aavsToInclude.size())
                .append(" entitlements in selected entitlements").toString());
        return aavsToInclude;
    }

    /**
     * Returns the non-null values whose summary risk is RISK_LEVEL_HIGH, or null when there are
     * none or the input is null; the caller checks for null before use.
     */
    private List<AccountAttributeValue> getHighRiskRXAttributeValues(List<AccountAttributeValue> allAccountAttributeValues) {
        List<AccountAttributeValue> attributeValues = null;
        if (allAccountAttributeValues != null) {
            for (AccountAttributeValue attributeValue : allAccountAttributeValues) {
                if ((attributeValue != null)
                        && (RiskConstants.RISK_LEVEL_HIGH.equals(attributeValue.getSummaryRisk()))) {
                    if (attributeValues == null) {
                        attributeValues = new ArrayList<AccountAttributeValue>();
                    }
                    attributeValues.add(attributeValue);
                }
            }
        }
        return attributeValues;
    }

    public List<Role> getRoles(List<Long> roleIds) {
        return roleService.getRoles(roleIds);
    }

    /**
     * Builds one IDCPolicy for each non-null resource of the policy. All of them share the
     * policy's fields and the risk values passed in, and each gets its own IDCAttributes built
     * from the policy's attribute values. The snapshot id, and possibly the update date, come from
     * the first of the policy's application instances found in appInstanceMap.
     * policy.getApplicationInstances() must be non-null whenever a resource exists.
     */
    public List<IDCPolicy> createIDCPoliciesFromPolicy(Policy policy, Integer summaryRisk, Integer itemRisk,
            Integer lastCertificationDecision, Map<Long, IDCEndPoint> appInstanceMap) {
        logger.fine(new StringBuilder().append("----> policy: ").append(policy.getName()).toString());
        List<IDCPolicy> idcps = new ArrayList<IDCPolicy>();
        List endPoints = policy.getResources();

        if (endPoints != null) {
            for (Iterator i = endPoints.iterator(); i.hasNext();) {
                Resource endPoint = (Resource) i.next();
                if (endPoint != null) {
                    logger.fine(new StringBuilder().append("------> EndPoint: ").append(endPoint.getName()).toString());
                    IDCPolicy idcp = new IDCPolicy();
                    idcp.setName(policy.getName());
                    idcp.setDescription(policy.getDescription());
                    idcp.setComments(policy.getComments());

                    idcp.setIamPolicyId(policy.getId());
                    idcp.setAttributes(createIDCAttributesFromPolicyAttributes(policy.getAttributeValues()));
                    idcp.setSummaryRisk(summaryRisk);

                    idcp.setItemRisk(itemRisk);
                    idcp.setLastCertificationDecision(lastCertificationDecision);

                    idcp.setCreateUser(policy.getCreatedBy());
                    idcp.setCreateDate(policy.getCreateDate());
                    idcp.setUpdateUser(policy.getUpdatedBy());
                    idcp.setUpdateDate(policy.getUpdateDate());
                    idcp.setResource(endPoint);

                    // Stays null when none of the policy's application instances is in
                    // appInstanceMap; the snapshot id and the update date are then left as copied
                    // from the policy.
                    IDCEndPoint idcEndPoint = null;
                    List<ApplicationInstance> applicationInstances = policy.getApplicationInstances();
                    for (ApplicationInstance applicationInstance : applicationInstances) {
                        if (appInstanceMap.get(applicationInstance.getId()) != null) {
                            idcEndPoint = (IDCEndPoint) appInstanceMap.get(applicationInstance.getId());
                            break;
                        }
                    }
                    if (idcEndPoint != null) {
                        idcp.setAppInstanceSnapshotId(idcEndPoint.getId());
                        // The later of the two update dates wins. If the policy was updated at t1
                        // and the endpoint snapshot at a later t2, the IDCPolicy takes t2. A null
                        // policy date also takes the snapshot's date.
                        if ((policy.getUpdateDate() == null)
                                || (policy.getUpdateDate().before(idcEndPoint.getUpdateDate()))) {
                            idcp.setUpdateDate(idcEndPoint.getUpdateDate());
                        }

                    }


                    idcps.add(idcp);
                }
            }
        }

        return idcps;
    }

    /**
     * Groups policy values by name and keeps only values that have a catalog entry and are
     * certifiable; the others are logged at INFO. The id and label come from the first value in
     * each group. An attribute is added only when at least one value survives. A null input
     * returns null, while an empty list returns an empty IDCAttributes.
     */
    private static IDCAttributes createIDCAttributesFromPolicyAttributes(List<PolicyAttributeValue> rxas) {
        IDCAttributes attributes = null;
        if (rxas != null) {
            attributes = new IDCAttributes();
            Map<String, List<PolicyAttributeValue>> nameValueMap = getNameValueMap(rxas);
            for (String attributeName : nameValueMap.keySet()) {
                IDCAttribute attribute = new IDCAttribute(attributeName);
                List<IDCAttributeValue> attributeValues = attribute.getIDCAttributeValues();
                if (attributeValues == null) {
                    attributeValues = new ArrayList<IDCAttributeValue>();
                    attribute.setIDCAttributeValues(attributeValues);
                }
                List<PolicyAttributeValue> values = (List) nameValueMap.get(attributeName);
                if ((values != null) && (!values.isEmpty())) {
                    PolicyAttributeValue value = (PolicyAttributeValue) values.get(0);
                    attribute.setAttributeId(value.getAttributeId());
                    attribute.setLabel(value.getAttributeLabel());
                    for (PolicyAttributeValue v : values) {
                        if (v.getCatalog() != null) {
                            if (v.getCatalog().isCertifiable()) {
                                IDCAttributeValue idcValue = createIDCAttributeValue(v);
                                attributeValues.add(idcValue);
                            } else {
                                logger.info(new StringBuilder().append("Entitlement :").append(v.getAttributeValue())
                                        .append(" is not certifiable, will not be included in certification").toString());
                            }
                        } else {
                            logger.info(new StringBuilder().append(" no catalog entry for entitlement:")
                                    .append(v.getAttributeValue()).toString());
                        }
                    }
                }

                if (attribute.getIDCAttributeValues().size() > 0) {
                    attributes.add(attribute);
                }
            }
        }
        return attributes;
    }

    /**
     * Takes the displayed value from the catalog: the entity display name when set, otherwise the
     * entity name. The only caller passes values whose catalog is non-null. The data owner is
     * parsed with Long.parseLong, so non-numeric certifier text throws NumberFormatException. A
     * null input returns an empty IDCAttributeValue.
     */
    private static IDCAttributeValue createIDCAttributeValue(PolicyAttributeValue policyAttributeValue) {
        IDCAttributeValue attributeValue = new IDCAttributeValue();
        if (policyAttributeValue != null) {
            attributeValue.setIamAttributeValueId(policyAttributeValue.getAttributeValueId());
            Catalog catalog = policyAttributeValue.getCatalog();
            if (catalog.getEntityDisplayName() != null) {
                attributeValue.setValue(catalog.getEntityDisplayName());
            } else {
                attributeValue.setValue(catalog.getEntityName());
            }
            attributeValue.setGlossaryDefinition(catalog.getEntityDisplayName());
            attributeValue.setGlossaryShortDescription(catalog.getEntityDescription());
            attributeValue.setAuditObjective(catalog.getAuditObjectives());
            attributeValue.setEntityType(catalog.getEntityType().getValue());
            attributeValue.setCategory(catalog.getCategoryName());

            if (catalog.getCertifierUser() != null) {
                attributeValue.setDataOwner(Long.parseLong(catalog.getCertifierUser()));
            }
            attributeValue.setItemRisk(policyAttributeValue.getItemRisk());
            attributeValue.setSummaryRisk(policyAttributeValue.getSummaryRisk());
            attributeValue.setLastCertificationDecision(policyAttributeValue.getLastCertificationDecision());

            attributeValue.setUdfMap(policyAttributeValue.getUdfAttributeMap());
        }
        return attributeValue;
    }

    /**
     * The three find methods return parallel lists in input order, so index i of each holds the
     * user, account and attribute value id of wrapper i. Duplicates are kept, and a null input
     * gives an empty list.
     */
    public static List<Long> findUserIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw : aaws) {
                ids.add(aaw.getUserId());
            }

        }

        return ids;
    }

    public static List<Long> findAccountIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw : aaws) {
                ids.add(aaw.getAccountId());
            }

        }

        return ids;
    }

    public static List<Long> findAttributeValueIdsFromAccountAttributes(List<IDCAccountAttributeWrapper> aaws) {
        List<Long> ids = new ArrayList<Long>();
        if (aaws != null) {
            for (IDCAccountAttributeWrapper aaw : aaws) {
                ids.add(aaw.getAttributeValueId());
            }

        }

        return ids;
    }

    /**
     * Groups values by attribute name in input order. The raw Map return lets callers read it in
     * typed form.
     */
    private static Map getNameValueMap(List<PolicyAttributeValue> values) {
        Map<String, List<PolicyAttributeValue>> nameValueMap = new HashMap<String, List<PolicyAttributeValue>>();

        if (values != null) {
            for (PolicyAttributeValue value : values) {
                List<PolicyAttributeValue> valueList = (List) nameValueMap.get(value.getAttributeName());
                if (valueList == null) {
                    valueList = new ArrayList();
                    nameValueMap.put(value.getAttributeName(), valueList);
                }
                valueList.add(value);
            }
        }
        return nameValueMap;
    }

    public void sendNotifications(IdentityCertification idc) {
    }

    /**
     * Returns distinct role ids for the organization and, when isHierarchical is set, for its
     * descendants down to hierarchyDepth, found through getChildOrganizationIds on a fresh
     * organization list. With filterHighRiskRoles set, the set is replaced by what
     * roleService.filterRolesByItemRisk returns for RISK_LEVEL_HIGH. A null id list from
     * organizationService leaves the set empty before that step.
     */
    public Set<Long> getRoleIds(Organization organization, boolean isHierarchical, int hierarchyDepth,
            boolean filterHighRiskRoles) {
        List<Long> roleIds = new ArrayList();
        Set<Long> roleIdSet = new HashSet();
        List<Long> organizationIds = new ArrayList();

        organizationIds.add(organization.getId());
        if (isHierarchical) {
            organizationIds.addAll(getChildOrganizationIds(organizationService.getOrganizations(), organization,
                    hierarchyDepth));
        }

        roleIds = organizationService.getRoleIdsByOrganizations(organizationIds);

        if (roleIds != null) {
            roleIdSet.addAll(roleIds);
        }
        if (filterHighRiskRoles) {
            logger.fine("filtering out high risk roles for role certification");

            roleIdSet = roleService.filterRolesByItemRisk(new ArrayList(roleIdSet), RiskConstants.RISK_LEVEL_HIGH);
        }

        return (Set<Long>) roleIdSet;
    }

    /**
     * Copies profile, risk and audit fields from a User into any IDCUser subtype. The organization
     * name and the manager's user name need extra service calls, which are made only when
     * populateOrgAndManager is true. The organization and manager ids are copied either way.
     */
    public void copyUserToIDCUser(IDCUser idcUser, User gu, boolean populateOrgAndManager) {
        idcUser.setPrimaryEmail(gu.getEmail());
        idcUser.setPhone(gu.getPhoneNumber());
        idcUser.setEmployeeId(gu.getEmployeeId());
        idcUser.setCreateDate(gu.getCreateDate());
        idcUser.setUpdateDate(gu.getUpdateDate());
        idcUser.setCreateUser(gu.getCreatedBy());
        idcUser.setUpdateUser(gu.getUpdatedBy());
        idcUser.setCountryOrRegion(gu.getCountry());
        idcUser.setStateOrProvince(gu.getStateOrProvince());
        idcUser.setCity(gu.getCity());
        idcUser.setStreet(gu.getStreet());
        idcUser.setZipOrPostalCode(gu.getPostalCode());
        idcUser.setLocation(gu.getLocation());
        idcUser.setTitle(gu.getTitle());
        idcUser.setOfficeName(gu.getOffice());

        if ((gu.getOrganizationId() != null) && (populateOrgAndManager)) {
            Organization organization = organizationService.getOrganization(gu.getOrganizationId());

            idcUser.setOrganizationName(organization.getName());
        }
        idcUser.setOrganizationId(gu.getOrganizationId());
        idcUser.setDepartment(gu.getDepartmentNumber());
        idcUser.setGenerationQualifier(gu.getGenerationQualifier());

        idcUser.setIdentityStatus(gu.getStatus());
        idcUser.setCommonName(gu.getCommonName());
        idcUser.setStartDate(gu.getHireDate());
        idcUser.setAccountLocked(gu.getAccountLocked());
        idcUser.setUDFData(gu.getUdfMap());
        // If userService returns no manager, the manager name stays unset, but the manager id is
        // still copied below.
        if ((gu.getManagerId() != null) && (populateOrgAndManager)) {
            User manager = userService.getUser(gu.getManagerId());
            if (manager != null) {
                idcUser.setManager(manager.getUserName());
            }

        }

        idcUser.setManagerId(gu.getManagerId());
        idcUser.setSummaryRisk(gu.getSummaryRisk());
        idcUser.setRoleSummaryRisk(gu.getRoleSummaryRisk());
        idcUser.setAccountSummaryRisk(gu.getAccountSummaryRisk());
        idcUser.setEntitlementSummaryRisk(gu.getEntitlementSummaryRisk());
        idcUser.setUserName(gu.getUserName());
        idcUser.setFirstName(gu.getFirstName());
        idcUser.setLastName(gu.getLastName());
        idcUser.setMiddleName(gu.getMiddleName());
        idcUser.setPhone(gu.getPhoneNumber());
        idcUser.setEmployeeId(gu.getEmployeeId());
        idcUser.setEmployeeType(gu.getEmployeeType());
        idcUser.setCreateUser(gu.getCreatedBy());
        idcUser.setCreateDate(gu.getCreateDate());
        idcUser.setUpdateUser(gu.getUpdatedBy());
        idcUser.setUpdateDate(gu.getUpdateDate());
        idcUser.setJobCodes(gu.getJobCode());
        idcUser.setCustomProperties(gu.getCustomProperties());
    }

    /**
     * Only this variant sets iamUserId. The end point variant leaves it unset. The role user
     * variant also skips the organization and manager lookups.
     */
    public IDCUser createIDCUserFromUser(User gu) {
        IDCUser idcUser = new IDCUser();
        copyUserToIDCUser(idcUser, gu, true);
        idcUser.setIamUserId(gu.getId());

        return idcUser;
    }

    public IDCEndPointUser createIDCEndPointUserFromUser(User gu) {
        IDCEndPointUser idcUser = new IDCEndPointUser();
        copyUserToIDCUser(idcUser, gu, true);
        return idcUser;
    }

    public IDCRoleUser createIDCRoleUserFromUser(User gu) {
        IDCRoleUser idcUser = new IDCRoleUser();
        copyUserToIDCUser(idcUser, gu, false);

        return idcUser;
    }

    /**
     * Checks a cleartext password for the current user through a plugin. The verifier class name
     * comes from the system property OIM.OldPasswordValidator, read through the cached lookup. The
     * instance comes from the plugin registry under the PasswordVerifier plugin point. The user
     * key comes from the context preferences, and the login comes from the context user when one
     * is set. A failure in any step is logged and rethrown as a CertificationEngineException that
     * carries a log key.
     */
    boolean validateCurrentPassword(char[] cleartextPassword) throws InvalidArgumentException,
            CertificationEngineException {
        String METHODNAME = "validateCurrentPassword";

        Log.LOGGER.entering(CLASSNAME, "validateCurrentPassword");

        // A null array is rejected with InvalidArgumentException before any lookup is made.
        if (null == cleartextPassword) {
            InvalidArgumentException iae = new InvalidArgumentException("IAM-8050034", null);

            Log.LOGGER.throwing(CLASSNAME, "validateCurrentPassword", iae);
            throw iae;
        }


        String pwdVerifierClassName;
        try {
            pwdVerifierClassName = getSystemPropertyValue("OIM.OldPasswordValidator");
        } catch (SystemConfigurationServiceException ex) {

            Log.LOGGER.logp(Level.WARNING, CLASSNAME, "validateCurrentPassword", "IAM-8050035", "OIM.OldPasswordValidator");

            CertificationEngineException exceptionToThrow = logAndConstructServerException(CLASSNAME,
                    "validateCurrentPassword", ex);

            Log.LOGGER.throwing(CLASSNAME, "validateCurrentPassword", exceptionToThrow);
            throw exceptionToThrow;
        }


        String pluginPointClassName = PasswordVerifier.class.getName();

        PasswordVerifier passwordVerifier;
        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();

            passwordVerifier = (PasswordVerifier) pluginRegistry.getPluginInstance(pluginPointClassName,
                    pwdVerifierClassName);
        } catch (PluginException ex) {
            Log.LOGGER.logp(Level.WARNING, CLASSNAME, "validateCurrentPassword", "IAM-8050036", pluginPointClassName);

            CertificationEngineException exceptionToThrow = logAndConstructServerException(CLASSNAME,
                    "validateCurrentPassword", ex);
            Log.LOGGER.throwing(CLASSNAME, "validateCurrentPassword", exceptionToThrow);

            throw exceptionToThrow;
        }

        String userKey = (String) ContextManager
                .getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        String userLogin = null;
        // The login stays null when the context has no user, and the verifier receives null.
        if (ContextManager.getOIMUser() != null) {
            userLogin = ContextManager.getOIMUser().toString();
        }

        boolean isPasswordValid;
        try {
            isPasswordValid = passwordVerifier.isOldPasswordCorrect(userKey, userLogin, cleartextPassword);
        } catch (PasswordVerificationException ex) {

            Log.LOGGER.logp(Level.WARNING, CLASSNAME, "validateCurrentPassword", "IAM-8050038");
            CertificationEngineException exceptionToThrow = logAndConstructServerException(CLASSNAME,
                    "validateCurrentPassword", ex);
            Log.LOGGER.throwing(CLASSNAME, "validateCurrentPassword", exceptionToThrow);
            throw exceptionToThrow;
        } finally {
            // The finally block overwrites the caller's array with NUL characters whether
            // verification returns or throws, so the array no longer holds the password after the
            // check. An exception from the property or plugin lookup above leaves the array as it
            // was passed.
            Arrays.fill(cleartextPassword, '\000');
        }

        Log.LOGGER.exiting(CLASSNAME, "validateCurrentPassword", Boolean.valueOf(isPasswordValid));
        return isPasswordValid;
    }

    /**
     * Reads a system property value through the platform cache. On a miss it loads the property
     * from SystemConfigurationService and stores it in the SystemProperties group. The service's
     * result is stored even when it is null, and a null property gives a null value.
     */
    private String getSystemPropertyValue(String systemPropertyName) throws SystemConfigurationServiceException {
        Cache cache = Cache.getInstance();
        SystemProperty sysProp = (SystemProperty) cache.getFromCache(systemPropertyName);

        if (null == sysProp) {
            SystemConfigurationService sysConfService = (SystemConfigurationService) Platform
                    .getService(SystemConfigurationService.class);

            sysProp = sysConfService.getSystemProperty(systemPropertyName);

            cache.putInCache(systemPropertyName, sysProp, "SystemProperties");
        }

        String ptyValue = sysProp == null ? null : sysProp.getPtyValue();

        return ptyValue;
    }

    /**
     * True only for a non-null, non-empty collection.
     */
    public static boolean isValidEntitySet(Collection entityIds) {
        if ((entityIds != null) && (!entityIds.isEmpty())) {
            return true;
        }
        return false;
    }

    /**
     * Casts every element to AbstractDomainObject, so any other element type throws
     * ClassCastException; getEntityIds below skips such elements instead. Both methods return a
     * set, so repeated entity ids collapse into one.
     */
    public static Set<Long> getEntityIdSet(List<?> abstractDomainObjects) {
        Set<Long> entityIds = new HashSet<Long>();
        if ((abstractDomainObjects != null) && (!abstractDomainObjects.isEmpty())) {
            for (Object object : abstractDomainObjects) {
                entityIds.add(((AbstractDomainObject) object).getEntityId());
            }
        }

        return entityIds;
    }

    static Set<Long> getEntityIds(List<?> objects) {
        Set<Long> entityIds = new HashSet<Long>();
        if ((objects != null) && (!objects.isEmpty())) {
            for (Object o : objects) {
                if ((o instanceof AbstractDomainObject)) {
                    AbstractDomainObject ado = (AbstractDomainObject) o;
                    entityIds.add(ado.getEntityId());
                }
            }
        }
        return entityIds;
    }

    /**
     * Maps a certification state to a phase number, checking ranges in order. STATE_PHASE_1 to
     * STATE_PHASE_1_V gives 1, STATE_PHASE_2 to STATE_PHASE_2_V gives 2, and anything from
     * STATE_FINAL_REVIEW up gives 3. A state below phase 1 or in a gap between the ranges falls
     * through to 1.
     */
    public static int findPhaseNumber(int certificationState) {
        if ((certificationState >= STATE_PHASE_1.intValue()) && (certificationState <= STATE_PHASE_1_V.intValue())) {
            return 1;
        }
        if ((certificationState >= STATE_PHASE_2.intValue()) && (certificationState <= STATE_PHASE_2_V.intValue())) {
            return 2;
        }
        if (certificationState >= STATE_FINAL_REVIEW.intValue()) {
            return 3;
        }
        return 1;
    }

    /**
     * Turns the TotalPhases value into a count: 1 for one phase, 2 for two phases and 3 for final
     * review. Any other constant keeps 1. A null argument makes the switch throw
     * NullPointerException.
     */
    public static int findPhaseCount(TotalPhases totalPhases) {
        int phaseCount = 1;
        switch (totalPhases) {
        case ONE_PHASE:
            phaseCount = 1;
            break;
        case TWO_PHASE:
            phaseCount = 2;
            break;
        case FINAL_REVIEW:
            phaseCount = 3;
            break;
        default:
            break;
        }

        return phaseCount;
    }

    /**
     * Immutable record of one reviewer action on an entity: the action code, comments, reviewer
     * id, action date and status end date. getDecisions builds these, and getFinalDecision chooses
     * between them.
     */
    public static class CertificationDecision {
        private Integer certified;
        private String certificationComments;
        private Long certifiedById;
        private java.util.Date certificationDate;
        private java.util.Date statusEndDate;

        public CertificationDecision(Integer certified, String certificationComments, Long certifiedById,
                java.util.Date certificationDate, java.util.Date statusEndDate) {
            this.certified = certified;
            this.certificationComments = certificationComments;
            this.certifiedById = certifiedById;
            this.certificationDate = certificationDate;
            this.statusEndDate = statusEndDate;
        }

        public Integer getCertified() {
            return this.certified;
        }

        public String getCertificationComments() {
            return this.certificationComments;
        }

        public Long getCertifiedById() {
            return this.certifiedById;
        }

        public java.util.Date getCertificationDate() {
            return this.certificationDate;
        }

        public java.util.Date getStatusEndDate() {
            return this.statusEndDate;
        }
    }

    /**
     * Picks the decision that counts from one entity's phase map. For each phase, the verify-state
     * entry is preferred over the plain one. The phase 2 decision wins when it exists with a
     * non-null code that differs from STATUS_ABSTAIN. Otherwise the phase 1 decision is returned,
     * and it may be null. Example: a phase 1 decision plus a phase 2 abstention returns the phase
     * 1 decision.
     */
    public static CertificationDecision getFinalDecision(Map<Integer, CertificationDecision> decisions) {
        CertificationDecision P1D = (CertificationDecision) decisions.get(CertificationConstants.STATE_PHASE_1_V);
        if (P1D == null) {
            P1D = (CertificationDecision) decisions.get(CertificationConstants.STATE_PHASE_1);
        }
        CertificationDecision P2D = (CertificationDecision) decisions.get(CertificationConstants.STATE_PHASE_2_V);
        if (P2D == null) {
            P2D = (CertificationDecision) decisions.get(CertificationConstants.STATE_PHASE_2);
        }
        return (P2D != null) && (P2D.getCertified() != null)
                && (P2D.getCertified() != CertificationConstants.STATUS_ABSTAIN) ? P2D : P1D;
    }

    /**
     * Collects reviewer decisions per entity id and phase for one certification, in two passes.
     * The first pass reads actions from phase 2 verify tasks and records each entity's first
     * non-abstain action under STATE_PHASE_2_V. That entity's id is removed from entityIds, which
     * changes the caller's set, so the entity is no longer in the id set passed to the second
     * query. The second pass reads phase 1, phase 1 verify and phase 2 tasks and stores the first
     * action per entity and phase, abstentions included.
     */
    public Map<Long, Map<Integer, CertificationDecision>> getDecisions(IdentityCertification certification,
            EntityType entityType, Set<Long> entityIds) {
        Map<Long, Map<Integer, CertificationDecision>> decisions = new HashMap();

        Set<EntityType> entityTypes = new HashSet();
        entityTypes.add(entityType);

        List<Integer> states = new ArrayList();
        states.add(STATE_PHASE_2_V);

        List<CertificationTaskInfo> p2vTasks = this.certificationTaskManager.getTaskInfosByCertificationIdAndState(
                certification.getId(), states, null);
        // With no phase 2 verify tasks the first pass is skipped, and entityIds reaches the second
        // query unchanged.
        if ((p2vTasks != null) && (p2vTasks.size() > 0)) {
            Set<String> taskUids = new HashSet();
            for (CertificationTaskInfo p2vTask : p2vTasks) {
                taskUids.add(p2vTask.getUid());
            }

            List<CertificationTaskAction> p2vActions = this.certificationTaskManager.getTaskActions(taskUids, entityIds,
                    entityTypes);
            if (p2vActions != null) {
                for (CertificationTaskAction action : p2vActions) {
                    if ((action.getEntityId() != null) && (action.getAction() != null)
                            && (action.getAction() != STATUS_ABSTAIN) && (decisions.get(action.getEntityId()) == null)) {
                        Map<Integer, CertificationDecision> p2vDecision = new HashMap();
                        p2vDecision.put(
                                STATE_PHASE_2_V,
                                new CertificationDecision(action.getAction(), action.getActionComments(), action
                                        .getReviewerId(), action.getActionDate(), action.getStatusEndDate()));

                        decisions.put(action.getEntityId(), p2vDecision);
                        entityIds.remove(action.getEntityId());
                    }
                }
            }
        }

        // A new list is built rather than clearing the old one, which was already passed to the
        // task manager.
        states = new ArrayList();
        states.add(STATE_PHASE_1);
        states.add(STATE_PHASE_1_V);
        states.add(STATE_PHASE_2);
        List<CertificationTaskInfo> tasks = this.certificationTaskManager.getTaskInfosByCertificationIdAndState(
                certification.getId(), states, null);

        if ((tasks != null) && (tasks.size() > 0)) {
            Set<String> taskUids = new HashSet();
            for (CertificationTaskInfo task : tasks) {
                taskUids.add(task.getUid());
            }

            List<CertificationTaskAction> actions = this.certificationTaskManager.getTaskActions(taskUids, entityIds,
                    entityTypes);
            if (actions != null) {
                for (CertificationTaskAction action : actions) {
                    // An action is stored only when its entity has no map yet or no entry for the
                    // action's phase, so the first action seen for a phase stays. Example: an
                    // entity with one action in a phase 1 task and one in a phase 2 task ends with
                    // two entries, keyed by those phases.
                    if ((action.getEntityId() != null) && (action.getAction() != null)
                            && ((decisions.get(action.getEntityId()) == null)
                                    || (((Map) decisions.get(action.getEntityId())).get(action.getPhase()) == null))) {
                        Map<Integer, CertificationDecision> phaseToDecisionMap = (Map) decisions.get(action
                                .getEntityId());
                        if (phaseToDecisionMap == null) {
                            phaseToDecisionMap = new HashMap();
                            decisions.put(action.getEntityId(), phaseToDecisionMap);
                        }
                        phaseToDecisionMap.put(
                                action.getPhase(),
                                new CertificationDecision(action.getAction(), action.getActionComments(), action
                                        .getReviewerId(), action.getActionDate(), action.getStatusEndDate()));
                    }
                }
            }
        }

        return decisions;
    }

    /**
     * True only for a non-null configuration whose active users and accounts option equals 0; any
     * other value, or a null configuration, gives false.
     */
    public boolean includeActiveUsersOnly(IDCConfiguration config) {
        boolean includeActiveUsers = false;

        if ((config != null) && (config.getIncludeActiveUsersAndAccounts() == 0)) {
            includeActiveUsers = true;
        }
        return includeActiveUsers;
    }

    /**
     * Turns a failure into an exception for callers. The current time in milliseconds becomes a
     * log key. The localized server-locale message built with that key is logged at WARNING
     * together with the cause. The returned exception carries only the key, and e goes only to the
     * logger. The exception is returned, not thrown, so callers throw it themselves.
     */
    public static CertificationEngineException logAndConstructServerException(String className, String methodName,
            Exception e) {
        String logKey = String.valueOf(new java.util.Date().getTime());
        String[] errorData = { logKey };
        String errorMessage = LRB.getLocalizedStringByServerLocale("IAM-8010007", errorData);

        Log.LOGGER.logp(Level.WARNING, className, methodName, errorMessage, e);

        CertificationEngineException exceptionToThrow = new CertificationEngineException(logKey);

        return exceptionToThrow;
    }

    /**
     * Localizes a message in the user's locale, or in the server locale when the user has none.
     * The user must be non-null.
     */
    public static String getLocalizedStringByUser(User user, String messageKey, String[] messageArgs) {
        Locale locale = user.getLocale();
        String localizedString;
        if (null == locale) {
            String localizedStringByServerLocale = LRB.getLocalizedStringByServerLocale(messageKey, messageArgs);
            localizedString = localizedStringByServerLocale;
        } else {
            String localizedStringByLocale = LRB.getLocalizedStringByLocale(locale, messageKey, messageArgs);
            localizedString = localizedStringByLocale;
        }

        return localizedString;
    }

    /**
     * Parses each user's string id as a long, so a non-numeric id throws NumberFormatException. A
     * null list gives an empty result.
     */
    public List<Long> getUserIdsFromUserList(List<oracle.iam.identity.usermgmt.vo.User> users) {
        List<Long> userIds = new ArrayList<Long>();
        if (users != null) {
            for (oracle.iam.identity.usermgmt.vo.User u : users) {
                userIds.add(Long.valueOf(Long.parseLong(u.getId())));
            }
        }
        return userIds;
    }

    /**
     * Looks the user up by key rather than by login name. A null id returns null without a service
     * call.
     */
    public User getUser(Long userId) {
        if (userId != null) {
            return getUser(userId.toString(), false);
        }
        return null;
    }

    /**
     * Loads one user with all attributes through the internal user manager and converts it;
     * isUserName is passed through to getDetails. Access denied, unknown user and lookup failures
     * are logged at FINE and give null, so callers must handle null rather than an exception.
     */
    public User getUser(String userId, boolean isUserName) {
        User user = null;
        try {
            user = ValueObjectsConverter.convertUser(getUserManagerInternal().getDetails(userId,
                    this.userService.getAllUserAttributes(), isUserName), null);
        } catch (AccessDeniedException e) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find userId: " + userId);
        } catch (NoSuchUserException e) {
            logger.log(Level.FINE, " NoSuchUserException : while trying to find userId: " + userId);
        } catch (UserLookupException e) {
            logger.log(Level.FINE, " UserLookupException : while trying to find userId: " + userId);
        }

        return user;
    }

    /**
     * Loads users by key in batches taken from a ListBatcher sized by BATCH_SIZE, each fetched
     * with an IN search on USER_KEY. The UDF attribute names are added to userAttributesToFetch,
     * which changes the caller's set, and that set must be non-null when UDFs are requested. On an
     * access or search failure, the users gathered from earlier batches are returned at once, so a
     * short list can mean a batch failed.
     */
    public List<User> getUsers(List<Long> userIds, Set<String> userAttributesToFetch, Set<String> udfAttributesToFetch) {
        List<User> users = new ArrayList<User>();
        List<User> batchOfUsers = new ArrayList<User>();
        if ((userIds != null) && (!userIds.isEmpty())) {
            ListBatcher batcher = new ListBatcher(userIds, BATCH_SIZE);

            while (batcher.hasValues()) {
                List<Long> batchOfUserIds = batcher.getValues();
                SearchCriteria sc = new SearchCriteria(UserManagerConstants.AttributeName.USER_KEY.getId(),
                        batchOfUserIds, SearchCriteria.Operator.IN);
                try {
                    // Adding the UDF names again for every batch is harmless, because a set keeps
                    // one copy of each name.
                    if ((udfAttributesToFetch != null) && (!udfAttributesToFetch.isEmpty())) {
                        userAttributesToFetch.addAll(udfAttributesToFetch);
                    }
                    List<oracle.iam.identity.usermgmt.vo.User> oimUsers = getUserManagerInternal().search(sc,
                            userAttributesToFetch, null);

                    batchOfUsers = ValueObjectsConverter.convertUsers(oimUsers, udfAttributesToFetch);
                    users.addAll(batchOfUsers);

                } catch (AccessDeniedException e) {
                    logger.log(Level.FINE, " AccessDeniedException : while trying to find users by Ids: ");
                    return users;
                } catch (UserSearchException e) {
                    logger.log(Level.FINE, " UserSearchException : while trying to find users by Ids: ");
                    return users;
                }

                // The batcher only advances after a successful batch; the early returns above
                // leave before reaching this line.
                batcher.next();
            }

        }

        return users;
    }

    /**
     * Fetches every organization with a begins-with search on the name using the pattern "%", then
     * converts the results. Failures are logged at FINE and give null, not an empty list.
     */
    public List<Organization> getOrganizations() {
        try {
            return ValueObjectsConverter.convertOrganizations(getOrganizationManagerInternal().search(
                    getOrgSearchCriteriaForAll(), organizationService.getAllAttributes(), null));
        } catch (OrganizationManagerException e) {
            logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizations ");
        } catch (AccessDeniedException e) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find organizations ");
        }

        return null;
    }

    /**
     * Batched the same way as getUsers: each batch of ids becomes an IN search on the organization
     * id. A failure returns the organizations found in earlier batches. A null or empty id list
     * gives an empty list without any search.
     */
    public List<Organization> getOrganizations(List<Long> organizationIds) {
        List<Organization> orgList = new ArrayList<Organization>();

        if ((organizationIds != null) && (!organizationIds.isEmpty())) {
            ListBatcher batcher = new ListBatcher(organizationIds, BATCH_SIZE);

            while (batcher.hasValues()) {
                List<Long> batchOfIds = batcher.getValues();

                try {
                    List<Organization> batchOfOrgs = ValueObjectsConverter.convertOrganizations(getOrganizationManagerInternal()
                            .search(getOrgSearchCriteriaByIds(batchOfIds), organizationService.getAllAttributes(),
                                    null));
                    orgList.addAll(batchOfOrgs);
                } catch (OrganizationManagerException e) {
                    logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizations ");
                    return orgList;
                } catch (AccessDeniedException e) {
                    logger.log(Level.FINE, " AccessDeniedException : while trying to find organizations ");
                    return orgList;
                }

                batcher.next();
            }

        }

        return orgList;
    }

    /**
     * Returns a list of zero or one organization. If getOrganization fails, it returns null, and
     * that null is added to the list.
     */
    public List<Organization> getOrganizationsByUser(User user) {
        List<Organization> result = new ArrayList();
        if (user.getOrganizationId() != null) {
            Organization organization = getOrganization(user.getOrganizationId());
            result.add(organization);
        }

        return result;
    }

    /**
     * Loads one organization with all attributes by id; failures are logged at FINE and give null.
     */
    public Organization getOrganization(Long organizationId) {
        try {
            return ValueObjectsConverter.convertOrganization(getOrganizationManagerInternal().getDetails(
                    String.valueOf(organizationId), organizationService.getAllAttributes(), false));
        } catch (OrganizationManagerException e) {
            logger.log(Level.FINE, " OrganizationManagerException : while trying to find organizationid: "
                    + organizationId);
        } catch (AccessDeniedException e) {
            logger.log(Level.FINE, " AccessDeniedException : while trying to find organizationid: " + organizationId);
        }

        return null;
    }

    /**
     * Concatenates the members of each organization in the given order. Ids are not deduplicated,
     * and an organization whose lookup fails adds nothing.
     */
    public List<Long> getUserIdsByOrganizations(List<Long> organizationIds) {
        List<Long> userIds = new ArrayList<Long>();

        if (organizationIds != null) {
            for (Long orgId : organizationIds) {
               userIds.addAll(getUserIdsByOrganization(orgId)); 
            }

        }

        return userIds;
    }

    /**
     * Asks only for USER_KEY for each member and converts each entity id to a Long. A null id or a
     * failed lookup gives an empty list.
     */
    public List<Long> getUserIdsByOrganization(Long orgId) {
        List<Long> userIds = new ArrayList<Long>();

        if (orgId != null) {
            Set<String> returnAttributes = new HashSet();
            returnAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());
            try {
                List<oracle.iam.identity.usermgmt.vo.User> users = getOrganizationManagerInternal()
                        .getOrganizationMembers(String.valueOf(orgId), returnAttributes, null, null);

                if (users != null) {
                    for (oracle.iam.identity.usermgmt.vo.User user : users) {
                        userIds.add(Long.valueOf(user.getEntityId()));
                    }
                }

            } catch (OrganizationManagerException e) {
                logger.log(Level.FINE, " OrganizationManagerException : while trying to find users by organizationid: "
                        + orgId);
            } catch (AccessDeniedException e) {
                logger.log(Level.FINE, " AccessDeniedException : while trying to find users by organizationid: " + orgId);
            }
        }

        return userIds;
    }

    /**
     * Returns the organization's certifier user id, read from ORG_CERTIFIER_USER_KEY, as a list of
     * zero or one element. A null org id, a missing attribute or an OrganizationManagerException
     * gives an empty list.
     */
    public List<Long> getOrganizationManagersAsList(Long orgId) {
        List<Long> userIds = new ArrayList<Long>();

        if (orgId != null) {
            try {
                Set<String> returnAttributes = new HashSet();
                returnAttributes.add(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY.getId());
                oracle.iam.identity.orgmgmt.vo.Organization oimOrg = getOrganizationManagerInternal().getDetails(
                        String.valueOf(orgId), returnAttributes, false);

                if ((oimOrg != null)
                        && (oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY
                                .getId()) != null)) {
                    Long certifierId = ValueObjectsConverter.getAttribute(
                            oimOrg.getAttribute(OrganizationManagerConstants.AttributeName.ORG_CERTIFIER_USER_KEY
                                    .getId()), Long.class);
                    userIds.add(certifierId);
                    logger.fine(new StringBuilder().append("found certifier user Id ").append(certifierId)
                            .append("for org id:").append(orgId).toString());
                } else {
                    logger.fine(new StringBuilder().append("no certifier user for org id:").append(orgId).toString());
                }
            } catch (OrganizationManagerException e) {
                logger.log(Level.FINE,
                        " OrganizationManagerException : while trying to find certifier user for organizationid: "
                                + orgId);
            }
        } else {
            logger.fine("org id is null");
        }
        return userIds;
    }

    /**
     * Returns null for a null or empty id list. getOrganizations(List) passes it one batch at a
     * time.
     */
    private SearchCriteria getOrgSearchCriteriaByIds(List<Long> organizationIds) {
        SearchCriteria sc = null;

        if ((organizationIds != null) && (!organizationIds.isEmpty())) {
            sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), organizationIds,
                    SearchCriteria.Operator.IN);
        }

        return sc;

    }

    /**
     * BEGINS_WITH combined with "%" is the search getOrganizations() uses to match organizations
     * of any name.
     */
    private SearchCriteria getOrgSearchCriteriaForAll() {
        SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), "%",
                SearchCriteria.Operator.BEGINS_WITH);

        return sc;
    }

    /**
     * Finds SOA composites whose certificationComposite property is "true" and keys them by
     * domain/compositeName. Composites with no DN, or whose DN string belongs to a disabled
     * workflow, are skipped. A non-empty search expression keeps only DNs that contain it,
     * ignoring case, so "cert" matches a DN containing "Cert"; a null or empty expression keeps
     * all. Any exception is wrapped through logAndConstructServerException.
     */
    public final Map<String, Composite> findComposites(String searchExpression) throws CertificationEngineException {
        String METHODNAME = "findCompositeNames";

        Map<String, Composite> compositeNames = new HashMap();
        WorkflowService wrkservice = (WorkflowService) Platform.getService(WorkflowService.class);
        try {
            List<Composite> compositeList = wrkservice.getAllSOACompositesByType(COMPOSITE_PROPERTY, "true");


            // Disabled workflows are collected into a set of DN strings once, so that each
            // composite is checked with one lookup.
            List<WorkflowDefinition> disabledWorkflows = wrkservice.getAllDisabledWorkflows();
            Set<String> disabledDNs = new HashSet<String>();
            for (WorkflowDefinition disabledWorkflow : disabledWorkflows) {
                disabledDNs.add(disabledWorkflow.getCompositeDN());
            }

            for (Composite composite : compositeList) {
                CompositeDN compositeDN = composite.getCompositeDN();
                if ((compositeDN != null) && (!disabledDNs.contains(compositeDN.getStringDN()))) {
                    boolean matches = true;

                    if ((searchExpression != null) && (!searchExpression.equalsIgnoreCase(""))) {
                        if (!compositeDN.getStringDN().toLowerCase()
                                .contains(searchExpression.toLowerCase())) {
                            matches = false; 
                        }
                    }

                    if (matches) {
                        // Different DN strings can share a domain and composite name, so only the
                        // first composite found for a key is kept.
                        String name = compositeDN.getDomainName() + "/" + compositeDN.getCompositeName();
                        if (!compositeNames.containsKey(name)) {
                            compositeNames.put(name, composite);
                        }
                    }
                }
            }

            return compositeNames;
        } catch (Exception e) {
            CertificationEngineException ex = logAndConstructServerException(CLASSNAME, "findCompositeNames", e);


            throw ex;
        }
    }


    /**
     * Injection points for the services used by the instance methods; each must be set before the
     * methods that read it are called.
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setUserService(UserService userService) {
        this.userService = userService;
    }

    public void setRoleService(RoleService roleService) {
        this.roleService = roleService;
    }

    public void setPolicyService(PolicyService policyService) {
        this.policyService = policyService;
    }

    public void setAccountService(AccountService accountService) {
        this.accountService = accountService;
    }

    public void setCertificationTaskManager(CertificationTaskManager certificationTaskManager) {
        this.certificationTaskManager = certificationTaskManager;
    }

    /**
     * Fetches the internal user manager from Platform on first use and reuses it after that.
     */
    private UserManagerInternal getUserManagerInternal() {
        if (this.userManagerInternal == null) {
            this.userManagerInternal = ((UserManagerInternal) Platform.getService(UserManagerInternal.class));
        }
        return this.userManagerInternal;
    }

    /**
     * Fetches the internal organization manager from Platform on first use and reuses it after
     * that.
     */
    private OrganizationManagerInternal getOrganizationManagerInternal() {
        if (this.organizationManagerInternal == null) {
            this.organizationManagerInternal = ((OrganizationManagerInternal) Platform
                    .getService(OrganizationManagerInternal.class));
        }
        return this.organizationManagerInternal;
    }
}
