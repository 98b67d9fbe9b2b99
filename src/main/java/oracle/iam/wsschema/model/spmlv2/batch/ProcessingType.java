/*
 * Maps the schema's ProcessingType strings, sequential and parallel, to constants; value() yields
 * the string written to XML.
 */
package oracle.iam.wsschema.model.spmlv2.batch;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ProcessingType")
@XmlEnum
public enum ProcessingType {

    @XmlEnumValue("sequential")
    SEQUENTIAL("sequential"),
    @XmlEnumValue("parallel")
    PARALLEL("parallel");

    private final String value;

    ProcessingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares v with each constant's value using equals; an unmatched string, including null or
     * "Parallel", ends in IllegalArgumentException.
     */
    public static ProcessingType fromValue(String v) {
        for (ProcessingType c : ProcessingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
