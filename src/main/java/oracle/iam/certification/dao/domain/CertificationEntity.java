/*
 * Holds one certification entity's id and type, the id and type of its parent entity, and the task
 * uid, reviewer id and action of its last review. Each field is a nullable wrapper or reference
 * with a plain getter and setter, and nothing is checked or derived, so every value stays null
 * until it is set.
 */
package oracle.iam.certification.dao.domain;

import oracle.iam.certification.vo.CertificationConstants;
public class CertificationEntity {

    private String lastReviewerTaskUid;
    private Long entityId;
    /**
     * A wrapper rather than an int, so it can hold null, which a plain int could not tell apart
     * from zero.
     */
    private Integer lastAction;
    private Long lastReviewerId;
    private CertificationConstants.EntityType entityType;
    /**
     * The parent id and parent type are separate fields, and nothing here keeps them both set or
     * both null.
     */
    private Long parentEntityId;
    private CertificationConstants.EntityType parentEntityType;

    public String getLastReviewerTaskUid() {
        return lastReviewerTaskUid;
    }

    public void setLastReviewerTaskUid(String lastReviewerTaskUid) {
        this.lastReviewerTaskUid = lastReviewerTaskUid;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Integer getLastAction() {
        return lastAction;
    }

    public void setLastAction(Integer lastAction) {
        this.lastAction = lastAction;
    }

    public Long getLastReviewerId() {
        return lastReviewerId;
    }

    public void setLastReviewerId(Long lastReviewerId) {
        this.lastReviewerId = lastReviewerId;
    }

    public CertificationConstants.EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(CertificationConstants.EntityType entityType) {
        this.entityType = entityType;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public CertificationConstants.EntityType getParentEntityType() {
        return parentEntityType;
    }

    public void setParentEntityType(CertificationConstants.EntityType parentEntityType) {
        this.parentEntityType = parentEntityType;
    }
}
