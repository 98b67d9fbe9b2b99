package oracle.iam.scheduler.impl;

import oracle.iam.scheduler.vo.JobDetails;

/**
 * A job that runs other jobs, named in order.
 */
public class TaskDetailList extends JobDetails {

    private String[] taskNames;

    public String[] getTaskNames() {
        return taskNames;
    }
}
