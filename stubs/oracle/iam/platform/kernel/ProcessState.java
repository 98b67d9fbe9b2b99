/*
 * Stand-in for the kernel's state of a process: its status, null for a process it does not keep.
 */
package oracle.iam.platform.kernel;

public class ProcessState {

    private final OrchestrationEngine.ProcessStatus processStatus;

    public ProcessState(OrchestrationEngine.ProcessStatus processStatus) {
        this.processStatus = processStatus;
    }

    public OrchestrationEngine.ProcessStatus getProcessStatus() {
        return processStatus;
    }
}
