/*
 * Stand-in for the entity manager's data-provider SPI: the result of a search: one lookup result per entity found.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

public class DataProviderSearchResult extends DataProviderResult {

    private final List<DataProviderResult> resultSet;

    public DataProviderSearchResult(Status status, List<DataProviderResult> resultSet) {
        super(status);
        this.resultSet = resultSet;
    }

    public List<DataProviderResult> getResultSet() {
        return resultSet;
    }
}
