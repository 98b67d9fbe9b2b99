/*
 * Stand-in for the entity manager's data-provider SPI: the result of an unlock call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderAccountLockResult extends DataProviderResult {

    public DataProviderAccountLockResult(Status status) {
        super(status);
    }
}
