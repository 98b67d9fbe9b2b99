/*
 * Stand-in for the platform's plug-in registry: a plug-in of an extension point is the class of
 * the plug-in's id, made on the first request and kept.
 */
package oracle.iam.platform.pluginframework;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginRegistry {

    private final Map<String, Object> instances = new ConcurrentHashMap<String, Object>();

    public Object getPluginInstance(String extensionPoint, String pluginId) throws PluginException {
        Object instance = instances.get(pluginId);
        if (instance == null) {
            try {
                instance = Class.forName(pluginId).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new PluginException(extensionPoint + " " + pluginId, e);
            }
            instances.put(pluginId, instance);
        }
        return instance;
    }
}
