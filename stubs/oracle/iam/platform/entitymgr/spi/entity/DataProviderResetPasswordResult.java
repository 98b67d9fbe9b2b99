/*
 * Stand-in for the entity manager's data-provider SPI: the result of a password reset.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderResetPasswordResult extends DataProviderResult {

    public DataProviderResetPasswordResult(Status status) {
        super(status);
    }
}
