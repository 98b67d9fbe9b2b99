/*
 * Maps the schema's ModificationModeType strings, add, replace and delete, to constants; value()
 * returns the lowercase form that JAXB writes.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ModificationModeType")
@XmlEnum
public enum ModificationModeType {

    @XmlEnumValue("add")
    ADD("add"),
    @XmlEnumValue("replace")
    REPLACE("replace"),
    @XmlEnumValue("delete")
    DELETE("delete");

    private final String value;

    ModificationModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a linear, case-sensitive lookup over the three values. The constant name is never
     * compared, so "ADD" matches nothing and throws IllegalArgumentException.
     */
    public static ModificationModeType fromValue(String v) {
        for (ModificationModeType c : ModificationModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
