/*
 * Describes one certification task: its uid, the reviewer's id and display name, the owning
 * certificationId, a task name, start and end dates and two separate integer codes. Every field is
 * boxed or an object, so each reads null until its setter is called.
 */
package oracle.iam.certification.vo;

import java.util.Date;
public class CertificationTaskInfo {

    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    private Long reviewerId;
    /**
     * certificationState and status are independent Integer fields; setting one does not change
     * the other.
     */
    private Integer certificationState;
    private Integer status;
    /**
     * The dates are stored by reference, so mutating a returned Date changes this task info.
     */
    private Date endDate;
    private Long certificationId;
    private Date startDate;
    /**
     * Display name is kept beside reviewerId and is not derived from it here.
     */
    private String reviewerDisplayName;
    private String taskName;

    public Long getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(Long reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Integer getCertificationState() {
        return certificationState;
    }

    public void setCertificationState(Integer certificationState) {
        this.certificationState = certificationState;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public String getReviewerDisplayName() {
        return reviewerDisplayName;
    }

    public void setReviewerDisplayName(String reviewerDisplayName) {
        this.reviewerDisplayName = reviewerDisplayName;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
