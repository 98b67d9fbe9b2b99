package oracle.iam.scheduler.vo;

import java.util.HashMap;

/**
 * A scheduled task: the class that a definition names; a job runs it with the job's parameter
 * values, by name.
 */
public abstract class Task {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public abstract void execute(HashMap<String, Object> parameters) throws Exception;
}
