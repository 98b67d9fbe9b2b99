/*
 * Stand-in for the kernel's preview entity: an entity of a type whose attributes a previewer sets.
 */
package oracle.iam.platform.kernel.vo;

import java.util.HashMap;

import oracle.iam.platform.entitymgr.vo.Entity;

public class MutableEntity {

    private final String entityType;
    private final HashMap<String, Object> attributes = new HashMap<String, Object>();

    public MutableEntity(String entityType) {
        this.entityType = entityType;
    }

    public MutableEntity(Entity entity) {
        this.entityType = entity.getType();
        attributes.putAll(entity.getAttributes());
    }

    public String getEntityType() {
        return entityType;
    }

    public void setAttribute(String name, Object value) {
        attributes.put(name, value);
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }
}
