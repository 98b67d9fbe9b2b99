/*
 * Holds one approval record of a request as plain mutable fields, with no checks in any accessor.
 * The two keys are Long and stay null until assigned, while the workflow instance, stage and
 * status are free text.
 */
package oracle.iam.request.vo;

import java.io.Serializable;

/**
 * An approval workflow that a request started (table REQUEST_APPROVALS): the workflow's
 * instance, the request and its stage then, and the outcome.
 */
public class ApprovalData implements Serializable {

    /**
     * Identity of this record itself, distinct from requestKey, which refers to the owning
     * request.
     */
    private Long key;
    private Long requestKey;
    private String approvalInstanceID;
    private String stage;
    private String status;

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getApprovalInstanceID() {
        return approvalInstanceID;
    }

    public void setApprovalInstanceID(String approvalInstanceID) {
        this.approvalInstanceID = approvalInstanceID;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
