/*
 * Stand-in for the kernel's entity target: an entity type with one key, several keys or none.
 */
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

public class EntityOrchestration implements OrchestrationTarget {

    private final String type;
    private String[] entityIds;

    public EntityOrchestration(String type) {
        this(type, (String[]) null);
    }

    public EntityOrchestration(String type, String entityId) {
        this(type, new String[] { entityId });
    }

    public EntityOrchestration(String type, String[] entityIds) {
        this.type = type;
        this.entityIds = entityIds;
    }

    public String getType() {
        return type;
    }

    public String getEntityId() {
        return entityIds == null || entityIds.length == 0 ? null : entityIds[0];
    }

    public void setEntityId(String entityId) {
        entityIds = new String[] { entityId };
    }

    public String[] getAllEntityId() {
        return entityIds;
    }

    public void setAllEntityId(String[] entityIds) {
        this.entityIds = entityIds;
    }

    /** The entity of the (first) key as the entity manager finds it; null without a key. */
    public Object getExisting() {
        return getEntityId() == null ? null : Platform.getService(EntityManager.class).findEntity(type, getEntityId());
    }
}
