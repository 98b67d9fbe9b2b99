package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A catalog item: the entity it offers (type and key), its names, its risk, its certifier and its
 * attributes' values.
 */
public class Catalog implements Serializable {

    private String entityType;
    private String entityKey;
    private String entityDisplayName;
    private String entityName;
    private Integer itemRisk;
    private String certifierUser;
    private List<MetaData> metadata = new ArrayList<MetaData>();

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

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public String getCertifierUser() {
        return certifierUser;
    }

    public void setCertifierUser(String certifierUser) {
        this.certifierUser = certifierUser;
    }

    public List<MetaData> getMetadata() {
        return metadata;
    }
}
