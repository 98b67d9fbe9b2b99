package oracle.iam.identity.rolemgmt.vo;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.vo.Identity;

/**
 * A role and its attribute values.
 */
public class Role extends Identity {

    public Role(String entityId) {
        super(entityId);
    }

    public String getDisplayName() {
        return (String) getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
    }
}
