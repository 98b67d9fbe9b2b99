package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;

import java.util.Date;

public class IDCAccount extends AbstractDomainObject {

    private Long iamAccountId;
    private Integer itemRisk;
    private Integer provisioningMethod;
    private Long provisionedBy;
    private Integer summaryRisk;
    private Integer lastCertRisk;
    private Integer provMechRisk;
    private Boolean openSodViolations;
    private Integer lastCertificationDecision;
    private String appInstanceDisplayName;
    private Long appInstanceId;
    private String description;
    private String auditObjective;
    private String category;
    private Long dataOwner;
    private String entityDisplayName;
    private String entityType;
    private String name;
    private String createUser;
    private String updateUser;
    private Date createDate;
    private Date updateDate;
    private Long itResourceTypeId;
    private String itResourceTypeName;
    private IDCAttributes iDCAttributes;

    public Long getIamAccountId() {
        return iamAccountId;
    }

    public void setIamAccountId(Long iamAccountId) {
        this.iamAccountId = iamAccountId;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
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

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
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

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }

    public Long getAppInstanceId() {
        return appInstanceId;
    }

    public void setAppInstanceId(Long appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getEntityDisplayName() {
        return entityDisplayName;
    }

    public void setEntityDisplayName(String entityDisplayName) {
        this.entityDisplayName = entityDisplayName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public Long getItResourceTypeId() {
        return itResourceTypeId;
    }

    public void setItResourceTypeId(Long itResourceTypeId) {
        this.itResourceTypeId = itResourceTypeId;
    }

    public String getItResourceTypeName() {
        return itResourceTypeName;
    }

    public void setItResourceTypeName(String itResourceTypeName) {
        this.itResourceTypeName = itResourceTypeName;
    }

    public IDCAttributes getIDCAttributes() {
        return iDCAttributes;
    }

    public void setIDCAttributes(IDCAttributes iDCAttributes) {
        this.iDCAttributes = iDCAttributes;
    }
}
