package oracle.iam.reconciliation.utils;

import java.util.Locale;

import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.exception.ConfigException;

/**
 * Reconciliation's access to the system: system properties, configured classes, the platform
 * cache (group "Reconciliation") and the locale.
 */
public final class Sys {

    private static final String CACHE_GROUP = "Reconciliation";

    private Sys() {
    }

    /** The value of the system configuration property (table PTY), null when it is not set. */
    public static String getProperty(String name) {
        return Utils.getSystemProperty(name);
    }

    /** A new instance of the named class, which must be of the type. */
    public static <T> T getObject(Class<T> type, String className) {
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (Exception e) {
            throw new ConfigException("Cannot create " + className, e);
        }
    }

    public static Object getFromCache(String key) {
        return Cache.getInstance().getFromCache(key);
    }

    public static void putInCache(String key, Object value) {
        Cache.getInstance().putInCache(key, value, CACHE_GROUP);
    }

    public static void removeFromCache(String key) {
        Cache.getInstance().flushEntry(key);
    }

    /** Whether the changes of the profile's accounts are audited: an account profile with audit on. */
    public static boolean doAccountAudit(Profile profile) {
        return profile.getResourceType() == ResourceType.Account && profile.isAuditEnabled();
    }

    public static Locale getDefaultLocale() {
        return Locale.getDefault();
    }
}
