/*
 * Maps each job run to a JOB_HISTORY row through JPA annotations, one field per column. The key is
 * drawn from the JOB_HISTORY_SEQ sequence when the row is persisted, so it is null until then and
 * has no setter. QuartzJob registers a row when a run starts and fills in the end status and time
 * on the same object when the run ends.
 */
package oracle.iam.scheduler.vo;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * One run of a job, a row of JOB_HISTORY: its status ("5" running, "3" completed, "4" failed,
 * "7" stopped), start and end time and the failure.
 */
@Entity
@Table(name = "JOB_HISTORY")
public class JobHistory implements Serializable {

    @Id
    @SequenceGenerator(name = "JOB_HISTORY_SEQ", sequenceName = "JOB_HISTORY_SEQ")
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "JOB_HISTORY_SEQ")
    @Column(name = "JHS_KEY")
    private Long id;

    @Column(name = "JHS_JOB_NAME")
    private String jobName;

    /**
     * Status codes are strings, so comparisons must use equals rather than ==.
     */
    @Column(name = "JHS_STATUS")
    private String status;

    @Column(name = "JHS_START_TIME")
    private Date jobStartTime;

    @Column(name = "JHS_END_TIME")
    private Date jobEndTime;

    /**
     * Holds the full stack trace text of a failed run; it is null for runs that did not fail.
     */
    @Column(name = "JHS_EXCEPTION")
    private String exception;

    public Long getId() {
        return id;
    }

    public String getJobName() {
        return jobName;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getJobStartTime() {
        return jobStartTime;
    }

    public void setJobStartTime(Date jobStartTime) {
        this.jobStartTime = jobStartTime;
    }

    public Date getJobEndTime() {
        return jobEndTime;
    }

    public void setJobEndTime(Date jobEndTime) {
        this.jobEndTime = jobEndTime;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }
}
