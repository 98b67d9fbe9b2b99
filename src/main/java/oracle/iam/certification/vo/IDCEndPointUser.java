package oracle.iam.certification.vo;

import java.util.List;
import java.util.Date;
/** A user of an application certification (the account holder). */
public class IDCEndPointUser extends IDCUser {

    private Long accountId;
    private Long id;
    private Long attributeValueId;
    private String description;
    private Date certificationDate;
    private Integer itemRisk;
    private List<CertificationTaskAction> taskActions;
    private IDCAccount account;
    private Integer lastCertificationDecision;
    private Integer provisioningMethod;
    private Long provisionedBy;
    private Boolean openSodViolations;
    private Integer certified;
    private String certificationComments;

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public List<CertificationTaskAction> getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List<CertificationTaskAction> taskActions) {
        this.taskActions = taskActions;
    }

    public IDCAccount getAccount() {
        return account;
    }

    public void setAccount(IDCAccount account) {
        this.account = account;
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

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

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
}
