package oracle.iam.identity.rolemgmt.utils;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Capability of the Role data provider: the users that a role's membership rule granted it to.
 */
public interface RuleBasedLookupable {

    enum SortOrder {
        ASCENDING, DESCENDING
    }

    DataProviderSearchResult searchDynamicMembers(String roleKey, SearchCriteria criteria, Set<String> retColumns,
            int start, int end, String sortColumn, SortOrder order, Map<String, AttributeDefinition> columnDefinitions);
}
