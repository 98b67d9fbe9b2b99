/*
 * Stand-in for the platform's locale settings: the languages the server offers, from the setting
 * "locales" (comma-separated codes, the first one the default), or this JVM's default locale.
 */
package oracle.iam.platform.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class LocaleUtil {

    private LocaleUtil() {
    }

    public static List<String> getAvailableLanguageCodes() throws LocaleOperationException {
        String codes = System.getProperty("locales", Locale.getDefault().getLanguage());
        return new ArrayList<String>(Arrays.asList(codes.split("\\s*,\\s*")));
    }

    public static String getDefaultLanguage() throws LocaleOperationException {
        return getAvailableLanguageCodes().get(0);
    }

    public static String getDefaultLocaleCode() throws LocaleOperationException {
        return getDefaultLanguage();
    }

    public static Locale getLocaleFromCode(String code) {
        return Locale.forLanguageTag(code.replace('_', '-'));
    }

    /** The character sets in which a multi-represented attribute may hold a value. */
    public static List<String> getMultiRepresentationCharSet() throws LocaleOperationException {
        return getAvailableLanguageCodes();
    }
}
