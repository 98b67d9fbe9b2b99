package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * An entitlement of an application instance (an ENT_LIST row).
 */
public class Entitlement implements Serializable {

    private long entitlementKey;
    private String displayName;
    private String entitlementCode;
    private long formKey;

    public Entitlement(long entitlementKey, String displayName) {
        this.entitlementKey = entitlementKey;
        this.displayName = displayName;
    }

    public long getEntitlementKey() {
        return entitlementKey;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The entitlement's coded value as the target system's form holds it (e.g. "12~345~678"). */
    public String getEntitlementCode() {
        return entitlementCode;
    }

    /** The key of the (child) form that holds the entitlement. */
    public long getFormKey() {
        return formKey;
    }

    @Override
    public String toString() {
        return displayName;
    }
}
