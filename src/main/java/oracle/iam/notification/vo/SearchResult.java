package oracle.iam.notification.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A template that a search found: the attributes asked for, name to value.
 */
public class SearchResult implements Serializable {

    private final HashMap<String, Object> attributes;

    public SearchResult(HashMap<String, Object> attributes) {
        this.attributes = attributes;
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
