package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The categories of the catalog items that match a search, each with its count, and the number of all.
 */
public class CategoryTally implements Serializable {

    private List<Category> categories = new ArrayList<Category>();
    private long totalCount;

    public List<Category> getCategories() {
        return categories;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }


}
