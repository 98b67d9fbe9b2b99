/*
 * Stand-in for the platform's provider over the workflow server: the server's tasks are assigned
 * to the administrators, so a manual task is a user's when one of the user's roles is theirs.
 */
package oracle.iam.platform.workflowservice.impl;

import java.util.List;
import java.util.Map;

import oracle.iam.platform.workflowservice.api.WorkflowProvider;

public class BPELProvider implements WorkflowProvider {

    public boolean checkAuthzForManualSOATask(int taskId, String userLogin, List<String> roleNames,
            Map<String, String> entities) {
        return roleNames != null && roleNames.contains("SYSTEM ADMINISTRATORS");
    }
}
