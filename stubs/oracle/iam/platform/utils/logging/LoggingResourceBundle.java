/*
 * Stand-in for the platform's logging resource bundle base class, which each package's LRB extends.
 */
package oracle.iam.platform.utils.logging;

import oracle.iam.platform.utils.SuperResourceBundle;

public class LoggingResourceBundle extends SuperResourceBundle {

    private static final SuperResourceBundle DEFAULT_BUNDLE = new LoggingResourceBundle();

    public static SuperResourceBundle getDefault() {
        return DEFAULT_BUNDLE;
    }
}
