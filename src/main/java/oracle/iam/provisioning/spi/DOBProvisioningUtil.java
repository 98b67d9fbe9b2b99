/*
 * Static helpers fetch the factory's default mechanism and cast it to DOBProvisioningMechanism,
 * which lets them reach its package-private grants query. They run account and grant lookups and
 * one direct ENT_ASSIGN date update.
 */
package oracle.iam.provisioning.spi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * Look-ups of the default mechanism without authorization, for the server's own services.
 */
public final class DOBProvisioningUtil {

    /**
     * The private constructor prevents instances; every member is static.
     */
    private DOBProvisioningUtil() {
    }

    private static DOBProvisioningMechanism mechanism() {
        // The cast holds because the factory's default mechanism is a DOBProvisioningMechanism.
        return (DOBProvisioningMechanism) ProvisioningMechanismFactory.getInstance().getDefaultProvisioningMechanism();
    }

    /** The accounts of the application instances. */
    public static List<Account> findProvisionedAccounts(List<String> appInstanceKeys, HashMap<String, Object> configParams,
            boolean populateAccountData) throws GenericProvisioningException {
        // Null criteria select every account of the instances whose status isn't Revoked. Paging
        // and sorting come from configParams.
        return mechanism().getAccountsForAppInstance(appInstanceKeys, null, configParams);
    }

    /** The grants of the entitlements. */
    public static List<EntitlementInstance> findEntitlementInstances(List<String> entitlementKeys)
            throws GenericProvisioningException {
        List<EntitlementInstance> grants = new ArrayList<EntitlementInstance>();
        // Runs one query per key and concatenates the results in input order, each part sorted by
        // grant key. A repeated key repeats its grants.
        for (String key : entitlementKeys) {
            grants.addAll(mechanism().grants("G.ENT_LIST_KEY = ?", Long.valueOf(key)));
        }
        return grants;
    }

    /** Stores the grant's validity dates on the account's grant of the entitlement. */
    public static void updateEntitlementInstance(EntitlementInstance instance) throws GenericProvisioningException {
        // Matches by account and entitlement rather than by grant key, so every ENT_ASSIGN row of
        // that pair gets the same dates.
        ProvisioningUtil.update("UPDATE ENT_ASSIGN SET VALID_FROM_DATE = ?, VALID_TO_DATE = ? WHERE OIU_KEY = ? AND ENT_LIST_KEY = ?",
            DOBProvisioningMechanism.timestamp(instance.getValidFromDate()), DOBProvisioningMechanism.timestamp(instance.getValidToDate()),
            instance.getAccountKey(), instance.getEntitlement().getEntitlementKey());
    }
}
