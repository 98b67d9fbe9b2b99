package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.exception.RoleDeleteException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.internal.impl.RoleManagerInternalImpl;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.LocaleUtil;
import oracle.iam.platform.utils.resources.LRB;

/**
 * This class is used to handle the preprocess of role data. It is responsible
 * for parsing the role data and populating any necessary information.
 */

public class RolePreProcessActionHandler extends RoleHandler implements PreProcessHandler {

    /**
     * Every failure that is wrapped into an EventFailedException here carries this code. It is
     * protected so subclasses can replace it.
     */
    protected String	                 errCode	      = "IAM-3056108";
    private EntityManager                m_entityManager;

    /**
     * Membership is tested with a case-sensitive contains, so "create" returns early even though
     * the branches below compare ignoring case.
     */
    private static Set<String>           operationsSupported = new HashSet<String>();
    static {
        operationsSupported.add("CREATE");
        operationsSupported.add("MODIFY");
        operationsSupported.add("MODIFY_RULE");
        operationsSupported.add("DELETE");
    }

    public void initialize(final HashMap<String, String> map) {
        // preProcessAttributes and preProcessMLSAttributes use this, so initialize must run before
        // any event is processed.
        m_entityManager = (EntityManager) Platform.getService(EntityManager.class);
    }

    /** Cancellation is not supported; always returns <code>false</code> */
    public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
        return false;
    }

    /** Compensate is not supported */
    public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    }

    /** Main method called for processing the event. */
    public EventResult execute(final long processId, final long eventId, Orchestration orchestration) {
        final String METHOD_NAME = "execute";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
        EventResult result = new EventResult();

        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String entityId = target.getEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityId = " + entityId);

            // return if operation is not supported
            if (!operationsSupported.contains(operation))
                return result;

            // This runs before any branch changes params, so for non-create operations the
            // inter-event data holds the role as it was before this event. MODIFY_RULE passes the
            // set check but matches no branch below, so audit is the only work done for it.
            preProcessAudit(orchestration, entityId);

            if (operation.equalsIgnoreCase("CREATE")) {
                // create createBy and updateBy fields just before role is created
                Utils.populateCreateBy(orchestration);
                Utils.populateUpdateBy(orchestration);

                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
                preProcessAttributes(operation, null, params);
                // Writes the adjusted map, with defaults, MLS, namespace and tenant values, back
                // to the orchestration.
                RoleManagerUtils.addParameters(orchestration, params);

            } else if (operation.equalsIgnoreCase("MODIFY")) {
                // create updateBy fields just before role is modified
                Utils.populateUpdateBy(orchestration);
                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
                preProcessAttributes(operation, entityId, params);
                RoleManagerUtils.addParameters(orchestration, params);
                if (Utils.isMTFriendly()) {
                    // This must stay after preProcessAttributes, because the namespace and tenant
                    // role name steps read the tenant name from params. Once it has been used
                    // there, it is dropped so a modify never rewrites the tenant.
                    orchestration.deleteParameter(RoleManagerUtils.getTenantNameAttribute());
                }
            } else if (operation.equalsIgnoreCase("DELETE")) {
                Utils.populateUpdateBy(orchestration);
                HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
                Boolean forceUnlink = false;
                // A Boolean is taken as is. A String counts as true only for "1" or "true" in any
                // case. Any other type, such as an Integer, leaves forceUnlink false.
                Object unlink = params.get("Force Unlink");
                if (unlink != null) {
                    if (unlink instanceof Boolean) {
                        forceUnlink = (Boolean) unlink;
                    } else if (unlink instanceof String) {
                        if (((String) unlink).equals("1") || ((String) unlink).equalsIgnoreCase("true")) {
                            forceUnlink = true;
                        } else {
                            forceUnlink = false;
                        }
                    }
                }
                processPreDelete(entityId, forceUnlink);
            }
        } catch (EventFailedException e) {
            // Rethrown as is so the generic handler below does not wrap it a second time.
            throw e;

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        Utils.logOrchestration(orchestration, "RolePreProcessActionHandler");
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);

        return result;
    } // execute

    /**
     * Method called for processing the bulk event.
     */
    public BulkEventResult execute(final long processId, final long eventId, BulkOrchestration orchestration) {
        final String METHOD_NAME = "execute (bulk)";
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { processId, eventId });
        BulkEventResult result = new BulkEventResult();

        try {
            OrchestrationTarget target = orchestration.getTarget();
            String entityType = target.getType();
            String operation = orchestration.getOperation();
            String[] entityIds = target.getAllEntityId();

            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entity type = " + entityType);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "operation = " + operation);
            RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "entityIds = " + entityIds);

            // return if operation is not supported
            if (!operationsSupported.contains(operation))
                return result;

            for (String entityId : entityIds)
                preProcessAudit(orchestration, entityId);

            // A bulk create gets audit data only; no owner, category or MLS defaults are applied.
            if (operation.equalsIgnoreCase("CREATE")) {
                // no implementation
            } else if (operation.equalsIgnoreCase("MODIFY")) {
                Utils.populateUpdateBy(orchestration);
                HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
                // Only the first entry is preprocessed; its parameters are applied to all entities
                int i = 0;
                // i is always 0. The first entity id is the existing role used for MLS, namespace
                // and unique-name processing, and the resulting map is then applied to every id.
                // The set also collapses duplicate ids.
                if (i < paramsList.length) {
                    String entityId = entityIds[i];
                    HashMap<String, Object> params = paramsList[i];
                    preProcessAttributes(operation, entityId, params);
                    if (Utils.isMTFriendly()) {
                        params.remove(RoleManagerUtils.getTenantNameAttribute());
                    }
                    Set<String> entityIdsSet = new HashSet<String>(Arrays.asList(entityIds));
                    RoleManagerUtils.addParameters(orchestration, entityIdsSet, params);
                }
            } else if (operation.equalsIgnoreCase("DELETE")) {
                Utils.populateUpdateBy(orchestration);
                // During reconciliation, detach the roles from their parents and
                // immediate relationships before deleting them
                ContextManager.ContextTypes savedContextType = ContextManager.getContextType();
                // During reconciliation every role is detached from its parents and immediate
                // relationships before any processPreDelete below runs. The first failure stops
                // the whole batch.
                if ((savedContextType != null) && (savedContextType == ContextManager.ContextTypes.RECON)) {
                    RoleManagerInternal roleManagerInternal = RoleManagerUtils.getRoleManagerInternal();
                    for (String roleKey : entityIds) {
                        try {
                            List<Role> parents = roleManagerInternal.getRoleParents(roleKey, false);
                            for (Role parentRole : parents) {
                                String parentRoleKey = (String) parentRole.getAttribute(RoleManagerConstants.ROLE_KEY);
                                roleManagerInternal.removeRoleRelationship(parentRoleKey, roleKey);
                            }
                            ((RoleManagerInternalImpl) Platform.getTargetImplementation(roleManagerInternal, RoleManagerInternalImpl.class))
                                      .removeImmediateRoleRelationships(roleKey);
                        } catch (Exception e) {
                            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME,
                                      RoleManagerConstants.ErrorCodes.EXCEPTION_WHILE_EXECUTING_OPERATION.getId(), e);
                            throw new RoleDeleteException(e.getMessage(), e);
                        }
                    }
                }
                HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
                Boolean forceUnlink = false;
                // The flag from the first parameter map applies to every role deleted. An empty
                // list means false.
                if (paramsList.length > 0) {
                    Object unlink = paramsList[0].get("Force Unlink");
                    if (unlink != null) {
                        if (unlink instanceof Boolean) {
                            forceUnlink = (Boolean) unlink;
                        } else if (unlink instanceof String) {
                            if (((String) unlink).equals("1") || ((String) unlink).equalsIgnoreCase("true")) {
                                forceUnlink = true;
                            } else {
                                forceUnlink = false;
                            }
                        }
                    }
                }
                for (int i = 0; i < entityIds.length; i++) {
                    String entityId = entityIds[i];
                    processPreDelete(entityId, forceUnlink);
                }
            }
        } catch (EventFailedException e) {
            throw e;

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        Utils.logOrchestration(orchestration, "RolePreProcessActionHandler");
        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, result);

        return result;
    } // execute

    /**
     * Determines whether the row version of the existing role is stored in the
     * inter-event data during delete operations. Returns true for this
     * implementation.
     */
    public boolean addRowVersion() {
        // Override and return false to stop the row version from being stored on delete.
        return true;
    }

    /** Pre process hook for audit */
    public void preProcessAudit(AbstractGenericOrchestration orchestration, String entityId) {
        final String METHOD_NAME = "preProcessAudit";
        String operation = orchestration.getOperation();
        RoleManagerUtils.loggerBegin(this.getClass().getName(), METHOD_NAME, new Object[] { entityId, operation });

        HashMap<String, Serializable> ied = orchestration.getInterEventData();

        // When there is no inter-event data yet, a new map is created and set on the
        // orchestration.
        if (ied == null) {
            ied = new HashMap<String, Serializable>();
        }

        if (operation.equalsIgnoreCase("CREATE")) {
            orchestration.setInterEventData(ied);
        } else {
            Utils.populateUpdateBy(orchestration);
            // For CREATE nothing is stored because no role exists yet.
            ied.put(entityId, RoleManagerUtils.getRole(entityId));
            if (addRowVersion() && operation.equalsIgnoreCase("DELETE"))
                ied.put(entityId + operation, RoleManagerUtils.getRoleRowVersion(entityId));
            orchestration.setInterEventData(ied);
        }

        RoleManagerUtils.loggerEnd(this.getClass().getName(), METHOD_NAME, ied);
    }

    /** Returns value to set as role owner */
    public Object getLoggedUser() {
        return new Long(RoleManagerUtils.getLoggedUserKey());
    }

    /** Returns the default role category key */
    public Object getDefaultRoleCategory() {
        return new Long(RoleManagerUtils.getDefaultRoleCategoryKey());
    }

    /** Returns whether the role namespace attribute must be pre-processed */
    public boolean mustPreProcessRoleNamespaceAttribute() {
        // Override and return false to skip namespace and unique-name processing.
        return true; // Override and return false to disable
    }

    /** Populates the role owner and category attributes, then the MLS, namespace and tenant attributes */
    public void preProcessAttributes(String operation, String entityId, HashMap<String, Object> params) {
        final String METHOD_NAME = "preProcessAttributes";

        // get the existing role when an entity id is given
        Entity role = null;
        if (entityId != null) {
            try {
                role = m_entityManager.findEntity("Role", entityId);
            } catch (Exception e) {
                // If the existing role cannot be loaded, the event fails and nothing below runs.
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
                throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
            }
        }

        try {
            String targetAttr = null;

            targetAttr = RoleManagerConstants.ROLE_OWNER_KEY;
            // On CREATE an owner is always ensured. On MODIFY it is only reset, to the logged
            // user, when the key is present with a null or empty value; an absent key keeps the
            // stored owner.
            if (operation.equalsIgnoreCase("CREATE")
                    || (operation.equalsIgnoreCase("MODIFY") && params.containsKey(targetAttr))) {
                Object roleOwnerKey = params.get(targetAttr);
                if ((roleOwnerKey == null) || (roleOwnerKey.toString().isEmpty()))
                    params.put(targetAttr, getLoggedUser());
            }

            targetAttr = RoleManagerConstants.ROLE_CATEGORY_KEY;
            // Unlike the owner, only null triggers the default here; an empty string is kept. On
            // MODIFY an explicit null category is replaced by the default category.
            Object roleCategoryKey = params.get(targetAttr);
            if ((roleCategoryKey == null) && (operation.equalsIgnoreCase("CREATE")
                    || (operation.equalsIgnoreCase("MODIFY") && params.containsKey(targetAttr)))) {
                roleCategoryKey = getDefaultRoleCategory();
                if (roleCategoryKey != null)
                    params.put(targetAttr, roleCategoryKey);
            }

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }

        // Order matters: MLS values are settled first, then namespace and unique name, then the
        // tenant-scoped role name.
        preProcessMLSAttributes(operation, role, params);

        if (mustPreProcessRoleNamespaceAttribute()) {
            preProcessRoleNamespaceAttribute(operation, role, params);
        }

        if (Utils.isMTFriendly()) {
            preProcessMTRoleNameAttribute(operation, role, params);
        }
    } // preProcessAttributes

    /**
     * Call this method to preprocess Multi Lingual String (MLS) attributes.
     * On create, ensures that the role display name has a base value,
     * populating it with the role name if no display name was given.
     * 
     * @param operation
     *            - CREATE or MODIFY to the role
     * @param existingRole
     *            - the role being modified
     * @param params
     *            - contains all the params to be set, with key values
     */
    public void preProcessMLSAttributes(String operation, Entity existingRole, HashMap<String, Object> params) {
        final String METHOD_NAME = "preProcessMLSAttributes";

        // Populate the "base" value of a
        // MLS field with the role name, if "base" value
        // is not present
        if (operation.equalsIgnoreCase("CREATE")) {
            String targetAttr = RoleManagerConstants.ROLE_DISPLAY_NAME;
            Object roleDisplayName = params.get(targetAttr);

            boolean populateBaseValueWithRoleName = false;
            if (roleDisplayName == null) {
                populateBaseValueWithRoleName = true;
            } else if (roleDisplayName instanceof Map) {
                // Example map: {en=, base=, de=}
                // Remove all null or empty values
                HashMap<String, Object> map = (HashMap) roleDisplayName;
                // Keys are collected first and removed after the loop, because removing while
                // iterating keySet would throw ConcurrentModificationException.
                Set<String> keysToRemove = new HashSet<String>();
                for (String key : map.keySet()) {
                    Object val = map.get(key);
                    if (RoleManagerUtils.isMLSValueNullOrEmpty(val)) {
                        keysToRemove.add(key);
                    }
                }
    
                for (String keyToRemove : keysToRemove) {
                    map.remove(keyToRemove);
                }
                // A map with only empty values counts as no display name, so it becomes
                // {base=<role name>}.
                if (map.size() == 0) {
                    populateBaseValueWithRoleName = true;
                }
            }
    
            // Populate the role display name with role name
            // if no display name was specified
            if (populateBaseValueWithRoleName) {
                Object roleName = params.get(RoleManagerConstants.ROLE_NAME);
                Map<String, Object> roleDisplayNameParamMap = new HashMap<String, Object>();
                roleDisplayNameParamMap.put("base", roleName);
                params.put(targetAttr, roleDisplayNameParamMap);
            }
    
            // Re-read because the parameter may have just been replaced by the new base map.
            roleDisplayName = params.get(targetAttr);
            if (roleDisplayName instanceof Map) {
                // At this point, roleDisplayName map will not be empty
                HashMap<String, Object> map = (HashMap) roleDisplayName;
                // A null base is filled later by preProcessMLSAttribute from the default language
                // or another locale. Example: {de=Rolle} becomes {de=Rolle, base=null}, then
                // base=Rolle.
                if (!map.containsKey("base")) {
                    // Store null as base display name
                    map.put("base", null);
                    params.put(targetAttr, map);
                }
            }
        } // if (operation.equalsIgnoreCase("CREATE"))
    
        // Remove all null values (except base value),
        // and for base value, if base value is null, make its value
        // same as the default language's value
        try {
            EntityDefinition ed = m_entityManager.getEntityDefinition("Role");
            // This applies to every MLS attribute present in params, on any operation, not only to
            // the display name on create.
            for (String attrName : ed.getAttributeDefinitions().keySet()) {
                if (params.containsKey(attrName)) {
                    AttributeDefinition attrDef = ed.getAttributeDefinition(attrName);
                    Object value = params.get(attrName);
                    if (!attrDef.isMLS()) {
                        continue;
                    }
    
                    Object existingValue = existingRole == null ? null : existingRole.getAttribute(attrName);
                    Map<String, Object> mlsMapLowerProcessed = preProcessMLSAttribute(attrName, value, existingValue);
                    if (mlsMapLowerProcessed == null) {
                        // All values were null, unset attribute
                        params.remove(attrName);
                        continue;
                    }
    
                    params.put(attrName, mlsMapLowerProcessed);
                }
            }
        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }
    } // preProcessMLSAttributes

    /**
     * This method preprocesses Multi Lingual attributes. It is responsible for
     * removing null values from the incoming map. For the base value in the
     * map, if base value is null, it will be populated with the value in
     * the Default Language or the first other available value.
     * 
     * @param attrName
     *            - Attribute under pre-processing
     * @param newValue
     *            - new attribute value
     * @param existingValue
     *            - the existing attribute value of the role being modified
     * @return Map<String, Object> - The preprocessed map.
     */

    private Map<String, Object> preProcessMLSAttribute(String attrName, Object newValue, Object existingValue)
            throws Exception {
        final String METHOD_NAME = "preProcessMLSAttribute";

        Map<String, Object> mlsMap = null;

        if (newValue instanceof Map) {
            mlsMap = (HashMap<String, Object>) newValue;

            boolean hasBaseValue = false;
            Object baseValue = null;
            if (mlsMap.containsKey("base")) {
                hasBaseValue = true;
                baseValue = mlsMap.get("base");
            }

            // Base is filled only when the key already exists and other locales are present.
            // Example: {base="", en="Admin"} with default language en becomes base="Admin". A map
            // without "base" is not given one here.
            if (hasBaseValue && (mlsMap.size() > 1)) {
                // Populate base value with default language value if available
                if (RoleManagerUtils.isMLSValueNullOrEmpty(baseValue)) {
                    Object defaultValue = mlsMap.get(LocaleUtil.getDefaultLanguage()); // defaultlanguage
                    if (RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
                        // Populate base value with the first available non-base value
                        for (String localeCode : mlsMap.keySet()) {
                            if (localeCode.equals("base")) {
                                continue;
                            }
                            defaultValue = mlsMap.get(localeCode);
                            if (!RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
                                break;
                            }
                        }
                    }
                    if (!RoleManagerUtils.isMLSValueNullOrEmpty(defaultValue)) {
                        mlsMap.put("base", defaultValue);
                    } else {
                        // Remove "base" in case it is set to null
                        mlsMap.remove("base");
                    }
                }
            }

            // Remove empty base value, set other empty values to null
            Set<String> keysToRemove = new HashSet<String>();
            for (String key : mlsMap.keySet()) {
                Object val = mlsMap.get(key);
                // Non-empty check first: values that are already null stay as they are. Empty base
                // is dropped, while other empty locales become null. Replacing the value of an
                // existing key is not a structural change, so the keySet loop stays valid.
                if ((val != null) && RoleManagerUtils.isMLSValueNullOrEmpty(val)) {
                    if (key.equals("base")) {
                        keysToRemove.add(key);
                    } else {
                        mlsMap.put(key, null);
                    }
                }
            }

            for (String keyToRemove : keysToRemove) {
                mlsMap.remove(keyToRemove);
            }
            // null tells the caller to remove the attribute from params altogether.
            if (mlsMap.size() == 0) {
               mlsMap = null;
            }
        } else if (newValue instanceof String) {
            if (!RoleManagerUtils.isMLSValueNullOrEmpty(newValue)) {
                mlsMap = new HashMap<String, Object>(1);
                mlsMap.put("base", newValue);
            }
        } else {
            // Any other value type, null included, is rejected with IAM-0079905. The calling
            // method wraps this in an EventFailedException, so a null MLS attribute in params
            // fails the whole event rather than being skipped.
            LocaleOperationException loe = new LocaleOperationException(LRB.DEFAULT.getString("IAM-0079905"));
            loe.setErrorCode("IAM-0079905");
            throw loe;
        }

        RoleManagerUtils.debug(this.getClass().getName(), METHOD_NAME, "attrName = " + attrName + " was = " + newValue
                + ", now = " + mlsMap);
        return mlsMap;
    } // preProcessMLSAttribute

    /** Populates the role's namespace and its unique name */
    public void preProcessRoleNamespaceAttribute(String operation, Entity role, HashMap<String, Object> params) {
        final String METHOD_NAME = "preProcessRoleNamespaceAttribute";
        try {
            // On create, namespace and unique name come from params. In multi-tenant mode the
            // tenant name is part of the unique name.
            if (operation.equalsIgnoreCase("CREATE")) {
                Object namespace = RoleManagerUtils.getRoleNamespace(params);
                String roleName = RoleManagerUtils.getRoleName(params);
                String roleNameUnique = null;
                if (Utils.isMTFriendly()) {
                    String tenantName = RoleManagerUtils.getTenantName(params);
                    roleNameUnique = RoleManagerUtils.getRoleNameUnique(roleName, namespace, tenantName);
                } else {
                    roleNameUnique = RoleManagerUtils.getRoleNameUnique(roleName, namespace);
                }
                params.put(RoleManagerUtils.getRoleNamespaceAttribute(), namespace);
                params.put(RoleManagerUtils.getRoleNameUniqueAttribute(), roleNameUnique);
            } else if (operation.equalsIgnoreCase("MODIFY")) {
                // The namespace of an existing role is kept; the unique
                // name is recomputed in case the name has changed
                String roleName = RoleManagerUtils.getRoleName(role);
                String newRoleName = RoleManagerUtils.getRoleName(params);
                // Populate new name with old name if new name was not specified
                if (newRoleName == null)
                    newRoleName = roleName;
                Object namespace = role.getAttribute(RoleManagerUtils.getRoleNamespaceAttribute());
                // A missing namespace is normalized to "" so the comparisons below never see null;
                // "" marks a role created outside any namespace.
                if (namespace == null)
                    namespace = "";
                Object newNamespace = RoleManagerUtils.getRoleNamespace(role, params);
    
                // Namespace changes on modify are disabled
                boolean changeNamespaceOnModify = false;
                if (changeNamespaceOnModify) {
                    if (namespace.equals("Default"))
                        newNamespace = namespace;
                    // Check whether namespace is being changed incoming
                    if (!newNamespace.equals(namespace))
                        params.put(RoleManagerUtils.getRoleNamespaceAttribute(), newNamespace);
                } else { // do not change namespace on modify
                    // Only a role without a stored namespace may receive one on modify. Otherwise
                    // the stored namespace is kept and used to compute the unique name, whatever
                    // params contain.
                    if (namespace.equals("")) {
                        // role wasn't created in a namespace
                        // but one is assigned to it on a modify
                        params.put(RoleManagerUtils.getRoleNamespaceAttribute(), newNamespace);
                    } else {
                        newNamespace = namespace;
                    }
                }
    
                String roleNameUnique = RoleManagerUtils.getRoleNameUnique(role);
                String newRoleNameUnique = null;
                if (Utils.isMTFriendly()) {
                    String tenantName = RoleManagerUtils.getTenantName(params);
                    newRoleNameUnique = RoleManagerUtils.getRoleNameUnique(newRoleName, newNamespace, tenantName);
                } else {
                    newRoleNameUnique = RoleManagerUtils.getRoleNameUnique(newRoleName, newNamespace);
                }
                // If the new role name unique is not the same as the role name unique, store the new roleNameUnique
                if (!newRoleNameUnique.equals(roleNameUnique)) {
                    params.put(RoleManagerUtils.getRoleNameUniqueAttribute(), newRoleNameUnique);
                }
            } // if (operation.equalsIgnoreCase("MODIFY"))

        } catch (Exception e) {
            RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, errCode, e);
            throw RoleManagerUtils.createEventFailedException(e, METHOD_NAME, errCode);
        }
    } // preProcessRoleNamespaceAttribute

    /**
     * For Multi-Tenancy, populates the attribute that stores the role's name
     * in their tenant namespace
     */
    public void preProcessMTRoleNameAttribute(String operation, Entity role, HashMap<String, Object> params) {
        if (operation.equalsIgnoreCase("CREATE")) {
            String roleName = RoleManagerUtils.getRoleName(params);
            String tenantName = RoleManagerUtils.getTenantName(params);
            String mtRoleName = Utils.generateName(tenantName, roleName);
            params.put(RoleManagerUtils.getMTRoleNameAttribute(), mtRoleName);

        } else if (operation.equalsIgnoreCase("MODIFY")) {
            String mtRoleName = RoleManagerUtils.getMTRoleName(role);
            String roleName = RoleManagerUtils.getRoleName(role);
            String newRoleName = RoleManagerUtils.getRoleName(params);
            if (newRoleName == null) {
                newRoleName = roleName;
            }
            String newMTRoleName = null;
            String tenantName = RoleManagerUtils.getTenantName(params);
            newMTRoleName = Utils.generateName(tenantName, newRoleName);
            // Written only when it changes. The tenant name is read from params here, before
            // execute removes it.
            if((newMTRoleName != null) && !newMTRoleName.equals(mtRoleName)) {
                params.put(RoleManagerUtils.getMTRoleNameAttribute(), newMTRoleName);
            }
        }
    }
}
