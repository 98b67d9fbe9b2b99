/*
 * Stand-in for the workflow server's task query service, as far as sessions call it.
 */
package oracle.bpel.services.workflow.query;

import oracle.bpel.services.workflow.verification.IWorkflowContext;

public interface ITaskQueryService {

    void destroyWorkflowContext(IWorkflowContext context);
}
