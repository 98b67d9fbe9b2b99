package oracle.iam.request.payload;

import java.util.ArrayList;
import java.util.List;

/**
 * The object requested: its name and the attributes given for it.
 */
public class ObjectDetails {

    private String name;
    private List<Detailtype> attributes = new ArrayList<Detailtype>();

    public void setName(String name) {
        this.name = name;
    }

    public List<Detailtype> getAttributes() {
        return attributes;
    }
}
