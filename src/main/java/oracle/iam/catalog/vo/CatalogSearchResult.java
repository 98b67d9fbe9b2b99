package oracle.iam.catalog.vo;

import java.util.List;

/**
 * The page of catalog items that a search found and the number of all that match.
 */
public class CatalogSearchResult extends Result {

    private List<Catalog> catalogs;
    private int totalResulCount;

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }

    public int getTotalResulCount() {
        return totalResulCount;
    }

    public void setTotalResulCount(int totalResulCount) {
        this.totalResulCount = totalResulCount;
    }


}
