/*
 * The kind of object a PSO points at, written as "identity", "role" or "member"; value() and
 * fromValue convert in both directions.
 */
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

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
     * Any other text, including a different case or null, throws IllegalArgumentException.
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
