/*
 * Stand-in for the entity manager's data-provider SPI: the capability of enabling and disabling many entities in one call.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface BulkStatusChangeable {

    DataProviderBulkResult enable(String[] id, DataProvider.OperationMode mode);

    DataProviderBulkResult disable(String[] id, DataProvider.OperationMode mode);
}
