/*
 * Stand-in for the entity manager's data-provider SPI: the capability of searching entities by a criteria.
 */
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public interface Searchable {

    enum SortOrder {
        ASCENDING, DESCENDING
    }

    DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
            String sortAttrName, SortOrder order, HashMap<String, Object> controls);
}
