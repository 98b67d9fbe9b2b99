/*
 * Stand-in for the kernel's bulk orchestration: one operation on several keys, with one parameter
 * map a key.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

public class BulkOrchestration extends AbstractGenericOrchestration {

    private HashMap<String, Serializable>[] bulkParameters;

    public BulkOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }

    @SuppressWarnings("unchecked")
    public BulkOrchestration(String operation, boolean sync, OrchestrationTarget target,
                             HashMap<String, Serializable>[] bulkParameters) {
        super(operation, sync, target);
        this.bulkParameters = bulkParameters;
    }

    public HashMap<String, Serializable>[] getBulkParameters() {
        return bulkParameters;
    }

    @SuppressWarnings("unchecked")
    public void setBulkParameters(HashMap<String, ? extends Serializable>[] bulkParameters) {
        this.bulkParameters = (HashMap<String, Serializable>[]) bulkParameters;
    }
}
