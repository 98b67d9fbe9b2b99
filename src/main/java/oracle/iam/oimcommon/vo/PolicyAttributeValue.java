/*
 * Carries one attribute value that a policy grants: the attribute's id, name and label, the value
 * and its id, a catalog item, risk and certification numbers, and a map of extra attributes.
 * Unlike AccountAttributeValue, it has no account, user or provisioning fields and does not extend
 * AbstractRiskAwareEntity. Accessors store and return values as given, with no checks or copies.
 */
package oracle.iam.oimcommon.vo;

import java.util.Map;
import oracle.iam.catalog.vo.Catalog;

public class PolicyAttributeValue {

    private Long attributeId;
    private String attributeLabel;
    private String attributeName;
    private String attributeValue;
    private Long attributeValueId;
    private Catalog catalog;
    /**
     * itemRisk and summaryRisk are stored apart, and no method here computes one from the other,
     * so a caller must set each. RiskConstants names the levels 3, 5 and 7.
     */
    private Integer itemRisk;
    /**
     * When set, this holds one of the RiskConstants decisions 1, 2 or 3. It is null otherwise.
     */
    private Integer lastCertificationDecision;
    private Integer summaryRisk;
    private Map<String, Object> udfAttributeMap;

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

    public String getAttributeValue() {
        return attributeValue;
    }

    public void setAttributeValue(String attributeValue) {
        this.attributeValue = attributeValue;
    }

    public Long getAttributeValueId() {
        return attributeValueId;
    }

    public void setAttributeValueId(Long attributeValueId) {
        this.attributeValueId = attributeValueId;
    }

    public Catalog getCatalog() {
        return catalog;
    }

    public void setCatalog(Catalog catalog) {
        this.catalog = catalog;
    }

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }

    public Integer getLastCertificationDecision() {
        return lastCertificationDecision;
    }

    public void setLastCertificationDecision(Integer lastCertificationDecision) {
        this.lastCertificationDecision = lastCertificationDecision;
    }

    public Integer getSummaryRisk() {
        return summaryRisk;
    }

    public void setSummaryRisk(Integer summaryRisk) {
        this.summaryRisk = summaryRisk;
    }

    public Map<String, Object> getUdfAttributeMap() {
        return udfAttributeMap;
    }

    public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
        this.udfAttributeMap = udfAttributeMap;
    }
}
