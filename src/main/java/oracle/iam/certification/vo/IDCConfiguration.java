package oracle.iam.certification.vo;

public class IDCConfiguration {

    private int entitlementOption;
    private int includeActiveUsersAndAccounts;

    public int getEntitlementOption() {
        return entitlementOption;
    }

    public void setEntitlementOption(int entitlementOption) {
        this.entitlementOption = entitlementOption;
    }

    public int getIncludeActiveUsersAndAccounts() {
        return includeActiveUsersAndAccounts;
    }

    public void setIncludeActiveUsersAndAccounts(int includeActiveUsersAndAccounts) {
        this.includeActiveUsersAndAccounts = includeActiveUsersAndAccounts;
    }
}
