/*
 * Stand-in for the entity manager's data-provider SPI: the capability of enabling and disabling an entity.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;

public interface StatusChangeable {

    DataProviderStatusChangeResult enable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control);

    DataProviderStatusChangeResult disable(String id, DataProvider.OperationMode mode, HashMap<String, Object> control);
}
