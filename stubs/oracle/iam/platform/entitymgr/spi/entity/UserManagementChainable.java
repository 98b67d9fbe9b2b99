/*
 * Stand-in for the entity manager's data-provider SPI: the capability of listing a user's chain of managers.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.List;

public interface UserManagementChainable {

    List<String> getManagementChainForUser(String userid);
}
