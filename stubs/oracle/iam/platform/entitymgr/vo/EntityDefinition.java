/*
 * Stand-in for the entity manager's read view of an entity definition: its attributes by name and
 * the metadata attached to the entity, groups of name-value pairs. See EntityMetadata for the data
 * file it is read from.
 */
package oracle.iam.platform.entitymgr.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class EntityDefinition implements Serializable {

    protected final Map<String, AttributeDefinition> attributes = new LinkedHashMap<String, AttributeDefinition>();
    protected final Map<String, Map<String, String>> attachedMetadata = new LinkedHashMap<String, Map<String, String>>();

    protected String entityType;

    public String getEntityType() {
        return entityType;
    }

    public AttributeDefinition getAttributeDefinition(String name) {
        return attributes.get(name);
    }

    public Set<String> getAttributeNames() {
        return attributes.keySet();
    }

    public Map<String, AttributeDefinition> getAttributeDefinitions() {
        return attributes;
    }

    public Map<String, String> getAttachedMetadata(String category) {
        return attachedMetadata.get(category);
    }
}
