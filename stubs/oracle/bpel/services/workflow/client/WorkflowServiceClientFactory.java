/*
 * Stand-in for the workflow client factory: a "REMOTE" or "SOAP" client, whatever its connection
 * properties, talks to the workflow server stand-in in this JVM, which keeps the workflow contexts
 * it was asked to destroy (and refuses them from then on: isDestroyed).
 */
package oracle.bpel.services.workflow.client;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.verification.IWorkflowContext;

public final class WorkflowServiceClientFactory {

    private static final Set<IWorkflowContext> DESTROYED = ConcurrentHashMap.newKeySet();
    private static final ITaskQueryService TASK_QUERY_SERVICE = DESTROYED::add;

    private WorkflowServiceClientFactory() {
    }

    public static IWorkflowServiceClient getWorkflowServiceClient(String clientType,
            Map<IWorkflowServiceClientConstants.CONNECTION_PROPERTY, String> properties, Logger logger) {
        if (!clientType.equals("REMOTE") && !clientType.equals("SOAP")) {
            throw new IllegalArgumentException("No workflow client of type " + clientType);
        }
        return () -> TASK_QUERY_SERVICE;
    }

    public static boolean isDestroyed(IWorkflowContext context) {
        return DESTROYED.contains(context);
    }
}
