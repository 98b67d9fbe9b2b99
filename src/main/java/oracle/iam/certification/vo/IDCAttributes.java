package oracle.iam.certification.vo;

import java.util.ArrayList;

/** The attributes of an account or policy in a certification, each with its values. */
public class IDCAttributes extends ArrayList<IDCAttribute> {

    /** Adds the attribute, or its values to those of the attribute of the same label already held. */
    public void put(IDCAttribute attribute) {
        for (IDCAttribute held : this) {
            if (held.getLabel() != null && held.getLabel().equals(attribute.getLabel())) {
                held.getIDCAttributeValues().addAll(attribute.getIDCAttributeValues());
                return;
            }
        }
        add(attribute);
    }
}
