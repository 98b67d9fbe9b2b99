/*
 * Stand-in for the entity manager's entity value: an entity type, its id and its attributes by
 * attribute name.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Entity implements Serializable {

    private final String type;
    private final String id;
    private final HashMap<String, Object> attributes;

    public Entity(String type, String id, boolean isNew, HashMap<String, Object> attributes) {
        this.type = type;
        this.id = id;
        this.attributes = attributes == null ? new HashMap<String, Object>() : attributes;
    }

    public String getType() {
        return type;
    }

    public String getID() {
        return id;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
