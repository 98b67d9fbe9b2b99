/*
 * Stand-in for the entity manager's data-provider SPI: the result of storing a user's password history.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderUpdatePasswordHistoryResult extends DataProviderResult {

    public DataProviderUpdatePasswordHistoryResult(Status status) {
        super(status);
    }
}
