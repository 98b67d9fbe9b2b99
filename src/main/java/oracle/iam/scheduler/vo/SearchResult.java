/*
 * Bundles the pieces of one search hit in a serializable bean; each accessor reads or writes its
 * field with no copying or checks.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;

/**
 * A job found by a search: its details, triggers, status and last history.
 */
public class SearchResult implements Serializable {
    private JobDetails taskDetail;
    /**
     * The array is stored and returned as is, so a caller that changes its elements changes this
     * result.
     */
    private Trigger[] taskTriggers;
    /**
     * Zero until set.
     */
    private int taskStatus;
    private JobHistory jobHistory;

    public JobDetails getTaskDetail() {
        return taskDetail;
    }

    public void setTaskDetail(JobDetails taskDetail) {
        this.taskDetail = taskDetail;
    }

    public Trigger[] getTaskTriggers() {
        return taskTriggers;
    }

    public void setTaskTriggers(Trigger[] taskTriggers) {
        this.taskTriggers = taskTriggers;
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public JobHistory getJobHistory() {
        return jobHistory;
    }

    public void setJobHistory(JobHistory jobHistory) {
        this.jobHistory = jobHistory;
    }
}
