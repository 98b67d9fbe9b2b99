/*
 * Stand-in for the entity manager's data-provider SPI: the result of a bulk call: one result per entity id.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.ArrayList;
import java.util.List;

public class DataProviderBulkResult extends DataProviderResult {

    private final List<DataProviderResult> results = new ArrayList<DataProviderResult>();

    public DataProviderBulkResult(Status status) {
        super(status);
    }

    public void add(DataProviderResult result) {
        results.add(result);
    }

    public DataProviderResult[] getResult() {
        return results.toArray(new DataProviderResult[0]);
    }

    public List<DataProviderResult> getResults() {
        return results;
    }
}
