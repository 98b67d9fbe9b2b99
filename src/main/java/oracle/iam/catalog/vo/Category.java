package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * A category of catalog items and the number of items in it.
 */
public class Category implements Serializable {

    private String name;
    private long count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }


}
