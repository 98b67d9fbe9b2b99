package oracle.iam.identity.orgmgmt.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * The organization service.
 */
public interface OrganizationManager {

    /**
     * The organization with the key, or with the name when isOrgName is set, with the attributes
     * named.
     */
    Organization getDetails(String orgID, Set<String> retAttrs, boolean isOrgName)
        throws OrganizationManagerException, AccessDeniedException;

    /** The organizations that match the criteria, with the attributes named. */
    List<Organization> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> params)
        throws OrganizationManagerException, AccessDeniedException;
}
