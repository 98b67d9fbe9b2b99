package oracle.iam.identity.rolemgmt.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A role granted to a user: the role (ID1), the user (ID2) and the grant's attribute values.
 */
public class RoleGrant implements Serializable {

    private final String id1;
    private final String id2;
    private final HashMap<String, Object> attributes;

    public RoleGrant(String roleKey, String userKey, HashMap<String, Object> attributes) {
        this.id1 = roleKey;
        this.id2 = userKey;
        this.attributes = attributes;
    }

    public String getID1() {
        return id1;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
