package oracle.iam.certification.vo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The attributes of an account or policy in a certification, by name, each with its values. */
public class IDCAttributes {

    private final Map<String, IDCAttribute> attributes = new LinkedHashMap<String, IDCAttribute>();

    public void add(IDCAttribute attribute) {
        put(attribute);
    }

    /** Adds the attribute, or its values to those of the attribute of the same name already held. */
    public void put(IDCAttribute attribute) {
        IDCAttribute held = attributes.get(attribute.getName());
        if (held == null) {
            attributes.put(attribute.getName(), attribute);
        } else if (attribute.getIDCAttributeValues() != null) {
            if (held.getIDCAttributeValues() == null) {
                held.setIDCAttributeValues(attribute.getIDCAttributeValues());
            } else {
                held.getIDCAttributeValues().addAll(attribute.getIDCAttributeValues());
            }
        }
    }

    public IDCAttribute get(String name) {
        return attributes.get(name);
    }

    public List<IDCAttribute> getAll() {
        return new ArrayList<IDCAttribute>(attributes.values());
    }

    public int size() {
        return attributes.size();
    }
}
