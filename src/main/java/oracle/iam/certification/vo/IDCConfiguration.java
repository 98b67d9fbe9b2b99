/*
 * Bundles the switches, numeric options and id selections of a certification into one JAXB root
 * element, with nothing but accessors around the fields. Because access is by field, each
 * non-static field is written and read under its own name, whatever the getters and setters are
 * called, and the static isLegacyComposite plays no part in the XML. JAXB builds an instance
 * through the implicit no-argument constructor, so an option missing from the XML keeps its Java
 * default: 0 for ints, false for booleans and null for Long and List fields. isLegacyComposite is
 * the only logic here.
 */
package oracle.iam.certification.vo;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The options of a certification (saved as the certification configuration, or held by a
 * definition and the certifications made from it). Saved and loaded by its fields.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class IDCConfiguration {

    /** A composite is legacy when none is named: its reviewer tasks are signed off as such. */
    public static boolean isLegacyComposite(String compositeName) {
        // Null and the empty string both count as no name: null gives true and "" gives true,
        // while " " has length 1, is not empty, and gives false.
        return compositeName == null || compositeName.isEmpty();
    }

    /**
     * Stored as an int whose codes are read elsewhere; the class accepts any int, and an option
     * that was never set or is absent from the XML is 0.
     */
    private int entitlementOption;
    private int includeActiveUsersAndAccounts;
    /**
     * The options from certifyApplicationInstanceOptions through certifyUsers are ints kept side
     * by side; nothing here ties one to another, so any combination can be saved and loaded.
     */
    private int certifyApplicationInstanceOptions;
    private int certifyDataOwnerEntitlements;
    private int certifyResourceOptions;
    private int certifyRoleOptions;
    private int certifyUserRoles;
    private int certifyUsers;
    /**
     * No bounds are checked: 0, a negative depth or a very large one is stored as given, and 0 is
     * also what an unset depth reads.
     */
    private int hierarchyDepth;
    /**
     * Boxed so that an unset alternate certifier is null rather than some id.
     */
    private Long alternateCertifierId;
    /**
     * Pass this to isLegacyComposite; a name that was never set or is absent from the XML is null,
     * which that method treats as legacy.
     */
    private String compositeName;
    /**
     * Each id list is stored and returned as the same reference with no copy, so callers share it,
     * and a list that was never set is null rather than empty.
     */
    private List<Long> selectedAppInstanceIds;
    private List<Long> selectedEntitlementIds;
    private List<Long> selectedRoleIds;
    /** A user definition's users: those selected, or else those of the selected organizations. */
    private List<Long> selectedUserIds;
    /**
     * A separate list from selectedUserIds; setting one leaves the other as it was, so both may
     * hold ids at once.
     */
    private List<Long> selectedOrganizationIds;
    /**
     * Each boolean option starts false, so a saved configuration lacking one of these elements
     * loads with that option off.
     */
    private boolean allowAutoClaim;
    private boolean allowDelegation;
    private boolean allowFinalReview;
    /**
     * allowMultiPhase and allowPhaseTwo are separate flags; setting one does not set the other,
     * and nothing here checks that they agree.
     */
    private boolean allowMultiPhase;
    private boolean allowMultipleCertifiers;
    private boolean allowMultipleOpenPerBu;
    private boolean allowPhaseTwo;
    private boolean allowReassignment;
    private boolean automaticDeprovisioningEnabled;
    private boolean certifyAccountsWithNoAttributes;
    private boolean certifyRoleMembers;
    private boolean certifyRolePolicies;
    private boolean certifyUsersWithNoAccounts;
    private boolean disallowSelfCertification;
    private boolean hierarchical;
    /**
     * The class only keeps this flag and never reads it; whatever it enables happens in code that
     * reads it.
     */
    private boolean passwordRequiredToCompleteCertification;
    private boolean skipRoleOwnerStep1;
    private boolean certifyOnlyAccountsFromCertifiableResourceTypes;

    public int getEntitlementOption() {
        return entitlementOption;
    }

    /**
     * Setters assign straight to the field with no validation or notification, so a value set here
     * is exactly what marshalling writes.
     */
    public void setEntitlementOption(int entitlementOption) {
        this.entitlementOption = entitlementOption;
    }

    public int getIncludeActiveUsersAndAccounts() {
        return includeActiveUsersAndAccounts;
    }

    public void setIncludeActiveUsersAndAccounts(int includeActiveUsersAndAccounts) {
        this.includeActiveUsersAndAccounts = includeActiveUsersAndAccounts;
    }

    public int getCertifyApplicationInstanceOptions() {
        return certifyApplicationInstanceOptions;
    }

    public void setCertifyApplicationInstanceOptions(int certifyApplicationInstanceOptions) {
        this.certifyApplicationInstanceOptions = certifyApplicationInstanceOptions;
    }

    public int getCertifyDataOwnerEntitlements() {
        return certifyDataOwnerEntitlements;
    }

    public void setCertifyDataOwnerEntitlements(int certifyDataOwnerEntitlements) {
        this.certifyDataOwnerEntitlements = certifyDataOwnerEntitlements;
    }

    public int getCertifyResourceOptions() {
        return certifyResourceOptions;
    }

    public void setCertifyResourceOptions(int certifyResourceOptions) {
        this.certifyResourceOptions = certifyResourceOptions;
    }

    public int getCertifyRoleOptions() {
        return certifyRoleOptions;
    }

    public void setCertifyRoleOptions(int certifyRoleOptions) {
        this.certifyRoleOptions = certifyRoleOptions;
    }

    public int getCertifyUserRoles() {
        return certifyUserRoles;
    }

    public void setCertifyUserRoles(int certifyUserRoles) {
        this.certifyUserRoles = certifyUserRoles;
    }

    public int getCertifyUsers() {
        return certifyUsers;
    }

    public void setCertifyUsers(int certifyUsers) {
        this.certifyUsers = certifyUsers;
    }

    public int getHierarchyDepth() {
        return hierarchyDepth;
    }

    public void setHierarchyDepth(int hierarchyDepth) {
        this.hierarchyDepth = hierarchyDepth;
    }

    public Long getAlternateCertifierId() {
        return alternateCertifierId;
    }

    public void setAlternateCertifierId(Long alternateCertifierId) {
        this.alternateCertifierId = alternateCertifierId;
    }

    public String getCompositeName() {
        return compositeName;
    }

    /**
     * Setting "" and setting null have the same effect on isLegacyComposite, but the XML differs:
     * JAXB writes an empty element for "" and omits the element for null.
     */
    public void setCompositeName(String compositeName) {
        this.compositeName = compositeName;
    }

    /**
     * Returns the live list, not a copy, so adding an id to the result changes this configuration
     * and the XML it will marshal to.
     */
    public List<Long> getSelectedAppInstanceIds() {
        return selectedAppInstanceIds;
    }

    public void setSelectedAppInstanceIds(List<Long> selectedAppInstanceIds) {
        this.selectedAppInstanceIds = selectedAppInstanceIds;
    }

    public List<Long> getSelectedEntitlementIds() {
        return selectedEntitlementIds;
    }

    public void setSelectedEntitlementIds(List<Long> selectedEntitlementIds) {
        this.selectedEntitlementIds = selectedEntitlementIds;
    }

    public List<Long> getSelectedRoleIds() {
        return selectedRoleIds;
    }

    public void setSelectedRoleIds(List<Long> selectedRoleIds) {
        this.selectedRoleIds = selectedRoleIds;
    }

    public List<Long> getSelectedUserIds() {
        return selectedUserIds;
    }

    /**
     * Replaces the reference outright; passing null clears the user selection but leaves
     * selectedOrganizationIds untouched.
     */
    public void setSelectedUserIds(List<Long> selectedUserIds) {
        this.selectedUserIds = selectedUserIds;
    }

    public List<Long> getSelectedOrganizationIds() {
        return selectedOrganizationIds;
    }

    public void setSelectedOrganizationIds(List<Long> selectedOrganizationIds) {
        this.selectedOrganizationIds = selectedOrganizationIds;
    }

    public boolean isAllowAutoClaim() {
        return allowAutoClaim;
    }

    public void setAllowAutoClaim(boolean allowAutoClaim) {
        this.allowAutoClaim = allowAutoClaim;
    }

    public boolean isAllowDelegation() {
        return allowDelegation;
    }

    public void setAllowDelegation(boolean allowDelegation) {
        this.allowDelegation = allowDelegation;
    }

    public boolean isAllowFinalReview() {
        return allowFinalReview;
    }

    public void setAllowFinalReview(boolean allowFinalReview) {
        this.allowFinalReview = allowFinalReview;
    }

    public boolean isAllowMultiPhase() {
        return allowMultiPhase;
    }

    public void setAllowMultiPhase(boolean allowMultiPhase) {
        this.allowMultiPhase = allowMultiPhase;
    }

    public boolean isAllowMultipleCertifiers() {
        return allowMultipleCertifiers;
    }

    public void setAllowMultipleCertifiers(boolean allowMultipleCertifiers) {
        this.allowMultipleCertifiers = allowMultipleCertifiers;
    }

    public boolean isAllowMultipleOpenPerBu() {
        return allowMultipleOpenPerBu;
    }

    public void setAllowMultipleOpenPerBu(boolean allowMultipleOpenPerBu) {
        this.allowMultipleOpenPerBu = allowMultipleOpenPerBu;
    }

    public boolean isAllowPhaseTwo() {
        return allowPhaseTwo;
    }

    public void setAllowPhaseTwo(boolean allowPhaseTwo) {
        this.allowPhaseTwo = allowPhaseTwo;
    }

    public boolean isAllowReassignment() {
        return allowReassignment;
    }

    public void setAllowReassignment(boolean allowReassignment) {
        this.allowReassignment = allowReassignment;
    }

    public boolean isAutomaticDeprovisioningEnabled() {
        return automaticDeprovisioningEnabled;
    }

    public void setAutomaticDeprovisioningEnabled(boolean automaticDeprovisioningEnabled) {
        this.automaticDeprovisioningEnabled = automaticDeprovisioningEnabled;
    }

    public boolean isCertifyAccountsWithNoAttributes() {
        return certifyAccountsWithNoAttributes;
    }

    public void setCertifyAccountsWithNoAttributes(boolean certifyAccountsWithNoAttributes) {
        this.certifyAccountsWithNoAttributes = certifyAccountsWithNoAttributes;
    }

    public boolean isCertifyRoleMembers() {
        return certifyRoleMembers;
    }

    public void setCertifyRoleMembers(boolean certifyRoleMembers) {
        this.certifyRoleMembers = certifyRoleMembers;
    }

    public boolean isCertifyRolePolicies() {
        return certifyRolePolicies;
    }

    public void setCertifyRolePolicies(boolean certifyRolePolicies) {
        this.certifyRolePolicies = certifyRolePolicies;
    }

    public boolean isCertifyUsersWithNoAccounts() {
        return certifyUsersWithNoAccounts;
    }

    public void setCertifyUsersWithNoAccounts(boolean certifyUsersWithNoAccounts) {
        this.certifyUsersWithNoAccounts = certifyUsersWithNoAccounts;
    }

    public boolean isDisallowSelfCertification() {
        return disallowSelfCertification;
    }

    public void setDisallowSelfCertification(boolean disallowSelfCertification) {
        this.disallowSelfCertification = disallowSelfCertification;
    }

    public boolean isHierarchical() {
        return hierarchical;
    }

    public void setHierarchical(boolean hierarchical) {
        this.hierarchical = hierarchical;
    }

    public boolean isPasswordRequiredToCompleteCertification() {
        return passwordRequiredToCompleteCertification;
    }

    public void setPasswordRequiredToCompleteCertification(boolean passwordRequiredToCompleteCertification) {
        this.passwordRequiredToCompleteCertification = passwordRequiredToCompleteCertification;
    }

    public boolean isSkipRoleOwnerStep1() {
        return skipRoleOwnerStep1;
    }

    public void setSkipRoleOwnerStep1(boolean skipRoleOwnerStep1) {
        this.skipRoleOwnerStep1 = skipRoleOwnerStep1;
    }

    public boolean iscertifyOnlyAccountsFromCertifiableResourceTypes() {
        return certifyOnlyAccountsFromCertifiableResourceTypes;
    }

    public void setCertifyOnlyAccountsFromCertifiableResourceTypes(boolean certifyOnlyAccountsFromCertifiableResourceTypes) {
        this.certifyOnlyAccountsFromCertifiableResourceTypes = certifyOnlyAccountsFromCertifiableResourceTypes;
    }
}
