/*
 * Stand-in for the legacy engine's data object of a table row as the auditor sees it: besides the
 * values (data) it holds the row's current values as stored; notifyAuditor hands the audit engine
 * the columns whose value differs between the two (the new values, and the old ones under "old"),
 * with the object's key and flags. A row flagged as being deleted has no new values. The stand-in
 * saves only when asked (save), so auto-save changes nothing.
 */
package com.thortech.xl.dataobj;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.thortech.xl.audit.engine.AuditEngine;

public abstract class tcTableDataObj extends tcTableRow {

    private final Map<String, Object> current = new LinkedHashMap<String, Object>();
    private final Map<String, Object> flags = new LinkedHashMap<String, Object>();

    tcTableDataObj(tcDataBase database, String table, String keyColumn, String key, String parentColumn, String parentKey) {
        super(database, table, keyColumn, key, parentColumn, parentKey);
    }

    public void enableAutoSave(boolean autoSave) {
    }

    /** The row's values as stored; replace drops the ones held before. */
    public void setCurrentData(Map<String, String> data, boolean replace) {
        put(current, data, replace);
    }

    /** The object's values; replace drops the ones held before. */
    public void setData(Map<String, String> data, boolean replace) {
        put(values, data, replace);
    }

    private static void put(Map<String, Object> target, Map<String, ?> data, boolean replace) {
        if (replace) {
            target.clear();
        }
        target.putAll(data);
    }

    /** Makes the object's values the one row of the data set. */
    public void extractDataSet(tcDataSet dataSet) {
        dataSet.setRow(values);
    }

    /** Takes the values of the data set's current row. */
    public void loadDataSet(tcDataSet dataSet) {
        values.putAll(dataSet.getRow());
    }

    protected void flag(String name, Object value) {
        flags.put(name, value);
    }

    public void notifyAuditor(String operation) {
        Map<String, Object> entry = new LinkedHashMap<String, Object>(flags);
        Map<String, Object> old = new LinkedHashMap<String, Object>();
        Set<String> columns = new LinkedHashSet<String>(current.keySet());
        columns.addAll(values.keySet());
        boolean deleting = Boolean.TRUE.equals(flags.get("deleting"));
        for (String column : columns) {
            String was = text(current.get(column));
            String is = deleting ? null : text(values.get(column));
            if (!Objects.equals(was, is)) {
                old.put(column, was);
                entry.put(column, is);
            }
        }
        entry.put("key", getString(keyColumn));
        entry.put("old", old);
        AuditEngine.getAuditEngine(database).record(table, operation, entry);
    }

    private static String text(Object value) {
        return value == null ? null : value.toString();
    }
}
