/*
 * Carries one user-to-role link, named by roleId and userId. With it come the item and summary
 * risk, the last certification decision and its risk, the provisioning method, its risk and the
 * provisioner's key, an end date and the openSod flag. It is a mutable bean with no logic, and
 * every field is boxed and starts null.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
/** A role of a user as a role's member list shows it, with its risks. */
public class UserRoleAssignment {

	/**
	 * The pair roleId and userId names the link; no equals or hashCode is defined, so two objects
	 * with the same pair are still distinct in sets.
	 */
	private Long roleId;
	private Long userId;
	private Integer itemRisk;
	private Integer summaryRisk;
	/**
	 * The decision and provisioning method are coded integers, and nothing here gives the meaning
	 * of their values.
	 */
	private Integer lastCertificationDecision;
	private Integer lastCertRisk;
	private Integer provisioningMethod;
	private Integer provMechRisk;
	private Long provisionedBy;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Integer getItemRisk() {
		return itemRisk;
	}

	public void setItemRisk(Integer itemRisk) {
		this.itemRisk = itemRisk;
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

	public Integer getLastCertRisk() {
		return lastCertRisk;
	}

	public void setLastCertRisk(Integer lastCertRisk) {
		this.lastCertRisk = lastCertRisk;
	}

	public Integer getProvisioningMethod() {
		return provisioningMethod;
	}

	public void setProvisioningMethod(Integer provisioningMethod) {
		this.provisioningMethod = provisioningMethod;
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

    /**
     * Null when no end date has been set on the link.
     */
    private Date endAssociationDate;
    private Boolean openSod;

    public Date getEndAssociationDate() {
        return endAssociationDate;
    }

    public void setEndAssociationDate(Date endAssociationDate) {
        this.endAssociationDate = endAssociationDate;
    }

    public Boolean getOpenSod() {
        return openSod;
    }

    public void setOpenSod(Boolean openSod) {
        this.openSod = openSod;
    }
}
