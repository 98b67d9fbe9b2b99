/*
 * Holds three Long keys (an attribute id, an entitlement definition id and an application instance
 * id) as a plain bean. Each starts null, and the class neither checks nor derives any of them.
 */
package oracle.iam.oimcommon.impl.dao.jpa.vo;

/** A row that ties an entitlement to an attribute (or account) and an application instance. */
public class JpaAttribute {

	private Long attributeId;
	private Long entitlementDefinitionId;
	private Long applicationInstanceId;

	public Long getAttributeId() {
		return attributeId;
	}

	public void setAttributeId(Long attributeId) {
		this.attributeId = attributeId;
	}

	public Long getEntitlementDefinitionId() {
		return entitlementDefinitionId;
	}

	public void setEntitlementDefinitionId(Long entitlementDefinitionId) {
		this.entitlementDefinitionId = entitlementDefinitionId;
	}

	public Long getApplicationInstanceId() {
		return applicationInstanceId;
	}

	public void setApplicationInstanceId(Long applicationInstanceId) {
		this.applicationInstanceId = applicationInstanceId;
	}
}
