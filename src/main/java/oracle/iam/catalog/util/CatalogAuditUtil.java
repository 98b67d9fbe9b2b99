package oracle.iam.catalog.util;

import java.util.logging.Level;

import oracle.iam.catalog.vo.Catalog;

/**
 * The audit of catalog changes, on when system property catalogAuditEnabled is "true": each audited
 * change is logged with the item's names and flags before and after.
 */
public class CatalogAuditUtil {

	public boolean isCatalogAuditEnable() {
		return Boolean.getBoolean("catalogAuditEnabled");
	}

	public void audit(Catalog oldCatalog, Catalog newCatalog, String operation) {
		__.LOGGER.log(Level.INFO, operation + " catalog item " + newCatalog.getId() + ": " + describe(oldCatalog) + " -> "
				+ describe(newCatalog));
	}

	private static String describe(Catalog catalog) {
		return catalog == null ? null : catalog.getEntityName() + "/" + catalog.getEntityDisplayName() + "/"
				+ catalog.getEntityDescription() + "/" + catalog.getCategoryName() + "/requestable=" + catalog.isRequestable()
				+ "/deleted=" + catalog.isDeleted();
	}
}
