package oracle.iam.oimcommon.resources;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();

	/** The message of the key with its arguments, in the server's locale. */
	public static String getLocalizedStringByServerLocale(String key, String[] args) {
		return DEFAULT.getString(key, (Object[]) args);
	}
}
