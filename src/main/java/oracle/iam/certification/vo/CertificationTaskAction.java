/*
 * Carries one action on a certification task: the entity acted on and its parent, the action code,
 * comments, dates, phase, and reviewer and recipient details. It is a plain bean with a getter and
 * setter per field and no logic, so callers fill it in field by field. Boxed and object fields
 * read null until set, while reviewerType reads 0.
 */
package oracle.iam.certification.vo;

import java.util.Date;

public class CertificationTaskAction {

    /**
     * Paired with entityType below; nothing here checks that the id matches the type given.
     */
    private Long entityId;
    /**
     * Integer code for the action; nothing in this class limits which values are allowed.
     */
    private Integer action;
    private String actionComments;
    /**
     * actionDate and statusEndDate are mutable Date objects stored and returned by reference, so a
     * caller editing one changes this action.
     */
    private Date actionDate;
    private Integer phase;
    private Long reviewerId;
    private Date statusEndDate;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getAction() {
        return action;
    }

    public void setAction(Integer action) {
        this.action = action;
    }

    public String getActionComments() {
        return actionComments;
    }

    public void setActionComments(String actionComments) {
        this.actionComments = actionComments;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    public Integer getPhase() {
        return phase;
    }

    public void setPhase(Integer phase) {
        this.phase = phase;
    }

    public Long getReviewerId() {
        return reviewerId;
    }

    public void setReviewerId(Long reviewerId) {
        this.reviewerId = reviewerId;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
    }

    private String taskUid;
    private Long parentEntityId;
    /**
     * Typed with the EntityType enum rather than a String, so only its declared constants or null
     * can be stored; the same holds for parentEntityType.
     */
    private CertificationConstants.EntityType entityType;
    private Long recipientId;
    /**
     * Primitive int, so it reads 0 when never set; no code here maps its values.
     */
    private int reviewerType;
    private CertificationConstants.EntityType parentEntityType;
    /**
     * Login name stored beside reviewerId; the setters do not keep the two consistent.
     */
    private String reviewerLoginName;

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public CertificationConstants.EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(CertificationConstants.EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    public int getReviewerType() {
        return reviewerType;
    }

    public void setReviewerType(int reviewerType) {
        this.reviewerType = reviewerType;
    }

    public CertificationConstants.EntityType getParentEntityType() {
        return parentEntityType;
    }

    public void setParentEntityType(CertificationConstants.EntityType parentEntityType) {
        this.parentEntityType = parentEntityType;
    }

    public String getReviewerLoginName() {
        return reviewerLoginName;
    }

    public void setReviewerLoginName(String reviewerLoginName) {
        this.reviewerLoginName = reviewerLoginName;
    }
}
