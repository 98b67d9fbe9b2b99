/*
 * Stand-in for the entity manager's relation-provider SPI: the capability of reading the relations that match a criteria.
 */
package oracle.iam.platform.entitymgr.spi.relation;

import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface Lookupable {

    RelationshipNavigateResult search(SearchCriteria criteria, Set<String> attrs, long start, long end);
}
