/*
 * Declares a single operation that harvests catalog data and reports the outcome as a Result.
 */
package oracle.iam.catalog.internal;

import oracle.iam.catalog.vo.Result;

public interface HarvestCatalog {
	public Result harvestCatalogData();
}
