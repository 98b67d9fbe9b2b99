/*
 * Stand-in for the kernel's single-entity orchestration: an operation on one target with its
 * attribute parameters.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Orchestration extends AbstractGenericOrchestration {


    public Orchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }

    public void setParameter(HashMap<String, Serializable> parameters) {
        this.parameters = parameters;
    }

    public void deleteParameter(String name) {
        parameters.remove(name);
    }
}
