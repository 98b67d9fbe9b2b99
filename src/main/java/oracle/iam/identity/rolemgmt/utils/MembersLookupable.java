package oracle.iam.identity.rolemgmt.utils;

import java.util.Map;
import java.util.Set;

import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Capability of the Role data provider: the users that are members of a role, or of a user's
 * roles, that match a criteria on user columns.
 */
public interface MembersLookupable {

    enum MemberShipType {
        DIRECT, INDIRECT, DIRECT_AND_INDIRECT
    }

    enum SortOrder {
        ASCENDING, DESCENDING
    }

    /**
     * The role's members (or, unassigned, the users that are not) that match the criteria, rows
     * from start to end (1-based, -1 for all), each with the columns named.
     */
    DataProviderSearchResult searchMembers(String roleKey, SearchCriteria criteria, Set<String> retColumns,
            int start, int end, String sortColumn, SortOrder order, Map<String, AttributeDefinition> columnDefinitions,
            MemberShipType memberShipType, boolean isUnassigned);

    /** The roles of the user (or, unassigned, those it lacks) that match the criteria on role columns. */
    DataProviderSearchResult searchUserMemberships(String userKey, SearchCriteria criteria, Set<String> retColumns,
            int start, int end, String sortColumn, SortOrder order, MemberShipType memberShipType, boolean isUnassigned);
}
