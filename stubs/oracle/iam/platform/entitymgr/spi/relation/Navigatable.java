/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of navigating a relation from one side.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

public interface Navigatable {

    enum SortOrder {
        ASCENDING, DESCENDING
    }

    enum EntityType {
        Entity1, Entity2
    }

    /** The relations of the entity with the id on the given side: the other side's ids, with the attributes named. */
    RelationshipNavigateResult navigate(String id, EntityType entityType, Set<String> attrs, int depth, long start,
            long end, String sortAttrName, SortOrder order);
}
