package oracle.iam.request.history.jaxb;

import java.util.ArrayList;
import java.util.List;

/**
 * The attributes of an entity change.
 */
public class EntityModified {

    private List<Attribute> attribute = new ArrayList<Attribute>();

    public List<Attribute> getAttribute() {
        return attribute;
    }
}
