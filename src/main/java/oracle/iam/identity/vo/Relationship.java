package oracle.iam.identity.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A relation between two identities (a role and its user, a parent role and its child): their keys
 * and the relation's attribute values.
 */
public class Relationship implements Serializable {

    private final String id1;
    private final String id2;
    private final HashMap<String, Object> attributes;

    public Relationship(String id1, String id2, Map<String, Object> attributes) {
        this.id1 = id1;
        this.id2 = id2;
        this.attributes = attributes == null ? new HashMap<String, Object>() : new HashMap<String, Object>(attributes);
    }

    public String getID1() {
        return id1;
    }

    public String getID2() {
        return id2;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
