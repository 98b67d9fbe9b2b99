package oracle.iam.certification.resources;

import java.util.Locale;

import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.platform.utils.logging.LoggingResourceBundle;

public final class LRB extends LoggingResourceBundle {

	public static final SuperResourceBundle DEFAULT = LoggingResourceBundle.getDefault();

	/** The message of the key with its arguments, in the server's locale. */
	public static String getLocalizedStringByServerLocale(String key, String[] args) {
		return DEFAULT.getString(key, (Object[]) args);
	}

	/** The message of the key with its arguments, in the caller's context locale. */
	public static String getLocalizedStringByContextLocale(String key, String[] args) {
		return DEFAULT.getString(key, (Object[]) args);
	}

	/** The message of the key with its arguments, in the locale. */
	public static String getLocalizedStringByLocale(Locale locale, String key, String[] args) {
		return DEFAULT.getString(key, (Object[]) args);
	}
}
