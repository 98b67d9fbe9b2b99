/*
 * Stand-in for the entity manager's data-provider SPI: the result of a password check.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderVerifyPasswordResult extends DataProviderResult {

    public DataProviderVerifyPasswordResult(Status status) {
        super(status);
    }
}
