package oracle.iam.identity.utils;

import java.util.Map;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;

/**
 * Helpers shared by the identity services and their event handlers.
 */
public class Utils {

    /**
     * Key of the user on whose behalf the running request acts, from the request data in the
     * context; null outside a request.
     */
    @SuppressWarnings("unchecked")
    public static String getRequesterID() {
        Object requestData = ContextManager.getValue("requestData");
        if (!(requestData instanceof Map)) {
            return null;
        }
        Object requester = ((Map<String, ContextAware>) requestData).get("requesterKey");
        return requester == null ? null : String.valueOf(((ContextAware) requester).getObjectValue());
    }
}
