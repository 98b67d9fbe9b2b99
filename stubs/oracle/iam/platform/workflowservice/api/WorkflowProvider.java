/*
 * Stand-in for the platform's workflow provider interface: whether a manual task of the workflow
 * server is assigned to a user.
 */
package oracle.iam.platform.workflowservice.api;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;

public interface WorkflowProvider {

    boolean checkAuthzForManualSOATask(int taskId, String userLogin, List<String> roleNames,
            Map<String, String> entities) throws IAMWorkflowException;
}
