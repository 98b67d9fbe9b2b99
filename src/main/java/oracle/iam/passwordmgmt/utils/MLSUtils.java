package oracle.iam.passwordmgmt.utils;

import java.util.Map;

import oracle.iam.configservice.api.LocaleUtil;
import oracle.iam.identity.vo.Identity;

/**
 * Multi-language attribute values for the password policies, which read plain texts.
 */
public final class MLSUtils {

    private MLSUtils() {
    }

    /** Replaces each multi-language value (a map of locale to text) of the identity by its text. */
    public static void setStringValuesForMLSAttributes(Identity identity) {
        for (Map.Entry<String, Object> attribute : identity.getAttributes().entrySet()) {
            if (attribute.getValue() instanceof Map) {
                attribute.setValue(LocaleUtil.getStringValue(attribute.getValue()));
            }
        }
    }
}
