/*
 * Stand-in for the i18n library's locale information: the locale of a code such as "fr_FR".
 */
package oracle.i18n.util;

import java.util.Locale;

public final class OraLocaleInfo {

    private OraLocaleInfo() {
    }

    public static Locale getLocaleFromString(String code) {
        return Locale.forLanguageTag(code.replace('_', '-'));
    }
}
