/*
 * Flattens one attribute value of a policy into a row of ids and strings that links policy,
 * endpoint, resource object, entity and owner, with plain accessors and no logic.
 */
package oracle.iam.certification.vo;

public class IDCPolicyAttributeWrapper {

    /**
     * Name and value are two loose strings, so one wrapper stands for a single name and value pair
     * rather than an attribute with a list of values.
     */
    private String attributeName;
    /**
     * Every id here is a boxed Long, so any of them may be null when unset.
     */
    private Long entityId;
    private Long endPointId;
    private Long dataOwner;
    private String attributeValue;
    private Long resourceObjectId;
    private Long policyId;
    /**
     * Named like the field in IDCAttributeValue, yet nothing here connects the two objects.
     */
    private Long iamAttributeValueId;

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }

    public Long getEndPointId() {
        return endPointId;
    }

    public void setEndPointId(Long endPointId) {
        this.endPointId = endPointId;
    }

    public Long getDataOwner() {
        return dataOwner;
    }

    public void setDataOwner(Long dataOwner) {
        this.dataOwner = dataOwner;
    }

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getResourceObjectId() {
        return resourceObjectId;
    }

    public void setResourceObjectId(Long resourceObjectId) {
        this.resourceObjectId = resourceObjectId;
    }

    public Long getPolicyId() {
        return policyId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public Long getIamAttributeValueId() {
        return iamAttributeValueId;
    }

    public void setIamAttributeValueId(Long iamAttributeValueId) {
        this.iamAttributeValueId = iamAttributeValueId;
    }
}
