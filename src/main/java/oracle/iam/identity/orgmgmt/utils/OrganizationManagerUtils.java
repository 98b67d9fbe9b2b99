package oracle.iam.identity.orgmgmt.utils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Organization look-ups that the organization service shares.
 */
public class OrganizationManagerUtils {

    /** The key of the organization of the name; null when there is none. */
    public static String getOrgKey(String orgName) {
        String id = OrganizationManagerConstants.AttributeName.ID_FIELD.getId();
        Set<String> attrs = new HashSet<String>();
        attrs.add(id);
        List<Entity> orgs = Platform.getService(EntityManager.class).findEntities("Organization",
                new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), orgName, SearchCriteria.Operator.EQUAL),
                attrs, 1, -1, null, null);
        return orgs.isEmpty() ? null : orgs.get(0).getID();
    }
}
