package oracle.iam.catalog.api;

import java.util.List;
import java.util.Map;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/** The definitions of the catalog's attributes; a user-defined one is a column of CATALOG. */
public interface MetaDataDefinitionManager {

	Result updateMetadata(MetaDataDefinition metaDatasDataDefinition) throws CatalogException;

	Result addMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException;

	Result deleteMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException;

	List<MetaDataDefinition> getMetadataForCatalogItem() throws CatalogException;

	/** The sortable attributes: display name to column. */
	Map<String, String> getCollectionOfSortingColumnForCatalog() throws CatalogException;

	List<MetaDataDefinition> search(SearchCriteria searchCriteria) throws CatalogException;
}
