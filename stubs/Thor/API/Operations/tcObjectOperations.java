/*
 * Stand-in for the legacy engine's resource-object API as a service (the SoD transformation takes
 * it from the platform): resource objects are OBJ rows, found by the attributes "Objects.Key" (OBJ_KEY)
 * and "Objects.Name" (OBJ_NAME); it keeps no organizations' resource objects.
 */
package Thor.API.Operations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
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
        StringBuilder sql = new StringBuilder("SELECT OBJ_KEY, OBJ_NAME FROM OBJ WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Object entry : filter.entrySet()) {
            Map.Entry<?, ?> attribute = (Map.Entry<?, ?>) entry;
            String column = COLUMNS.get(attribute.getKey());
            if (column == null) {
                throw new tcAPIException("Unknown attribute " + attribute.getKey(), "Unknown attribute " + attribute.getKey());
            }
            sql.append(" AND ").append(column).append(" = ?");
            values.add(attribute.getValue());
        }
        return ResultRows.query(COLUMNS.keySet().toArray(new String[0]), sql.append(" ORDER BY OBJ_KEY").toString(), values.toArray());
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
