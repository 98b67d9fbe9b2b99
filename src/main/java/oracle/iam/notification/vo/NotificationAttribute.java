package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A datum that an event offers a template: its name and type, the entity or data set it
 * stands for, and, for an entity or data set, the attributes under it.
 */
public class NotificationAttribute implements Serializable {

    private String name;
    private String type;
    private String entityName;
    private boolean required;
    private boolean searchable;
    private List<NotificationAttribute> subtree;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }

    public List<NotificationAttribute> getSubtree() {
        return subtree;
    }

    public void setSubtree(List<NotificationAttribute> subtree) {
        this.subtree = subtree;
    }
}
