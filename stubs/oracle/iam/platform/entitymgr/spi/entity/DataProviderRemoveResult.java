/*
 * Stand-in for the entity manager's data-provider SPI: the result of a remove call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderRemoveResult extends DataProviderResult {

    public DataProviderRemoveResult(Status status) {
        super(status);
    }
}
