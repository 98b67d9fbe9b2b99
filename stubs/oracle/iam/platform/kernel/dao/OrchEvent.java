/*
 * Stand-in for the kernel's stored record of one event of a process: its status (an
 * OrchestrationEngine.EventStatus name) and its result (the failure of a failed event).
 */
package oracle.iam.platform.kernel.dao;

public class OrchEvent {

    private final String status;
    private final Object result;

    public OrchEvent(String status, Object result) {
        this.status = status;
        this.result = result;
    }

    public String getStatus() {
        return status;
    }

    public Object getResult() {
        return result;
    }
}
