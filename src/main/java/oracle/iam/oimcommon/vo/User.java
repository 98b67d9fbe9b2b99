/*
 * Holds one user's identity record: login, names, contact and address data, organization and
 * manager keys, status and lock flag, custom attribute maps, and the risk summaries with the role
 * grants and accounts they cover. It is a plain mutable bean whose setters store what they are
 * given, lists and maps included, by reference. Only four methods compute anything. The full name
 * joins first and last name, and the display name falls back to the login. Equality and hashing
 * rest on the id alone, so users can be grouped in hash-based collections once their id is set.
 */
package oracle.iam.oimcommon.vo;

import java.util.Map;
import java.util.Locale;
import java.util.Date;
import java.util.List;

/** A user (USR) with its role grants and accounts and the risks aggregated over them. */
public class User {

	/** The status of an identity. */
	public enum UserStatus {
		/**
		 * The listed order fixes ordinal() and compareTo: Active is 0, Disabled 1, Deleted 2, so
		 * reordering the constants changes both.
		 */
		Active, Disabled, Deleted
	}

	/**
	 * Key of the user; equals and hashCode rest only on it, so it must not change while the user
	 * sits in a HashSet or serves as a HashMap key.
	 */
	private Long id;
	private String userName;
	/**
	 * The list is kept by reference: a caller that later changes the list it passed in, or the one
	 * a getter returned, changes this user too. It is null until set.
	 */
	private List<RoleGrant> roleGrants;
	private List<Account> accounts;
	/**
	 * Risk levels are boxed and start null, so code that unboxes them must handle an unset value;
	 * this class never derives summaryRisk from the role, account or entitlement parts.
	 */
	private Integer summaryRisk;
	private Integer roleSummaryRisk;
	private Integer accountSummaryRisk;
	private Integer entitlementSummaryRisk;
	/**
	 * These flags start null, not false, so null and FALSE are different states here, and unboxing
	 * a null one throws NullPointerException.
	 */
	private Boolean hasHighRiskRole;
	private Boolean hasHighRiskResource;
	private Boolean hasHighRiskEntitlement;
	private Boolean hasHighRiskProvMeth;
	/**
	 * Separate from updateDate further down; nothing in this class ties the two together.
	 */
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

    /**
     * Like the block above, each of these fields starts null and holds only what its setter was
     * given.
     */
    private String email;
    private String phoneNumber;
    private String employeeId;
    private String employeeType;
    /**
     * Audit values are plain fields; nothing in this class sets them when other fields change.
     */
    private Date createDate;
    private Date updateDate;
    private String createdBy;
    private String updatedBy;
    private String country;
    private String stateOrProvince;
    private String city;
    private String street;
    private String postalCode;
    private String location;
    private String title;
    private String office;
    /**
     * The organization is held as its key only, not as a loaded object; managerId below works the
     * same way for the manager.
     */
    private Long organizationId;
    private String departmentNumber;
    private String generationQualifier;
    /**
     * Null until set; there is no default of Active.
     */
    private UserStatus status;
    private String commonName;
    private Date hireDate;
    /**
     * Boxed, so an unknown lock state stays null rather than false.
     */
    private Boolean accountLocked;
    /**
     * Free-form attribute map kept by reference, like customProperties; its keys and value types
     * are whatever the caller put in.
     */
    private Map<String, Object> udfMap;
    private Long managerId;
    /**
     * First and last name feed getFullName, and middleName does not.
     */
    private String firstName;
    private String lastName;
    private String middleName;
    private String jobCode;
    private Map<String, Object> customProperties;
    /**
     * The user's own locale, unrelated to the JVM default; null until set.
     */
    private Locale locale;
    /**
     * Role objects, separate from roleGrants above; the two lists are set independently and
     * nothing here keeps them in step.
     */
    private List<Role> roles;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmployeeId() {
        return employeeId;
    }

    public void setEmployeeId(String employeeId) {
        this.employeeId = employeeId;
    }

    public String getEmployeeType() {
        return employeeType;
    }

    public void setEmployeeType(String employeeType) {
        this.employeeType = employeeType;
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getStateOrProvince() {
        return stateOrProvince;
    }

    public void setStateOrProvince(String stateOrProvince) {
        this.stateOrProvince = stateOrProvince;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public String getDepartmentNumber() {
        return departmentNumber;
    }

    public void setDepartmentNumber(String departmentNumber) {
        this.departmentNumber = departmentNumber;
    }

    public String getGenerationQualifier() {
        return generationQualifier;
    }

    public void setGenerationQualifier(String generationQualifier) {
        this.generationQualifier = generationQualifier;
    }

    public UserStatus getStatus() {
        return status;
    }

    public void setStatus(UserStatus status) {
        this.status = status;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Date getHireDate() {
        return hireDate;
    }

    public void setHireDate(Date hireDate) {
        this.hireDate = hireDate;
    }

    public Boolean getAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(Boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public Map<String, Object> getUdfMap() {
        return udfMap;
    }

    public void setUdfMap(Map<String, Object> udfMap) {
        this.udfMap = udfMap;
    }

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getJobCode() {
        return jobCode;
    }

    public void setJobCode(String jobCode) {
        this.jobCode = jobCode;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public List<Role> getRoles() {
        return roles;
    }

    public void setRoles(List<Role> roles) {
        this.roles = roles;
    }

	/** First and last name, where given. */
	public String getFullName() {
		// A missing part is left out together with its space. For example, first "Ann" with last
		// null gives "Ann ", which trim turns into "Ann"; both null gives "". Trim also strips any
		// blanks around the given names.
		return ((firstName == null ? "" : firstName + " ") + (lastName == null ? "" : lastName)).trim();
	}

	/** The full name, else the login. */
	public String getDisplayName() {
		// Only an empty full name falls back to the login. With no first or last name the login is
		// shown, and the result is null if userName is unset too.
		return getFullName().isEmpty() ? userName : getFullName();
	}

	public String getName() {
		// Returns the same value as getUserName, under a second name.
		return userName;
	}

	/** The same user: the same id (the certification code groups users by their manager or certifier). */
	@Override
	public boolean equals(Object other) {
		// Same object, or both ids equal with this id non-null. Two distinct objects with null ids
		// are never equal, and because instanceof is used, a subclass instance with the same id
		// counts as equal.
		return this == other || other instanceof User && id != null && id.equals(((User) other).id);
	}

	@Override
	public int hashCode() {
		// Consistent with equals: equal users share an id and therefore a hash, and a null id
		// hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
