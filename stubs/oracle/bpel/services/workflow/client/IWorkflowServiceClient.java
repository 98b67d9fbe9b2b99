/*
 * Stand-in for a client of the workflow server: its services.
 */
package oracle.bpel.services.workflow.client;

import oracle.bpel.services.workflow.query.ITaskQueryService;

public interface IWorkflowServiceClient {

    ITaskQueryService getTaskQueryService();
}
