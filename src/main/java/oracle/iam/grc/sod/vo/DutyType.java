package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The kind of a duty (for example "Role" or "Responsibility"), as the SoD engine names its access types.
 */
public class DutyType implements Serializable {

    private String name;
    private Attribute[] attributes;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }
}
