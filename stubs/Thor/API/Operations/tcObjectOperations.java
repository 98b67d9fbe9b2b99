/*
 * Stand-in for the legacy engine's resource-object API as a service (the SoD transformation takes
 * it from the platform): resource objects are OBJ rows, found by the attributes "Objects.Key" (OBJ_KEY)
 * and "Objects.Name" (OBJ_NAME); it keeps no organizations' resource objects.
 */
package Thor.API.Operations;

import java.util.LinkedHashMap;
import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;

public class tcObjectOperations implements tcObjectOperationsIntf {

    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put("Objects.Key", "OBJ_KEY");
        COLUMNS.put("Objects.Name", "OBJ_NAME");
    }

    public tcResultSet findObjects(Map filter) throws tcAPIException {
        return ResultRows.find(COLUMNS, "OBJ", filter);
    }

    public void revokeAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "revokeAppsForOrganizations");
    }

    public void enableAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "enableAppsForOrganizations");
    }

    public void disableAppsForOrganizations(long[] resourceKeys, long[] orgKeys) throws tcAPIException {
        throw new tcAPIException("This stand-in keeps no organizations' objects", "disableAppsForOrganizations");
    }
}
