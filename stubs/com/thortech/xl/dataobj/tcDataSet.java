/*
 * Stand-in for the legacy engine's data set: runs a query on the database handle and keeps the
 * rows, read by column label (case-insensitive) at the current row; a data object may put its
 * values in one as a row and take them from it.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

public class tcDataSet extends com.thortech.xl.dataaccess.tcDataSet {

    private tcDataBase database;
    private String query;
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private int row;
    private final List<String> columns = new ArrayList<String>();
    private final List<Integer> types = new ArrayList<Integer>();

    public void setQuery(tcDataBase database, String query) {
        this.database = database;
        this.query = query;
    }

    public void executeQuery() throws tcDataAccessException {
        execute(database, query, new ArrayList<Object>());
    }

    /** Runs the query with the values bound to its placeholders in order. */
    void execute(tcDataBase database, String query, List<Object> values) throws tcDataAccessException {
        execute(database, query, values, 0);
    }

    /** The same, failing when the query takes more than the seconds given (0: no limit). */
    void execute(tcDataBase database, String query, List<Object> values, int timeoutSeconds) throws tcDataAccessException {
        this.database = database;
        rows.clear();
        columns.clear();
        types.clear();
        row = 0;
        try (Connection conn = database.getConnection(); PreparedStatement stmt = conn.prepareStatement(query)) {
            stmt.setQueryTimeout(timeoutSeconds);
            for (int i = 0; i < values.size(); i++) {
                stmt.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = stmt.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                for (int c = 1; c <= md.getColumnCount(); c++) {
                    columns.add(md.getColumnLabel(c).toUpperCase());
                    types.add(md.getColumnType(c));
                }
                while (rs.next()) {
                    Map<String, Object> r = new HashMap<String, Object>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        r.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
                    }
                    rows.add(r);
                }
            }
        } catch (SQLException e) {
            throw new tcDataAccessException(e.getMessage(), e);
        }
    }

    public boolean isEmpty() {
        return getRowCount() == 0;
    }

    public int getRowCount() {
        return rows.size();
    }

    public void goToRow(int index) throws tcDataSetException {
        if (index < 0 || index >= rows.size()) {
            throw new tcDataSetException("No row " + index);
        }
        row = index;
    }

    private Object get(String column) throws tcDataSetException {
        if (row >= rows.size() || !rows.get(row).containsKey(column.toUpperCase())) {
            throw new tcDataSetException("No column " + column);
        }
        return rows.get(row).get(column.toUpperCase());
    }

    public String getString(String column) throws tcDataSetException {
        Object value = get(column);
        return value == null ? null : value.toString();
    }

    public long getLong(String column) throws tcDataSetException {
        Object value = get(column);
        return value == null ? 0L : ((Number) value).longValue();
    }

    public int getInt(String column) throws tcDataSetException {
        return (int) getLong(column);
    }

    public byte[] getByteArray(String column) throws tcDataSetException {
        return (byte[]) get(column);
    }

    /** "Date" for a date or timestamp column of that name, else the column's SQL type name. */
    public String getColumnDataType(tcDataBase database, String column) throws tcDataSetException {
        try (Connection conn = database.getConnection();
                ResultSet rs = conn.getMetaData().getColumns(null, null, null, column.toUpperCase())) {
            if (!rs.next()) {
                throw new tcDataSetException("No column " + column);
            }
            String type = rs.getString("TYPE_NAME");
            return type.startsWith("DATE") || type.startsWith("TIMESTAMP") ? "Date" : type;
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage(), e);
        }
    }

    /** The result's column labels, comma-separated. */
    public String getColumnNames() {
        return String.join(",", columns);
    }

    /** The value at the current row as SQL text: a quoted string, a number, or null. */
    public String getSqlText(String column) throws tcDataSetException {
        Object value = get(column);
        return value == null ? null : value instanceof Number ? value.toString() : "'" + value.toString().replace("'", "''") + "'";
    }

    /** Whether the user form (SDK "USR") marks the column as encrypted (SDC_ENCRYPTED "1"). */
    public boolean isEncrypted(String column) throws tcDataSetException {
        try (Connection conn = database.getConnection(); PreparedStatement stmt = conn.prepareStatement(
                "SELECT SDC.SDC_ENCRYPTED FROM SDC JOIN SDK ON SDK.SDK_KEY = SDC.SDK_KEY"
                        + " WHERE SDK.SDK_NAME = 'USR' AND UPPER(SDC.SDC_NAME) = ?")) {
            stmt.setString(1, column.toUpperCase());
            try (ResultSet rs = stmt.executeQuery()) {
                return rs.next() && "1".equals(rs.getString(1));
            }
        } catch (SQLException e) {
            throw new tcDataSetException(e.getMessage(), e);
        }
    }

    /** True for a flag column holding 1 (or true, or "1"). */
    public boolean getBoolean(String column) throws tcDataSetException {
        Object value = get(column);
        return value instanceof Boolean ? (Boolean) value : value != null && "1".equals(value.toString().trim());
    }

    public int getColumnCount() {
        return columns.size();
    }

    public String getColumnName(int index) {
        return columns.get(index);
    }

    /** The value of the column at that index at the current row, as text. */
    public String getDisplayText(int index) throws tcDataSetException {
        return getString(columns.get(index));
    }

    /** The engine's type code of a result column: 4 for a date or timestamp, else 0 (text). */
    public int getDataType(String column) {
        int type = types.get(columns.indexOf(column.toUpperCase()));
        return type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP
                || type == java.sql.Types.TIMESTAMP_WITH_TIMEZONE ? 4 : 0;
    }

    public boolean hasColumn(String column) throws tcDataSetException {
        return columns.contains(column.toUpperCase());
    }

    public boolean isNull(String column) throws tcDataSetException {
        return get(column) == null;
    }

    /** Makes the values the one row of the data set. */
    void setRow(Map<String, Object> values) {
        rows.clear();
        columns.clear();
        types.clear();
        row = 0;
        Map<String, Object> r = new HashMap<String, Object>();
        for (Map.Entry<String, Object> v : values.entrySet()) {
            columns.add(v.getKey().toUpperCase());
            types.add(v.getValue() instanceof java.util.Date ? java.sql.Types.TIMESTAMP : java.sql.Types.VARCHAR);
            r.put(v.getKey().toUpperCase(), v.getValue());
        }
        rows.add(r);
    }

    /** The values of the current row, none when there is no row. */
    Map<String, Object> getRow() {
        return row < rows.size() ? rows.get(row) : new HashMap<String, Object>();
    }
}
