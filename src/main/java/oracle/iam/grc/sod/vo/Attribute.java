package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A named value of a user, a duty or a policy in an SoD analysis.
 */
public class Attribute implements Serializable {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
