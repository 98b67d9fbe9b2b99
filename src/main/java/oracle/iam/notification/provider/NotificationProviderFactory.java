/*
 * Looks providers up in the plug-in registry under the NotificationProvider interface name, keyed
 * by each plug-in's metadata "name". Nothing is cached: every call rebuilds the name map from the
 * registry, so providers registered later are seen. The single shared instance holds no state.
 */
package oracle.iam.notification.provider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginException;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The notification providers: the plug-ins of extension point NotificationProvider, by the
 * name in their metadata.
 */
public class NotificationProviderFactory {

    private static final NotificationProviderFactory INSTANCE = new NotificationProviderFactory();

    public static NotificationProviderFactory getInstance() {
        return INSTANCE;
    }

    private Map<String, Plugin> providers() {
        // LinkedHashMap keeps registry order; when two plug-ins share a name, the later one wins.
        Map<String, Plugin> providers = new LinkedHashMap<String, Plugin>();
        try {
            for (Plugin plugin : PluginFramework.getPluginRegistry().getPlugins(NotificationProvider.class.getName())) {
                providers.put(plugin.getMetadata().get("name"), plugin);
            }
        } catch (PluginException e) {
            // Registry failures become unchecked, so callers see no checked plug-in error.
            throw new SuperRuntimeException(e.getMessage(), e);
        }
        return providers;
    }

    public Set<String> getListedNotificationProviders() {
        return providers().keySet();
    }

    /** The provider of the name, or null when none has it. */
    public NotificationProvider getNotificationProviderByName(String name) {
        // Only a known name reaches getPluginInstance, which builds the provider from the
        // plug-in's id.
        Plugin plugin = providers().get(name);
        try {
            return plugin == null ? null : (NotificationProvider) PluginFramework.getPluginRegistry()
                .getPluginInstance(NotificationProvider.class.getName(), plugin.getPluginID());
        } catch (PluginException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
