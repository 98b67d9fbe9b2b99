package oracle.iam.configservice.api;

import java.util.Map;

import oracle.iam.platform.utils.LocaleOperationException;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Reads attribute values that may be multi-language: such a value is a map from locale code to
 * text, with the locale-neutral text under "base".
 */
public final class LocaleUtil {

    private LocaleUtil() {
    }

    /**
     * The text of the value: for a multi-language map its "base" text, else the text in the default
     * language; for any other value its string form; null for null.
     */
    public static String getStringValue(Object value) {
        if (value instanceof Map) {
            Map<?, ?> values = (Map<?, ?>) value;
            value = values.get("base");
            if (value == null) {
                try {
                    value = values.get(oracle.iam.platform.utils.LocaleUtil.getDefaultLanguage());
                } catch (LocaleOperationException e) {
                    throw new SuperRuntimeException(e.getMessage(), e);
                }
            }
        }
        return value == null ? null : value.toString();
    }
}
