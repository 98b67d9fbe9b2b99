/*
 * Stand-in for the kernel's record of one step that a process ran: its status and result.
 */
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.kernel.OrchestrationEngine;

public class OrchestrationStep {

    private final OrchestrationEngine.EventStatus status;
    private final Object result;

    public OrchestrationStep(OrchestrationEngine.EventStatus status, Object result) {
        this.status = status;
        this.result = result;
    }

    public OrchestrationEngine.EventStatus getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
