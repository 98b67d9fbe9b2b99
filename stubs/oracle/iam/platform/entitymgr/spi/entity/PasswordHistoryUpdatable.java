/*
 * Stand-in for the entity manager's data-provider SPI: the capability of storing a user's password history.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

public interface PasswordHistoryUpdatable {

    DataProviderUpdatePasswordHistoryResult updatePasswordHistory(String id, List<String> passwordHistory);
}
