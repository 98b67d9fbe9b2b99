package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of a configurable entity: its name and its attributes in order.
 */
public class CategoryDefinition implements Serializable {

    private final String name;
    private final List<String> attributes = new ArrayList<String>();

    public CategoryDefinition(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A category is shown under its name. */
    public String getDisplayName() {
        return name;
    }

    public List<String> getAttributes() {
        return attributes;
    }

    public void addAttribute(String attributeName) {
        attributes.add(attributeName);
    }
}
