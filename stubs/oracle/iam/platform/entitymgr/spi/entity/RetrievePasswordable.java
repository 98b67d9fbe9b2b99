/*
 * Stand-in for the entity manager's data-provider SPI: the capability of reading a user's stored password.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface RetrievePasswordable {

    DataProviderRetrievePasswordResult retrievePassword(String id);
}
