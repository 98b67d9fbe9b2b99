/*
 * Stand-in for the platform's plug-in framework entry point.
 */
package oracle.iam.platform.pluginframework;

public final class PluginFramework {

    private static final PluginRegistry REGISTRY = new PluginRegistry();

    private PluginFramework() {
    }

    public static PluginRegistry getPluginRegistry() {
        return REGISTRY;
    }
}
