package oracle.iam.certification.vo;

import java.util.HashMap;
import java.util.Map;

/** A user's attribute values at one moment (before or after a change). */
public class UserAttributeValues {

    private final Map<String, Object> values;

    public UserAttributeValues(HashMap<String, Object> values) {
        this.values = new HashMap<String, Object>(values);
    }

    public Object getValue(String attributeName) {
        return values.get(attributeName);
    }

    public Map<String, Object> getValues() {
        return values;
    }
}
