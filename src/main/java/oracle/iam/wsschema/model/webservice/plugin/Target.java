/*
 * Maps the schema strings identity, role and member to enum constants and back: value() gives the
 * XML text for a constant, and fromValue resolves a string to its constant.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for Target enumeration.
 * 
 */
@XmlType(name = "Target")
@XmlEnum
public enum Target {

    @XmlEnumValue("identity")
    IDENTITY("identity"),
    @XmlEnumValue("role")
    ROLE("role"),
    @XmlEnumValue("member")
    MEMBER("member");

    private final String value;

    Target(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is case-sensitive, so "Role" or null matches nothing and ends in an
     * IllegalArgumentException carrying the input.
     */
    public static Target fromValue(String v) {
        for (Target c : Target.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
