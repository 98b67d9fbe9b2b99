/*
 * Describes one schedule as a serializable bean that only stores what callers set and computes no
 * fire times itself; NowTrigger extends it without adding fields.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * When a job runs: from the start to the end time, repeated the count (-1: for ever) with the interval in milliseconds between runs; the next time Quartz fires it.
 */
public class Trigger implements Serializable {
    private String name;
    private String jobName;
    /**
     * Date objects are mutable and held by reference, so changing a Date after passing it in also
     * changes this trigger.
     */
    private Date startTime;
    private Date endTime;
    /**
     * An int, so counts above Integer.MAX_VALUE cannot be held; zero until set.
     */
    private int repeatCount;
    /**
     * A long of milliseconds: a one-minute gap is 60000.
     */
    private long repeatInterval;
    /**
     * Set only through its setter; nothing in this class derives it from the start time, count and
     * interval.
     */
    private Date nextFireTime;
    private Date lastModifyDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public long getRepeatInterval() {
        return repeatInterval;
    }

    public void setRepeatInterval(long repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public Date getNextFireTime() {
        return nextFireTime;
    }

    public void setNextFireTime(Date nextFireTime) {
        this.nextFireTime = nextFireTime;
    }

    public Date getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(Date lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }
}
