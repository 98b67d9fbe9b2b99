package oracle.iam.grc.sod.vo;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The SoD policy (risk, rule) that a violation breaks, with its severity.
 */
public class Policy implements Serializable {

    private String severityType;
    private Attribute[] attributes;

    public void setSeverityType(String severityType) {
        this.severityType = severityType;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public String toString() {
        return severityType + Arrays.toString(attributes);
    }
}
