package oracle.iam.catalog.harvest.api;

import java.util.List;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogLightVO;
import oracle.iam.catalog.vo.Result;

/** An entity type that the catalog offers: its items' tags, their synchronization and their filtering. */
public interface Catalogable {

	List<Catalog> getRequestableEntities(List<Long> entityIds, String loggedInUserId);

	/** The tags that the entity's own data gives its item. */
	List<String> getAutoTag(String entityKey) throws CatalogException;

	/** Adds (CREATE), changes (MODIFY) or marks deleted (DELETE) the entity's item. */
	Result synchronizeCatalog(CatalogLightVO catalogLightVO, String operation) throws CatalogException;

	Result synchronizeCatalog(Catalog catalog, String operation) throws CatalogException;

	/** The keys that the signed-in user may see. */
	List<Long> filterSearchResultOnSecurity(List<Long> entityKeys);
}
