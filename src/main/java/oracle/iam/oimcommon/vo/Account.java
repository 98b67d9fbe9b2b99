/*
 * Carries one account's data: ids, owning user, status, dates, risk and certification numbers,
 * provisioning details and the account's entitlement assignments. Each property is a private field
 * whose getter returns the stored value and whose setter stores the value passed, with no checks,
 * conversion or copying. Fields are null until set. Related fields are never kept in step, so a
 * caller that fills one field of a pair must fill the other itself.
 */
package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.util.List;
import oracle.iam.oimcommon.vo.base.AbstractRiskAwareEntity;

/** An account (OIU) of a user in an application instance, with its risks and its entitlement assignments. */
public class Account extends AbstractRiskAwareEntity {

	/** The statuses of an account. */
	public enum AccountStatus {
		Provisioned, Enabled, Disabled, Revoked
	}

	private Long orcId;
	/**
	 * appInstanceId is held apart from appInstance below. Setting one leaves the other unchanged,
	 * so this id and appInstance.getId() can disagree unless the caller sets both.
	 */
	private Long appInstanceId;
	private ApplicationInstance appInstance;
	private String name;
	private String accountType;
	private String status;
	private Long requestKey;
	private Long sdkId;
	private Date createDate;
	private Date updateDate;
	/**
	 * A Boolean that is null until set, so writing if (account.getOpenSod()) on an unset account
	 * throws NullPointerException when it unboxes.
	 */
	private Boolean openSod;
	private Long userId;
	/**
	 * Any Integer or null is stored. RiskConstants names levels 3, 5 and 7, but nothing here
	 * limits the value to them.
	 */
	private Integer summaryRisk;
	/**
	 * Read against RiskConstants, 1 means certified, 2 revoked and 3 certified conditionally. The
	 * field is null when no decision was set.
	 */
	private Integer lastCertificationDecision;
	private Integer lastCertificationRisk;
	/**
	 * The text and number forms of the method are set separately. In RiskConstants each number is
	 * the PROV_METHODS index plus one, so "AccessPolicy" at index 1 pairs with 2. No setter here
	 * derives one form from the other.
	 */
	private String provisioningMethodString;
	private Integer provisioningMethod;
	private Integer provisioningMethodRisk;
	private Long provisionedBy;
	/**
	 * The list given to setAttributeValues is kept as is, so later changes to it, or to the list
	 * that getAttributeValues returns, change this account's assignments. No entry's accountId is
	 * checked against this account.
	 */
	private List<AccountAttributeValue> attributeValues;

	public Long getOrcId() {
		return orcId;
	}

	public void setOrcId(Long orcId) {
		this.orcId = orcId;
	}

	public Long getAppInstanceId() {
		return appInstanceId;
	}

	public void setAppInstanceId(Long appInstanceId) {
		this.appInstanceId = appInstanceId;
	}

	public ApplicationInstance getAppInstance() {
		return appInstance;
	}

	public void setAppInstance(ApplicationInstance appInstance) {
		this.appInstance = appInstance;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountType() {
		return accountType;
	}

	public void setAccountType(String accountType) {
		this.accountType = accountType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Long getRequestKey() {
		return requestKey;
	}

	public void setRequestKey(Long requestKey) {
		this.requestKey = requestKey;
	}

	public Long getSdkId() {
		return sdkId;
	}

	public void setSdkId(Long sdkId) {
		this.sdkId = sdkId;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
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

	public List<AccountAttributeValue> getAttributeValues() {
		return attributeValues;
	}

	public void setAttributeValues(List<AccountAttributeValue> attributeValues) {
		this.attributeValues = attributeValues;
	}

    /**
     * These fields hold the same kind of values as ApplicationInstance's name, displayName and IT
     * resource type fields. They are stored on their own, and nothing reads them from appInstance
     * or writes them back to it.
     */
    private String appInstanceDisplayName;
    private String appInstanceName;
    /**
     * createdBy and updatedBy are Strings here, while RoleGrant keeps them as Long.
     */
    private String createdBy;
    private String updatedBy;
    private Long itResourceTypeId;
    private String itResourceTypeName;

    public String getAppInstanceDisplayName() {
        return appInstanceDisplayName;
    }

    public void setAppInstanceDisplayName(String appInstanceDisplayName) {
        this.appInstanceDisplayName = appInstanceDisplayName;
    }

    public String getAppInstanceName() {
        return appInstanceName;
    }

    public void setAppInstanceName(String appInstanceName) {
        this.appInstanceName = appInstanceName;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public Long getItResourceTypeId() {
        return itResourceTypeId;
    }

    public void setItResourceTypeId(Long itResourceTypeId) {
        this.itResourceTypeId = itResourceTypeId;
    }

    public String getItResourceTypeName() {
        return itResourceTypeName;
    }

    public void setItResourceTypeName(String itResourceTypeName) {
        this.itResourceTypeName = itResourceTypeName;
    }
}
