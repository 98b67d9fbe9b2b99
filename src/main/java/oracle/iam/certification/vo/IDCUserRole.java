package oracle.iam.certification.vo;

import java.util.Date;
public class IDCUserRole extends IDCRole {

    private Integer summaryRisk;
    private Integer userRoleItemRisk;
    private Integer lastCertificationDecision;
    private Integer provisioningMethod;
    private Integer lastCertRisk;
    private Integer provMechRisk;
    private Long provisionedBy;
    private Long roleCategoryId;
    private Integer certified;
    private String roleName;
    private Date updateDate;
    private Long certificationId;
    private Boolean openSodViolations;
    private Date requestDate;
    private String requesterLogin;
    private Long requestKey;
    private Long parentEntityId;
    private String certificationComments;
    private Date certificationDate;
    private String certifiedBy;
    private Date statusEndDate;
    private Long userId;
    private Long id;
    private Long entityId;
    private Integer lastAction;
    private Long lastReviewerId;
    private String lastReviewerTaskUid;

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Integer getUserRoleItemRisk() {
        return userRoleItemRisk;
    }

    public void setUserRoleItemRisk(Integer userRoleItemRisk) {
        this.userRoleItemRisk = userRoleItemRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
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

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Long getRoleCategoryId() {
        return roleCategoryId;
    }

    public void setRoleCategoryId(Long roleCategoryId) {
        this.roleCategoryId = roleCategoryId;
    }

    public Integer getCertified() {
        return certified;
    }

    public void setCertified(Integer certified) {
        this.certified = certified;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }

    public Long getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(Long certificationId) {
        this.certificationId = certificationId;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
    }

    public String getRequesterLogin() {
        return requesterLogin;
    }

    public void setRequesterLogin(String requesterLogin) {
        this.requesterLogin = requesterLogin;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public Long getParentEntityId() {
        return parentEntityId;
    }

    public void setParentEntityId(Long parentEntityId) {
        this.parentEntityId = parentEntityId;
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

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getLastReviewerTaskUid() {
        return lastReviewerTaskUid;
    }

    public void setLastReviewerTaskUid(String lastReviewerTaskUid) {
        this.lastReviewerTaskUid = lastReviewerTaskUid;
    }
}
