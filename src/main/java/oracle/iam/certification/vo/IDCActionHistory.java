/*
 * Records one event in a certification's action history: when it happened, who acted and who
 * received it, each by id, task uid and display name, plus an action code, comments, a
 * certification state and a related certification id. It is a plain bean with no logic; every
 * field is boxed or an object and reads null until set.
 */
package oracle.iam.certification.vo;

import java.util.Date;
public class IDCActionHistory {

    private Long eventId;
    /**
     * eventTimestamp is a mutable Date stored and returned by reference.
     */
    private Date eventTimestamp;
    /**
     * Actor fields come in a triple of id, task uid and display name, matched by the recipient
     * triple below; the setters do not keep the members of a triple consistent.
     */
    private Long actorId;
    private String actorTaskUID;
    private Long recipientId;
    private String recipientTaskUID;
    /**
     * action and certState are separate Integer codes; no value range is enforced here.
     */
    private Integer action;
    private String comments;
    private Integer certState;
    private Long relatedCertId;
    private String actorDisplayName;
    private String recipientDisplayName;

    public Long getEventId() {
        return eventId;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public Date getEventTimestamp() {
        return eventTimestamp;
    }

    public void setEventTimestamp(Date eventTimestamp) {
        this.eventTimestamp = eventTimestamp;
    }

    public Long getActorId() {
        return actorId;
    }

    public void setActorId(Long actorId) {
        this.actorId = actorId;
    }

    public String getActorTaskUID() {
        return actorTaskUID;
    }

    public void setActorTaskUID(String actorTaskUID) {
        this.actorTaskUID = actorTaskUID;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public String getRecipientTaskUID() {
        return recipientTaskUID;
    }

    public void setRecipientTaskUID(String recipientTaskUID) {
        this.recipientTaskUID = recipientTaskUID;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Integer getCertState() {
        return certState;
    }

    public void setCertState(Integer certState) {
        this.certState = certState;
    }

    public Long getRelatedCertId() {
        return relatedCertId;
    }

    public void setRelatedCertId(Long relatedCertId) {
        this.relatedCertId = relatedCertId;
    }

    public String getActorDisplayName() {
        return actorDisplayName;
    }

    public void setActorDisplayName(String actorDisplayName) {
        this.actorDisplayName = actorDisplayName;
    }

    public String getRecipientDisplayName() {
        return recipientDisplayName;
    }

    public void setRecipientDisplayName(String recipientDisplayName) {
        this.recipientDisplayName = recipientDisplayName;
    }
}
