/*
 * Stand-in for the legacy engine's form definition API: forms are SDK rows (key, table name); a
 * form is the process form of the resource objects of the application instances that name it.
 */
package Thor.API.Operations;

import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormNotFoundException;

public class tcFormDefinitionOperations implements tcFormDefinitionOperationsIntf {

    public tcResultSet findForms(Map filter) throws tcAPIException {
        Object key = filter.get("Structure Utility.Key");
        if (filter.size() != 1 || key == null) {
            throw new tcAPIException("Forms are found by Structure Utility.Key", "Forms are found by Structure Utility.Key");
        }
        return ResultRows.query(new String[] { "Structure Utility.Key", "Structure Utility.Table Name" },
            "SELECT SDK_KEY, SDK_NAME FROM SDK WHERE SDK_KEY = ?", Long.valueOf(key.toString()));
    }

    public tcResultSet getObjects(long formKey) throws tcAPIException, tcFormNotFoundException {
        if (findForms(Map.of("Structure Utility.Key", formKey)).isEmpty()) {
            throw new tcFormNotFoundException("No form " + formKey);
        }
        return ResultRows.query(new String[] { "Objects.Key", "Objects.Name" },
            "SELECT DISTINCT OBJ.OBJ_KEY, OBJ.OBJ_NAME FROM APP_INSTANCE JOIN OBJ ON OBJ.OBJ_KEY = APP_INSTANCE.OBJ_KEY WHERE APP_INSTANCE.SDK_KEY = ? ORDER BY OBJ.OBJ_KEY", formKey);
    }

    public void close() {
        // nothing held between calls
    }
}
