/*
 * Validates role create, modify, rule-change and delete requests before the orchestration applies
 * them, and rejects bad input by throwing ValidationFailedException with an error code. The two
 * orchestration entry points read the operation, drop operations outside the supported set, adjust
 * tenant parameters, and send each role's parameter map to the shared per-role validate method.
 * That method runs a fixed chain of checks: read-only attributes, built-in role limits, referenced
 * keys, email, parent link, name rules, locales, allowed values and lengths. Delete requests are
 * checked separately for links that would block removal. initialize must run first, because most
 * checks use the config and entity managers it fetches.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Operations.tcAccessPolicyOperationsIntf;
import Thor.API.Operations.tcGroupOperationsIntf;
import Thor.API.tcResultSet;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import javax.sql.DataSource;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.impl.RoleManagerSearch;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.LDAPContainerMapper;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;

public class RoleValidationHandler
        implements ValidationHandler {
    /**
     * Selects the role attribute definitions from the config manager; getPossibleValues,
     * checkValidValues and checkAttributesLength all look attributes up in this map.
     */
    private static final Constants.Entity CONFIG_ROLE = Constants.Entity.ROLE;
    /**
     * Selects the user attribute definitions, against which membership search rules are validated,
     * since such rules select users.
     */
    private static final Constants.Entity CONFIG_USER = Constants.Entity.USER;
    private static final String DEFAULT_PLUGIN = "oracle.iam.ldapsync.impl.DefaultLDAPContainerMapper";
    private static final String DB_QUERIES_SQL = "META-INF/LDAPSyncQueries.sql";
    private static final String ACCESS_POLICY_KEY = "Access Policies.Key";
    /**
     * Code used whenever an unexpected exception is logged and wrapped, so callers see one error
     * code for any internal failure.
     */
    protected static String genericValidationErrCode = "IAM-3056104";

    /**
     * Both managers are set only by initialize; a validate call made before initialize fails on
     * these null references, and the entry points then wrap that failure with the generic code.
     */
    private ConfigManagerInternal m_configManager;
    private EntityManager m_entityManager;
    /**
     * Fetched lazily by getLegacyGroupManager, so only delete checks that reach the access-policy
     * lookup pay for it.
     */
    private tcGroupOperationsIntf m_legacyGroupManager;

    /**
     * Operations this handler validates; both entry points return at once, with no checks, for any
     * other operation.
     */
    private static Set<String> operationSuppored = new HashSet<String>();

    static {
        operationSuppored.add("CREATE");
        operationSuppored.add("MODIFY");
        operationSuppored.add("MODIFY_RULE");
        operationSuppored.add("DELETE");
    }

    /**
     * The args map is not read; the handler only pulls its two platform services.
     */
    public void initialize(HashMap<String, String> args) {
        m_configManager = (ConfigManagerInternal)Platform.getService(ConfigManagerInternal.class);
        m_entityManager = (EntityManager)Platform.getService(EntityManager.class);
    }

    private tcGroupOperationsIntf getLegacyGroupManager() {
        // First use stores the service in the field, and later calls reuse the same instance.
        if (this.m_legacyGroupManager == null) {
            this.m_legacyGroupManager = (tcGroupOperationsIntf)Platform.getService(tcGroupOperationsIntf.class);
        }
        return this.m_legacyGroupManager;
    }

    /**
     * Bulk entry point: entityIds and the parameter array are index-aligned, so entityIds[i] is
     * validated with paramsList[i].
     */
    public void validate(long processId, long eventId, BulkOrchestration orchestration) throws ValidationException,
            ValidationFailedException {
        String METHOD_NAME = "validate (bulk)";
        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{Long.valueOf(processId), Long.valueOf(eventId)});
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String[] entityIds = target.getAllEntityId();

            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityIds = " + Arrays.toString(entityIds));

            // Returning here also skips the orchestration logging at the end.
            if (!operationSuppored.contains(operation)) {
                return;
            }

            if (operation.equalsIgnoreCase("CREATE")) {
            } else if (operation.equalsIgnoreCase("MODIFY")) {
                HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
                for (int i = 0; i < paramsList.length; i++) {
                    HashMap<String, Object> params = paramsList[i];
                    // In a bulk modify with two or more parameter sets, any set that carries the
                    // role name fails with IAM-3056124, so a rename is accepted only in a one-role
                    // bulk. A single set with a name is allowed through to the normal checks.
                    if ((paramsList.length > 1) && (params.containsKey(RoleManagerUtils.getRoleNameAttribute()))) {
                        throw RoleManagerUtils.createValidationFailedException("IAM-3056124",
                                new Object[]{RoleManagerUtils.getRoleNameAttribute()});
                    }
                    validate(orchestration, entityType, entityIds[i], params);
                }
            } else if (operation.equalsIgnoreCase("DELETE")) {
                HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);

                // The force-unlink flag comes from the first parameter set only and applies to
                // every role in the batch; if the array is empty it stays false.
                boolean forceUnlink = false;
                if (paramsList.length > 0) {
                    Object unlink = paramsList[0].get("Force Unlink");
                    if (unlink != null) {
                        // A Boolean is used as is; a String counts as true when it is "1" or
                        // "true" in any case, so "TRUE" gives true and "yes" gives false. Any
                        // other type leaves the flag false.
                        if ((unlink instanceof Boolean)) {
                            forceUnlink = ((Boolean)unlink).booleanValue();
                        } else if ((unlink instanceof String)) {
                            if (((String)unlink).equals("1")) {
                                forceUnlink = true;
                            } else {
                                forceUnlink = ((String)unlink).equalsIgnoreCase("true");
                            }
                        }
                    }
                }
                // Every role is checked for blocking links as one set before any per-role
                // validation; the per-role calls below pass null params, so they reach only the
                // required-parameter check.
                Set<Entity> entities = RoleManagerUtils.getRoleEntities(Arrays.asList(entityIds));
                validateDelete(entities, forceUnlink);

                for (int i = 0; i < entityIds.length; i++) {
                    String entityId = entityIds[i];
                    validate(orchestration, entityType, entityId, null);
                }
            }
        } catch (ValidationFailedException e) {
            throw e;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
            throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
        }
        // The orchestration log and end-of-method log run only when validation completes without
        // an exception.
        Utils.logOrchestration(orchestration, "RoleValidationActionHandler");
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
    }

    /**
     * Single-role entry point; tenant parameters are adjusted before the shared checks, so those
     * checks see the final parameter set.
     */
    public void validate(long processId, long eventId, Orchestration orchestration) throws ValidationException,
            ValidationFailedException {
        String METHOD_NAME = "validate";
        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{Long.valueOf(processId), Long.valueOf(eventId)});
        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();

            String entityId = target.getEntityId();

            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "entityId = " + entityId);

            if (!operationSuppored.contains(operation)) {
                return;
            }

            // In multitenant mode a create gets the tenant name derived from the supplied tenant
            // id, which later name generation and uniqueness checks read from the parameters.
            if ((Utils.isMTFriendly()) && (operation.equalsIgnoreCase("CREATE"))) {
                String tenantName = null;
                String tenantId = (String)orchestration.getParameters().get(RoleManagerUtils.getTenantIdAttribute());
                tenantName = Utils.getTenantName(tenantId);
                orchestration.addParameter(RoleManagerUtils.getTenantNameAttribute(), tenantName);
            }

            // The tenant id is stripped whenever multitenancy is off and on every modify, so it is
            // kept only on a multitenant create.
            if ((!Utils.isMTFriendly()) || (operation.equalsIgnoreCase("MODIFY"))) {
                orchestration.deleteParameter(RoleManagerUtils.getTenantIdAttribute());
            }

            if ((operation.equalsIgnoreCase("CREATE")) ||
                    (operation.equalsIgnoreCase("MODIFY"))) {
                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
                validate(orchestration, entityType, entityId, params);
            } else if (operation.equalsIgnoreCase("MODIFY_RULE")) {
                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
                // A rule may arrive as a String to parse or as a SearchRule object; both are
                // turned into a user-entity rule and then validated against user attributes. Any
                // other type reaches the cast in the else branch.
                Object userMembershipRule = params.get(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
                SearchRule newUserMembershipRule = null;
                if ((userMembershipRule instanceof String)) {
                    newUserMembershipRule = SearchRuleUtils.getSearchRule((String)userMembershipRule, "User");
                } else {
                    newUserMembershipRule = SearchRuleUtils.convertSearchRule((SearchRule)userMembershipRule, "User");
                }
                Utils.validateSearchRule(newUserMembershipRule, CONFIG_USER);
            } else if (operation.equalsIgnoreCase("DELETE")) {
                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);

                // Same force-unlink parsing as the bulk path: a Boolean as is, "1" or a
                // case-insensitive "true" give true, and anything else gives false.
                Boolean forceUnlink = Boolean.valueOf(false);
                Object unlink = params.get("Force Unlink");
                if (unlink != null) {
                    if ((unlink instanceof Boolean)) {
                        forceUnlink = (Boolean)unlink;
                    } else if ((unlink instanceof String)) {
                        if (((String)unlink).equals("1")) {
                            forceUnlink = Boolean.valueOf(true);
                        } else {
                            forceUnlink = Boolean.valueOf(((String)unlink).equalsIgnoreCase("true"));
                        }
                    }
                }
                // The single role is wrapped in a set so it goes through the same delete check as
                // a batch; a set of one is blocked whenever that role has any link.
                Entity entity = RoleManagerUtils.getRoleEntity(entityId);
                Set<Entity> entities = new HashSet<Entity>();
                entities.add(entity);
                validateDelete(entities, forceUnlink.booleanValue());

                validate(orchestration, entityType, entityId, null);
            }
        } catch (ValidationFailedException e) {
            throw e;
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
            throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
        }
        Utils.logOrchestration(orchestration, "RoleValidationActionHandler");
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
    }

    /**
     * Shared per-role check used by both entry points; params may be null only on a delete, which
     * falls into the final else and returns right after the required-parameter check.
     */
    public void validate(AbstractGenericOrchestration orchestration, String entityType, String entityId, HashMap<String, Object> params)
            throws Exception {
        String METHOD_NAME = "validate";
        String operation = orchestration.getOperation();

        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{operation, entityId});

        RoleManagerUtils.checkRequiredParameters(entityType, operation, params);

        Entity role = null;
        String roleName = null;
        Object roleDisplayName = null;
        boolean checkRoleNameUniqueness = false;
        Serializable accessPolicies = null;
        Serializable entityPubs = null;
        SearchRule userMembershipRule = null;
        Catalog catalogAttributes = null;
        // These four values feed validateRoleAdditionalAttributes; each stays null when params is
        // null or the key is absent, and that check skips the ones left null.
        if (params != null) {
            accessPolicies = (Serializable)params.get("Access Policies");
            entityPubs = (Serializable)params.get("Organizations Published To");
            userMembershipRule = (SearchRule)params.get(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
            catalogAttributes = (Catalog)params.get("Catalog Attributes");
        }

        // A create always checks name uniqueness, since no stored role exists to compare the new
        // name with.
        if (operation.equalsIgnoreCase("CREATE")) {
            roleName = RoleManagerUtils.getRoleName(params);
            checkRoleNameUniqueness = true;
            validateRoleAdditionalAttributes(entityId, accessPolicies, entityPubs, userMembershipRule, catalogAttributes);

        } else if (operation.equalsIgnoreCase("MODIFY")) {
            // A failed lookup is ignored and the role is left null, so a modify of a role that
            // cannot be found returns without any further checks.
            try {
                role = this.m_entityManager.findEntity("Role", entityId);
            } catch (Exception e) {
            }
            if (role == null) {
                return;
            }
            roleName = RoleManagerUtils.getRoleName(params);
            // In multitenant mode the new name is combined with the stored role's tenant before
            // the comparison, so it is compared in the same tenant-qualified form as the old name.
            if (Utils.isMTFriendly()) {
                String tenantName = RoleManagerUtils.getTenantName(role);
                orchestration.addParameter(RoleManagerUtils.getTenantNameAttribute(), tenantName);

                roleName = Utils.generateName(tenantName, roleName);
            }
            String oldRoleName = RoleManagerUtils.getRoleName(role);
            // On modify, uniqueness is checked only when a new name is given and differs from the
            // stored one; a null name, meaning no rename, skips it.
            if ((roleName != null) && (!roleName.equals(oldRoleName))) {
                checkRoleNameUniqueness = true;
            }

            if (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
                roleDisplayName = params.get(RoleManagerConstants.ROLE_DISPLAY_NAME);
                // Built-in roles skip the empty-name test here; validateOOTBRoles applies its own
                // display-name rules to them.
                if (!RoleManagerUtils.isOOTBRole(role)) {
                    validateDisplayName(roleDisplayName);
                }
            }

            validateRoleAdditionalAttributes(entityId, accessPolicies, entityPubs, userMembershipRule, catalogAttributes);
        } else {
            return;
        }

        // Order matters: read-only and built-in checks reject forbidden changes before keys,
        // parent link and name are looked up; role is still null on create, which later checks
        // depend on.
        checkReadOnlyAttributes(params);

        validateOOTBRoles(role, operation, params);

        checkKeys(params);

        validateEmail((String)params.get(RoleManagerConstants.ROLE_EMAIL));

        validateParentRoleKey(roleName, role, params);

        validateRoleName(roleName, entityId, params, checkRoleNameUniqueness, operation);

        ValidationHandlerUtils.validateMultipleValueLocaleCodes(params, CONFIG_ROLE);

        checkValidValues(params);

        checkAttributesLength(params);
        // Every String-valued parameter is also checked against its attribute's list of allowed
        // values, if one is defined; values of other types are skipped here.
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if ((value != null) && ((value instanceof String))) {
                validateForPossibleValues(key, value.toString());
            }
        }

        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
    }

    /**
     * Checks a requested parent link: when the parent-key operation is DELETE the link must
     * already exist (IAM-3056136), otherwise it must not exist yet (IAM-3056135) before the
     * remaining relationship checks run.
     */
    public void validateParentRoleKey(String roleName, Entity role, HashMap<String, Object> params)
            throws Exception {
        String roleParentKey = RoleManagerUtils.getRoleParentKey(params);
        // Both a real null and the literal text "null" mean no parent change was requested.
        if ((roleParentKey == null) || (roleParentKey.equals("null"))) {
            return;
        }

        // The parent is looked up before the create/modify split, so on create the parent key is
        // still resolved even though the link checks below are skipped.
        Entity parentRole = RoleManagerUtils.getRoleEntity(roleParentKey);

        // On create, role is null and no stored child key exists yet, so no link checks run.
        if (role == null) {
            return;
        }
        String roleChildKey = role.getID();
        RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();

        String operation = RoleManagerUtils.getRoleParentKeyOperation(params);
        // The child key comes from the stored role and the parent key from the parameters; the
        // false argument is passed to both isRoleParent calls, so the add and remove paths ask the
        // same question.
        if ((operation != null) && (operation.equals("DELETE"))) {
            if (!m_roleManagerInternal.isRoleParent(roleParentKey, roleChildKey, false)) {
                throw RoleManagerUtils.createValidationFailedException("IAM-3056136", new Object[]{roleParentKey, roleChildKey});
            }
        } else if (m_roleManagerInternal.isRoleParent(roleParentKey, roleChildKey, false)) {
            throw RoleManagerUtils.createValidationFailedException("IAM-3056135", new Object[]{roleParentKey, roleChildKey});
        } else {
            // Only reached for a new link; hands the rest of the relationship checks to the shared
            // utility, with the role name as given.
            RoleManagerUtils.addRoleRelationshipValidationCheck(roleName, role, parentRole, this.m_entityManager);
        }
    }

    public boolean isRoleAssociatedWithMembershipRule(String roleKey) {
        String METHOD_NAME = "isRoleAssociatedWithMembershipRule";
        boolean isRoleAssociatedWithMembershipRule = false;
        // The membership rule lookup is switched off, so this always reports false.
        boolean CHECK_THAT_ROLE_HAS_RULE = false;
        // Since the flag is a local constant set to false, the rule lookup and its error logging
        // below never run.
        if (CHECK_THAT_ROLE_HAS_RULE) {
            RoleManagerInternal m_roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
            try {
                SearchRule sr = m_roleManagerInternal.getUserMembershipRule(roleKey);
                if (sr != null) {
                    isRoleAssociatedWithMembershipRule = true;
                }
            } catch (Exception e) {
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e);
            }
        }
        return isRoleAssociatedWithMembershipRule;
    }

    /**
     * Reports true when the legacy group API returns at least one provisioning policy row for the
     * numeric role key. Every failure, including a non-numeric key such as "abc" that fails
     * Long.parseLong, is logged and reported as false, so lookup errors do not block a delete.
     */
    public boolean isRoleAssociatedWithAccessPolicy(String roleKey) {
        String METHOD_NAME = "isRoleAssociatedWithAccessPolicy";
        try {
            tcResultSet rSet = getLegacyGroupManager().getAssignedProvisionPolicies(Long.parseLong(roleKey));
            if (rSet.getRowCount() <= 0) {
                return false;
            }
            return true;
        } catch (NumberFormatException e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e);
            return false;
        } catch (tcAPIException e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e);
            return false;
        } catch (tcGroupNotFoundException e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, e.getMessage(), e);
        }
        return false;
    }

    /**
     * Returns without throwing when the delete may go ahead; forceUnlink skips every check,
     * including the built-in role check.
     */
    public void validateDelete(Set<Entity> entities, boolean forceUnlink) {
        if (forceUnlink) {
            return;
        }
        String METHOD_NAME = "validateDelete";

        // Any built-in role in the set rejects the whole request at once with IAM-3056151, before
        // any link lookups.
        for (Entity entity : entities) {
            if (RoleManagerUtils.isOOTBRole(entity)) {
                String errCode = "IAM-3056151";
                throw RoleManagerUtils.createValidationFailedException(errCode);
            }
        }
        // errorCount counts blocked roles and errorEntity keeps the last one found, whose display
        // name goes into the final error message.
        Entity errorEntity = null;
        int errorCount = 0;
        for (Entity entity : entities) {
            try {
                // Tests run in order: parents, children, member users, access policies, membership
                // rule; the first link found marks the role blocked, and later tests are skipped
                // for it.
                List<Entity> parents = RoleManagerUtils.getDirectRoleParents(entity, this.m_entityManager);
                if (parents.size() > 0) {
                    errorEntity = entity;
                    errorCount++;
                } else {
                    List<Entity> children = RoleManagerUtils.getDirectRoleChildren(entity, this.m_entityManager);
                    if (children.size() > 0) {
                        errorEntity = entity;
                        errorCount++;
                    } else {
                        List<Entity> memberUsers = RoleManagerUtils.getDirectRoleMembers(entity, this.m_entityManager);
                        if (memberUsers.size() > 0) {
                            errorEntity = entity;
                            errorCount++;
                        } else if (isRoleAssociatedWithAccessPolicy(entity.getID())) {
                            errorEntity = entity;
                            errorCount++;
                        } else if (isRoleAssociatedWithMembershipRule(entity.getID())) {
                            errorEntity = entity;
                            errorCount++;
                        }
                    }
                }
            } catch (Exception e) {
                // A lookup failure counts the role as blocked; if that makes every role in the set
                // blocked, the exception is logged and wrapped with the generic code instead of
                // the link error.
                errorEntity = entity;
                errorCount++;
                if (errorCount == entities.size()) {
                    RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
                    throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
                }
            }
        }
        // The request is rejected only when every role is blocked. For example, with three roles
        // of which two have members, errorCount is 2, not 3, and no error is thrown here.
        if (errorCount == entities.size()) {
            String roleDisplayName = RoleManagerUtils.getRoleDisplayName(errorEntity);
            throw RoleManagerUtils.createValidationFailedException("IAM-3056126", new Object[]{roleDisplayName});
        }
    }

    /**
     * Key, data level, LDAP DN and LDAP GUID may never be supplied; checkReadOnlyAttribute rejects
     * each one found in params.
     */
    public void checkReadOnlyAttributes(HashMap<String, Object> params) {
        RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_KEY, params);
        RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.RoleAttributeName.DATA_LEVEL.getId(), params);

        // Unique name and namespace may be supplied only when the current context is
        // reconciliation; with no context or any other context they count as read-only.
        ContextManager.ContextTypes ct = ContextManager.getContextType();
        if ((ct == null) || (ct != ContextManager.ContextTypes.RECON)) {
            RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_UNIQUE_NAME, params);
            RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_NAMESPACE, params);
        }

        RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_LDAP_DN, params);
        RoleManagerUtils.checkReadOnlyAttribute(RoleManagerConstants.ROLE_LDAP_GUID, params);
    }

    /**
     * Applies only to a modify of a built-in role: the name may not change, the display name may
     * change only through a locale map without a "base" entry, and the category key must stay the
     * same. On create role is null, and the operation test short-circuits before it is inspected.
     */
    public void validateOOTBRoles(Entity role, String operation, HashMap<String, Object> params) {
        if ((operation.equalsIgnoreCase("MODIFY")) &&
                (RoleManagerUtils.isOOTBRole(role))) {
            String METHOD_NAME = "validateOOTBRoles";

            String errorAttr = null;

            if (params.containsKey(RoleManagerConstants.ROLE_NAME)) {
                String roleName = RoleManagerUtils.getRoleName(params);
                String oldRoleName = RoleManagerUtils.getRoleName(role);

                // The name counts as changed when the new name is null or differs from the stored
                // name, so clearing it is rejected too.
                if ((roleName == null) || (!oldRoleName.equals(roleName))) {
                    errorAttr = RoleManagerConstants.ROLE_NAME;
                }
            }

            if (errorAttr == null) {
                if (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
                    Object newRoleDisplayName = params.get(RoleManagerConstants.ROLE_DISPLAY_NAME);
                    // A locale map with a "base" key would change the base display name and is
                    // rejected; a map of other locales only is accepted.
                    if ((newRoleDisplayName instanceof Map)) {
                        Map<String, Object> newRoleDisplayNameMap = (Map)newRoleDisplayName;
                        if (newRoleDisplayNameMap.containsKey("base")) {
                            errorAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
                        }
                    }

                    // A plain String or null would replace the whole display name, so both are
                    // rejected.
                    if ((newRoleDisplayName instanceof String) || (newRoleDisplayName == null)) {
                        errorAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
                    }
                }

            }

            if (errorAttr == null) {
                if (params.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)) {
                    // Both sides are compared as text, since a value concatenated with an empty
                    // string becomes text. A stored key of 3 and a supplied "3" or Long 3 both
                    // give "3" and pass, and two nulls both become "null" and also match.
                    String roleCategoryKey = role.getAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY) + "";
                    String oldRoleCategoryKey = params.get(RoleManagerConstants.ROLE_CATEGORY_KEY) + "";

                    if ((roleCategoryKey == null) || (!oldRoleCategoryKey.equals(roleCategoryKey))) {
                        errorAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
                    }
                }

            }

            // Only the first failing attribute is reported: a display-name change gives
            // IAM-3056150 and any other change gives IAM-3056139.
            if (errorAttr != null) {
                String errCode = null;
                if (errorAttr.equals(RoleManagerConstants.ROLE_DISPLAY_NAME)) {
                    errCode = "IAM-3056150";
                } else {
                    errCode = "IAM-3056139";
                }
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode);
                throw RoleManagerUtils.createValidationFailedException(errCode);
            }
        }
    }

    /**
     * The looked-up category is not kept; the call is made only for the lookup itself.
     */
    public void checkRoleCategory(Object roleCategory) {
        RoleManagerUtils.getRoleCategoryEntity(roleCategory.toString());
    }

    /**
     * Only a category key or owner key that is present is looked up; null or absent keys are
     * skipped, and the lookup results are not kept.
     */
    public void checkKeys(HashMap<String, Object> params) {
        String targetAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
        Object roleCategoryKey = params.get(targetAttr);
        if (roleCategoryKey != null) {
            checkRoleCategory(roleCategoryKey);
        }

        targetAttr = RoleManagerConstants.ROLE_OWNER_KEY;
        Object roleOwnerKey = params.get(targetAttr);
        if (roleOwnerKey != null) {
            RoleManagerUtils.getUserEntity(roleOwnerKey.toString());
        }
    }

    /**
     * Always true here, which sends the container-uniqueness check through the unique-name search;
     * an override returning false switches it to the name-plus-namespace comparison.
     */
    public boolean mustCheckRoleUniqueName() {
        return true;
    }

    /**
     * When LDAP sync is on, the role name plus the role container DN must fit in 255 characters.
     * For example, a 200-character name in a 60-character container DN gives 260 and fails with
     * the generic code.
     */
    protected void checkRoleNameLength(String roleName, HashMap<String, Object> params) {
        String METHOD_NAME = "checkRoleNameLength";

        // With LDAP sync off there is no LDAP limit to enforce, so the check returns after an info
        // log.
        if (!RoleManagerUtils.isLDAPSyncProviderEnabled()) {
            RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "RoleValidationHandler.checkRoleName NO LDAP for " + roleName);
            return;
        }
        int LDAP_MAX_ROLE_NAME = 255;
        boolean passedValidation = true;
        try {
            PluginRegistry registry = PluginFramework.getPluginRegistry();

            String pID = getLDAPContainerMapper();

            LDAPContainerMapper mapper = (LDAPContainerMapper)registry.getPluginInstance(LDAPContainerMapper.class.getName(), pID);

            String roleContainerDN = mapper.getRoleContainerDN(params);

            if (roleName.length() + roleContainerDN.length() > LDAP_MAX_ROLE_NAME) {
                RoleManagerUtils.logger(Level.INFO, getClass().getName(), METHOD_NAME, "checkRoleName failed validation : " + roleName.length() +
                        " + DN length: " + roleContainerDN.length());
                RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode);
                passedValidation = false;
            }
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
        }
        if (!passedValidation) {
            throw RoleManagerUtils.createValidationFailedException(genericValidationErrCode);
        }
    }

    /**
     * Returns the plugin id of the LDAP container mapper: the first column of the first row of the
     * configured query, or the default mapper class when the query returns no rows.
     */
    private String getLDAPContainerMapper()
            throws LDAPContainerMappingException {
        String METHOD_NAME = "getLDAPContainerMapper";
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String plugin = "oracle.iam.ldapsync.impl.DefaultLDAPContainerMapper";
        try {
            // The SQL text is read from a properties resource on the class path and selected by
            // the GET_LDAP_CONTAINER_MAPPER key.
            InputStream queriesIS = getClass().getClassLoader().getResourceAsStream("META-INF/LDAPSyncQueries.sql");

            Properties queries = new Properties();
            queries.load(queriesIS);
            queriesIS.close();

            DataSource ds = Platform.getOperationalDS();
            conn = ds.getConnection();

            String sqlStr = queries.getProperty("GET_LDAP_CONTAINER_MAPPER");

            stmt = conn.prepareStatement(sqlStr);
            rs = stmt.executeQuery();
            if (rs.next()) {
                plugin = rs.getString(1);
            }
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, "IAM_3010041", e);

            LDAPContainerMappingException lcme = new LDAPContainerMappingException(LRB.DEFAULT.getString("IAM-3010041"), e);

            lcme.setErrorCode("IAM-3010041");

            throw lcme;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception ex) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception ex) {
                }
            }
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                }
            }
        }

        return plugin;
    }

    /**
     * A null name means no name was supplied, so every name check is skipped; otherwise the name's
     * pattern and LDAP length are checked, then uniqueness under the configured mode when asked.
     */
    public void validateRoleName(String roleName, String entityId, HashMap<String, Object> params, boolean checkRoleNameUniqueness, String operation) {
        if (roleName == null) {
            return;
        }

        String METHOD_NAME = "validateRoleName";
        RoleManagerUtils.loggerBegin(getClass().getName(), METHOD_NAME, new Object[]{roleName, entityId});

        RoleManagerUtils.validateStringPattern(RoleManagerUtils.getRoleNameAttribute(), roleName, getClass().getName(), METHOD_NAME);

        checkRoleNameLength(roleName, params);

        if (checkRoleNameUniqueness) {
            RoleManagerSearch searcher = new RoleManagerSearch();
            SearchCriteria criteria;
            // HIERARCHY mode: a role whose stored record has a parent is checked only against that
            // parent's tree; otherwise any other top-level role with the same name is a clash
            // (IAM-3056117).
            if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(RoleManagerUtils.RoleNameUniquenessType.HIERARCHY)) {
                try {
                    Entity role = null;
                    if (entityId != null) {
                        try {
                            role = this.m_entityManager.findEntity("Role", entityId);
                        } catch (Exception e) {
                        }
                    }
                    if (role != null) {
                        Entity parentRole = RoleManagerUtils.getRoleParent(role, this.m_entityManager);

                        // The hierarchy check replaces the global search, so the method returns at
                        // once and skips the end log.
                        if (parentRole != null) {
                            RoleManagerUtils.checkHierarchyRoleNames(roleName, parentRole, this.m_entityManager);
                            return;
                        }
                    }
                    // In multitenant mode the search uses the tenant-qualified name, and the error
                    // message reports that qualified name as well.
                    if (Utils.isMTFriendly()) {
                        String tenantName = RoleManagerUtils.getTenantName(params);
                        roleName = Utils.generateName(tenantName, roleName);
                    }
                    criteria = new SearchCriteria(RoleManagerUtils.getRoleNameAttribute(), roleName, SearchCriteria.Operator.EQUAL);

                    List<Entity> matchedRoles = searcher.search(criteria, null, null);
                    for (Entity matchedRole : matchedRoles) {
                        // The role being modified may match its own name, so its own record is
                        // skipped.
                        if ((entityId != null) && (entityId.equals(matchedRole.getID()))) {
                            continue;
                        }
                        Entity parentRole = RoleManagerUtils.getRoleParent(matchedRole, this.m_entityManager);
                        // A match that has a parent lives inside some hierarchy and does not
                        // clash; only a match without a parent is a duplicate.
                        if (parentRole == null) {
                            throw RoleManagerUtils.createValidationFailedException("IAM-3056117", new Object[]{roleName});
                        }
                    }
                } catch (ValidationFailedException e) {
                    throw e;
                } catch (Exception e) {
                    RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
                    throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
                }
            } else if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(RoleManagerUtils.RoleNameUniquenessType.UNIQUE)) {

                if (Utils.isMTFriendly()) {
                    String tenantName = RoleManagerUtils.getTenantName(params);
                    roleName = Utils.generateName(tenantName, roleName);
                }
                criteria = new SearchCriteria(RoleManagerUtils.getRoleNameAttribute(), roleName, SearchCriteria.Operator.EQUAL);
                List<Entity> matchedRoles = searcher.search(criteria, null, null);
                for (Entity matchedRole : matchedRoles) {
                    if ((entityId != null) && (entityId.equals(matchedRole.getID()))) {
                        continue;
                    }
                    throw RoleManagerUtils.createValidationFailedException("IAM-3056132", new Object[]{roleName});
                }
            } else if (RoleManagerUtils.ROLE_NAME_UNIQUENESS.equals(RoleManagerUtils.RoleNameUniquenessType.CONTAINER)) {
                try {
                    Object namespace = null;
                    if (operation.equals("MODIFY")) {
                        Entity role = RoleManagerUtils.getRoleEntity(entityId);
                        namespace = RoleManagerUtils.getRoleNamespace(role, params);
                    } else {
                        namespace = RoleManagerUtils.getRoleNamespace(params);
                    }

                    RoleManagerUtils.debug(getClass().getName(), METHOD_NAME, "namespace = " + namespace);

                    Set<String> roleEntityAttrs = RoleManagerUtils.getEntityAttributes("Role");

                    boolean error = false;
                    if (mustCheckRoleUniqueName()) {
                        String roleUniqueName = null;
                        if (Utils.isMTFriendly()) {
                            String tenantName = RoleManagerUtils.getTenantName(params);
                            // The unique name is built from the name, namespace and, in
                            // multitenant mode, the tenant name, then searched for directly.
                            roleUniqueName = RoleManagerUtils.getRoleNameUnique(roleName, namespace, tenantName);
                        } else {
                            roleUniqueName = RoleManagerUtils.getRoleNameUnique(roleName, namespace);
                        }
                        criteria = new SearchCriteria(RoleManagerUtils.getRoleNameUniqueAttribute(), roleUniqueName, SearchCriteria.Operator.EQUAL);

                        List<Entity> matchedRoles = searcher.search(criteria, roleEntityAttrs, null);
                        for (Entity matchedRole : matchedRoles) {
                            // A match is skipped when it is the role itself or when its stored
                            // unique name differs from the built one ignoring case; the first
                            // other match sets error.
                            if (((entityId != null) && (entityId.equals(matchedRole.getID()))) || (!roleUniqueName
                                    .equalsIgnoreCase(matchedRole.getAttribute(RoleManagerUtils.getRoleNameUniqueAttribute())
                                            .toString()))) {
                                continue;
                            }
                            error = true;
                            break;
                        }
                    } else {
                        criteria = new SearchCriteria(RoleManagerUtils.getRoleNameAttribute(), roleName, SearchCriteria.Operator.EQUAL);

                        List<Entity> matchedRoles = searcher.search(criteria, roleEntityAttrs, null);
                        for (Entity matchedRole : matchedRoles) {
                            // Here a match must have exactly the same name, compared
                            // case-sensitively, and also the same namespace to count as a clash.
                            if (((entityId != null) && (entityId.equals(matchedRole.getID()))) || (!roleName
                                            .equals(matchedRole.getAttribute(RoleManagerUtils.getRoleNameAttribute())))) {
                                continue;
                            }
                            Object matchedRoleNamespace = RoleManagerUtils.getRoleNamespace(matchedRole, roleEntityAttrs);

                            if (matchedRoleNamespace.equals(namespace)) {
                                error = true;
                                break;
                            }
                        }
                    }

                    if (error) {
                        throw RoleManagerUtils.createValidationFailedException("IAM-3056127", new Object[]{roleName, namespace});
                    }
                } catch (ValidationFailedException e) {
                    throw e;
                } catch (Exception e) {
                    RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, genericValidationErrCode, e);
                    throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
                }
            }
        }
        RoleManagerUtils.loggerEnd(getClass().getName(), METHOD_NAME);
    }

    /**
     * A null email is allowed; only a supplied address is checked against the email pattern.
     */
    public void validateEmail(String email) {
        if (email == null) {
            return;
        }

        String METHOD_NAME = "validateEmail";

        RoleManagerUtils.validateEmailPattern(email, getClass().getName(), METHOD_NAME);
    }

    /**
     * An attribute with no list of allowed values accepts anything; otherwise the value must be
     * one of the list's keys, or IAM-3050056 names the value.
     */
    public void validateForPossibleValues(String searchAttrName, String searchAttrValue) {
        Set<Object> possibleValues = null;
        try {
            possibleValues = getPossibleValues(searchAttrName);
        } catch (ConfigManagerException e) {
            throw RoleManagerUtils.createValidationFailedException(e, genericValidationErrCode);
        }
        if ((possibleValues != null) && (possibleValues.size() > 0) && (!possibleValues.contains(searchAttrValue))) {
            throw RoleManagerUtils.createValidationFailedException("IAM-3050056", new Object[]{searchAttrValue});
        }
    }

    /**
     * Returns the keys of the attribute's possible-value map, or an empty set when the attribute
     * is unknown or has no such map.
     */
    public Set<Object> getPossibleValues(String attrName)
            throws ConfigManagerException {
        Set<Object> possibleValues = new HashSet<Object>();
        Map<String, AttributeDefinition> attributeDefinitionMap = this.m_configManager.getAttributes(CONFIG_ROLE);

        AttributeDefinition attrDef = (AttributeDefinition)attributeDefinitionMap.get(attrName);
        if ((attrDef != null) && (attrDef.getPossibleValues() != null)) {
            possibleValues.addAll(attrDef.getPossibleValues().keySet());
        }

        return possibleValues;
    }

    /**
     * Checks the locale keys of multilingual values: every key must be "base" or a configured
     * locale. All bad pairs are collected and reported together, so {"base": ..., "xx": ...} with
     * xx unknown adds the attribute to invalidAttrs and xx to invalidLocales.
     */
    public void checkValidValues(Map<String, Object> attrs) {
        String METHOD_NAME = "checkValidValues";
        try {
            Map<String, AttributeDefinition> attributeDefinitionMap = this.m_configManager.getAttributes(CONFIG_ROLE);

            StringBuilder messages = new StringBuilder();

            Set<String> localeCodeSet = RoleManagerUtils.getLocales();

            ArrayList<String> invalidAttrs = new ArrayList<String>();

            ArrayList<String> invalidLocales = new ArrayList<String>();
            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                String attrName = entry.getKey().toString();
                Object attrValue = entry.getValue();
                AttributeDefinition attrDef = (AttributeDefinition)attributeDefinitionMap.get(attrName);
                // Parameters that are not role attributes in the config, such as control keys, are
                // skipped.
                if (attrDef == null) {
                    continue;
                }

                // Email, role name and LDAP DN are never treated as multilingual; other attributes
                // are checked only when their value is a Map.
                if ((!attrName.equalsIgnoreCase(RoleManagerConstants.ROLE_EMAIL)) &&

                        (!attrName.equalsIgnoreCase(RoleManagerUtils.getRoleNameAttribute())) &&

                        (!attrName.equalsIgnoreCase("LDAP DN")) &&

                        (!(attrValue instanceof String)) && ((attrValue instanceof Map))) {
                    HashMap<String, Object> mlsMap = (HashMap)attrValue;
                    for (String localeCode : mlsMap.keySet()) {
                        if ((localeCode.equals("base")) ||
                                (localeCodeSet.contains(localeCode))) {
                            continue;
                        }

                        String errCode = "IAM-3050095";
                        RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, new Object[]{attrName, localeCode});

                        invalidAttrs.add(attrName);
                        invalidLocales.add(localeCode);
                    }
                }
            }
            if (invalidAttrs.size() > 0) {
                // The two lists are index-aligned, so entry i of each names one bad attribute and
                // locale pair.
                throw RoleManagerUtils.createValidationFailedException("IAM-3050095", new Object[]{invalidAttrs.toArray(), invalidLocales
                        .toArray()});
            }

            if (messages.length() > 0) {
                messages.deleteCharAt(messages.length() - 1);
                throw RoleManagerUtils
                        .createValidationFailedException("IAM-3050072", new Object[]{
                                messages.toString()});
            }
        } catch (ConfigManagerException e) {
            String errCode = "IAM-3050027";
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode);
            throw RoleManagerUtils.createValidationFailedException(e, errCode);
        }
    }

    /**
     * Checks each configured attribute against its maximum size, and for a locale map checks each
     * locale's value. For example, with a max size of 10, an 11-character value fails with
     * IAM-3050073, naming the attribute and the limit.
     */
    public void checkAttributesLength(Map<String, Object> attrs) {
        String METHOD_NAME = "checkAttributesLength";
        String errCode = "IAM-3050073";
        try {
            Map<String, AttributeDefinition> attributeDefinitionMap = this.m_configManager.getAttributes(CONFIG_ROLE);

            for (Map.Entry<String, Object> entry : attrs.entrySet()) {
                String attrName = entry.getKey().toString();
                AttributeDefinition attrDef = (AttributeDefinition)attributeDefinitionMap.get(attrName);
                if (attrDef == null) {
                    continue;
                }

                // Attributes with a list of allowed values, or with no max size, are left to other
                // checks.
                if ((!attrDef.getPossibleValues().isEmpty()) || (attrDef.getMaxSize() == null)) {
                    continue;
                }

                int maxLength = attrDef.getMaxSize().intValue();
                Object value = entry.getValue();
                if ((value instanceof String)) {
                    if (value.toString().length() > maxLength) {
                        Object[] errData = {attrName, Integer.valueOf(maxLength)};
                        RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
                        throw RoleManagerUtils.createValidationFailedException(errCode, errData);
                    }
                } else if ((value instanceof Map)) {
                    Map<String, Object> valueMap = (Map)value;
                    for (String locale : valueMap.keySet()) {
                        // Each locale value must be a String; null locale values are allowed.
                        String valueString = (String)valueMap.get(locale);
                        if ((valueString != null) && (valueString.length() > maxLength)) {
                            Object[] errData = {attrName, Integer.valueOf(maxLength)};
                            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode, errData);
                            throw RoleManagerUtils.createValidationFailedException(errCode, errData);
                        }
                    }
                }
            }
        } catch (ConfigManagerException e) {
            errCode = "IAM-3050027";
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), METHOD_NAME, errCode);
            throw RoleManagerUtils.createValidationFailedException(e, errCode);
        }
    }

    /**
     * Rejects with IAM-3056149 a display name that is null, an empty String, or a locale map whose
     * "base" entry is present but empty. A map with no "base" entry passes.
     */
    public void validateDisplayName(Object roleDisplayName) {
        boolean isRoleDisplayNameNullOrEmpty = false;
        if (roleDisplayName == null) {
            isRoleDisplayNameNullOrEmpty = true;
        } else if ((roleDisplayName instanceof String)) {
            if (RoleManagerUtils.isStringValueNullOrEmpty(roleDisplayName)) {
                isRoleDisplayNameNullOrEmpty = true;
            }
        } else if ((roleDisplayName instanceof Map)) {
            HashMap<String, Object> mlsMap = (HashMap)roleDisplayName;
            if ((mlsMap.containsKey("base")) && (RoleManagerUtils.isStringValueNullOrEmpty(mlsMap.get("base")))) {
                isRoleDisplayNameNullOrEmpty = true;
            }
        }
        if (isRoleDisplayNameNullOrEmpty) {
            String errCode = "IAM-3056149";
            throw RoleManagerUtils.createValidationFailedException(errCode);
        }
    }

    /**
     * Checks access policies, organization publications and the membership rule. The first two may
     * be a List, or a Map keyed only by ADD and DELETE whose lists are merged; any other key or
     * type is rejected with its own code.
     */
    protected void validateRoleAdditionalAttributes(String roleKey, Serializable accessPolicies, Serializable entityPubs, SearchRule userMembershipRule, Catalog catalogAttributes) throws Exception {
        if (accessPolicies != null) {
            List<String> accessPoliciesList = new ArrayList<String>();
            if ((accessPolicies instanceof List)) {
                accessPoliciesList = (List)accessPolicies;
            } else if ((accessPolicies instanceof Map)) {
                Map<String, List<String>> apMap = (Map)accessPolicies;
                for (String key : apMap.keySet()) {
                    if ((key.equalsIgnoreCase("ADD")) || (key.equalsIgnoreCase("DELETE"))) {
                        continue;
                    }
                    String errorCode = "IAM-3056181";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{key, roleKey});
                }

                if (apMap.get("ADD") != null) {
                    accessPoliciesList.addAll(apMap.get("ADD"));
                }
                if (apMap.get("DELETE") != null) {
                    accessPoliciesList.addAll(apMap.get("DELETE"));
                }
            } else {
                String errorCode = "IAM-3056183";
                throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{accessPolicies.getClass()});
            }

            tcAccessPolicyOperationsIntf accessPolicyOperations = (tcAccessPolicyOperationsIntf)Platform.getService(tcAccessPolicyOperationsIntf.class);

            // A fresh key map is built for each policy, so every lookup searches by a single key.
            Map accessPolicyKeyMap = new HashMap();

            for (String key : accessPoliciesList) {
                accessPolicyKeyMap = new HashMap();
                // Each key must parse as a long. A key with no matching policy fails with
                // IAM-3056178, and an API error fails with IAM-3056177 with its message.
                accessPolicyKeyMap.put("Access Policies.Key", Long.valueOf(key));
                try {
                    tcResultSet resultSet = accessPolicyOperations.findAccessPolicies(accessPolicyKeyMap);
                    if (resultSet.isEmpty()) {
                        String errorCode = "IAM-3056178";
                        throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{key});
                    }
                } catch (tcAPIException e) {
                    String errorCode = "IAM-3056177";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{key, e.getMessage()});
                }
            }
        }

        if (entityPubs != null) {
            List<EntityPublication> entityPubsList = new ArrayList<EntityPublication>();
            if ((entityPubs instanceof List)) {
                entityPubsList = (List)entityPubs;
            } else if ((entityPubs instanceof Map)) {
                Map<String, List<EntityPublication>> epMap = (Map)entityPubs;

                for (String key : epMap.keySet()) {
                    if ((key.equalsIgnoreCase("ADD")) || (key.equalsIgnoreCase("DELETE"))) {
                        continue;
                    }
                    String errorCode = "IAM-3056182";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{key, roleKey});
                }

                if (epMap.get("ADD") != null) {
                    entityPubsList.addAll(epMap.get("ADD"));
                }
                if (epMap.get("DELETE") != null) {
                    entityPubsList.addAll(epMap.get("DELETE"));
                }
            } else {
                String errorCode = "IAM-3056184";
                throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{entityPubs.getClass()});
            }

            OrganizationManager orgMgr = (OrganizationManager)Platform.getService(OrganizationManager.class);

            List<String> organizations = new ArrayList<String>();

            // Organizations are checked by their scope ids, all found with one IN search that
            // returns only the name attribute.
            for (EntityPublication entityPub : entityPubsList) {
                organizations.add(entityPub.getScopeId());
            }

            SearchCriteria sc = new SearchCriteria(OrganizationManagerConstants.AttributeName.ID_FIELD.getId(), organizations,
                    SearchCriteria.Operator.IN);

            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_NAME.getId());
            try {
                List<Organization> orgs = orgMgr.search(sc, retAttrs, null);

                // Every listed organization must be found. For example, 3 ids of which 2 exist
                // fails with IAM-3056180, reporting 1 missing, 3 requested, and the id list.
                if (orgs.size() != organizations.size()) {
                    String errorCode = "IAM-3056180";
                    throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{Integer.valueOf(organizations.size() - orgs.size()), Integer.valueOf(organizations.size()), organizations});
                }
            } catch (OrganizationManagerException e) {
                String errorCode = "IAM-3056179";
                throw RoleManagerUtils.createValidationFailedException(errorCode, new Object[]{e.getMessage()});
            }
        }

        // Runs on every create and modify, whether or not a membership rule was supplied, and
        // checks the rule against user attributes.
        Utils.validateSearchRule(userMembershipRule, CONFIG_USER);
    }
}
