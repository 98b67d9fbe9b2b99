/*
 * Stand-in for the entity manager's data-provider SPI: the capability of telling whether a user is another's manager.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface UserManagerCheckable {

    boolean isUserManagerOf(String userKey, String managerKey, boolean isHierarchyAware);
}
