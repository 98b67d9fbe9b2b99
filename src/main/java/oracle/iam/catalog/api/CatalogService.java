package oracle.iam.catalog.api;

import java.util.List;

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
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.vo.OIMType;

/** The catalog of requestable items: roles, application instances and entitlements. */
public interface CatalogService {

	/** The item of the catalog id, or else of the entity key and type. */
	Catalog getCatalogItemDetails(Long catalogID, String entityKey, OIMType entityType, OperationContext opContext)
			throws CatalogException;

	/** The items of the ids, or of the keys and types (entry i of each list describes one item). */
	List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogID, List<String> entityKey, List<OIMType> entityType)
			throws CatalogException;

	Result updateCatalogItems(Catalog catalogItem) throws CatalogException;

	Result addCatalogItems(Catalog catalog) throws CatalogException;

	/** The items that match, rows lowerBound to higherBound (from 1) in the order of the sort field. */
	CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
			CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

	/** Sets the values of the items' metadata (their user-defined attributes). */
	Result updateCatalogMetadataValues(List<Catalog> catalogItemList);

	List<MetaData> getCatalogDetailsAsMetadata(Long catalogID, String entityKey, OIMType entityType,
			OperationContext opContext) throws CatalogException;

	List<MetaDataDefinition> getMetaDataDefinition(String name) throws CatalogException;

	CategoryTally getCategoryWithCount(CatalogSearchCriteria searchCriteria) throws CatalogException;

	/** The items that match the criteria on their attributes (columns of CATALOG, user-defined ones too). */
	List<Catalog> findCatalog(SearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
			CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;

	List<Category> findAvailableCategories(SearchCriteria searchCriteria) throws CatalogException;

	CategoryTally getCategoryWithCountForComplexSearchCriteria(SearchCriteria searchCriteria) throws CatalogException;

	/** The elements at the path of the item's hierarchical data, startIndex to endIndex (from 0, end excluded). */
	HierarchicalAttributes getHierarchicalData(Long catalogId, String entityKey, OIMType entityType, String xpath,
			int startIndex, int endIndex) throws CatalogException;

	HierarchicalAttributeDetails getDetailsOfHierarchicalData(Long catalogId, String entityKey, OIMType entityType,
			String xpath) throws CatalogException;
}
