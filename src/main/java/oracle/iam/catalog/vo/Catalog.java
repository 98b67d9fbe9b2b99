package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * A catalog item: the entity it offers (type and key) and its display name.
 */
public class Catalog implements Serializable {

    private String entityType;
    private String entityKey;
    private String entityDisplayName;

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }
}
