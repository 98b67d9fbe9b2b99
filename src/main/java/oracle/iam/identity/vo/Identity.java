package oracle.iam.identity.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * An identity (user, role or organization): its entity key and its attribute values by name.
 */
public class Identity implements Serializable {

    private final String entityId;
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public Identity(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityId() {
        return entityId;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
