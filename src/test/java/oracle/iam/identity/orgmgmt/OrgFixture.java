package oracle.iam.identity.orgmgmt;

import java.util.List;

import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;

/** Organizations and users for the organization tests, and the rows of their tables. */
final class OrgFixture {

    private OrgFixture() {
    }

    static OrganizationManager orgs() {
        return Platform.getService(OrganizationManager.class);
    }

    /** A new organization of the name under the parent (Top when null). */
    static String createOrg(String name, Long parent) throws Exception {
        Organization org = new Organization((String) null);
        org.setAttribute(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(), name);
        if (parent != null) {
            org.setAttribute(OrganizationManagerConstants.AttributeName.ORG_PARENT_KEY.getId(), parent);
        }
        return orgs().create(org);
    }

    /** The rows of the query, as the role tests read them. */
    static List<String> rows(String sql, Object... args) throws Exception {
        return RoleFixture.rows(sql, args);
    }

    static String act(String key) throws Exception {
        return rows("SELECT ACT_NAME, ACT_STATUS, ACT_PARENT_KEY FROM ACT WHERE ACT_KEY = ?", key).get(0);
    }
}
