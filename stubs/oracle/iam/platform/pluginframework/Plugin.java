/*
 * Stand-in for a plug-in registered for an extension point: its id (its class) and metadata.
 */
package oracle.iam.platform.pluginframework;

import java.util.Map;

public class Plugin {

    private final String extensionPoint;
    private final String pluginID;
    private final Map<String, String> metadata;

    Plugin(String extensionPoint, String pluginID, Map<String, String> metadata) {
        this.extensionPoint = extensionPoint;
        this.pluginID = pluginID;
        this.metadata = metadata;
    }

    public String getPluginID() {
        return pluginID;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Object getInstance() throws PluginException {
        return PluginFramework.getPluginRegistry().getPluginInstance(extensionPoint, pluginID);
    }
}
