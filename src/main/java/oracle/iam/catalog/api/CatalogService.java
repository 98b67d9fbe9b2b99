package oracle.iam.catalog.api;

import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CatalogSearchResult;
import oracle.iam.platform.utils.vo.OIMType;

/** The catalog of requestable items: roles, application instances and entitlements. */
public interface CatalogService {

	/** The items of the keys and types (entry i of each list describes one item). */
	List<Catalog> getCatalogItemDetailsInBulk(List<Long> catalogID, List<String> entityKey, List<OIMType> entityType)
			throws CatalogException;

	/** The items that match, rows lowerBound to higherBound (from 1) in the order of the sort field. */
	CatalogSearchResult search(CatalogSearchCriteria searchCriteria, int lowerBound, int higherBound, String sortField,
			CatalogSearchCriteria.SortCriteria sortCriteria) throws CatalogException;
}
