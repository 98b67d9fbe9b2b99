package oracle.iam.catalog.vo;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An element of a catalog item's hierarchical data: its name, path, attributes, text and number of child elements.
 */
public class HierarchicalAttributeDetails implements Serializable {

    private String name;
    private String xpath;
    private Map<String, String> attributes = new LinkedHashMap<String, String>();
    private String value;
    private int childCount;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
        this.xpath = xpath;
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

    public int getChildCount() {
        return childCount;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }


}
