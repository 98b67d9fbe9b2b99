/*
 * Stand-in for the platform's message bundle. The message texts are not part of this program,
 * so a lookup answers the key followed by its arguments.
 */
package oracle.iam.platform.utils;

import java.util.Arrays;

public class SuperResourceBundle {

    public String getString(String key, Object... args) {
        if (args == null || args.length == 0) {
            return key;
        }
        return key + " " + Arrays.toString(args);
    }
}
