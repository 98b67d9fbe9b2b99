package oracle.iam.request.vo;

import java.util.Date;
import java.util.Map;

/**
 * The checks of an attribute's value against the attribute's type (by the type's name) and a
 * length. A multi-language text is a map of its texts.
 */
final class AttributeValues {

    private AttributeValues() {
    }

    static boolean isValid(Object type, Object value) {
        if (type == null || value == null) {
            return true;
        }
        switch (type.toString()) {
        case "String":
            return value instanceof String || value instanceof Map;
        case "Long":
            return value instanceof Long;
        case "Double":
            return value instanceof Double;
        case "Boolean":
            return value instanceof Boolean;
        case "Date":
            return value instanceof Date;
        case "Byte":
            return value instanceof Byte;
        case "ByteArray":
            return value instanceof byte[];
        case "Clob":
            return value instanceof char[];
        default:
            return false;
        }
    }

    /** Whether a text, or each text of a multi-language value, is at most the length long. */
    static boolean fits(Object value, int length) {
        if (value instanceof Map) {
            for (Object text : ((Map<?, ?>) value).values()) {
                if (!fits(text, length)) {
                    return false;
                }
            }
        }
        return !(value instanceof String) || ((String) value).length() <= length;
    }
}
