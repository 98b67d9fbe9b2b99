/*
 * Stand-in for the legacy engine's provisioning API, as far as the user services call it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.tcResultSet;

public interface tcProvisioningOperationsIntf {

    tcResultSet findObjects(String actionType, String[] entityKeys, String entityType, String[] columns,
                            String[] values, Map<String, String> filter, boolean descending) throws tcAPIException;

    /** The objects on which the entities may take the action, filtered by the attribute values. */
    tcResultSet findObjects(String actionType, String[] entityKeys, String entityType, Map<String, String> filter)
        throws tcAPIException;
}
