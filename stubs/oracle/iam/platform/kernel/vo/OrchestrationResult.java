/*
 * Stand-in for what the kernel answers to orchestrate: the process id and its status.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.kernel.OrchestrationEngine;

public class OrchestrationResult implements Serializable {

    private final long processId;
    private final OrchestrationEngine.ProcessStatus processStatus;
    private final Object result;

    public OrchestrationResult(long processId, OrchestrationEngine.ProcessStatus processStatus, Object result) {
        this.processId = processId;
        this.processStatus = processStatus;
        this.result = result;
    }

    public Object getResult() {
        return result;
    }

    public long getProcessId() {
        return processId;
    }

    public OrchestrationEngine.ProcessStatus getProcessStatus() {
        return processStatus;
    }

    /** The processes of the orchestration that failed: this one when it failed, else none. */
    public List<Long> getFailedProcesses() {
        List<Long> failed = new ArrayList<Long>();
        if (processStatus == OrchestrationEngine.ProcessStatus.FAILED) {
            failed.add(processId);
        }
        return failed;
    }
}
