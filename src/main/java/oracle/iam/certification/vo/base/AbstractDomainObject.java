/*
 * Holds identifiers, numeric codes, dates, texts and a list of task actions as a plain mutable
 * bean. Each private field has a public getter that returns it and a setter that replaces it, with
 * no checks, defaults or derived values. Every field is a reference type, so a field never set
 * reads as null rather than zero or false. Calls may come in any order, and nothing ties one field
 * to another.
 */
package oracle.iam.certification.vo.base;

import java.util.List;
import java.util.Date;
import oracle.iam.certification.vo.CertificationTaskAction;
/**
 * It lacks the abstract modifier, so it can be created directly as well as extended.
 */
public class AbstractDomainObject {

    /**
     * It is independent of id: no setter copies, compares or derives one from the other.
     */
    private Long entityId;

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    private Long id;
    private Long parentEntityId;
    private Long certificationId;
    /**
     * This and the other Integer fields stay null until set, which leaves room for a value that
     * was never recorded.
     */
    private Integer certified;
    private String certificationComments;
    private Date certificationDate;
    private String certifiedBy;
    private Date statusEndDate;
    private Integer lastAction;
    private Long lastReviewerId;
    private String lastReviewerTaskUid;
    /**
     * The list is kept by reference, neither copied nor wrapped.
     */
    private List<CertificationTaskAction> taskActions;
    private Integer itemRisk;
    private Integer summaryRisk;
    private Integer provisioningMethod;
    private Long provisionedBy;
    private Integer lastCertificationDecision;
    private Integer lastCertRisk;
    private Integer provMechRisk;
    /**
     * As a Boolean it has three states: true, false, or null when never set.
     */
    private Boolean openSodViolations;
    private Date createDate;
    private Date updateDate;
    private String createUser;
    private String updateUser;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    /**
     * Assigning this result to an int auto-unboxes it and throws a NullPointerException when the
     * field is null, as with every Integer and Long getter here.
     */
    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public String getCertificationComments() {
        return certificationComments;
    }

    public void setCertificationComments(String certificationComments) {
        this.certificationComments = certificationComments;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    /**
     * The Date is stored as given, so changing that Date object afterwards also changes the value
     * this object holds.
     */
    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public String getCertifiedBy() {
        return certifiedBy;
    }

    public void setCertifiedBy(String certifiedBy) {
        this.certifiedBy = certifiedBy;
    }

    public Date getStatusEndDate() {
        return statusEndDate;
    }

    public void setStatusEndDate(Date statusEndDate) {
        this.statusEndDate = statusEndDate;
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

    public String getLastReviewerTaskUid() {
        return lastReviewerTaskUid;
    }

    public void setLastReviewerTaskUid(String lastReviewerTaskUid) {
        this.lastReviewerTaskUid = lastReviewerTaskUid;
    }

    /**
     * It returns the same list the setter received, so adding or removing actions through either
     * reference shows up in both places.
     */
    public List<CertificationTaskAction> getTaskActions() {
        return taskActions;
    }

    /**
     * A null argument is accepted, and afterwards the getter returns null rather than an empty
     * list.
     */
    public void setTaskActions(List<CertificationTaskAction> taskActions) {
        this.taskActions = taskActions;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
    }

    public Integer getProvMechRisk() {
        return provMechRisk;
    }

    public void setProvMechRisk(Integer provMechRisk) {
        this.provMechRisk = provMechRisk;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public String getCreateUser() {
        return createUser;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public String getUpdateUser() {
        return updateUser;
    }

    public void setUpdateUser(String updateUser) {
        this.updateUser = updateUser;
    }

    /**
     * It is declared after the accessors but behaves like every other field: null until set and
     * replaced wholesale by its setter.
     */
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
