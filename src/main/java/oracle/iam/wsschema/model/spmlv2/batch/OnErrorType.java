/*
 * Maps the schema's OnErrorType strings, resume and exit, to enum constants and back.
 */
package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "OnErrorType")
@XmlEnum
public enum OnErrorType {

    @XmlEnumValue("resume")
    RESUME("resume"),
    @XmlEnumValue("exit")
    EXIT("exit");

    private final String value;

    OnErrorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches value exactly and case-sensitively, so "Exit" or null throws
     * IllegalArgumentException with v as its message.
     */
    public static OnErrorType fromValue(String v) {
        for (OnErrorType c : OnErrorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
