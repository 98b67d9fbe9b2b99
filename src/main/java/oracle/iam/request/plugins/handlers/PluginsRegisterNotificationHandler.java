package oracle.iam.request.plugins.handlers;

/**
 * Receives the plug-in framework's notices about registered plug-ins for the request service;
 * one instance, made before the request engine.
 */
public final class PluginsRegisterNotificationHandler {

    private static final PluginsRegisterNotificationHandler INSTANCE = new PluginsRegisterNotificationHandler();

    private PluginsRegisterNotificationHandler() {
    }

    public static PluginsRegisterNotificationHandler getInstance() {
        return INSTANCE;
    }
}
