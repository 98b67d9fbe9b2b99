package oracle.iam.catalog.vo;

import java.util.List;

/** The catalog items that a search found. */
public class CatalogSearchResult {

	private final List<Catalog> catalogs;

	public CatalogSearchResult(List<Catalog> catalogs) {
		this.catalogs = catalogs;
	}

	public List<Catalog> getCatalogs() {
		return catalogs;
	}
}
