/*
 * Maps the schema's two ExecutionModeType strings, synchronous and asynchronous, to constants and
 * back.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ExecutionModeType")
@XmlEnum
public enum ExecutionModeType {

    @XmlEnumValue("synchronous")
    SYNCHRONOUS("synchronous"),
    @XmlEnumValue("asynchronous")
    ASYNCHRONOUS("asynchronous");

    private final String value;

    ExecutionModeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares v with each constant's value using equals, so "SYNCHRONOUS", null, or any string
     * other than the two exact ones throws IllegalArgumentException.
     */
    public static ExecutionModeType fromValue(String v) {
        for (ExecutionModeType c : ExecutionModeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
