/*
 * Holds a role as an Identity: an entity ID plus an attribute map, from which the name and display
 * name are read under the RoleManagerConstants keys.
 */
package oracle.iam.identity.rolemgmt.vo;

import java.util.HashMap;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.vo.Identity;

/**
 * A role and its attribute values.
 */
public class Role extends Identity {

    public Role(String entityId) {
        super(entityId);
    }

    public Role(HashMap<String, Object> attributes) {
        this(null, attributes);
    }

    public Role(String entityId, HashMap<String, Object> attributes) {
        super(entityId);
        // A null map adds nothing; otherwise its entries are copied in, so later puts on the
        // caller's map do not show here.
        if (attributes != null) {
            getAttributes().putAll(attributes);
        }
    }

    public String getName() {
        return (String) getAttribute(RoleManagerConstants.ROLE_NAME);
    }

    public String getDisplayName() {
        return (String) getAttribute(RoleManagerConstants.ROLE_DISPLAY_NAME);
    }
}
