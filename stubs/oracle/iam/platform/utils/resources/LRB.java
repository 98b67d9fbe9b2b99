/*
 * Stand-in for the platform's message bundle.
 */
package oracle.iam.platform.utils.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {
    public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
