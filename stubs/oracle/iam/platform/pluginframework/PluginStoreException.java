/*
 * Stand-in for the platform's failure to read its store of plug-in registrations.
 */
package oracle.iam.platform.pluginframework;

public class PluginStoreException extends PluginException {

    public PluginStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
