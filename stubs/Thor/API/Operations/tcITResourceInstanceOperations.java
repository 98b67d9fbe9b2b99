/*
 * Stand-in for the legacy engine's IT resource instance API: instances are SVR rows, found by the
 * attributes "IT Resources.Key" (SVR_KEY) and "IT Resources.Name" (SVR_NAME); an instance's
 * parameters are its SVP rows, each the value of a parameter named by its SPD row.
 */
package Thor.API.Operations;

import java.util.LinkedHashMap;
import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcITResourceNotFoundException;

public class tcITResourceInstanceOperations implements tcITResourceInstanceOperationsIntf {

    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put("IT Resources.Key", "SVR_KEY");
        COLUMNS.put("IT Resources.Name", "SVR_NAME");
    }

    public tcResultSet findITResourceInstances(Map filter) throws tcAPIException {
        return ResultRows.find(COLUMNS, "SVR", filter);
    }

    /** The parameters of the instance: name and value (the value under both of the engine's column names). */
    public tcResultSet getITResourceInstanceParameters(long instanceKey) throws tcAPIException, tcITResourceNotFoundException {
        if (findITResourceInstances(Map.of("IT Resources.Key", instanceKey)).isEmpty()) {
            throw new tcITResourceNotFoundException("No IT resource instance " + instanceKey);
        }
        return ResultRows.query(new String[] { "IT Resources Type Parameter.Name", "IT Resources Type Parameter Value.Value", "IT Resource.Parameter.Value" },
            "SELECT SPD.SPD_FIELD_NAME, SVP.SVP_FIELD_VALUE, SVP.SVP_FIELD_VALUE FROM SVP JOIN SPD ON SPD.SPD_KEY = SVP.SPD_KEY WHERE SVP.SVR_KEY = ? ORDER BY SVP.SVP_KEY", instanceKey);
    }
}
