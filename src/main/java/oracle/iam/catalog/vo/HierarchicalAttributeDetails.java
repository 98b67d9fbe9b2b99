package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of a catalog item's hierarchical data: its name, attributes and text (none when it has child elements).
 */
public class HierarchicalAttributeDetails implements Serializable {

    private String name;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String value;

    public void setName(String name) {
        this.name = name;
    }

    public Map<String, String> getAttributes() {
        return attributes;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


}
