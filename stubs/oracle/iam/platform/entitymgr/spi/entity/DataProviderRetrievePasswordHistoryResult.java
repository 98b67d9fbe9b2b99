/*
 * Stand-in for the entity manager's data-provider SPI: a user's password history, oldest first.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

public class DataProviderRetrievePasswordHistoryResult extends DataProviderResult {

    private List<String> passwordHistory;

    public DataProviderRetrievePasswordHistoryResult(Status status) {
        super(status);
    }

    public DataProviderRetrievePasswordHistoryResult(Status status, List<String> passwordHistory) {
        super(status);
        this.passwordHistory = passwordHistory;
    }

    public List<String> getPasswordHistory() {
        return passwordHistory;
    }
}
