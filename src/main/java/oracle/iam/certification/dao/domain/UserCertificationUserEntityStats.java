package oracle.iam.certification.dao.domain;

public class UserCertificationUserEntityStats {

    private Long userEntityId;
    private String accountComplete;
    private String accountTotal;
    private String entitlementAsgnComplete;
    private String entitlementAsgnTotal;
    private String roleAsgnComplete;
    private String roleAsgnTotal;

    public Long getUserEntityId() {
        return userEntityId;
    }

    public void setUserEntityId(Long userEntityId) {
        this.userEntityId = userEntityId;
    }

    public String getAccountComplete() {
        return accountComplete;
    }

    public void setAccountComplete(String accountComplete) {
        this.accountComplete = accountComplete;
    }

    public String getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(String accountTotal) {
        this.accountTotal = accountTotal;
    }

    public String getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(String entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    public String getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(String entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public String getRoleAsgnComplete() {
        return roleAsgnComplete;
    }

    public void setRoleAsgnComplete(String roleAsgnComplete) {
        this.roleAsgnComplete = roleAsgnComplete;
    }

    public String getRoleAsgnTotal() {
        return roleAsgnTotal;
    }

    public void setRoleAsgnTotal(String roleAsgnTotal) {
        this.roleAsgnTotal = roleAsgnTotal;
    }
}
