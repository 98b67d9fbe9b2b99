/*
 * Carries one entitlement assignment of an account: the attribute and value it grants, the account
 * and user it belongs to, catalog and glossary details, the access policy name, the
 * openSodViolations flag, and the same risk, certification and provisioning fields as Account.
 * Each property is a private field whose getter returns the stored value and whose setter stores
 * the value passed, without checks or copies. Unset fields are null. Link fields such as accountId
 * are not checked against the Account whose list holds this object.
 */
package oracle.iam.oimcommon.vo;

import java.util.Map;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.oimcommon.vo.base.AbstractRiskAwareEntity;

/** An entitlement assignment (ENT_ASSIGN) of an account: the attribute (SDC) and its value (ENT_LIST), with its risks. */
public class AccountAttributeValue extends AbstractRiskAwareEntity {

	private Long accountId;
	/**
	 * attributeId and attributeValueId are keys kept separately from attributeName, attributeLabel
	 * and attributeValue. Setting one does not set the others, so lookups by id and displays by
	 * text each depend on the caller filling both.
	 */
	private Long attributeId;
	private String attributeName;
	private String attributeLabel;
	private Long attributeValueId;
	private String attributeValue;
	/**
	 * udChildName, udChildKey and udChildValueColumnName are stored together but set one at a
	 * time. This class derives none of them from the others.
	 */
	private String udChildName;
	private Long udChildKey;
	private String udChildValueColumnName;
	/**
	 * Null until set. isOpenSodViolations and getOpenSodViolations both return this same Boolean,
	 * so unboxing it in a condition throws NullPointerException while it is unset.
	 */
	private Boolean openSodViolations;
	private Catalog catalog;
	/**
	 * The map passed in is kept as is, so changes made through the caller's reference or through
	 * getUdfAttributeMap show up here. Its values are typed Object and need a cast when read.
	 */
	private Map<String, Object> udfAttributeMap;
	private Long userId;
	private Integer summaryRisk;
	private Integer lastCertificationDecision;
	/**
	 * Values mean the same as in Account: RiskConstants gives 1, 2 and 3 for certified, revoked
	 * and certified conditionally. Any other Integer is also stored.
	 */
	private Integer lastCertificationRisk;
	/**
	 * As in Account, the text and number forms are stored apart. For example, "Reconciliation" is
	 * PROV_METHODS index 4 and PROV_METHOD_RECONCILIATION is 5, so a caller setting one must also
	 * set the other.
	 */
	private String provisioningMethodString;
	private Integer provisioningMethod;
	private Integer provisioningMethodRisk;
	private Long provisionedBy;

	public Long getAccountId() {
		return accountId;
	}

	public void setAccountId(Long accountId) {
		this.accountId = accountId;
	}

	public Long getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}

	public String getAttributeName() {
		return attributeName;
	}

	public void setAttributeName(String attributeName) {
		this.attributeName = attributeName;
	}

	public String getAttributeLabel() {
		return attributeLabel;
	}

	public void setAttributeLabel(String attributeLabel) {
		this.attributeLabel = attributeLabel;
	}

	public Long getAttributeValueId() {
		return attributeValueId;
	}

	public void setAttributeValueId(Long attributeValueId) {
		this.attributeValueId = attributeValueId;
	}

	public String getAttributeValue() {
		return attributeValue;
	}

	public void setAttributeValue(String attributeValue) {
		this.attributeValue = attributeValue;
	}

	public String getUdChildName() {
		return udChildName;
	}

	public void setUdChildName(String udChildName) {
		this.udChildName = udChildName;
	}

	public Long getUdChildKey() {
		return udChildKey;
	}

	public void setUdChildKey(Long udChildKey) {
		this.udChildKey = udChildKey;
	}

	public String getUdChildValueColumnName() {
		return udChildValueColumnName;
	}

	public void setUdChildValueColumnName(String udChildValueColumnName) {
		this.udChildValueColumnName = udChildValueColumnName;
	}

	public Boolean isOpenSodViolations() {
		return openSodViolations;
	}

	public Boolean getOpenSodViolations() {
		return openSodViolations;
	}

	public void setOpenSodViolations(Boolean openSodViolations) {
		this.openSodViolations = openSodViolations;
	}

	public Catalog getCatalog() {
		return catalog;
	}

	public void setCatalog(Catalog catalog) {
		this.catalog = catalog;
	}

	public Map<String, Object> getUdfAttributeMap() {
		return udfAttributeMap;
	}

	public void setUdfAttributeMap(Map<String, Object> udfAttributeMap) {
		this.udfAttributeMap = udfAttributeMap;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getSummaryRisk() {
		return summaryRisk;
	}

	public void setSummaryRisk(Integer summaryRisk) {
		this.summaryRisk = summaryRisk;
	}

	public Integer getLastCertificationDecision() {
		return lastCertificationDecision;
	}

	public void setLastCertificationDecision(Integer lastCertificationDecision) {
		this.lastCertificationDecision = lastCertificationDecision;
	}

	public Integer getLastCertificationRisk() {
		return lastCertificationRisk;
	}

	public void setLastCertificationRisk(Integer lastCertificationRisk) {
		this.lastCertificationRisk = lastCertificationRisk;
	}

	public String getProvisioningMethodString() {
		return provisioningMethodString;
	}

	public void setProvisioningMethodString(String provisioningMethodString) {
		this.provisioningMethodString = provisioningMethodString;
	}

	public Integer getProvisioningMethod() {
		return provisioningMethod;
	}

	public void setProvisioningMethod(Integer provisioningMethod) {
		this.provisioningMethod = provisioningMethod;
	}

	public Integer getProvisioningMethodRisk() {
		return provisioningMethodRisk;
	}

	public void setProvisioningMethodRisk(Integer provisioningMethodRisk) {
		this.provisioningMethodRisk = provisioningMethodRisk;
	}

	public Long getProvisionedBy() {
		return provisionedBy;
	}

	public void setProvisionedBy(Long provisionedBy) {
		this.provisionedBy = provisionedBy;
	}

    private String accessPolicyName;
    private String glossaryDefinition;
    private String glossaryShortDescription;
    /**
     * requestKey is declared after the accessors but acts like every other field: it has no
     * initializer, so it is null until setRequestKey is called.
     */
    private Long requestKey;

    public String getAccessPolicyName() {
        return accessPolicyName;
    }

    public void setAccessPolicyName(String accessPolicyName) {
        this.accessPolicyName = accessPolicyName;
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

    public Long getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(Long requestKey) {
        this.requestKey = requestKey;
    }
}
