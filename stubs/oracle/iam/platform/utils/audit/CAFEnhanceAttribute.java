/*
 * Stand-in for the platform's registration of directory attributes with the access framework:
 * keeps, per entity, the attributes it is told of with their type, display name, size and
 * multi-valued flag.
 */
package oracle.iam.platform.utils.audit;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CAFEnhanceAttribute {

    private static final Map<String, Object[]> ATTRIBUTES = new ConcurrentHashMap<String, Object[]>();

    private CAFEnhanceAttribute() {
    }

    public static void addAttribute(String entity, String name, String type, String displayName, Integer maxSize,
            boolean multiValued) {
        ATTRIBUTES.put(entity + "." + name, new Object[] { type, displayName, maxSize, multiValued });
    }

    public static void modifyAttribute(String entity, String name, String type, String displayName, Integer maxSize) {
        Object[] old = ATTRIBUTES.get(entity + "." + name);
        ATTRIBUTES.put(entity + "." + name, new Object[] { type, displayName, maxSize, old != null && (Boolean) old[3] });
    }
}
