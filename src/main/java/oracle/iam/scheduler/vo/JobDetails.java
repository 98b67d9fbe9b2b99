/*
 * Holds one job's settings as a serializable value. QuartzJob reads it from a Quartz job's data
 * map when the job runs. The three-argument constructor copies the task name, class name and retry
 * count from a scheduled-task definition. All other fields are set through the accessors with no
 * checks, so any object field may be null.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A job: its name, the scheduled task (definition) it runs and that task's class, its parameters, whether it is enabled, its retries, its key and the time it was last changed.
 */
public class JobDetails implements Serializable {
    private String name;
    private String taskName;
    private Class<?> taskClass;
    private String taskClassName;
    /**
     * Maps each parameter name to its JobParameter; QuartzJob treats a null map as a job with no
     * parameters.
     */
    private HashMap<String,JobParameter> attributes;
    private boolean taskStatus;
    private int retrycount;
    private boolean concurrent;
    private String taskKey;
    private Date lastModifyDate;
    private String cronScheduleType;
    private String jobScheduleType;
    private String jobListener;

    public JobDetails() {
    }

    /** An enabled job of the task with the parameters; its key is drawn when it is scheduled. */
    public JobDetails(ScheduledTask task, String name, HashMap<String,JobParameter> attributes) {
        this.name = name;
        this.taskName = task.getName();
        // Copying the class name lets QuartzJob create the task directly; it looks the definition
        // up by taskName only when this is null.
        this.taskClassName = task.getClassName();
        // The retry count is copied once, so later changes to the definition do not reach this
        // job.
        this.retrycount = task.getRetryCount();
        this.attributes = attributes;
        this.taskKey = "-1";
        // true marks the job enabled; the no-argument constructor leaves it false.
        this.taskStatus = true;
    }

    /** The job's parameters (its attributes). */
    public HashMap<String,JobParameter> getParams() {
        // Returns the same map object as getAttributes, not a copy, so a change made through
        // either one shows in both.
        return attributes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public Class<?> getTaskClass() {
        return taskClass;
    }

    public String getTaskClassName() {
        return taskClassName;
    }

    public void setTaskClassName(String taskClassName) {
        this.taskClassName = taskClassName;
    }

    public HashMap<String,JobParameter> getAttributes() {
        return attributes;
    }

    public void setAttributes(HashMap<String,JobParameter> attributes) {
        this.attributes = attributes;
    }

    public boolean isTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(boolean taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getRetrycount() {
        return retrycount;
    }

    public void setRetrycount(int retrycount) {
        this.retrycount = retrycount;
    }

    public boolean isConcurrent() {
        return concurrent;
    }

    public void setConcurrent(boolean concurrent) {
        this.concurrent = concurrent;
    }

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getCronScheduleType() {
        return cronScheduleType;
    }

    public void setCronScheduleType(String cronScheduleType) {
        this.cronScheduleType = cronScheduleType;
    }

    public String getJobScheduleType() {
        return jobScheduleType;
    }

    public void setJobScheduleType(String jobScheduleType) {
        this.jobScheduleType = jobScheduleType;
    }

    public String getJobListener() {
        return jobListener;
    }

    public void setJobListener(String jobListener) {
        this.jobListener = jobListener;
    }
}
