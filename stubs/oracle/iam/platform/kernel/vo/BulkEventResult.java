/*
 * Stand-in for the result of a pre- or post-process handler on a bulk orchestration: the
 * orchestrations it asks the kernel to run right away, and the results of the entities that
 * failed.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BulkEventResult implements Serializable {

    private List<Orchestration> immediateChanges = new ArrayList<Orchestration>();
    private HashMap<AbstractGenericOrchestration, EventResult> resultMap;

    public List<Orchestration> getImmediateChanges() {
        return immediateChanges;
    }

    public void setImmediateChanges(List<Orchestration> immediateChanges) {
        this.immediateChanges = immediateChanges;
    }

    public void setResultMap(HashMap<AbstractGenericOrchestration, EventResult> resultMap) {
        this.resultMap = resultMap;
    }
}
