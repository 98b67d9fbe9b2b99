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

    /** The plug-in's name, version: its metadata of those names. */
    public String getName() {
        return metadata.get("name");
    }

    public String getVersion() {
        return metadata.get("version");
    }

    public String getPluginPointID() {
        return extensionPoint;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Object getInstance() throws PluginException {
        return PluginFramework.getPluginRegistry().getPluginInstance(extensionPoint, pluginID);
    }
}
