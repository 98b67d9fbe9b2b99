/*
 * Holds, for one user entity, a total and a completed count for each of three kinds of item:
 * accounts, entitlement grants and role grants.
 * CertificationStatsDaoImpl.getUserCertificationUserStats creates one per user entity id, fills
 * all seven fields and keys its result map by userEntityId.
 */
package oracle.iam.certification.dao.domain;

public class UserCertificationUserEntityStats {

    private Long userEntityId;
    /**
     * Each Complete count is taken over the same rows as its Total, with an extra decided
     * condition added. When the rows do not change between the two queries, it is therefore no
     * greater than the Total.
     */
    private Long accountComplete;
    private Long accountTotal;
    private Long entitlementAsgnComplete;
    private Long entitlementAsgnTotal;
    private Long roleAsgnComplete;
    private Long roleAsgnTotal;

    public Long getUserEntityId() {
        return userEntityId;
    }

    public void setUserEntityId(Long userEntityId) {
        this.userEntityId = userEntityId;
    }

    public Long getAccountComplete() {
        return accountComplete;
    }

    public void setAccountComplete(Long accountComplete) {
        this.accountComplete = accountComplete;
    }

    public Long getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(Long accountTotal) {
        this.accountTotal = accountTotal;
    }

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getRoleAsgnComplete() {
        return roleAsgnComplete;
    }

    public void setRoleAsgnComplete(Long roleAsgnComplete) {
        this.roleAsgnComplete = roleAsgnComplete;
    }

    public Long getRoleAsgnTotal() {
        return roleAsgnTotal;
    }

    public void setRoleAsgnTotal(Long roleAsgnTotal) {
        this.roleAsgnTotal = roleAsgnTotal;
    }
}
