package oracle.iam.oimcommon.vo;

import java.util.Date;
import java.util.List;

/** A user (USR) with its role grants and accounts and the risks aggregated over them. */
public class User {

	private Long id;
	private String userName;
	private List<RoleGrant> roleGrants;
	private List<Account> accounts;
	private Integer summaryRisk;
	private Integer roleSummaryRisk;
	private Integer accountSummaryRisk;
	private Integer entitlementSummaryRisk;
	private Boolean hasHighRiskRole;
	private Boolean hasHighRiskResource;
	private Boolean hasHighRiskEntitlement;
	private Boolean hasHighRiskProvMeth;
	private Date riskUpdateDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public List<RoleGrant> getRoleGrants() {
		return roleGrants;
	}

	public void setRoleGrants(List<RoleGrant> roleGrants) {
		this.roleGrants = roleGrants;
	}

	public List<Account> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<Account> accounts) {
		this.accounts = accounts;
	}

	public Integer getSummaryRisk() {
		return summaryRisk;
	}

	public void setSummaryRisk(Integer summaryRisk) {
		this.summaryRisk = summaryRisk;
	}

	public Integer getRoleSummaryRisk() {
		return roleSummaryRisk;
	}

	public void setRoleSummaryRisk(Integer roleSummaryRisk) {
		this.roleSummaryRisk = roleSummaryRisk;
	}

	public Integer getAccountSummaryRisk() {
		return accountSummaryRisk;
	}

	public void setAccountSummaryRisk(Integer accountSummaryRisk) {
		this.accountSummaryRisk = accountSummaryRisk;
	}

	public Integer getEntitlementSummaryRisk() {
		return entitlementSummaryRisk;
	}

	public void setEntitlementSummaryRisk(Integer entitlementSummaryRisk) {
		this.entitlementSummaryRisk = entitlementSummaryRisk;
	}

	public Boolean getHasHighRiskRole() {
		return hasHighRiskRole;
	}

	public void setHasHighRiskRole(Boolean hasHighRiskRole) {
		this.hasHighRiskRole = hasHighRiskRole;
	}

	public Boolean getHasHighRiskResource() {
		return hasHighRiskResource;
	}

	public void setHasHighRiskResource(Boolean hasHighRiskResource) {
		this.hasHighRiskResource = hasHighRiskResource;
	}

	public Boolean getHasHighRiskEntitlement() {
		return hasHighRiskEntitlement;
	}

	public void setHasHighRiskEntitlement(Boolean hasHighRiskEntitlement) {
		this.hasHighRiskEntitlement = hasHighRiskEntitlement;
	}

	public Boolean getHasHighRiskProvMeth() {
		return hasHighRiskProvMeth;
	}

	public void setHasHighRiskProvMeth(Boolean hasHighRiskProvMeth) {
		this.hasHighRiskProvMeth = hasHighRiskProvMeth;
	}

	public Date getRiskUpdateDate() {
		return riskUpdateDate;
	}

	public void setRiskUpdateDate(Date riskUpdateDate) {
		this.riskUpdateDate = riskUpdateDate;
	}
}
