/*
 * Holds one shared bundle, the default that LoggingResourceBundle hands out.
 */
package oracle.iam.oimdataproviders.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {

	/**
	 * Set once, when the class is first loaded.
	 */
	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
