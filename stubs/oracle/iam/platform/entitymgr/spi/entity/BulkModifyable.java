/*
 * Stand-in for the entity manager's data-provider SPI: the capability of modifying many entities in one call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;
import java.util.HashMap;

public interface BulkModifyable {

    DataProviderBulkResult modify(String[] id, HashMap<String, Object>[] bulkRecords, Date[] timeStamp,
            DataProvider.OperationMode mode);
}
