/*
 * Runs as a scheduled job whose execute delegates to harvestCatalogData, which walks roles, then
 * application instances, then entitlements, each in key order, and passes each entity to harvest.
 * harvest looks up the entity's existing row through DBRepository, deleted rows included, and
 * either inserts a new item or revives and renames the old one. The run stops at the first
 * exception, and its Result carries either the count of harvests flagged done or that exception.
 */
package oracle.iam.catalog.internal.impl;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

import org.springframework.jdbc.core.JdbcTemplate;

import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.harvest.api.Catalogable;
import oracle.iam.catalog.harvest.factory.CatalogableFactory;
import oracle.iam.catalog.internal.HarvestCatalog;
import oracle.iam.catalog.repository.DBRepository;
import oracle.iam.catalog.util.Log;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.Result;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.scheduler.vo.Task;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * The catalog's harvest, a scheduled task: the requestable roles (those outside the category of the
 * system's own roles, "OIM Roles"), the application instances and the entitlements become catalog items
 * (tagged as Utility.reCalculateTags says, roles by their catalogable), or give the items they have their
 * names (roles' items through their catalogable). An internal run: no caller's access is checked.
 */
public class HarvestCatalogImpl extends Task implements HarvestCatalog {

	@Override
	public void execute(HashMap<String, Object> parameters) throws Exception {
		// The scheduler learns of a failed run only through this rethrow; the exception is the one
		// caught inside harvestCatalogData.
		Result result = harvestCatalogData();
		if (!result.isStatusFlag()) {
			throw result.getException();
		}
	}

	@Override
	public Result harvestCatalogData() {
		Result result = new Result();
		JdbcTemplate jdbc = new JdbcTemplate(Platform.getOperationalDS());
		int harvested = 0;
		try {
			// COALESCE gives roles without a category (NULL after the LEFT JOIN) the name '-', so
			// they pass the filter; a bare NULL <> 'OIM Roles' would be unknown and drop them.
			for (String roleKey : jdbc.queryForList("SELECT UGP_KEY FROM UGP LEFT JOIN ROLE_CATEGORY"
					+ " ON UGP.UGP_ROLE_CATEGORY_KEY = ROLE_CATEGORY.ROLE_CATEGORY_KEY"
					+ " WHERE COALESCE(ROLE_CATEGORY_NAME, '-') <> 'OIM Roles' ORDER BY UGP_KEY", String.class)) {
				harvested += harvest(RoleManagerUtils.populateCatalogItem(null, roleKey));
			}
			ApplicationInstanceService instances = Platform.getService(ApplicationInstanceService.class);
			// Keys are read as text and turned into Long for the search, so a key that isn't
			// numeric throws and ends the whole run.
			for (String key : jdbc.queryForList("SELECT APP_INSTANCE_KEY FROM APP_INSTANCE ORDER BY 1", String.class)) {
				for (ApplicationInstance instance : instances.findApplicationInstance(
						new SearchCriteria("appInstanceKey", Long.valueOf(key), SearchCriteria.Operator.EQUAL), null)) {
					harvested += harvest(item(OIMType.ApplicationInstance, key, instance.getApplicationInstanceName(),
							instance.getDisplayName()));
				}
			}
			for (Map<String, Object> row : jdbc.queryForList("SELECT ENT_LIST_KEY, ENT_DISPLAY_NAME FROM ENT_LIST ORDER BY 1")) {
				String name = (String) row.get("ENT_DISPLAY_NAME");
				// Entitlements bring only a display name here, so it serves as both name and
				// display name; String.valueOf makes a key of whatever type the driver returns.
				harvested += harvest(item(OIMType.Entitlement, String.valueOf(row.get("ENT_LIST_KEY")), name, name));
			}
			result.setStatusFlag(true);
			// The message is the tally of successful harvests: 3 roles, 2 instances and 5
			// entitlements, all flagged done, give "10".
			result.setMessage(String.valueOf(harvested));
		} catch (Exception e) {
			// Any exception ends the run where it happened, and the count of entities harvested
			// before it is not reported.
			Log.LOGGER.log(Level.SEVERE, e.getMessage(), e);
			result.setException(e);
			result.setMessage(e.getMessage());
		}
		return result;
	}

	/**
	 * Description, category and the rest stay unset, so values() later files a new item under its
	 * type's value.
	 */
	private static Catalog item(OIMType type, String key, String name, String displayName) {
		Catalog catalog = new Catalog();
		catalog.setEntityType(type);
		catalog.setEntityKey(key);
		catalog.setEntityName(name);
		catalog.setEntityDisplayName(displayName);
		return catalog;
	}

	/** Adds the entity's item, or gives its item the entity's names; 1 when it did. */
	private static int harvest(Catalog entity) throws CatalogException {
		DBRepository repository = new DBRepository();
		Catalogable catalogable = CatalogableFactory.getInstance().getCatalogableEntities(entity.getEntityType());
		// Deleted items are looked up as well, so an entity whose item was deleted gets that row
		// back instead of a second row.
		Catalog item = repository.getCatalogDetailsForDeletedItemsAsWell(null, entity.getEntityKey(), entity.getEntityType());
		Result result;
		if (item == null) {
			result = repository.createCatalogItem(entity);
		} else {
			item.setEntityName(entity.getEntityName());
			item.setEntityDisplayName(entity.getEntityDisplayName());
			// item() never sets a description, so only an entity that brings its own replaces the
			// stored one.
			if (entity.getEntityDescription() != null) {
				item.setEntityDescription(entity.getEntityDescription());
			}
			item.setDeleted(false);
			// Roles go through their catalogable; the other types have none and are written
			// straight back through updateCatalogItems.
			result = catalogable != null ? catalogable.synchronizeCatalog(item, "MODIFY") : repository.updateCatalogItems(item, true);
		}
		// createCatalogItem either succeeds or throws; updateCatalogItems reports failure when no
		// row exists or not exactly one row changed.
		return result.isStatusFlag() ? 1 : 0;
	}
}
