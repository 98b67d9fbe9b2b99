/*
 * Exposes the bundle from LoggingResourceBundle.getDefault() as DEFAULT, for the user handlers'
 * messages.
 */
package oracle.iam.transUI.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of the user handlers.
 */
public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
