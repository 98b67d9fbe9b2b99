/*
 * Keeps a role's catalog entry in step with role create, modify and delete events. Both execute
 * methods keep only the operations in operationsSupported and pass each role to synchCatalogitem.
 * That method first asks checkIfKeyIsOIMRoles, which reads the ROLE_CATEGORY table. The check can
 * skip the role, or hand back a different operation through a one-element list used as an
 * out-parameter. isRolePresentInCatalog copies stored fields, from soft-deleted rows as well, onto
 * the incoming Catalog. The final write goes through the Catalogable for OIMType.Role.
 */
package oracle.iam.catalog.impl;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.factory.CatalogableFactory;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.OIMEnv;
import oracle.iam.platform.utils.vo.OIMType;

public class CatalogRoleSynchronizationHandler
  implements PostProcessHandler, ConditionalEventHandler
{
  /**
   * Operation names the handler acts on; any other operation returns an empty EventResult without
   * touching the catalog.
   */
  private static Set<String> operationsSupported = new HashSet();
  
  static {operationsSupported.add("CREATE");
    operationsSupported.add("MODIFY");
    operationsSupported.add("DELETE");
  }
  
  /**
   * No handler parameters are read.
   */
  public void initialize(HashMap<String, String> params) {}
  
  /**
   * Skips the handler only when LDAP is the data provider and provisioning is disabled; every
   * other combination of the two flags runs it.
   */
  public boolean isApplicable(AbstractGenericOrchestration orch)
  {
    if ((OIMEnv.isLDAPDataProvider()) && (!OIMEnv.isProvisioningEnable())) {
      return false;
    }
    
    return true;
  }
  
  /**
   * Returns false for every call and ignores its arguments; compensate below does nothing, so a
   * synchronized item is not undone.
   */
  public boolean cancel(long arg0, long arg1, AbstractGenericOrchestration arg2)
  {
    return false;
  }
  
  public void compensate(long arg0, long arg1, AbstractGenericOrchestration arg2) {}
  
  public EventResult execute(long initiatorProcessID, long processInstanceID, Orchestration orch)
    throws EventFailedException
  {
    HashMap<String, Serializable> roleParameter = orch.getParameters();
    // The catalog may be null when the event carries no "Catalog Attributes"; synchCatalogitem
    // then builds one from the role.
    Catalog catalog = (Catalog)roleParameter.get("Catalog Attributes");
    String operation = orch.getOperation();
    String roleID = orch.getTarget().getEntityId();
    if (operationsSupported.contains(operation)) {
      try { synchCatalogitem(catalog, roleParameter, operation, roleID);
      } catch (CatalogException e) {
        // Wrapping in EventFailedException makes the orchestration report this event as failed.
        throw new EventFailedException(e.getMessage(), e);
      }
    }
    return new EventResult();
  }
  
  
  
  /**
   * Builds a Catalog filled with timestamped sample text. MODIFY loads the existing role item
   * through CatalogService and overwrites its name, display name, description and audit
   * objectives. CREATE and every other operation build a new Role item keyed by roleID.
   */
  private Catalog getDummyCatalog(String operation, String roleID)
  {
    if (operation.equals("CREATE")) {
      Catalog catalog = new Catalog();
      catalog.setEntityName("Sample" + new Date().toString());
      catalog.setEntityDisplayName("SampleEntityDisplaynmae" + new Date().toString());
      catalog.setEntityDescription("SampleEntityDescription" + new Date().toString());
      catalog.setEntityType(OIMType.Role);
      catalog.setCategoryName("Role");
      catalog.setEntityKey(roleID);
      return catalog; }
    if (operation.equals("MODIFY"))
    {
      CatalogService catalogService = (CatalogService)Platform.getService(CatalogService.class);
      
      
      Catalog catalog = null;
      try {
        catalog = catalogService.getCatalogItemDetails(null, roleID, OIMType.Role, null);
      } catch (CatalogException e) {
        e.printStackTrace();
      }
      
      catalog.setEntityName("SampleUpdated" + new Date().toString());
      catalog.setEntityDisplayName("SampleEntityDisplaynmae Upadted" + new Date().toString());
      catalog.setEntityDescription("SampleEntityDescription updated" + new Date().toString());
      catalog.setAuditObjectives("Updated Audit Objective");
      return catalog;
    }
    

    Catalog catalog = new Catalog();
    catalog.setEntityName("Sample" + new Date().toString());
    catalog.setEntityDisplayName("SampleEntityDisplaynmae" + new Date().toString());
    catalog.setEntityDescription("SampleEntityDescription" + new Date().toString());
    catalog.setEntityType(OIMType.Role);
    catalog.setCategoryName("Role");
    catalog.setEntityKey(roleID);
    
    return catalog;
  }
  
  // Decides whether catalog synchronization is skipped for roles in the "OIM Roles" category.
  // May replace the operation at oper[0] and record a "not deleted" flag in the deleted list.
  private boolean checkIfKeyIsOIMRoles(Long roleCategoryKey, List<String> oper, String roleKey, List<Integer> deleted, Catalog catalog)
  {
    // oper.get(0) is the operation as received; the caller reads oper.get(0) again afterwards, so
    // inserting at index 0 is how a replacement operation is handed back.
    String operation = (String)oper.get(0);
    Connection con = null;
    PreparedStatement stmt = null;
    ResultSet resultSet = null;
    boolean isNewRoleKeyOimRoles = false;
    try {
      con = Platform.getOperationalDS().getConnection();
      // Only the first row is read, and it is compared against the role's category key.
      stmt = con.prepareStatement("select ROLE_CATEGORY_KEY from ROLE_CATEGORY where role_category_NAME='OIM Roles'");
      resultSet = stmt.executeQuery();
      if (resultSet != null) {
        resultSet.next();
        // Compared as strings, so a column value "3" matches a roleCategoryKey of 3L.
        if (resultSet.getString("ROLE_CATEGORY_KEY").equals(roleCategoryKey.toString())) {
          isNewRoleKeyOimRoles = true;
        }
        
      }
      
      // CREATE into the OIM Roles category is the only case that returns true and skips
      // synchronization.
      if (("CREATE".equalsIgnoreCase(operation)) && (isNewRoleKeyOimRoles)) {
        return true;
      }
      // Any operation other than CREATE or MODIFY, such as DELETE, returns false with the
      // operation unchanged.
      if (!"MODIFY".equalsIgnoreCase(operation))
      {
        return false; }
      // MODIFY of a role that already has a catalog row: moving it into OIM Roles becomes DELETE.
      // Otherwise 0 is recorded in deleted, which synchCatalogitem passes through
      // Utility.getBooleanForInt to setDeleted.
      if (isRolePresentInCatalog(roleKey, catalog)) {
        if (isNewRoleKeyOimRoles) {
          operation = "DELETE";
          oper.add(0, operation); return
          
            false; }
        deleted.add(new Integer(0));
        return false;
      }
      
      // MODIFY of a role without a catalog row that is now in OIM Roles leaves MODIFY in place.
      if (isNewRoleKeyOimRoles) {
        return false;
      }
      

      // Returns false here, so synchCatalogitem reads the CREATE placed in oper.
      operation = "CREATE";
      oper.add(0, operation);
      return false; } catch (SQLException e) {
      // Only the SQL error message is carried into the EventFailedException.
      throw new EventFailedException(e.getMessage()); } finally {
      // Closes result set, statement and connection in reverse order of opening; close errors are
      // swallowed so they cannot replace the method's result or exception.
      if (null != resultSet)
        try {
          resultSet.close();
        }
        catch (SQLException e) {}
      if (null != stmt)
        try {
          stmt.close();
        }
        catch (SQLException e) {}
      if (null != con)
        try {
          con.close();
        }
        catch (SQLException e) {} }
  }
  /**
   * Looks the role up through DBRepository, soft-deleted rows included, and counts it present only
   * when a row with a non-null display name comes back. When present, it copies that row's stored
   * attributes onto the caller's catalog, so the sync does not overwrite them with empty values.
   * Lookup failures read as absent.
   */
  private boolean isRolePresentInCatalog(String roleKey, Catalog catalog) {
    CatalogService catalogService = (CatalogService)Platform.getService(CatalogService.class);
    
    try
    {
      DBRepository dbRepository = new DBRepository();
      
      Catalog catalog1 = dbRepository.getCatalogDetailsForDeletedItemsAsWell(null, roleKey, OIMType.Role);
      if ((catalog1 != null) && (catalog1.getEntityDisplayName() != null)) {
        catalog.setUpdateDate(catalog1.getUpdateDate());
        catalog.setAuditObjectives(catalog1.getAuditObjectives());
        catalog.setItemRisk(catalog1.getItemRisk());
        catalog.setRiskScoreUpdateTime(catalog1.getRiskScoreUpdateTime());
        catalog.setFulFillMentUser(catalog1.getFulFillMentUser());
        catalog.setCertifierUser(catalog1.getCertifierUser());
        catalog.setApproverUser(catalog1.getApproverUser());
        catalog.setFulFillMentRole(catalog1.getFulFillMentRole());
        catalog.setApproverRole(catalog1.getApproverRole());
        catalog.setCertifierRole(catalog1.getCertfierRole());
        catalog.setCategoryName(catalog1.getCategoryName());
        catalog.setUserDefinedTags(catalog1.getUserDefinedTags());
        catalog.setRequestable(catalog1.isRequestable());
        
        return true;
      }
    }
    catch (CatalogException e) {
      return false;
    }
    
    return false;
  }
  
  /**
   * Runs the OIM Roles check, settles on the final operation, shapes the catalog for it and hands
   * it to the role Catalogable. The check runs only when the parameters carry a role category key.
   */
  private Result synchCatalogitem(Catalog catalog, HashMap<String, Serializable> roleParameter, String operation, String roleID)
    throws CatalogException
  {
    List<String> oper = new ArrayList<>();
    oper.add(operation);
    List<Integer> deleted = new ArrayList<>();
    if ((roleParameter.containsKey(RoleManagerConstants.ROLE_CATEGORY_KEY)) && 
      (checkIfKeyIsOIMRoles((Long)roleParameter.get(RoleManagerConstants.ROLE_CATEGORY_KEY), oper, roleID, deleted, catalog)))
    {
      return new Result();
    }
    // Reads the operation again because checkIfKeyIsOIMRoles may have inserted DELETE or CREATE at
    // index 0.
    operation = (String)oper.get(0);
    String loggedUserKey = Utility.getLoggedInUser();
    // Falls back to the user from Utility.getUserDetails when no logged-in user key is available.
    if (loggedUserKey == null) {
      User user = Utility.getUserDetails();
      loggedUserKey = user.getId();
    }
    
    Catalogable catalogable = CatalogableFactory.getInstance().getCatalogableEntities(OIMType.Role);
    
    // A delete needs only key and type, so any incoming attributes are dropped.
    if (operation.equals("DELETE")) {
      catalog = new Catalog();
      catalog.setEntityKey(roleID);
      catalog.setEntityType(OIMType.Role);
    }
    
    if (catalog == null)
    {
      // Reached when the event carried no catalog attributes; the item is built from the role
      // itself.
      catalog = RoleManagerUtils.populateCatalogItem(catalog, roleID);
    }
    
    // deleted is filled only on the MODIFY path where the role already has a catalog row.
    if (deleted.size() > 0) {
      catalog.setDeleted(Utility.getBooleanForInt(((Integer)deleted.get(0)).intValue()));
    }
    
    Log.LOGGER.log(Level.INFO, "Description: " + (String)roleParameter.get(RoleManagerConstants.ROLE_DESCRIPTION));
    Log.LOGGER.log(Level.INFO, "Name: " + (String)roleParameter.get(RoleManagerConstants.ROLE_NAME));
    Result result = catalogable.synchronizeCatalog(catalog, operation);
    return result;
  }
  
  /**
   * Bulk variant: unsupported operations return at once, and the returned BulkEventResult is never
   * filled.
   */
  public BulkEventResult execute(long initiatorID, long engineID, BulkOrchestration orchestration)
  {
    BulkEventResult result = new BulkEventResult();
    OrchestrationTarget target = orchestration.getTarget();
    String operation = orchestration.getOperation();
    if (operationsSupported.contains(operation)) {
      HashMap<String, Serializable>[] roleParameters = orchestration.getBulkParameters();
      String[] roleIds = target.getAllEntityId();
      
      // roleParameters and roleIds are paired by index; a role without parameters gets an empty
      // map. The first CatalogException stops the loop, and roles already processed stay
      // synchronized.
      for (int idx = 0; idx < roleIds.length; idx++) {
        try {
          Catalog catalog = null;
          HashMap<String, Serializable> roleParameter = new HashMap<String, Serializable>();
          if ((roleParameters != null) && (roleParameters.length > idx) && (roleParameters[idx] != null)) {
            roleParameter = roleParameters[idx];
            catalog = (Catalog)roleParameter.get("Catalog Attributes");
          }
          synchCatalogitem(catalog, roleParameter, operation, roleIds[idx]);
        } catch (CatalogException e) {
          // Rethrown unchecked because this method declares no checked exception.
          throw new RuntimeException(e.getMessage(), e);
        }
      }
    }
    
    return result;
  }
}
