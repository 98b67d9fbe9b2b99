/*
 * Stand-in for the kernel's single-entity orchestration: an operation on one target with its
 * attribute parameters.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

public class Orchestration extends AbstractGenericOrchestration {

    private String[] targetUserIds;

    public Orchestration(String operation, boolean sync, OrchestrationTarget target) {
        super(operation, sync, target);
    }

    public void setParameter(HashMap<String, Serializable> parameters) {
        this.parameters = parameters;
    }

    public void addParameter(String name, Serializable value) {
        parameters.put(name, value);
    }

    public void deleteParameter(String name) {
        parameters.remove(name);
    }

    /** The users the operation is about, when its target is not a user. */
    public void setTargetUserIds(String[] targetUserIds) {
        this.targetUserIds = targetUserIds;
    }
}
