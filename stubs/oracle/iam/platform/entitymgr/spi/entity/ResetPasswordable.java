/*
 * Stand-in for the entity manager's data-provider SPI: the capability of resetting a user's password.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

public interface ResetPasswordable {

    DataProviderResetPasswordResult resetPassword(String id, String password, DataProvider.OperationMode mode,
            HashMap<String, Object> control);
}
