package oracle.iam.certification.vo;

import java.util.List;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import oracle.iam.oimcommon.vo.User;

import java.util.Date;
import java.util.Map;

public class IDCUser extends AbstractDomainObject {

    private Long iamUserId;
    private String userName;
    private String firstName;
    private String lastName;
    private String middleName;
    private String primaryEmail;
    private String phone;
    private String employeeId;
    private String employeeType;
    private String countryOrRegion;
    private String stateOrProvince;
    private String city;
    private String street;
    private String zipOrPostalCode;
    private String location;
    private String title;
    private String officeName;
    private String organizationName;
    private Long organizationId;
    private String department;
    private String generationQualifier;
    private User.UserStatus identityStatus;
    private String commonName;
    private Date startDate;
    private Boolean accountLocked;
    private Map<String, Object> uDFData;
    private String manager;
    private Long managerId;
    private Integer roleSummaryRisk;
    private Integer accountSummaryRisk;
    private Integer entitlementSummaryRisk;
    private String jobCodes;
    private Map<String, Object> customProperties;

    public Long getIamUserId() {
        return iamUserId;
    }

    public void setIamUserId(Long iamUserId) {
        this.iamUserId = iamUserId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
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

    public String getPrimaryEmail() {
        return primaryEmail;
    }

    public void setPrimaryEmail(String primaryEmail) {
        this.primaryEmail = primaryEmail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    public String getCountryOrRegion() {
        return countryOrRegion;
    }

    public void setCountryOrRegion(String countryOrRegion) {
        this.countryOrRegion = countryOrRegion;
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

    public String getZipOrPostalCode() {
        return zipOrPostalCode;
    }

    public void setZipOrPostalCode(String zipOrPostalCode) {
        this.zipOrPostalCode = zipOrPostalCode;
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

    public String getOfficeName() {
        return officeName;
    }

    public void setOfficeName(String officeName) {
        this.officeName = officeName;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public Long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(Long organizationId) {
        this.organizationId = organizationId;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getGenerationQualifier() {
        return generationQualifier;
    }

    public void setGenerationQualifier(String generationQualifier) {
        this.generationQualifier = generationQualifier;
    }

    public User.UserStatus getIdentityStatus() {
        return identityStatus;
    }

    public void setIdentityStatus(User.UserStatus identityStatus) {
        this.identityStatus = identityStatus;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Boolean getAccountLocked() {
        return accountLocked;
    }

    public void setAccountLocked(Boolean accountLocked) {
        this.accountLocked = accountLocked;
    }

    public Map<String, Object> getUDFData() {
        return uDFData;
    }

    public void setUDFData(Map<String, Object> uDFData) {
        this.uDFData = uDFData;
    }

    public String getManager() {
        return manager;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public Long getManagerId() {
        return managerId;
    }

    public void setManagerId(Long managerId) {
        this.managerId = managerId;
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

    public String getJobCodes() {
        return jobCodes;
    }

    public void setJobCodes(String jobCodes) {
        this.jobCodes = jobCodes;
    }

    public Map<String, Object> getCustomProperties() {
        return customProperties;
    }

    public void setCustomProperties(Map<String, Object> customProperties) {
        this.customProperties = customProperties;
    }

    private Integer worksForMe;
    private List<IDCAccount> accounts;
    private String fullName;
    private List<IDCUserRole> roles;
    private Long reportsToUserId;
    private Date srmUpdateDate;
    private UserCertificationStats certificationStats;

    public Integer getWorksForMe() {
        return worksForMe;
    }

    public void setWorksForMe(Integer worksForMe) {
        this.worksForMe = worksForMe;
    }

    public List<IDCAccount> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<IDCAccount> accounts) {
        this.accounts = accounts;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public List<IDCUserRole> getRoles() {
        return roles;
    }

    public void setRoles(List<IDCUserRole> roles) {
        this.roles = roles;
    }

    public Long getReportsToUserId() {
        return reportsToUserId;
    }

    public void setReportsToUserId(Long reportsToUserId) {
        this.reportsToUserId = reportsToUserId;
    }

    public Date getSrmUpdateDate() {
        return srmUpdateDate;
    }

    public void setSrmUpdateDate(Date srmUpdateDate) {
        this.srmUpdateDate = srmUpdateDate;
    }

    public UserCertificationStats getCertificationStats() {
        return certificationStats;
    }

    public void setCertificationStats(UserCertificationStats certificationStats) {
        this.certificationStats = certificationStats;
    }
}
