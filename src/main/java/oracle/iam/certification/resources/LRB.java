package oracle.iam.certification.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();
}
