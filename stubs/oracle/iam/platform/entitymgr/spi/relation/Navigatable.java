/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of navigating a relation from one side.
 */
package oracle.iam.platform.entitymgr.spi.relation;

public interface Navigatable {

    enum SortOrder {
        ASCENDING, DESCENDING
    }

    enum EntityType {
        Entity1, Entity2
    }
}
