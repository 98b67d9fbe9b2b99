/*
 * Serves catalog reads, updates, searches and category counts. Methods check permission with
 * Utility.hasAccess, validate arguments, then forward to the Repository from RepositoryFactory or
 * to a new DBRepository. Methods that accept a catalog ID first resolve it to an entity key and
 * type, so access is checked against key and type. Failures reach callers in two ways: a thrown
 * CatalogException with an IAM code, or a Result or CatalogSearchResult with status flag false and
 * a message. No state is kept between calls.
 */
package oracle.iam.catalog.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.repository.Repository;
import oracle.iam.catalog.repository.RepositoryFactory;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.CatalogAuditUtil;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.catalog.vo.Category;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.catalog.vo.HierarchicalAttributeDetails;
import oracle.iam.catalog.vo.HierarchicalAttributes;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

public class CatalogServiceImpl
  implements CatalogService
{
  /**
   * The catalog ID, when given, overrides entityKey and entityType. The access check then runs on
   * the resolved pair, before the null-argument check below. Every CatalogException is logged as a
   * warning and rethrown.
   */
  public Catalog getCatalogItemDetails(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext)
    throws CatalogException
  {
    Catalog catalog = null;
    try {
      if (catalogID != null) {
        DBRepository dbRepository = new DBRepository();
        List keyType = dbRepository.setEntityKeyAndTypeForCatalogid(catalogID, entityKey, entityType, null);
        entityKey = (String)keyType.get(0);
        entityType = (OIMType)keyType.get(1);
      }
      if (!Utility.hasAccess(opContext, entityKey, entityType)) {
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224");
      }
      // Requires either a catalog ID or both key and type; IAM-7130221 otherwise.
      if ((catalogID == null) && ((entityKey == null) || (entityType == null))) {
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");
      }
      Repository repository = RepositoryFactory.getRepositoryInstance();
      catalog = repository.getCatalogDetails(catalogID, entityKey, entityType);
      
      return catalog;
    } catch (CatalogException e) {
      Log.LOGGER.log(Level.WARNING, e.getMessage());
      throw e;
    }
  }
  
  /**
   * Needs MODIFY_CATALOG_ITEM; a null item returns a null Result. When audit is enabled, the
   * stored item is read by ID before the update and audited against the new one only if the
   * update's status flag is true.
   */
  public Result updateCatalogItems(Catalog catalogItem) throws CatalogException
  {
    Log.LOGGER.log(Level.INFO, "Updating the value for catalog with Entity type being  ENtity name is ");
    Result result = null;
    if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_CATALOG_ITEM)) {
      if (catalogItem != null) {
        Repository repository = RepositoryFactory.getRepositoryInstance();
        
        CatalogAuditUtil catalogAuditUtil = new CatalogAuditUtil();
        boolean audit = catalogAuditUtil.isCatalogAuditEnable();
        Catalog oldCatalog = null;
        if (audit) {
          oldCatalog = repository.getCatalogDetails(catalogItem.getId(), null, null);
        }
        try {
          result = repository.updateCatalogItems(catalogItem, false);
          if ((audit) && (result.isStatusFlag())) {
            catalogAuditUtil.audit(oldCatalog, catalogItem, "UPDATE");
          }
        } catch (CatalogException e) {
          result = new Result();
          result.setException(e);
          result.setStatusFlag(false);
          result.setMessage(e.getMessage());
          Log.LOGGER.log(Level.SEVERE, "Not able to update catalog because of follwoing execption:", e);
          // Rethrown after logging, so callers get the exception rather than the Result built
          // above.
          throw e;
        }
      }
    } else {
      // Missing permission is reported through a failed Result, not thrown.
      result = new Result();
      result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130223"), "IAM-7130223"));
      result.setStatusFlag(false);
      result.setMessage(LRB.DEFAULT.getString("IAM-7130223"));
    }
    return result;
  }
  



  /**
   * Needs CREATE_CATALOG_ITEM; a null catalog returns the new, unfilled Result. A denied caller
   * gets a failed Result with a fixed English message instead of the resource text.
   */
  public Result addCatalogItems(Catalog catalog)
    throws CatalogException
  {
    Result result = new Result();
    if (Utility.hasAccess(PolicyConstants.CatalogActions.CREATE_CATALOG_ITEM)) {
      if (catalog != null) {
        Repository repository = RepositoryFactory.getRepositoryInstance();
        try {
          result = repository.createCatalogItem(catalog);
        } catch (CatalogException e) {
          result.setException(e);
          result.setMessage(e.getMessage());
          throw e;
        }
      }
    } else {
      result = new Result();
      result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130222"), "IAM-7130222"));
      result.setStatusFlag(false);
      result.setMessage("Dont have permission to add the catalog item.");
    }
    return result; }
  
  public List<Result> deleteCatalogItems(List<Catalog> catalogItems, boolean softDelete) { return null; }
  


  /**
   * A null criteria returns null. Errors whose message starts with "DRG" become an empty failed
   * result with total count 0; every other CatalogException is logged and rethrown.
   */
  public CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField, CatalogSearchCriteria.SortCriteria sortCriteria)
    throws CatalogException
  {
    try
    {
      if (searchCriteria == null) {
        return null;
      }
      Log.LOGGER.log(Level.INFO, "IAM-7130001", "Searching catalog with criteria" + searchCriteria + "\n Sorting is on->" + sortField + "\nand Page record is from " + lowerBound + " to " + higherBound);
      Repository repository = RepositoryFactory.getRepositoryInstance();
      return repository.search(searchCriteria, lowerBound, higherBound, sortField, sortCriteria);
    } catch (CatalogException e) {
      Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      if (e.getMessage().startsWith("DRG")) {
        CatalogSearchResult catalogSearchResult = new CatalogSearchResult();
        catalogSearchResult.setException(e);
        catalogSearchResult.setStatusFlag(false);
        catalogSearchResult.setMessage(e.getMessage());
        catalogSearchResult.setCatalogs(new ArrayList());
        catalogSearchResult.setTotalResulCount(0);
        return catalogSearchResult;
      }
      throw e;
    }
  }
  



  /**
   * Rejects only when all three lists are null or empty; for example, a non-null empty catalogID
   * list with null keys and types still reaches the repository.
   */
  public List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogID, List<String> entityKey, List<OIMType> entityType)
    throws CatalogException
  {
    if ((catalogID == null) && ((entityKey == null) || (entityKey.isEmpty())) && ((entityType == null) || (entityType.isEmpty())))
    {
      throw new CatalogException(LRB.DEFAULT.getString("IAM-7130221"), "IAM-7130221");
    }
    Repository repository = RepositoryFactory.getRepositoryInstance();
    return repository.getCatalogDetailsInBulk(catalogID, entityKey, entityType);
  }
  

  /**
   * Needs MODIFY_CATALOG_ITEM; never throws for a denied caller and returns a failed Result
   * instead.
   */
  public Result updateCatalogMetadataValues(List<Catalog> catalogItemList)
  {
    Result result = null;
    if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_CATALOG_ITEM)) {
      Repository repository = RepositoryFactory.getRepositoryInstance();
      result = repository.updateCatalogWithMetadata(catalogItemList);
    } else {
      result = new Result();
      result.setException(new CatalogException(LRB.DEFAULT.getString("IAM-7130223"), "IAM-7130223"));
      result.setStatusFlag(false);
      result.setMessage(LRB.DEFAULT.getString("IAM-7130223"));
    }
    return result;
  }
  

  /**
   * Logs either the catalog ID or the key and type, resolves the ID to key and type, then checks
   * access on them; a denied caller gets IAM-7130224.
   */
  public List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext)
    throws CatalogException
  {
    Log.LOGGER.log(Level.INFO, "Getting catalog details for " + (catalogID != null ? " catalog id: " + catalogID : " Entity key: " + entityKey + " and Entitytype " + (entityType != null ? entityType.getValue() : null)));
    if (catalogID != null) {
      DBRepository dbRepository = new DBRepository();
      List keyType = dbRepository.setEntityKeyAndTypeForCatalogid(catalogID, entityKey, entityType, null);
      entityKey = (String)keyType.get(0);
      entityType = (OIMType)keyType.get(1);
    }
    
    if (Utility.hasAccess(opContext, entityKey, entityType)) {
      Repository repository = RepositoryFactory.getRepositoryInstance();
      return repository.getCatalogDetailsAsMetadata(catalogID, entityKey, entityType);
    }
    throw new CatalogException(LRB.DEFAULT.getString("IAM-7130224"), "IAM-7130224"); }
  
  public List<MetaDataDefinition> getMetaDataDefinition(String name) throws CatalogException
  {
    DBRepository dbRepository = new DBRepository();
    // The definitions come straight from DBRepository with the flag set to true; no access check
    // is made.
    return dbRepository.populateMetadataDefinition(name, true);
  }
  

  /**
   * A null criteria returns null. Any exception, runtime ones included, is logged and replaced by
   * IAM-7130120, so the original cause survives only in the log.
   */
  public CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria)
    throws CatalogException
  {
    try
    {
      if (searchCriteria == null) {
        return null;
      }
      Log.LOGGER.log(Level.INFO, "IAM-7130001", "Searching catalog with criteria" + searchCriteria);
      Repository repository = RepositoryFactory.getRepositoryInstance();
      return repository.getCategoryWithCount(searchCriteria);
    } catch (Exception e) {
      CatalogSearchResult catalogSearchResult = new CatalogSearchResult();
      catalogSearchResult.setException(e);
      catalogSearchResult.setStatusFlag(false);
      catalogSearchResult.setMessage(e.getMessage());
      catalogSearchResult.setCatalogs(new ArrayList());
      catalogSearchResult.setTotalResulCount(0);
      Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
      throw new CatalogException(LRB.DEFAULT.getString("IAM-7130120"), "IAM-7130120");
    }
  }
  


  /**
   * No access check; a null criteria returns null rather than throwing.
   */
  public List<Catalog> findCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField, CatalogSearchCriteria.SortCriteria sortCriteria)
    throws CatalogException
  {
    if (searchCriteria != null) {
      Log.LOGGER.log(Level.INFO, "IAM-7130126", searchCriteria);
      Repository repository = RepositoryFactory.getRepositoryInstance();
      return repository.findCatalog(searchCriteria, lowerBound, higherBound, sortField, sortCriteria);
    }
    return null;
  }
  
  /**
   * Passes the criteria through unchanged, null included.
   */
  public List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException
  {
    Repository repository = RepositoryFactory.getRepositoryInstance();
    return repository.findAvailableCategories(searchCriteria);
  }
  
  public CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria)
    throws CatalogException
  {
    if (searchCriteria != null) {
      Log.LOGGER.log(Level.INFO, "IAM-7130126", searchCriteria);
      Repository repository = RepositoryFactory.getRepositoryInstance();
      return repository.getCategoryWithCountForComplexSearchCriteria(searchCriteria);
    }
    return null;
  }
  
  /**
   * Needs a catalog ID, or both key and type to look one up (IAM-7130321 otherwise). The
   * repository fills the supplied HierarchicalAttributes for the xpath within the start and end
   * indexes.
   */
  public HierarchicalAttributes getHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath, int startIndex, int endIndex)
    throws CatalogException
  {
    HierarchicalAttributes attributeDetails = new HierarchicalAttributes();
    Repository repository = RepositoryFactory.getRepositoryInstance();
    if (catalogId == null) {
      if ((entityKey == null) || (entityType == null)) {
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
      }
      DBRepository dbRepository = new DBRepository();
      catalogId = dbRepository.getCatalogIdForEntityKeyAndType(entityKey, entityType);
    }
    repository.getHierarchicalDataForXpath(attributeDetails, catalogId, xpath, startIndex, endIndex);
    return attributeDetails;
  }
  
  /**
   * Same ID resolution as getHierarchicalData; the repository fills the supplied details object
   * for the given xpath.
   */
  public HierarchicalAttributeDetails getDetailsOfHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath)
    throws CatalogException
  {
    HierarchicalAttributeDetails hierarchicalAttributeDetails = new HierarchicalAttributeDetails();
    Repository repository = RepositoryFactory.getRepositoryInstance();
    if (catalogId == null) {
      if ((entityKey == null) || (entityType == null)) {
        throw new CatalogException(LRB.DEFAULT.getString("IAM-7130321"), "IAM-7130321");
      }
      DBRepository dbRepository = new DBRepository();
      catalogId = dbRepository.getCatalogIdForEntityKeyAndType(entityKey, entityType);
    }
    repository.getDetailsOfHierarchicalData(hierarchicalAttributeDetails, catalogId, xpath);
    return hierarchicalAttributeDetails;
  }
}
