/*
 * Stand-in for the entity manager's data-provider SPI: the capability of removing many entities in one call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.Date;

public interface BulkRemovable {

    DataProviderBulkResult remove(String[] id, Date[] timeStamp, DataProvider.OperationMode mode);
}
