/*
 * Stand-in for the entity manager's data-provider SPI: the capability of unlocking an entity's
 * account and locking it.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

public interface AccountLockable {

    DataProviderAccountLockResult lock(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls);

    DataProviderAccountLockResult unlock(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls);
}
