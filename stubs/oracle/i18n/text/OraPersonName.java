/*
 * Stand-in for the i18n library's person name: its parts by field number (2 given name,
 * 3 family name, 4 middle name).
 */
package oracle.i18n.text;

import java.util.HashMap;
import java.util.Map;

public class OraPersonName {

    static final Integer GIVEN = 2;
    static final Integer FAMILY = 3;
    static final Integer MIDDLE = 4;

    final Map<Integer, String> fields = new HashMap<Integer, String>();

    public OraPersonName(String givenName, String familyName) {
        fields.put(GIVEN, givenName);
        fields.put(FAMILY, familyName);
    }

    public OraPersonName(Map<Integer, String> fields) {
        this.fields.putAll(fields);
    }
}
