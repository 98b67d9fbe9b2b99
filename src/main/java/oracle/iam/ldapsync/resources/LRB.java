/*
 * Exposes the bundle from LoggingResourceBundle.getDefault() as a constant, set once at class
 * load.
 */
package oracle.iam.ldapsync.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {
    public static final SuperResourceBundle DEFAULT;
    static {
        DEFAULT = LoggingResourceBundle.getDefault();
    }
}
