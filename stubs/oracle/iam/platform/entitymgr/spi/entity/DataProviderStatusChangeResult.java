/*
 * Stand-in for the entity manager's data-provider SPI: the result of an enable or disable call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderStatusChangeResult extends DataProviderResult {

    public DataProviderStatusChangeResult(Status status) {
        super(status);
    }
}
