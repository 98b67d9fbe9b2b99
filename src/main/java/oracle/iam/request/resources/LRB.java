/*
 * Exposes one shared message bundle, taken from the logging bundle's default, for request-service
 * message lookups.
 */
package oracle.iam.request.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

/**
 * Message bundle of the request service.
 */
public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
