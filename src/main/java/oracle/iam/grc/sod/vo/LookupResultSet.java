package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The records (column name to value) that a lookup in the SoD engine found.
 */
public class LookupResultSet implements Serializable {

    private final List records;

    public LookupResultSet(List records) {
        this.records = records;
    }

    public boolean hasNext() {
        return records != null && !records.isEmpty();
    }

    public List getRecords() {
        return records;
    }
}
