/*
 * Carries one value of an attribute in a certification with its glossary text, owner, ids, extra
 * fields, and remediation and request details, all read and written through plain accessors with
 * no checks. It has no logic of its own. The certified status that IDCAttribute.hasAnyRevokedValue
 * compares is not declared here, so it comes from the AbstractDomainObject base. Fields are held
 * by reference, and each value may nest its own IDCAttributes.
 */
package oracle.iam.certification.vo;

import java.util.Date;
import oracle.iam.certification.vo.base.AbstractDomainObject;

import java.util.Map;

public class IDCAttributeValue extends AbstractDomainObject {

    private String value;
    private String glossaryDefinition;
    private String glossaryShortDescription;
    private String auditObjective;
    private String category;
    /**
     * An owner id, not a user object; as a boxed Long it stays null until set.
     */
    private Long dataOwner;
    /**
     * A primitive, so it reads false until set, while the boxed fields around it start as null.
     */
    private boolean certifiable;
    private Long entitlementDefinitionId;
    private Long iamAttributeValueId;
    /**
     * The setter keeps the given map and the getter hands back that same map, so a change a caller
     * makes to it is a change to this value.
     */
    private Map<String, Object> udfMap;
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

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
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

    /**
     * A nested set of attributes, keyed by name in IDCAttributes, where putting a second attribute
     * of the same name joins its values to the first.
     */
    private IDCAttributes attributes;
    private String remediationComments;
    private Date remediationDate;
    /**
     * Boxed, so an unset status is null and not 0; the class puts no range on the numbers it
     * holds.
     */
    private Integer remediationStatus;
    private String requesterLogin;
    private Date requestDate;
    /**
     * The java.util.Date objects are kept as passed, not copied, so changing a date after setting
     * it changes what this value reports.
     */
    private Date srmCreateDate;
    private Date srmUpdateDate;
    /**
     * Boxed like the other ids, so null marks no recipient rather than any real id.
     */
    private Long recipientId;

    public IDCAttributes getAttributes() {
        return attributes;
    }

    public void setAttributes(IDCAttributes attributes) {
        this.attributes = attributes;
    }

    public String getRemediationComments() {
        return remediationComments;
    }

    public void setRemediationComments(String remediationComments) {
        this.remediationComments = remediationComments;
    }

    public Date getRemediationDate() {
        return remediationDate;
    }

    public void setRemediationDate(Date remediationDate) {
        this.remediationDate = remediationDate;
    }

    public Integer getRemediationStatus() {
        return remediationStatus;
    }

    public void setRemediationStatus(Integer remediationStatus) {
        this.remediationStatus = remediationStatus;
    }

    public String getRequesterLogin() {
        return requesterLogin;
    }

    public void setRequesterLogin(String requesterLogin) {
        this.requesterLogin = requesterLogin;
    }

    public Date getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(Date requestDate) {
        this.requestDate = requestDate;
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

    public Long getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Long recipientId) {
        this.recipientId = recipientId;
    }

    /**
     * Held as free text rather than a boolean; the class does not read it, so any string,
     * including null, passes through unchanged.
     */
    private String highPrivileged;

    public String getHighPrivileged() {
        return highPrivileged;
    }

    public void setHighPrivileged(String highPrivileged) {
        this.highPrivileged = highPrivileged;
    }
}
