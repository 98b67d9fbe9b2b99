/*
 * Stand-in for the platform's custom message resources: the message texts are not part of the
 * program, so a key of the custom bundle answers itself.
 */
package oracle.iam.platform.utils;

import java.io.IOException;
import java.io.StringReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;

public final class OIMMessageResourcesUtil {

    private OIMMessageResourcesUtil() {
    }

    public static PropertyResourceBundle getCustomResources(Locale locale) {
        try {
            return new PropertyResourceBundle(new StringReader("")) {
                @Override
                public Object handleGetObject(String key) {
                    return key;
                }
            };
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
