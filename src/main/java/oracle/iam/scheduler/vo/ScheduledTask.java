/*
 * Holds one definition as a serializable bean whose setters store and whose getters return each
 * field unchanged; nothing here checks that the class name resolves or that the retry count is
 * non-negative.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A scheduled-task definition: the name under which jobs name it, the task class, description, retries and parameters.
 */
public class ScheduledTask implements Serializable {
    private String name;
    private String className;
    private String description;
    private int retryCount;
    /**
     * getParameters returns this map itself, not a copy, so edits made through it change the
     * definition; the map stays null until setParameters is called.
     */
    private HashMap<String,JobParameter> parameters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public HashMap<String,JobParameter> getParameters() {
        return parameters;
    }

    public void setParameters(HashMap<String,JobParameter> parameters) {
        this.parameters = parameters;
    }
}
