/*
 * Manages catalog metadata definitions. Each write checks the caller's right for that action, then
 * passes the definition to a Repository that RepositoryFactory builds anew on every call. A denied
 * write does not throw: it returns a Result with status false, a CatalogException naming the
 * logged-in user, and a separate localized message. The full definition list is read through the
 * shared cache, while search and the sortable-column map go straight to the repository on every
 * call.
 */
package oracle.iam.catalog.impl;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.repository.Repository;
import oracle.iam.catalog.repository.RepositoryFactory;
import oracle.iam.catalog.resources.LRB;
import oracle.iam.catalog.util.Utility;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.catalog.vo.Result;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Every write flushes the "Catalog" cache category before and after it writes, which also drops the
 * "CATALOG_METADATAS" list cached by getMetadataForCatalogItem, so the next read reloads it from the
 * repository.
 */
public class MetaDataDefinitionManagerImpl implements MetaDataDefinitionManager {

	@Override
	public Result updateMetadata(MetaDataDefinition metaDatasDataDefinition) throws CatalogException {
		Cache cache = Cache.getInstance();
        // The flush runs before the access check, so even a denied caller empties the Catalog
        // category.
        cache.flushCategory("Catalog");
		if (Utility.hasAccess(PolicyConstants.CatalogActions.MODIFY_METADATA)) {
			Repository repository = RepositoryFactory.getRepositoryInstance();
			try {
				return repository.updateMetaDataDefinition(metaDatasDataDefinition);
			} catch (CatalogException e) {
				// Of the three writes, only this one logs a repository failure at SEVERE before
				// rethrowing it; the finally flush still runs afterwards.
				Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
				throw e;
			} finally {
				cache.flushCategory("Catalog");
			}
		} else {
			// The denial is stored in the Result rather than thrown, so callers must read the
			// status flag to notice it.
			Result result = new Result();
			result.setException(new CatalogException( LRB.DEFAULT.getString("IAM-7130412",new String[]{Utility.getLoggedUser()}),"IAM-7130412",new String[]{Utility.getLoggedUser()}));		
			result.setStatusFlag(false);
			result.setMessage(LRB.DEFAULT.getString("IAM-7130419"));
			return result;
		}
	}

	@Override
	public Result addMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException {
		Cache cache = Cache.getInstance();
        cache.flushCategory("Catalog");
		if (Utility.hasAccess(PolicyConstants.CatalogActions.CREATE_METADATA)) {
			Repository repository = RepositoryFactory.getRepositoryInstance();
				// Repository failures here propagate unlogged, but the finally block still flushes
				// the cache on the way out.
				try {
					return repository.addMetadataDefinition(metadatasDataDefinition);
				} finally {
					cache.flushCategory("Catalog");
				}
		} else {
			Result result = new Result();
			result.setException(new CatalogException( LRB.DEFAULT.getString("IAM-7130413",new String[]{Utility.getLoggedUser()}),"IAM-7130413",new String[]{Utility.getLoggedUser()}));
			result.setStatusFlag(false);
			result.setMessage(LRB.DEFAULT.getString("IAM-7130420"));
			return result;
		}
	}

	@Override
	public Result deleteMetadata(MetaDataDefinition metadatasDataDefinition) throws CatalogException {
		Cache cache = Cache.getInstance();
        cache.flushCategory("Catalog");
		if (Utility.hasAccess(PolicyConstants.CatalogActions.DELETE_METADATA)) {
			Repository repository = RepositoryFactory.getRepositoryInstance();

				try {
					return repository.deleteMetaDataDefinition(metadatasDataDefinition);
				} finally {
					cache.flushCategory("Catalog");
				}
		} else {
			Result result = new Result();
			result.setException(new CatalogException( LRB.DEFAULT.getString("IAM-7130414",new String[]{Utility.getLoggedUser()}),"IAM-7130414",new String[]{Utility.getLoggedUser()}));
			result.setStatusFlag(false);
			result.setMessage(LRB.DEFAULT.getString("IAM-7130421"));
			return result;
		}
	}

	/**
	 * A null from the cache counts as a miss. The list is then loaded with a null name and
	 * isWorkFlowCache false, and stored in the Catalog category, so the next write's flush evicts
	 * it.
	 */
	@Override
	public List<MetaDataDefinition> getMetadataForCatalogItem() throws CatalogException {
		Cache cache = Cache.getInstance();
		// The cast is unchecked: anything stored under CATALOG_METADATAS must be a list of
		// definitions, as the putInCache below provides.
		List<MetaDataDefinition> metaDataDefinitions = (List<MetaDataDefinition>) cache.getFromCache("CATALOG_METADATAS");
        if (metaDataDefinitions != null) {
            return metaDataDefinitions;
        }
		Repository repository = RepositoryFactory.getRepositoryInstance();
		metaDataDefinitions = repository.populateMetadataDefinition(null,false);
		cache.putInCache("CATALOG_METADATAS", metaDataDefinitions, "Catalog");
		return metaDataDefinitions;
	}

	/**
	 * Nothing is cached here; each call builds a repository and asks it again.
	 */
	@Override
	public Map<String, String> getCollectionOfSortingColumnForCatalog() throws CatalogException {
		Repository repository = RepositoryFactory.getRepositoryInstance();
		return repository.getCollectionOfSortableColumnsForCatalog();

	}
	
	@Override
	public List<MetaDataDefinition> search(SearchCriteria searchCriteria)
			throws CatalogException {
		Repository repository = RepositoryFactory.getRepositoryInstance();
		return repository.searchMetadata(searchCriteria);
	}
}
