package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of the elements of a catalog item's hierarchical data at a path, and the number of all there.
 */
public class HierarchicalAttributes implements Serializable {

    private List<HierarchicalAttributeDetails> attributes = new ArrayList<HierarchicalAttributeDetails>();
    private int totalCount;

    public List<HierarchicalAttributeDetails> getAttributes() {
        return attributes;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }


}
