package oracle.iam.certification.vo;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import oracle.iam.oimcommon.vo.RiskConstants;

/**
 * The risk levels that the risk rules give: the default item risk of roles, application instances
 * and entitlements without a risk of their own, the risk of each provisioning method and of each
 * last certification decision (and of none).
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class RiskConfiguration {

	private Integer defaultRoleRiskLevel = RiskConstants.RISK_LEVEL_MEDIUM;
	private Integer defaultApplicationInstanceRiskLevel = RiskConstants.RISK_LEVEL_MEDIUM;
	private Integer defaultEntitlementDefinitionRiskLevel = RiskConstants.RISK_LEVEL_MEDIUM;
	/** By provisioning method number (1 request ... 5 reconciliation); an unknown method has the admin-direct risk. */
	private Integer[] provisioningMethodRiskLevels = { RiskConstants.RISK_LEVEL_LOW, RiskConstants.RISK_LEVEL_LOW,
			RiskConstants.RISK_LEVEL_LOW, RiskConstants.RISK_LEVEL_MEDIUM, RiskConstants.RISK_LEVEL_HIGH };
	/** By decision number (1 certified, 2 revoked, 3 certified conditionally). */
	private Integer[] certificationDecisionRiskLevels = { RiskConstants.RISK_LEVEL_LOW, RiskConstants.RISK_LEVEL_HIGH,
			RiskConstants.RISK_LEVEL_MEDIUM };
	private Integer neverCertifiedRiskLevel = RiskConstants.RISK_LEVEL_MEDIUM;

	public Integer getDefaultRoleRiskLevel() {
		return defaultRoleRiskLevel;
	}

	public void setDefaultRoleRiskLevel(Integer defaultRoleRiskLevel) {
		this.defaultRoleRiskLevel = defaultRoleRiskLevel;
	}

	public Integer getDefaultApplicationInstanceRiskLevel() {
		return defaultApplicationInstanceRiskLevel;
	}

	public void setDefaultApplicationInstanceRiskLevel(Integer defaultApplicationInstanceRiskLevel) {
		this.defaultApplicationInstanceRiskLevel = defaultApplicationInstanceRiskLevel;
	}

	public Integer getDefaultEntitlementDefinitionRiskLevel() {
		return defaultEntitlementDefinitionRiskLevel;
	}

	public void setDefaultEntitlementDefinitionRiskLevel(Integer defaultEntitlementDefinitionRiskLevel) {
		this.defaultEntitlementDefinitionRiskLevel = defaultEntitlementDefinitionRiskLevel;
	}

	/** The risk of a provisioning method; none for no method. */
	public Integer getProvisioningMethodRiskLevel(Integer method) {
		if (method == null) {
			return null;
		}
		return method >= 1 && method <= provisioningMethodRiskLevels.length ? provisioningMethodRiskLevels[method - 1]
				: provisioningMethodRiskLevels[RiskConstants.PROV_METHOD_ADMIN_DIRECT - 1];
	}

	/** The risk of a last certification decision; the never-certified risk for none. */
	public Integer getCertificationDecisionRiskLevel(Integer decision) {
		return decision == null || decision < 1 || decision > certificationDecisionRiskLevels.length
				? neverCertifiedRiskLevel : certificationDecisionRiskLevels[decision - 1];
	}

    private Date updateDate;

    public Date getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
}
