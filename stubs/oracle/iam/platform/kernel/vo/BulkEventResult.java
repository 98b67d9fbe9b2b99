/*
 * Stand-in for the result of a pre- or post-process handler on a bulk orchestration: the
 * orchestrations it asks the kernel to run right away, and the results of the entities that
 * failed.
 */
package oracle.iam.platform.kernel.vo;

import java.util.HashMap;

public class BulkEventResult extends EventResult {

    private HashMap<AbstractGenericOrchestration, EventResult> resultMap;

    public void setResultMap(HashMap<AbstractGenericOrchestration, EventResult> resultMap) {
        this.resultMap = resultMap;
    }
}
