/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of navigating a relation
 * from one side to the related entities that match a criteria.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface NavigatableWithCriteria {

    enum MemberShipType {
        DIRECT, INDIRECT, DIRECT_AND_INDIRECT, UNASSIGNED
    }

    RelationshipNavigateResult navigateWithCriteria(String id, Navigatable.EntityType entityType, Set<String> attrs,
            int depth, long start, long end, String sortAttrName, Navigatable.SortOrder order, MemberShipType type,
            SearchCriteria criteria);
}
