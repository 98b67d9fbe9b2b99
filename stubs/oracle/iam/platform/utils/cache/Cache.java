/*
 * Stand-in for the platform's cache: entries by key, each in a group, kept in this JVM.
 */
package oracle.iam.platform.utils.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Cache {

    private static final Cache INSTANCE = new Cache();

    private final Map<String, Object> entries = new ConcurrentHashMap<String, Object>();
    private final Map<String, String> groups = new ConcurrentHashMap<String, String>();

    private Cache() {
    }

    public static Cache getInstance() {
        return INSTANCE;
    }

    public Object getFromCache(String key) {
        return entries.get(key);
    }

    public void putInCache(String key, Object value, String group) {
        entries.put(key, value);
        groups.put(key, group);
    }

    public void flushEntry(String key) {
        entries.remove(key);
        groups.remove(key);
    }

    public void flushGroup(String group) {
        groups.entrySet().removeIf(e -> {
            if (e.getValue().equals(group)) {
                entries.remove(e.getKey());
                return true;
            }
            return false;
        });
    }

    /** Empties the cache: the platform does so when it stops. */
    public void flushAll() {
        entries.clear();
        groups.clear();
    }

    /** The same as flushGroup: a category is a group. */
    public void flushCategory(String category) {
        flushGroup(category);
    }
}
