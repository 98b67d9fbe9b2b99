/*
 * Stand-in for the entity manager's data-provider SPI: the result of reading a stored password.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public class DataProviderRetrievePasswordResult extends DataProviderResult {

    public DataProviderRetrievePasswordResult(Status status) {
        super(status);
    }

    private String password;

    public DataProviderRetrievePasswordResult(Status status, String password) {
        super(status);
        this.password = password;
    }

    public String getPassword() {
        return password;
    }
}
