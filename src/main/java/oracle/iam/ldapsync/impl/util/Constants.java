/*
 * Collects the string constants used by LDAP reconciliation: property and parameter keys, entity
 * and reconciliation profile names, attribute names, IT resource parameter labels, scheduled job
 * names and a logger name. The class holds no state and runs no code. Every field is a public
 * static final String with a literal value, so Java inlines each value into the classes that read
 * it, and changing a value requires recompiling those classes.
 */
package oracle.iam.ldapsync.impl.util;

/**
 * Constants for LDAP reconciliation
 */
public class Constants {

    public static final String ATTR_RESERVE_SYSTEM_PROPERY = "XL.IsUsrAttribReservEnabled";
    public static final String LDAP_EVALUATE_CONTAINER_RULES_FOR_MODIFY = "LDAPEvaluateContainerRulesForModify";
    public static final String LDAP_ENTITY_DN_PARAMETER_NAME = "LDAP DN";
    public static final String LDAP_RESERVED_ID = "ldapReservedId";
    public static final String RESERVED_ENTITY_ID = "reservedentityid";
    
    public static final String ENTITY_CONTAINER = "container";
    /**
     * LDAP_USER_ENTITY_NAME and LDAP_USER_RECON_PROFILE_NAME both hold "LDAPUser", and
     * LDAP_ROLE_ENTITY_NAME and LDAP_ROLE_RECON_PROFILE_NAME both hold "LDAPRole", so an equality
     * check cannot tell either pair apart.
     */
    public static final String LDAP_USER_ENTITY_NAME = "LDAPUser";
    public static final String LDAP_USER_RECON_PROFILE_NAME = "LDAPUser";

    public static final String LDAP_ROLE_ENTITY_NAME = "LDAPRole";
    public static final String LDAP_RECON_MEMEBERSHIP_PROFILE_NAME = "LDAPRoleMembership";
    public static final String RECON_PROFILE_NAME_KEY = "profileName";

    public static final String LDAP_ROLE_ROLE_ENTITY_NAME = "LDAPRoleRole";
    public static final String LDAP_ROLE_USER_ENTITY_NAME = "LDAPRoleUser";
    public static final String LDAP_ROLE_RECON_PROFILE_NAME = "LDAPRole";
    public static final String LDAP_RECON_HEIRARCHY_PROFILE_NAME = "LDAPRoleHierarchy";

    public static final String CONTAINER_DESC_MAP_CACHE_KEY = "LDAPContainerDescMap";

    public static final String FIRST_PAGE = "firstPage";
    public static final String COOKIE = "cookie";
    public static final String OOTB_ROLES_CATEGORY = "OIM Roles";

    /* attributes */
    public static final String LOCK_STATUS = "usr_locked";
    public static final String USER_STATUS = "User Status";
    public static final String CHANGELOG_ATTR = "Changelog Identifier";
    /**
     * In java.text.SimpleDateFormat pattern letters, this is a four-digit year, a two-digit month
     * and day, a 24-hour clock from HH, and z for the time zone's short name, with the slashes,
     * spaces and colons required literally when parsing.
     */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm:ss z";
    public static final String EMPTY_STRING = "";
    public static final String ERROR_MESSAGE_SEPERATOR = ":";

    public static final String RDN_KEY = "rdnattribute";

    public static final String EXCLUDE_ENTITY_EXPR_KEY = "excludeEntityFilter";
    public static final String EXCLUDE_ENTITY_ACTNS_KEY = "excludeEntityActions";
    public static final String COMMON_NAME = "Common Name";
    public static final String DN = "dn";
    public static final String CN = "cn";
    public static final String SCOPE = "scope";
    public static final String EXISTING_DATA = "EXISTING_DATA";
    public static final String BUSINESS_CATEGORY = "businesscategory";
    public static final String STANDARD_SEEDING_DESCRIPTION = "Seeded from Directory";
    public static final String DEFAULT_ROLE_CATEGORY = "Default";
    public static final String FA_ADMINISTRATORS_ROLE_SYSTEM_PROPERTY = "FA.AdministratorsRole";
    public static final String ACCOUNT_ENABLE_ATTR = "orclaccountenabled";
    /**
     * Both flag values are one-character strings, not numbers, so any comparison against them has
     * to be on text equal to exactly "1" or "0".
     */
    public static final String ACCOUNT_ENABLED_VAL = "1";
    public static final String ACCOUNT_DISABLED_VAL = "0";

    /**
     * These keys join labels with dots, and IT_RESOURCE_PARAM_VALUE begins with "IT Resource."
     * while the others begin with "IT Resources", so each spelling has to stay exactly as written.
     */
    public static final String IT_RESOURCE_NAME_KEY = "IT Resources.Name";
    public static final String DIRECTORY_SERVER = "Directory Server";
    public static final String IT_RESOURCE_KEY = "IT Resources.Key";
    public static final String IT_RESOURCE_PARAM = "IT Resources Type Parameter.Name";
    public static final String IT_RESOURCE_PARAM_VALUE = "IT Resource.Parameter.Value";
    public static final String SEARCH_BASE = "Search Base";
    public static final String RECON_SEARCH_BASE = "Reconciliation Search Base";
    public static final String ROLE_RECON_SEARCH_FILTER = "Reconciliation Role Search Filter";
    public static final String USER_RECON_SEARCH_FILTER = "Reconciliation User Search Filter";
    public static final String RECON_SEARCH_FILTER = "Reconciliation Search Filter";
    public static final String OIM_USER_TYPE_ATTR = "OIM User Type";
    public static final String OIM_EMPLOYEE_TYPE_ATTR = "OIM Employee Type";
    public static final String BATCH_SIZE_ATTR = "Batch Size";
    /**
     * Each _ATTR value below pairs with the _JOB value of the same prefix and differs only in its
     * leading word; for example USER_DEL_FULL_RECON_ATTR is "Run User Delete Full Reconciliation"
     * and USER_DEL_FULL_RECON_JOB is "LDAP User Delete Full Reconciliation".
     */
    public static final String USER_FULL_RECON_ATTR = "Run User Create and Update Full Reconciliation";
    public static final String USER_DEL_FULL_RECON_ATTR = "Run User Delete Full Reconciliation";
    public static final String ROLE_FULL_RECON_ATTR = "Run Role Create and Update Full Reconciliation";
    public static final String ROLE_DEL_FULL_RECON_ATTR = "Run Role Delete Full Reconciliation";
    public static final String ROLE_HIER_FULL_RECON_ATTR = "Run Role Hierarchy Full Reconciliation";
    public static final String ROLE_MEMB_FULL_RECON_ATTR = "Run Role Membership Full Reconciliation";
    public static final String USER_FULL_RECON_JOB = "LDAP User Create and Update Full Reconciliation";
    public static final String USER_DEL_FULL_RECON_JOB = "LDAP User Delete Full Reconciliation";
    public static final String ROLE_FULL_RECON_JOB = "LDAP Role Create and Update Full Reconciliation";
    public static final String ROLE_DEL_FULL_RECON_JOB = "LDAP Role Delete Full Reconciliation";
    public static final String ROLE_HIER_FULL_RECON_JOB = "LDAP Role Hierarchy Full Reconciliation";
    public static final String ROLE_MEMB_FULL_RECON_JOB = "LDAP Role Membership Full Reconciliation";
    public static final String OIM_ORG_NAME_ATTR = "OIM User Organization Name";
    /**
     * LDAPReconBatchLogger passes this value to SuperLogger.getLogger as the name of its failure
     * logger.
     */
    public static final String RECON_LDAP_FAILED_LOGFILE = "oracle.recon.ldap.failed.logger";

}
