package oracle.iam.request.plugins;

/**
 * Plug-in point: follow-up work when a request reaches the status that the plug-in's metadata
 * entry "status" names.
 */
public interface StatusChangeEvent {

    void followUpActions(String requestId);
}
