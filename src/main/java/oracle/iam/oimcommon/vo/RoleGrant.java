/*
 * Carries one grant of a role to a user: the role and user ids, the rule or request behind it,
 * audit fields, a note, the openSod flag, and the same risk, certification and provisioning fields
 * as Account. Each property is a private field whose getter returns the stored value and whose
 * setter stores the value passed. Nothing is validated, derived or copied, and fields are null
 * until set.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import oracle.iam.oimcommon.vo.base.AbstractRiskAwareEntity;

/** A grant of a role to a user (USG), with its risks. */
public class RoleGrant extends AbstractRiskAwareEntity {

	private Long roleId;
	/**
	 * ruleKey, requestKey and ruleBased are set independently. ruleBased is not computed from
	 * ruleKey, so ruleBased can be null even when ruleKey is set.
	 */
	private Long ruleKey;
	private Long requestKey;
	private Boolean ruleBased;
	private Integer dataLevel;
	private Date createDate;
	/**
	 * createdBy and updatedBy are Long here, while Account, Policy and Role store them as String.
	 */
	private Long createdBy;
	private Date updateDate;
	private Long updatedBy;
	private String note;
	/**
	 * Null until set, so a condition such as if (grant.getOpenSod()) throws NullPointerException
	 * when it unboxes an unset value.
	 */
	private Boolean openSod;
	private Long userId;
	private Integer summaryRisk;
	/**
	 * When set, this holds one of the RiskConstants decisions 1, 2 or 3.
	 */
	private Integer lastCertificationDecision;
	private Integer lastCertificationRisk;
	/**
	 * As in Account, the text and number forms are stored apart. "Rule" is PROV_METHODS index 2
	 * and PROV_METHOD_RULE is 3, and no setter derives one form from the other.
	 */
	private String provisioningMethodString;
	private Integer provisioningMethod;
	private Integer provisioningMethodRisk;
	private Long provisionedBy;

	public Long getRoleId() {
		return roleId;
	}

	public void setRoleId(Long roleId) {
		this.roleId = roleId;
	}

	public Long getRuleKey() {
		return ruleKey;
	}

	public void setRuleKey(Long ruleKey) {
		this.ruleKey = ruleKey;
	}

	public Long getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(Long requestKey) {
		this.requestKey = requestKey;
	}

	public Boolean getRuleBased() {
		return ruleBased;
	}

	public void setRuleBased(Boolean ruleBased) {
		this.ruleBased = ruleBased;
	}

	public Integer getDataLevel() {
		return dataLevel;
	}

	public void setDataLevel(Integer dataLevel) {
		this.dataLevel = dataLevel;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(Long createdBy) {
		this.createdBy = createdBy;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public Long getUpdatedBy() {
		return updatedBy;
	}

	public void setUpdatedBy(Long updatedBy) {
		this.updatedBy = updatedBy;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public Boolean getOpenSod() {
		return openSod;
	}

	public void setOpenSod(Boolean openSod) {
		this.openSod = openSod;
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
}
