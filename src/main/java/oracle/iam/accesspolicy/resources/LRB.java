package oracle.iam.accesspolicy.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of the access policy services.
 */
public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
