package oracle.iam.certification.vo;

import oracle.iam.certification.vo.base.AbstractDomainObject;

import java.util.Map;

public class IDCAttributeValue extends AbstractDomainObject {

    private String value;
    private String glossaryDefinition;
    private String glossaryShortDescription;
    private String auditObjective;
    private String category;
    private Long dataOwner;
    private boolean certifiable;
    private Long entitlementDefinitionId;
    private Long iamAttributeValueId;
    private Integer itemRisk;
    private Integer lastCertRisk;
    private Integer lastCertificationDecision;
    private Integer provMechRisk;
    private Long provisionedBy;
    private Integer provisioningMethod;
    private Integer summaryRisk;
    private Map<String, Object> udfMap;
    private Boolean openSodViolations;
    private String accessPolicyName;
    private Long requestKey;
    private String entityType;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getGlossaryDefinition() {
        return glossaryDefinition;
    }

    public void setGlossaryDefinition(String glossaryDefinition) {
        this.glossaryDefinition = glossaryDefinition;
    }

    public String getGlossaryShortDescription() {
        return glossaryShortDescription;
    }

    public void setGlossaryShortDescription(String glossaryShortDescription) {
        this.glossaryShortDescription = glossaryShortDescription;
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

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public Long getEntitlementDefinitionId() {
        return entitlementDefinitionId;
    }

    public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
        this.entitlementDefinitionId = entitlementDefinitionId;
    }

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getLastCertRisk() {
        return lastCertRisk;
    }

    public void setLastCertRisk(Integer lastCertRisk) {
        this.lastCertRisk = lastCertRisk;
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

    public Long getProvisionedBy() {
        return provisionedBy;
    }

    public void setProvisionedBy(Long provisionedBy) {
        this.provisionedBy = provisionedBy;
    }

    public Integer getProvisioningMethod() {
        return provisioningMethod;
    }

    public void setProvisioningMethod(Integer provisioningMethod) {
        this.provisioningMethod = provisioningMethod;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Boolean getOpenSodViolations() {
        return openSodViolations;
    }

    public void setOpenSodViolations(Boolean openSodViolations) {
        this.openSodViolations = openSodViolations;
    }

    public String getAccessPolicyName() {
        return accessPolicyName;
    }

    public void setAccessPolicyName(String accessPolicyName) {
        this.accessPolicyName = accessPolicyName;
    }

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }
}
