/*
 * Stand-in for the i18n library's person-name format: the parts that are set, joined by spaces,
 * family name first in the locales that write it first.
 */
package oracle.i18n.text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class OraPersonNameFormat {

    private static final Set<String> FAMILY_NAME_FIRST = Set.of("ja", "ko", "zh", "hu", "vi");

    private final boolean familyNameFirst;

    private OraPersonNameFormat(boolean familyNameFirst) {
        this.familyNameFirst = familyNameFirst;
    }

    public static OraPersonNameFormat getInstance(int style, Locale locale) {
        return new OraPersonNameFormat(FAMILY_NAME_FIRST.contains(locale.getLanguage()));
    }

    public String format(OraPersonName name) {
        Integer[] order = familyNameFirst
            ? new Integer[] { OraPersonName.FAMILY, OraPersonName.GIVEN, OraPersonName.MIDDLE }
            : new Integer[] { OraPersonName.GIVEN, OraPersonName.MIDDLE, OraPersonName.FAMILY };
        List<String> parts = new ArrayList<String>();
        for (Integer field : order) {
            String part = name.fields.get(field);
            if (part != null && !part.trim().isEmpty()) {
                parts.add(part.trim());
            }
        }
        return String.join(" ", parts);
    }
}
