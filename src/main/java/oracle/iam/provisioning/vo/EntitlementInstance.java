/*
 * Holds one grant. The entitlement is fixed at construction; the account key, user key, status and
 * validity dates are set afterwards. ProvisioningUtil.isEntitlementInstanceValid reads the
 * entitlement and the two dates. The key fields start at 0, the same value ProvisioningUtil's long
 * look-ups return when nothing matches.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * An entitlement granted on an account (an ENT_ASSIGN row).
 */
public class EntitlementInstance implements Serializable {

    private long entitlementInstanceKey;
    private Entitlement entitlement;
    /**
     * Stays 0 until setAccountKey is called.
     */
    private long accountKey;
    private String usrKey;
    private String status;
    /**
     * Null means the validity window is open at this end, as isEntitlementInstanceValid treats it;
     * the same applies to validToDate.
     */
    private Date validFromDate;
    private Date validToDate;
    private String requestKey;

    public EntitlementInstance(Entitlement entitlement) {
        this.entitlement = entitlement;
    }

    public long getEntitlementInstanceKey() {
        return entitlementInstanceKey;
    }

    public void setEntitlementInstanceKey(long entitlementInstanceKey) {
        this.entitlementInstanceKey = entitlementInstanceKey;
    }

    public Entitlement getEntitlement() {
        return entitlement;
    }

    public long getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(long accountKey) {
        this.accountKey = accountKey;
    }

    public String getUsrKey() {
        return usrKey;
    }

    public void setUsrKey(String usrKey) {
        this.usrKey = usrKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Date getValidFromDate() {
        return validFromDate;
    }

    /**
     * Stores the given Date reference as is; the same holds for setValidToDate.
     */
    public void setValidFromDate(Date validFromDate) {
        this.validFromDate = validFromDate;
    }

    public Date getValidToDate() {
        return validToDate;
    }

    public void setValidToDate(Date validToDate) {
        this.validToDate = validToDate;
    }

    public String getRequestKey() {
        return requestKey;
    }
}
