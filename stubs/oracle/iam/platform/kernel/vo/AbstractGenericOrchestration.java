/*
 * Stand-in for the kernel's orchestration base: operation, target, sync flag and the data that the
 * handlers of one process hand on to each other.
 */
package oracle.iam.platform.kernel.vo;

import java.io.Serializable;
import java.util.HashMap;

public abstract class AbstractGenericOrchestration implements Serializable {

    private String[] targetUserIds;

    private final String operation;
    private boolean sync;
    private final OrchestrationTarget target;
    private HashMap<String, Serializable> interEventData = new HashMap<String, Serializable>();
    protected HashMap<String, Serializable> parameters = new HashMap<String, Serializable>();

    protected AbstractGenericOrchestration(String operation, boolean sync, OrchestrationTarget target) {
        this.operation = operation;
        this.sync = sync;
        this.target = target;
    }

    public String getOperation() {
        return operation;
    }

    public OrchestrationTarget getTarget() {
        return target;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /** The attribute parameters; of a bulk orchestration, those that are not per target (read as the caller types them). */
    @SuppressWarnings("unchecked")
    public <T extends Serializable> HashMap<String, T> getParameters() {
        return (HashMap<String, T>) parameters;
    }

    public HashMap<String, Serializable> getInterEventData() {
        return interEventData;
    }

    public void setInterEventData(HashMap<String, Serializable> interEventData) {
        this.interEventData = interEventData;
    }

    /** The users the operation is about, when its target is not a user. */
    public void setTargetUserIds(String[] targetUserIds) {
        this.targetUserIds = targetUserIds;
    }

    public void addParameter(String name, Serializable value) {
        parameters.put(name, value);
    }
}
