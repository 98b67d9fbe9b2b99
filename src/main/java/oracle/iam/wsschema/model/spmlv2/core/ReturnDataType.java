/*
 * Maps the schema's ReturnDataType strings, identifier, data and everything, to constants, each
 * carrying its XML string in value.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ReturnDataType")
@XmlEnum
public enum ReturnDataType {

    @XmlEnumValue("identifier")
    IDENTIFIER("identifier"),
    @XmlEnumValue("data")
    DATA("data"),
    @XmlEnumValue("everything")
    EVERYTHING("everything");

    private final String value;

    ReturnDataType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Returns the first constant whose value equals v exactly; any other input, null included,
     * throws IllegalArgumentException naming v.
     */
    public static ReturnDataType fromValue(String v) {
        for (ReturnDataType c : ReturnDataType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
