/*
 * Stand-in for the platform's failure to find or load a plug-in.
 */
package oracle.iam.platform.pluginframework;

import oracle.iam.platform.utils.SuperException;

public class PluginException extends SuperException {

    public PluginException(String message, Throwable cause) {
        super(message, cause);
    }
}
