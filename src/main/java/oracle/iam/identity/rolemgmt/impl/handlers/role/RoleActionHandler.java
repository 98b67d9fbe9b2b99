/*
 * Performs role changes in the kernel's action stage. Single execute dispatches on the operation.
 * CREATE and MODIFY strip the side attributes (access policies, publications, membership rule,
 * catalog) from the parameters, write the role through the entity manager, and then apply those
 * side attributes against the role id. MODIFY_RULE stores the membership rule as a string and
 * refreshes the auto-role rule cache. DELETE removes the role and records its id in inter-event
 * data. Bulk execute acts only on MODIFY and DELETE. Failures surface as EventFailedException
 * carrying errCode.
 */
package oracle.iam.identity.rolemgmt.impl.handlers.role;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationServiceInternal;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

public class RoleActionHandler
  extends RoleHandler
  implements ActionHandler
{
  /**
   * Message code used for every SEVERE log and EventFailedException raised by this handler.
   */
  protected String errCode = "IAM-3056100";
  private static boolean USE_EM_FOR_ADD_ROLE_RELATIONSHIP = false;
  /**
   * Cache key prefix for auto-role rules. The MODIFY_RULE branch writes the same literal followed
   * by the role id, so the two must stay identical.
   */
  static final String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY = "$AutorolesEngine$.AutoRoleAssignmentRules";
  
  public void initialize(HashMap<String, String> parameters) {}
  
  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    return false;
  }
  
  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {}
  
  /**
   * Checked with a case-sensitive contains, so a lower-case "create" is rejected here even though
   * the later branches compare ignoring case.
   */
  private static Set<String> operationsSupported = new HashSet<String>();
  
  static
  {
    operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("MODIFY_RULE");
    operationsSupported.add("DELETE");
  }
  
  /**
   * Hook called with the stripped parameters and an empty controls map just before create or
   * modify. It does nothing here; a subclass can fill in controls that createEntity receives.
   */
  public void addContainer(HashMap<String, Object> params, HashMap<String, Object> controls)
    throws Exception
  {}
  
  /**
   * Dispatches one orchestration by operation. It returns the role id wrapped as a
   * ContextAwareString, or "FAILURE" for an unsupported operation.
   */
  public ContextAware execute(long processId, long eventId, Orchestration orchestration)
  {
    String methodName = "execute";
    RoleManagerUtils.loggerBegin(getClass().getName(), methodName, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    ContextAware retObj = null;
    HashSet<String> delRoles = new HashSet<String>();
    Serializable accessPolicies = null;
    Serializable entityPubs = null;
    SearchRule userMembershipRule = null;
    Catalog catalogAttributes = null;
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      String entityId = target.getEntityId();
      
      RoleManagerUtils.debug(getClass().getName(), methodName, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), methodName, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), methodName, "entityId = " + entityId);
      EntityManager entityMgr;
      // Unsupported operations return a FAILURE value instead of throwing, so the event does not
      // fail.
      if (!operationsSupported.contains(operation)) {
        return new ContextAwareString("FAILURE");
      }
      entityMgr = (EntityManager)Platform.getService(EntityManager.class);
      if ((operation.equalsIgnoreCase("CREATE")) || (operation.equalsIgnoreCase("MODIFY")))
      {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        
        // These attributes are removed so they never reach createEntity or modifyEntity. They are
        // applied afterwards through performRoleOperations, once the role id is known.
        accessPolicies = (Serializable)params.remove("Access Policies");
        entityPubs = (Serializable)params.remove("Organizations Published To");
        userMembershipRule = (SearchRule)params.remove(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId());
        catalogAttributes = (Catalog)params.remove("Catalog Attributes");
        
        HashMap<String, Object> controls = new HashMap<String, Object>(1);
        
        addContainer(params, controls);
        
        RoleManagerUtils.debug(getClass().getName(), methodName, "params = " + params);
        RoleManagerUtils.getRoleParentKey(params);
        RoleManagerUtils.getRoleParentKeyOperation(params);
        
        Entity entity = null;
        if (operation.equalsIgnoreCase("CREATE"))
        {
          entity = entityMgr.createEntity(entityType, params, controls);
          // The new id is written back to the target so later handlers in the same orchestration
          // can see it.
          target.setEntityId(entity.getID());
          EntityPublicationServiceInternal publicationSercive = (EntityPublicationServiceInternal)Platform.getService(EntityPublicationServiceInternal.class);
          List<String> roleids = new ArrayList<String>(1);
          roleids.add(entity.getID());
          // A newly created role is auto-published for the current subject.
          publicationSercive.autoPublish(Utils.getSubjectKey(), roleids, PolicyConstants.Resources.ROLE);
          
        }
        else if (operation.equalsIgnoreCase("MODIFY"))
        {
          entity = entityMgr.modifyEntity(entityType, entityId, params);
          // The OES cache is flushed before the publication refresh; see flushCaches for which
          // keys trigger it.
          flushCaches(params);
          
          // A failed publication refresh is only logged as a warning, and the modification still
          // stands.
          try
          {
            if ((params.containsKey(RoleManagerConstants.ROLE_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DESCRIPTION)) || (params.containsKey(RoleManagerConstants.ROLE_CATEGORY_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)))
            {
              EntityPublicationServiceInternal publicationSercive = (EntityPublicationServiceInternal)Platform.getService(EntityPublicationServiceInternal.class);
              publicationSercive.refreshObject(entityId, PolicyConstants.Resources.ROLE);
            }
          }
          catch (Exception e)
          {
            RoleManagerUtils.logger(Level.WARNING, getClass().getName(), methodName, "entity-publication cache refresh failed for roleID: " + entityId + " modification");
          }
        }
        // The test is on key presence in the orchestration's parameters, so a key present with a
        // null value still triggers the side operations. Catalog Attributes on their own do not
        // trigger them.
        if ((orchestration.getParameters().containsKey("Access Policies")) || (orchestration.getParameters().containsKey("Organizations Published To")) || (orchestration.getParameters().containsKey(RoleManagerConstants.RoleAttributeName.USER_MEMBERSHIP_RULE.getId())))
        {
          String errors = RoleManagerUtils.performRoleOperations(entity.getID(), accessPolicies, entityPubs, userMembershipRule, catalogAttributes);
          // Errors from the side operations are logged as SEVERE but do not fail the event.
          if ((errors != null) && (!errors.isEmpty())) {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), "execute()", "IAM-3056171", new Object[] { entity.getID(), errors.toString() });
          }
        }
        // Only description, display name, name and owner key are fetched, which is what catalog
        // population reads here.
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(RoleManagerConstants.RoleAttributeName.DESCRIPTION.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.DISPLAY_NAME.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.NAME.getId());
        retAttrs.add(RoleManagerConstants.RoleAttributeName.OWNER_KEY.getId());
        
        Role role = RoleManagerUtils.getRole(entity.getID(), entity, retAttrs);
        catalogAttributes = RoleManagerUtils.populateCatalogItem(catalogAttributes, role);
        Map<String, Object> catalogParams = new HashMap<String, Object>();
        catalogParams.put("Catalog Attributes", catalogAttributes);
        // The populated catalog item is put back into the orchestration parameters for later
        // stages.
        Utils.addParameters(orchestration, catalogParams);
        
        retObj = new ContextAwareString(entity.getID());
        RoleManagerUtils.loggerEnd(getClass().getName(), methodName, ((ContextAwareString)retObj).getObjectValue());
        return retObj;
      }
      if (operation.equalsIgnoreCase("MODIFY_RULE"))
      {
        HashMap<String, Object> params = RoleManagerUtils.getParameters(orchestration);
        
        Object userMermbershipRule = params.get(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
        RoleManagerUtils.debug(getClass().getName(), methodName, "userMermbershipRule = " + userMermbershipRule);
        
        // A value that is not a SearchRule throws ClassCastException here, which the generic catch
        // wraps as an EventFailedException.
        String userMembershipRuleStr = SearchRuleUtils.getSearchRuleString((SearchRule)userMermbershipRule, "User");
        
        RoleManagerUtils.debug(getClass().getName(), methodName, "userMembershipRuleStr = " + userMembershipRuleStr);
        params.put(RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE, userMembershipRuleStr);
        // The flag is dropped so it is not passed to modifyEntity as an attribute.
        params.remove("evaluateRoleUserRuleLater");
        
        entityMgr.modifyEntity(entityType, entityId, params);
        
        // Keep the auto-role engine's cached rule for this role in sync
        Cache cache = Cache.getInstance();
        // A null rule skips conversion and is cached as null under the role's key.
        if (userMermbershipRule != null) {
          userMermbershipRule = SearchRuleUtils.convertRuleForEntityAttrs((SearchRule)userMermbershipRule, "User");
        }
        // The key joins the prefix and the role id: id "42" becomes
        // "$AutorolesEngine$.AutoRoleAssignmentRules42", stored in category "RuleDefinition".
        cache.putInCache("$AutorolesEngine$.AutoRoleAssignmentRules" + entityId, userMermbershipRule, "RuleDefinition");
        
        retObj = new ContextAwareString(entityId);
        RoleManagerUtils.loggerEnd(getClass().getName(), methodName, ((ContextAwareString)retObj).getObjectValue());
        return retObj;
      }
      if (operation.equalsIgnoreCase("DELETE")) {
        boolean useBulk = false;
        if (useBulk)
        {
          String[] keys = { entityId };
          
          BulkResult result = entityMgr.deleteBulkEntity(entityType, keys, true, null);
          if (result.getFailed().length > 0)
          {
            RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, this.errCode);
            throw RoleManagerUtils.createEventFailedException(methodName, this.errCode);
          }
        }
        else
        {
          entityMgr.deleteEntity(entityType, entityId, true);
        }
        retObj = new ContextAwareString(entityId);
        
        // The deleted id is published under "deletedRoles" for later events.
        delRoles.add(entityId);
        adddelRolesToInterEventData(delRoles, orchestration);
      }
    }
    catch (EventFailedException e)
    {
      // Rethrown as is so the handler's own failures are not wrapped a second time. All other
      // exceptions are logged and wrapped with errCode.
      throw e;
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, this.errCode, e);
      throw RoleManagerUtils.createEventFailedException(e, methodName, this.errCode);
    }
    // Only the DELETE path reaches this point; the other operations return earlier.
    RoleManagerUtils.loggerEnd(getClass().getName(), methodName, retObj);
    return retObj;
  }
  
  /**
   * Bulk counterpart. It returns an empty BulkResult for unsupported operations and for CREATE and
   * MODIFY_RULE.
   */
  public oracle.iam.platform.kernel.vo.BulkResult execute(long processId, long eventId, BulkOrchestration orchestration)
  {
    String methodName = "execute (bulk)";
    RoleManagerUtils.loggerBegin(getClass().getName(), methodName, new Object[] { Long.valueOf(processId), Long.valueOf(eventId) });
    
    oracle.iam.platform.kernel.vo.BulkResult bulkResult = new oracle.iam.platform.kernel.vo.BulkResult();
    BulkResult result = null;
    HashSet<String> delRoles = new HashSet<String>();
    try
    {
      OrchestrationTarget target = orchestration.getTarget();
      String entityType = target.getType();
      String operation = orchestration.getOperation();
      // The ids line up by index with the parameter array used by MODIFY: entityIds[i] is modified
      // with paramsList[i].
      String[] entityIds = target.getAllEntityId();
      
      new ArrayList<Object>();
      new ArrayList<Object>();
      new ArrayList<Object>();
      new ArrayList<Object>();
      
      RoleManagerUtils.debug(getClass().getName(), methodName, "entity type = " + entityType);
      RoleManagerUtils.debug(getClass().getName(), methodName, "operation = " + operation);
      RoleManagerUtils.debug(getClass().getName(), methodName, "entityIds = " + Arrays.asList(entityIds));
      if (!operationsSupported.contains(operation)) {
        return bulkResult;
      }
      EntityManager entityMgr = (EntityManager)Platform.getService(EntityManager.class);
      if ((!operation.equalsIgnoreCase("CREATE")) && (!operation.equalsIgnoreCase("MODIFY_RULE")))
      {
        if (operation.equalsIgnoreCase("MODIFY"))
        {
          String roleParentKey = null;
          String roleParentKeyOperation = null;
          HashMap<String, Object>[] paramsList = RoleManagerUtils.getParameters(orchestration);
          // If there are more parameter maps than ids, the debug line indexes past entityIds. The
          // resulting exception is wrapped as an EventFailedException.
          for (int i = 0; i < paramsList.length; i++)
          {
            HashMap<String, Object> params = paramsList[i];
            RoleManagerUtils.debug(getClass().getName(), methodName, "entityIds[" + i + "] = " + entityIds[i]);
            RoleManagerUtils.debug(getClass().getName(), methodName, "params = " + params);
            roleParentKey = RoleManagerUtils.getRoleParentKey(params);
            roleParentKeyOperation = RoleManagerUtils.getRoleParentKeyOperation(params);
            
            paramsList[i] = params;
          }
          result = entityMgr.modifyBulkEntity(entityType, entityIds, paramsList);
          bulkResult = RoleManagerUtils.getBulkResult(result, orchestration);
        }
        else if (operation.equalsIgnoreCase("DELETE"))
        {
          // The type is the literal "Role", not the target's type.
          result = entityMgr.deleteBulkEntity("Role", entityIds, true, null);
          bulkResult = RoleManagerUtils.getBulkResult(result, orchestration, entityIds);
          
          for (String roleId : entityIds) {
            delRoles.add(roleId);
          }
          // Every requested id is recorded, whether or not its delete succeeded in the bulk
          // result.
          adddelRolesToInterEventData(delRoles, orchestration);
        }
      }
    }
    catch (Exception e)
    {
      RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, this.errCode, e);
      throw RoleManagerUtils.createEventFailedException(e, methodName, this.errCode);
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), methodName, bulkResult);
    return bulkResult;
  }
  
  /**
   * Links each listed role as child to parentRole through a "RoleRole" relation. It does nothing
   * when the key or the parent is null.
   */
  public void addRoleRelationshipEM(String operation, String[] entityIds, String entityType, String roleParentKey, Entity parentRole, EntityManager entityMgr)
    throws Exception
  {
    String methodName = "addRoleRelationshipEM";
    RoleManagerUtils.loggerBegin(getClass().getName(), methodName, roleParentKey);
    if ((roleParentKey == null) || (parentRole == null))
    {
      RoleManagerUtils.loggerEnd(getClass().getName(), methodName, roleParentKey);
      return;
    }
    RoleManagerUtils.debug(getClass().getName(), methodName, "roleParentKey = " + roleParentKey);
    HashMap<String, Object> relParams = new HashMap<String, Object>();
    
    Entity entity = null;
    for (int i = 0; i < entityIds.length; i++)
    {
      String roleId = entityIds[i];
      try
      {
        // A role that cannot be found is skipped silently and the loop moves on to the next id.
        entity = entityMgr.findEntity(entityType, roleId);
      }
      catch (Exception e)
      {
        continue;
      }
      HashMap<String, Entity> participants = new HashMap<String, Entity>();
      participants.put("parent", parentRole);
      participants.put("child", entity);
      try
      {
        entityMgr.addRelation("RoleRole", participants, relParams);
      }
      catch (Exception e)
      {
        boolean ignoreException = true;
        if (!ignoreException)
        {
          if (operation.equalsIgnoreCase("CREATE")) {
            entityMgr.deleteEntity(entityType, roleId, true);
          } else if (operation.equalsIgnoreCase("MODIFY")) {}
          RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, this.errCode);
          throw RoleManagerUtils.createEventFailedException(methodName, this.errCode);
        }
        // A relation that cannot be added is logged and the loop continues, so one failure does
        // not stop the remaining roles.
        RoleManagerUtils.logger(Level.SEVERE, getClass().getName(), methodName, this.errCode, e);
      }
    }
    RoleManagerUtils.loggerEnd(getClass().getName(), methodName, roleParentKey);
  }
  
  /**
   * Flushes the OESDefinition cache category only when name, display name or description is among
   * the changed keys. Category changes refresh publication in execute but do not flush this cache.
   */
  public void flushCaches(HashMap<String, Object> params)
    throws Exception
  {
    if ((params.containsKey(RoleManagerConstants.ROLE_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DISPLAY_NAME)) || (params.containsKey(RoleManagerConstants.ROLE_DESCRIPTION)))
    {
      Cache cache = Cache.getInstance();
      cache.flushCategory("OESDefinition");
    }
  }
  
  /**
   * Creates the inter-event map when it is absent. It replaces any earlier "deletedRoles" entry
   * rather than merging with it.
   */
  private void adddelRolesToInterEventData(HashSet<String> delRoles, AbstractGenericOrchestration orchestration)
  {
    HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
    if (interEventData == null)
    {
      interEventData = new HashMap<String, Serializable>();
      orchestration.setInterEventData(interEventData);
    }
    interEventData.put("deletedRoles", delRoles);
  }
}
