/*
 * Looks up entitlements by key. It reads the criteria's second argument as the key, binds it into
 * a query on ENT_LIST, and maps each row to an Entitlement of key and display name. A query
 * failure becomes GenericEntitlementServiceException, and no match gives an empty list.
 */
package oracle.iam.provisioning.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.exception.GenericEntitlementServiceException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.Entitlement;

/**
 * Entitlements of application instances (ENT_LIST rows) by key.
 */
public final class EntitlementUtil {

    private EntitlementUtil() {
    }

    /** The entitlements whose key equals the criteria's value. */
    public static List<Entitlement> findEntitlements(SearchCriteria crit, HashMap<String, Object> configParams)
            throws GenericEntitlementServiceException {
        List<Entitlement> found = new ArrayList<Entitlement>();
        try {
            // Only the second argument is read, not the operator or attribute. It goes through
            // toString and Long.valueOf, so a non-numeric value throws NumberFormatException
            // before any query runs.
            for (Object[] row : ProvisioningUtil.query("SELECT ENT_LIST_KEY, ENT_DISPLAY_NAME FROM ENT_LIST WHERE ENT_LIST_KEY = ?",
                    Long.valueOf(crit.getSecondArgument().toString()))) {
                found.add(new Entitlement(((Number) row[0]).longValue(), (String) row[1]));
            }
        } catch (GenericProvisioningException e) {
            throw new GenericEntitlementServiceException(e);
        }
        return found;
    }
}
