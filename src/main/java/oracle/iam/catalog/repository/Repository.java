/*
 * Declares the storage operations behind the catalog. They cover searching and paging catalog
 * items and loading item details singly or in bulk by key, target identifier and type. They also
 * cover creating and updating items, counting categories, managing metadata definitions, and
 * reading hierarchical attribute data by xpath. RepositoryFactory supplies the implementation, and
 * MetaDataDefinitionManagerImpl reaches the metadata methods through it.
 */
package oracle.iam.catalog.repository;

import java.util.List;
import java.util.Map;

import oracle.iam.catalog.exception.CatalogException;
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
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

public interface Repository {
	
	public CatalogSearchResult search(CatalogSearchCriteria criteria,
			int firstRow, int maxRows, String catalog, CatalogSearchCriteria.SortCriteria order)
			throws CatalogException;

	/**
	 * MetaDataDefinitionManagerImpl passes null and false here to load the full definition list
	 * that it then caches.
	 */
	public List<MetaDataDefinition> populateMetadataDefinition(String metadata,boolean isWorkFlowCache)
			throws CatalogException;

	public Catalog getCatalogDetails(Long catalogItemKey,
			String targetIdentifier, OIMType targetType)
			throws CatalogException;

	public Result updateCatalogItems(Catalog catalog,boolean skipWorkFlowNotification) throws CatalogException;

	public CatalogSearchResult searchWithCountApproach(
			CatalogSearchCriteria criteria, int firstRow, int maxrows,
			String sortBy, CatalogSearchCriteria.SortCriteria order) throws CatalogException;
	
	public Result createCatalogItem(Catalog catalog) throws CatalogException;
	
	/**
	 * Takes keys, identifiers and types as three separate lists, the bulk form of the single-item
	 * getCatalogDetails arguments.
	 */
	public List<Catalog> getCatalogDetailsInBulk(
			List<Long> catalogitemKey, List<String> targetIdentifier,
			List<OIMType> targetType) throws CatalogException;
	
	public Map<String, String> getCollectionOfSortableColumnsForCatalog() throws CatalogException;
	
	/**
	 * This is the only method here that declares no checked exception, so its failures can surface
	 * only through the Result or as unchecked exceptions.
	 */
	public Result updateCatalogWithMetadata(List<Catalog> catalogs);

	CategoryTally getCategoryWithCount(CatalogSearchCriteria criteria)
			throws CatalogException;

	public List<MetaDataDefinition> searchMetadata(SearchCriteria searchCriteria)
			throws CatalogException;
	
	public List<Catalog> findCatalog(SearchCriteria searchCriteria, int firstRow, int maxRows, 
    		String catalog, CatalogSearchCriteria.SortCriteria order)throws CatalogException;
	
	public List<Category> findAvailableCategories(SearchCriteria searchCriteria) 
			throws CatalogException;
	
	public List<MetaData> getCatalogDetailsAsMetadata(Long catalogItemKey,
			String targetIdentifier, OIMType targetType)
			throws CatalogException;

	public Result updateMetaDataDefinition(
			MetaDataDefinition metaDatasDataDefinition)
			throws CatalogException;
	
	public Result addMetadataDefinition(
			MetaDataDefinition metadatasDataDefinition)
			throws CatalogException;
	
	public Result deleteMetaDataDefinition(
			MetaDataDefinition metadatasDataDefinition)
			throws CatalogException;

	CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria criteria)
			throws CatalogException;

	/**
	 * Returns nothing, so any data read for the xpath between startIndex and endIndex can only
	 * come back through the hierarchicalAttributes argument.
	 */
	void getHierarchicalDataForXpath(
			HierarchicalAttributes hierarchicalAttributes, Long catalogId, String xpath,
			int startIndex, int endIndex) throws CatalogException;

	/**
	 * Like the method above, results can only come back through the passed details object.
	 */
	void getDetailsOfHierarchicalData(
			HierarchicalAttributeDetails hierarchicalAttributeDetail, Long catalogId,
			String xpath) throws CatalogException;

}
