/*
 * Enums whose getId gives the attribute name string that account and entitlement searches use.
 */
package oracle.iam.provisioning.api;

/**
 * Names of the attributes that account and entitlement searches take.
 */
public interface ProvisioningConstants {

    /**
     * For example, APPINST_KEY.getId() returns "appInstanceKey" and ACCOUNT_STATUS.getId() returns
     * "accountStatus".
     */
    enum AccountSearchAttribute {
        APPINST_KEY("appInstanceKey"), ACCOUNT_STATUS("accountStatus");

        private final String id;

        AccountSearchAttribute(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    enum EntitlementSearchAttribute {
        ENTITLEMENT_KEY("entitlementKey");

        private final String id;

        EntitlementSearchAttribute(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
