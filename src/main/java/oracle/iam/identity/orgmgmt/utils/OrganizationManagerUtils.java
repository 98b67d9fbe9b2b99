package oracle.iam.identity.orgmgmt.utils;

import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;

/**
 * Organization look-ups that the organization service shares.
 */
public class OrganizationManagerUtils {

    /** The key of the organization of the name (NoSuchOrganizationException when there is none). */
    public static String getOrgKey(String orgName) throws OrganizationManagerException {
        return OrgMgrUtil.findOrganization(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), orgName);
    }
}
