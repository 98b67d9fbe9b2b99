package oracle.iam.request.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * One status a request reached: the status and stage, when the request was submitted and when
 * it reached them.
 */
public class RequestStatusSummary implements Serializable {

    private String status;
    private String stage;
    private Date submittedOn;
    private Date modifiedOn;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public Date getSubmittedOn() {
        return submittedOn;
    }

    public void setSubmittedOn(Date submittedOn) {
        this.submittedOn = submittedOn;
    }

    public Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }
}
