package oracle.iam.provisioning.vo;

import java.io.Serializable;

/**
 * An entitlement of an application instance (an ENT_LIST row).
 */
public class Entitlement implements Serializable {

    private long entitlementKey;
    private String displayName;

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

    @Override
    public String toString() {
        return displayName;
    }
}
