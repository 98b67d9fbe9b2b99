/*
 * Carries one account attribute value under certification: the user, account and attribute it
 * belongs to, its label, name and value, glossary text, ownership and policy details, remediation
 * outcome, and a request key, date and requester login. Beyond getters and setters there is no
 * logic, so no field is derived from another and no value is checked. An attribute can also hold a
 * list of further IDCAccountAttribute objects, giving a nested structure of any depth.
 */
package oracle.iam.certification.vo;

import java.util.Map;
import java.util.List;
import java.util.Date;
import oracle.iam.certification.vo.base.AbstractDomainObject;
public class IDCAccountAttribute extends AbstractDomainObject {

    /**
     * Untyped values keyed by name; callers must cast each Object they read, and the map is stored
     * and returned as the same reference.
     */
    private Map<String, Object> udfMap;
    private Long userId;
    private Long accountId;
    /**
     * parentId is a plain Long; nothing here ties it to the nested accountAttributes list.
     */
    private Long parentId;
    private Long attributeId;
    private String attributeLabel;
    private String attributeName;
    /**
     * Primitive flags changedSinceLast and certifiable read false until set, so an unset attribute
     * looks unchanged and not certifiable.
     */
    private boolean changedSinceLast;
    /**
     * attributeValue is the value as a String, separate from iamAttributeValueId; the two are not
     * kept in step.
     */
    private String attributeValue;
    private String glossaryDefinition;
    private String glossaryShortDescription;
    private Long iamAttributeValueId;
    private String accessPolicyName;
    /**
     * requestKey, and recipientId, requestDate and requesterLogin below, are each set separately;
     * nothing here requires them to be filled together.
     */
    private Long requestKey;
    private String auditObjective;
    /**
     * entityType here is a free String, not the EntityType enum used by CertificationTaskAction.
     */
    private String entityType;
    private String category;
    private Long dataOwner;
    private Long entitlementDefinitionId;
    private boolean certifiable;
    /**
     * A String, not a boolean, so callers compare its text; no allowed values are enforced here.
     */
    private String highPrivileged;
    private String remediationComments;
    /**
     * Boxed, so a null remediationStatus marks one never set, distinct from any numeric code.
     */
    private Integer remediationStatus;
    /**
     * remediationDate, requestDate and the two srm dates are mutable Dates held by reference, so
     * editing a returned Date changes this attribute.
     */
    private Date remediationDate;
    /**
     * Elements are of this same class, so code walking the tree recursively must stop at null
     * lists; the list itself is null until set and is returned by reference, so adding to it
     * changes this attribute.
     */
    private List<IDCAccountAttribute> accountAttributes;

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Long getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(Long attributeId) {
        this.attributeId = attributeId;
    }

    public String getAttributeLabel() {
        return attributeLabel;
    }

    public void setAttributeLabel(String attributeLabel) {
        this.attributeLabel = attributeLabel;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public boolean isChangedSinceLast() {
        return changedSinceLast;
    }

    public void setChangedSinceLast(boolean changedSinceLast) {
        this.changedSinceLast = changedSinceLast;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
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

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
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

    public String getAuditObjective() {
        return auditObjective;
    }

    public void setAuditObjective(String auditObjective) {
        this.auditObjective = auditObjective;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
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

    public Long getEntitlementDefinitionId() {
        return entitlementDefinitionId;
    }

    public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
        this.entitlementDefinitionId = entitlementDefinitionId;
    }

    public boolean isCertifiable() {
        return certifiable;
    }

    public void setCertifiable(boolean certifiable) {
        this.certifiable = certifiable;
    }

    public String getHighPrivileged() {
        return highPrivileged;
    }

    public void setHighPrivileged(String highPrivileged) {
        this.highPrivileged = highPrivileged;
    }

    public String getRemediationComments() {
        return remediationComments;
    }

    public void setRemediationComments(String remediationComments) {
        this.remediationComments = remediationComments;
    }

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }

    public Date getRemediationDate() {
        return remediationDate;
    }

    public void setRemediationDate(Date remediationDate) {
        this.remediationDate = remediationDate;
    }

    public List<IDCAccountAttribute> getAccountAttributes() {
        return accountAttributes;
    }

    public void setAccountAttributes(List<IDCAccountAttribute> accountAttributes) {
        this.accountAttributes = accountAttributes;
    }

    /**
     * Fields from here down are declared after the accessors above but behave like the others:
     * boxed or objects, null until set.
     */
    private Long recipientId;
    private Date requestDate;
    private String requesterLogin;
    private Date srmCreateDate;
    private Date srmUpdateDate;

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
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

    public Date getSrmCreateDate() {
        return srmCreateDate;
    }

    public void setSrmCreateDate(Date srmCreateDate) {
        this.srmCreateDate = srmCreateDate;
    }

    public Date getSrmUpdateDate() {
        return srmUpdateDate;
    }

    public void setSrmUpdateDate(Date srmUpdateDate) {
        this.srmUpdateDate = srmUpdateDate;
    }
}
