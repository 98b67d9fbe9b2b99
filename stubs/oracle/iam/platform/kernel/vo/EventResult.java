/*
 * Stand-in for the result of a pre- or post-process handler on one entity: the orchestrations it
 * asks the kernel to run right away, and its failure. A deferred result makes the process wait
 * until OrchestrationEngine.setEventResult hands it the event's outcome; a veto there ends it.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EventResult implements Serializable {

    private List<Orchestration> immediateChanges = new ArrayList<Orchestration>();
    private Throwable failureReason;
    private boolean veto;
    private boolean deferred;

    public List<Orchestration> getImmediateChanges() {
        return immediateChanges;
    }

    public void setImmediateChanges(List<Orchestration> immediateChanges) {
        this.immediateChanges = immediateChanges;
    }

    public Throwable getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(Throwable failureReason) {
        this.failureReason = failureReason;
    }

    public boolean isVeto() {
        return veto;
    }

    public void setVeto(boolean veto) {
        this.veto = veto;
    }

    public boolean isDeferred() {
        return deferred;
    }

    public void setDeferred(boolean deferred) {
        this.deferred = deferred;
    }
}
