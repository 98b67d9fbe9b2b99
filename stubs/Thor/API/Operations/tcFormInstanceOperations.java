/*
 * Stand-in for the legacy engine's form instance API: a process instance's form is the process
 * form (SDK) of its account's application instance, its row the row of that form's table under the
 * ORC_KEY; a child form is a form whose table holds the parent's key column (<parent>_KEY), its
 * rows those under the parent row. Forms here have one version, 1.
 */
package Thor.API.Operations;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;
import Thor.API.Exceptions.tcFormNotFoundException;
import Thor.API.Exceptions.tcProcessNotFoundException;
import Thor.API.Exceptions.tcVersionNotDefinedException;

/**
 * Every lookup maps the process instance through OIU, APP_INSTANCE and SDK to its form. An
 * instance without that chain raises tcProcessNotFoundException, and the table name found there is
 * joined into the SQL of the row queries.
 */
public class tcFormInstanceOperations implements tcFormInstanceOperationsIntf {

    /** The process form (key, table name) of the process instance. */
    private static ResultRows form(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException {
        ResultRows form = ResultRows.query(null, "SELECT SDK.SDK_KEY, SDK.SDK_NAME FROM OIU JOIN APP_INSTANCE ON APP_INSTANCE.APP_INSTANCE_KEY = OIU.APP_INSTANCE_KEY"
            + " JOIN SDK ON SDK.SDK_KEY = APP_INSTANCE.SDK_KEY WHERE OIU.ORC_KEY = ?", processInstanceKey);
        if (form.isEmpty()) {
            throw new tcProcessNotFoundException("No process form of process instance " + processInstanceKey);
        }
        return form;
    }

    private static String value(tcResultSet rows, String column) throws tcAPIException {
        try {
            return rows.getStringValue(column);
        } catch (tcColumnNotFoundException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    private static String tableName(long formKey) throws tcAPIException, tcFormNotFoundException {
        ResultRows form = ResultRows.query(null, "SELECT SDK_NAME FROM SDK WHERE SDK_KEY = ?", formKey);
        if (form.isEmpty()) {
            throw new tcFormNotFoundException("No form " + formKey);
        }
        return value(form, "SDK_NAME");
    }

    public tcResultSet getProcessFormData(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException {
        return ResultRows.query(null, "SELECT * FROM " + value(form(processInstanceKey), "SDK_NAME") + " WHERE ORC_KEY = ?", processInstanceKey);
    }

    public long getProcessFormDefinitionKey(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException {
        return Long.parseLong(value(form(processInstanceKey), "SDK_KEY"));
    }

    /**
     * This is 1 once the instance has a form, while the engine's API gives the version of the form
     * that the process instance uses, which can be later than 1.
     */
    public int getProcessFormVersion(long processInstanceKey) throws tcAPIException, tcProcessNotFoundException {
        form(processInstanceKey);
        return 1;
    }

    public int getActiveVersion(long formKey) throws tcAPIException, tcFormNotFoundException {
        tableName(formKey);
        return 1;
    }

    public tcResultSet getChildFormDefinition(long formKey, int version) throws tcAPIException, tcVersionNotDefinedException {
        if (version != 1) {
            throw new tcVersionNotDefinedException("No version " + version + " of form " + formKey);
        }
        return ResultRows.query(new String[] { "Structure Utility.Child Tables.Child Key", "Structure Utility.Table Name" },
            "SELECT CHILD.SDK_KEY, CHILD.SDK_NAME FROM SDK PARENT JOIN INFORMATION_SCHEMA.COLUMNS C ON C.COLUMN_NAME = CONCAT(PARENT.SDK_NAME, '_KEY')"
            + " JOIN SDK CHILD ON CHILD.SDK_NAME = C.TABLE_NAME AND CHILD.SDK_KEY <> PARENT.SDK_KEY WHERE PARENT.SDK_KEY = ? ORDER BY CHILD.SDK_KEY", formKey);
    }

    public tcResultSet getProcessFormChildData(long childFormKey, long processInstanceKey)
            throws tcAPIException, tcProcessNotFoundException, tcFormNotFoundException {
        String child = tableName(childFormKey);
        String parent = value(form(processInstanceKey), "SDK_NAME");
        return ResultRows.query(null, "SELECT * FROM " + child + " WHERE " + parent + "_KEY IN (SELECT " + parent + "_KEY FROM " + parent + " WHERE ORC_KEY = ?)", processInstanceKey);
    }
}
