package oracle.iam.catalog.vo;

import java.io.Serializable;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * The few fields of a catalog item that a synchronization changes: entity, names, description, deleted flag (1 or 0).
 */
public class CatalogLightVO implements Serializable {

    private String entityId;
    private OIMType entityType;
    private String name;
    private String displayName;
    private String description;
    private Integer deleted;

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public OIMType getEntityType() {
        return entityType;
    }

    public void setEntityType(OIMType entityType) {
        this.entityType = entityType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getDeleted() {
        return deleted;
    }

    public void setDeleted(Integer deleted) {
        this.deleted = deleted;
    }


}
