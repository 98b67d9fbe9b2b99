/*
 * Stand-in for the entity manager's data-provider SPI: the capability of reading a user's row version.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface UserRowVersionGetable {

    byte[] getUserRowVersion(String userKey);
}
