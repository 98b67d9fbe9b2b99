/*
 * Exposes one shared message bundle, DEFAULT, obtained from LoggingResourceBundle.getDefault()
 * once when the class is initialised.
 */
package oracle.iam.catalog.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of the catalog.
 */
public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
