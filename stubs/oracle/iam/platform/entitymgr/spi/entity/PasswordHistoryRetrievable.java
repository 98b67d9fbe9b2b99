/*
 * Stand-in for the entity manager's data-provider SPI: the capability of reading a user's password history.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface PasswordHistoryRetrievable {

    DataProviderRetrievePasswordHistoryResult retrievePasswordHistory(String id);
}
