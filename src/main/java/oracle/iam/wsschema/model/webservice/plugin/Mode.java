/*
 * Maps the plug-in schema's Mode strings, add, replace and delete, to constants and back.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Mode")
@XmlEnum
public enum Mode {

    @XmlEnumValue("add")
    ADD("add"),
    @XmlEnumValue("replace")
    REPLACE("replace"),
    @XmlEnumValue("delete")
    DELETE("delete");

    private final String value;

    Mode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches on value alone and exactly, so an unmatched or null v throws
     * IllegalArgumentException; fromValue("Add") is one example.
     */
    public static Mode fromValue(String v) {
        for (Mode c : Mode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
