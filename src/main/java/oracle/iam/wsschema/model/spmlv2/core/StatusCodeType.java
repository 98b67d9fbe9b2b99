/*
 * Maps the schema's StatusCodeType strings, success, failure and pending, to constants and back
 * for JAXB.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "StatusCodeType")
@XmlEnum
public enum StatusCodeType {

    @XmlEnumValue("success")
    SUCCESS("success"),
    @XmlEnumValue("failure")
    FAILURE("failure"),
    @XmlEnumValue("pending")
    PENDING("pending");

    private final String value;

    StatusCodeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Checks the three constants in order using case-sensitive equals; "SUCCESS" or null finds no
     * match and throws IllegalArgumentException with v as its message.
     */
    public static StatusCodeType fromValue(String v) {
        for (StatusCodeType c : StatusCodeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
