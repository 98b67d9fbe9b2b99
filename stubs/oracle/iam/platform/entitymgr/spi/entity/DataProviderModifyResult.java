/*
 * Stand-in for the entity manager's data-provider SPI: the result of a modify call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderModifyResult extends DataProviderResult {

    public DataProviderModifyResult(Status status) {
        super(status);
    }
}
