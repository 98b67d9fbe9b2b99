/*
 * Stand-in for the entity manager's data-provider SPI: the capability of checking a user's password.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface VerifyPasswordable {

    DataProviderVerifyPasswordResult verifyPassword(String id, String password);
}
