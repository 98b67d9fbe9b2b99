/*
 * Maps the plug-in schema's Result strings, success and failure, to constants and back.
 */
package oracle.iam.wsschema.model.webservice.plugin;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "Result")
@XmlEnum
public enum Result {

    @XmlEnumValue("success")
    SUCCESS("success"),
    @XmlEnumValue("failure")
    FAILURE("failure");

    private final String value;

    Result(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Does a case-sensitive match over the two values; "SUCCESS", null, or any other string throws
     * IllegalArgumentException carrying v.
     */
    public static Result fromValue(String v) {
        for (Result c : Result.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
