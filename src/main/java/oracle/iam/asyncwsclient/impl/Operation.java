/*
 * The operations a plugin request can name in its operation attribute. Each is bound to its
 * lower-case XML text, and value() and fromValue convert in both directions.
 */
package oracle.iam.asyncwsclient.impl;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Operation")
@XmlEnum
public enum Operation {

    @XmlEnumValue("create")
    CREATE("create"),
    @XmlEnumValue("modify")
    MODIFY("modify"),
    @XmlEnumValue("delete")
    DELETE("delete"),
    @XmlEnumValue("enable")
    ENABLE("enable"),
    @XmlEnumValue("disable")
    DISABLE("disable"),
    @XmlEnumValue("lock")
    LOCK("lock"),
    @XmlEnumValue("unlock")
    UNLOCK("unlock");

    private final String value;

    Operation(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans all seven constants. With no match, including null or text in another case, it throws
     * IllegalArgumentException carrying the input.
     */
    public static Operation fromValue(String v) {
        for (Operation c : Operation.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
