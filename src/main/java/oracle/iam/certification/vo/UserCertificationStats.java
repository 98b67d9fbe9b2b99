package oracle.iam.certification.vo;

import java.util.Map;

/** The progress of a user certification: its role grants, accounts and entitlements, in all and decided, and per user. */
public class UserCertificationStats extends CertificationStats {

    private Long roleAsgnTotal;
    private Long roleAsgnComplete;
    private Long accountTotal;
    private Long accountComplete;
    private Long entitlementAsgnTotal;
    private Long entitlementAsgnComplete;
    private Map<Long, Long> userRoleTotalMap;
    private Map<Long, Long> userAcctTotalMap;
    private Map<Long, Long> userEntitlementTotalMap;
    private Map<Long, Double> userPercentCompleteMap;

    public UserCertificationStats() {
    }

    public UserCertificationStats(Long certificationId, String taskUid, int totalPhases, int currentPhase) {
        super(certificationId, taskUid, totalPhases, currentPhase);
    }

    /** The percentage of the items decided (100 when there are none). */
    public Double computeUserPercentComplete(Long roleTotal, Long roleComplete, Long accountTotal, Long accountComplete,
            Long entitlementTotal, Long entitlementComplete) {
        long total = value(roleTotal) + value(accountTotal) + value(entitlementTotal);
        long complete = value(roleComplete) + value(accountComplete) + value(entitlementComplete);
        return total == 0 ? 100d : complete * 100d / total;
    }

    private static long value(Long count) {
        return count == null ? 0 : count;
    }

    public Long getRoleAsgnTotal() {
        return roleAsgnTotal;
    }

    public void setRoleAsgnTotal(Long roleAsgnTotal) {
        this.roleAsgnTotal = roleAsgnTotal;
    }

    public Long getRoleAsgnComplete() {
        return roleAsgnComplete;
    }

    public void setRoleAsgnComplete(Long roleAsgnComplete) {
        this.roleAsgnComplete = roleAsgnComplete;
    }

    public Long getAccountTotal() {
        return accountTotal;
    }

    public void setAccountTotal(Long accountTotal) {
        this.accountTotal = accountTotal;
    }

    public Long getAccountComplete() {
        return accountComplete;
    }

    public void setAccountComplete(Long accountComplete) {
        this.accountComplete = accountComplete;
    }

    public Long getEntitlementAsgnTotal() {
        return entitlementAsgnTotal;
    }

    public void setEntitlementAsgnTotal(Long entitlementAsgnTotal) {
        this.entitlementAsgnTotal = entitlementAsgnTotal;
    }

    public Long getEntitlementAsgnComplete() {
        return entitlementAsgnComplete;
    }

    public void setEntitlementAsgnComplete(Long entitlementAsgnComplete) {
        this.entitlementAsgnComplete = entitlementAsgnComplete;
    }

    public Map<Long, Long> getUserRoleTotalMap() {
        return userRoleTotalMap;
    }

    public void setUserRoleTotalMap(Map<Long, Long> userRoleTotalMap) {
        this.userRoleTotalMap = userRoleTotalMap;
    }

    public Map<Long, Long> getUserAcctTotalMap() {
        return userAcctTotalMap;
    }

    public void setUserAcctTotalMap(Map<Long, Long> userAcctTotalMap) {
        this.userAcctTotalMap = userAcctTotalMap;
    }

    public Map<Long, Long> getUserEntitlementTotalMap() {
        return userEntitlementTotalMap;
    }

    public void setUserEntitlementTotalMap(Map<Long, Long> userEntitlementTotalMap) {
        this.userEntitlementTotalMap = userEntitlementTotalMap;
    }

    public Map<Long, Double> getUserPercentCompleteMap() {
        return userPercentCompleteMap;
    }

    public void setUserPercentCompleteMap(Map<Long, Double> userPercentCompleteMap) {
        this.userPercentCompleteMap = userPercentCompleteMap;
    }
}
