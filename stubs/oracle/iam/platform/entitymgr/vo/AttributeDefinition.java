/*
 * Stand-in for the entity manager's definition of an entity attribute: its own fields and its
 * attached metadata, groups of name-value pairs (the configuration service's group "properties").
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AttributeDefinition implements Serializable {

    private final String name;
    private final String type;
    private final String description;
    private final boolean required;
    private final boolean multiValued;
    private final boolean mls;
    private final Object defaultValue;
    private final Map<String, Map<String, String>> attachedMetadata;
    private final boolean multiRepresented;

    /** The flag after required and the group name are not kept: nothing reads them. */
    public AttributeDefinition(String name, String type, String description, boolean required, boolean enabled,
            boolean multiValued, boolean mls, Object defaultValue, String groupName,
            Map<String, Map<String, String>> attachedMetadata, boolean multiRepresented) {
        this.name = name;
        this.type = type;
        this.description = description;
        this.required = required;
        this.multiValued = multiValued;
        this.mls = mls;
        this.defaultValue = defaultValue;
        this.attachedMetadata = attachedMetadata == null ? new HashMap<String, Map<String, String>>() : attachedMetadata;
        this.multiRepresented = multiRepresented;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isMultiValued() {
        return multiValued;
    }

    public boolean isMLS() {
        return mls;
    }

    public boolean isMultiRepresented() {
        return multiRepresented;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }

    /** Whether its property "searchable" is "true". */
    public boolean isSearchable() {
        Map<String, String> properties = attachedMetadata.get("properties");
        return properties != null && "true".equals(properties.get("searchable"));
    }

    public Map<String, Map<String, String>> getAttachedMetadata() {
        return attachedMetadata;
    }

    public Map<String, String> getAttachedMetadata(String category) {
        return attachedMetadata.get(category);
    }
}
