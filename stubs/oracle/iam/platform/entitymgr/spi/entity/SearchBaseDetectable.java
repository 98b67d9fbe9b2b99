/*
 * Stand-in for the entity manager's data-provider SPI: the capability of the search base of a directory provider.
 */
package oracle.iam.platform.entitymgr.spi.entity;

public interface SearchBaseDetectable {

    String getSearchBase();
}
