package oracle.iam.certification.vo;

import java.util.List;
import java.util.Date;
/** A member of a role in a role certification. */
public class IDCRoleUser extends IDCUser {

    private Date certificationDate;
    private List<CertificationTaskAction> taskActions;
    private Integer provisioningMethod;
    private Long provisionedBy;
    private Integer lastCertificationDecision;
    private Integer provMechRisk;
    private Integer lastCertRisk;
    private Long id;

    public Date getCertificationDate() {
        return certificationDate;
    }

    public void setCertificationDate(Date certificationDate) {
        this.certificationDate = certificationDate;
    }

    public List<CertificationTaskAction> getTaskActions() {
        return taskActions;
    }

    public void setTaskActions(List<CertificationTaskAction> taskActions) {
        this.taskActions = taskActions;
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

    public Integer getProvMechRisk() {
        return provMechRisk;
    }

    public void setProvMechRisk(Integer provMechRisk) {
        this.provMechRisk = provMechRisk;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
