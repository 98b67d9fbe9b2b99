package oracle.iam.catalog.vo;

import java.io.Serializable;

import oracle.iam.platform.utils.vo.OIMType;

/**
 * The few fields of a catalog item that a synchronization changes: entity, names, description, deleted flag (1 or 0).
 * Only read here: nothing in this program makes one.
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

    public OIMType getEntityType() {
        return entityType;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public Integer getDeleted() {
        return deleted;
    }
}
