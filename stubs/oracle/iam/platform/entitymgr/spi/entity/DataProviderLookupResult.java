/*
 * Stand-in for the entity manager's data-provider SPI: the result of a lookup: the entity's attributes by column.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

public class DataProviderLookupResult extends DataProviderResult {

    private final HashMap<String, Object> result;

    public DataProviderLookupResult(Status status, HashMap<String, Object> result, String id) {
        super(status);
        this.result = result;
        setId(id);
    }

    public HashMap<String, Object> getResult() {
        return result;
    }
}
