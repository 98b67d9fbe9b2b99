/*
 * Maps the fourteen camel-case error-code strings of the schema's ErrorCode type to constants.
 * value() gives the string used when marshalling, and fromValue turns a string back into a
 * constant.
 */
package oracle.iam.wsschema.model.spmlv2.core;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "ErrorCode")
@XmlEnum
public enum ErrorCode {

    @XmlEnumValue("malformedRequest")
    MALFORMED_REQUEST("malformedRequest"),
    @XmlEnumValue("unsupportedOperation")
    UNSUPPORTED_OPERATION("unsupportedOperation"),
    @XmlEnumValue("unsupportedIdentifierType")
    UNSUPPORTED_IDENTIFIER_TYPE("unsupportedIdentifierType"),
    @XmlEnumValue("noSuchIdentifier")
    NO_SUCH_IDENTIFIER("noSuchIdentifier"),
    @XmlEnumValue("customError")
    CUSTOM_ERROR("customError"),
    @XmlEnumValue("unsupportedExecutionMode")
    UNSUPPORTED_EXECUTION_MODE("unsupportedExecutionMode"),
    @XmlEnumValue("invalidContainment")
    INVALID_CONTAINMENT("invalidContainment"),
    @XmlEnumValue("noSuchRequest")
    NO_SUCH_REQUEST("noSuchRequest"),
    @XmlEnumValue("unsupportedSelectionType")
    UNSUPPORTED_SELECTION_TYPE("unsupportedSelectionType"),
    @XmlEnumValue("resultSetTooLarge")
    RESULT_SET_TOO_LARGE("resultSetTooLarge"),
    @XmlEnumValue("unsupportedProfile")
    UNSUPPORTED_PROFILE("unsupportedProfile"),
    @XmlEnumValue("invalidIdentifier")
    INVALID_IDENTIFIER("invalidIdentifier"),
    @XmlEnumValue("alreadyExists")
    ALREADY_EXISTS("alreadyExists"),
    @XmlEnumValue("containerNotEmpty")
    CONTAINER_NOT_EMPTY("containerNotEmpty");

    /**
     * The XML form differs from the constant name, so name() cannot stand in for it:
     * MALFORMED_REQUEST.value() is "malformedRequest".
     */
    private final String value;

    ErrorCode(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans values() in declaration order, so it makes at most fourteen comparisons. Matching is
     * exact and case-sensitive, and an unknown or null string throws IllegalArgumentException
     * carrying that string; for example, "MalformedRequest" fails.
     */
    public static ErrorCode fromValue(String v) {
        for (ErrorCode c : ErrorCode.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }
}
