package oracle.iam.identity.rolemgmt.vo;

import java.util.Map;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;

/**
 * A role granted to a user: the role (ID1), the user (ID2), the grant's attribute values and, when
 * read with them, the role's and the user's details.
 */
public class RoleGrant extends Relationship {

    private Role id1Entity;
    private User id2Entity;

    public RoleGrant(String roleKey, String userKey) {
        this(roleKey, userKey, null);
    }

    public RoleGrant(String roleKey, String userKey, Map<String, Object> attributes) {
        super(roleKey, userKey, attributes);
    }

    public Role getId1Entity() {
        return id1Entity;
    }

    public void setId1Entity(Role role) {
        this.id1Entity = role;
    }

    public User getId2Entity() {
        return id2Entity;
    }

    public void setId2Entity(User user) {
        this.id2Entity = user;
    }
}
