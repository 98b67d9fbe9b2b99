/*
 * Stand-in for the legacy engine's data objects over one table row (base of tcSDC, tcSDP): the
 * values set by column, saved as an INSERT (no key yet; the generated key is then readable under
 * the key column) or an UPDATE of the keyed row, or deleted. A failed statement is an error of
 * the object, and save or delete answers false.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.orb.dataaccess.tcError;

abstract class tcTableRow {

    protected final tcDataBase database;
    protected final String table;
    protected final String keyColumn;
    protected final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private String key;
    protected final List<tcError> errors = new ArrayList<tcError>();

    tcTableRow(tcDataBase database, String table, String keyColumn, String key, String parentColumn, String parentKey) {
        this.database = database;
        this.table = table;
        this.keyColumn = keyColumn;
        this.key = key;
        if (parentKey != null) {
            values.put(parentColumn, Long.valueOf(parentKey));
        }
    }

    public void setString(String column, String value) {
        values.put(column, value);
    }

    public void setLong(String column, long value) {
        values.put(column, value);
    }

    public void setTimestamp(String column, java.sql.Timestamp value) {
        values.put(column, value);
    }

    public boolean hasError() {
        return !errors.isEmpty();
    }

    public String getString(String column) {
        return column.equalsIgnoreCase(keyColumn) ? key : values.get(column) == null ? null : values.get(column).toString();
    }

    public boolean save() {
        StringBuilder sql = new StringBuilder();
        if (key == null) {
            sql.append("INSERT INTO ").append(table).append(" (").append(String.join(", ", values.keySet()))
                    .append(") VALUES (").append(String.join(", ", java.util.Collections.nCopies(values.size(), "?"))).append(")");
        } else {
            sql.append("UPDATE ").append(table).append(" SET ").append(String.join(" = ?, ", values.keySet()))
                    .append(" = ? WHERE ").append(keyColumn).append(" = ?");
        }
        return run(sql.toString(), key == null);
    }

    public boolean delete() {
        values.clear();
        return run("DELETE FROM " + table + " WHERE " + keyColumn + " = ?", false);
    }

    private boolean run(String sql, boolean insert) {
        errors.clear();
        try (Connection conn = database.getConnection();
             PreparedStatement stmt = insert ? conn.prepareStatement(sql, new String[] { keyColumn.toUpperCase() })
                     : conn.prepareStatement(sql)) {
            int i = 1;
            for (Object value : values.values()) {
                stmt.setObject(i++, value);
            }
            if (!insert) {
                stmt.setLong(i, Long.parseLong(key));
            }
            stmt.executeUpdate();
            if (insert) {
                try (ResultSet rs = stmt.getGeneratedKeys()) {
                    key = rs.next() ? rs.getString(1) : null;
                }
            }
            return true;
        } catch (SQLException e) {
            errors.add(new tcError("DOBJ.SQL_ERROR", "E", e.getMessage()));
            return false;
        }
    }

    public tcError[] getErrors() {
        return errors.toArray(new tcError[0]);
    }

    /** Rows are not checked against rules here, so nothing is rejected. */
    public tcError[] getRejections() {
        return new tcError[0];
    }
}
