/*
 * Stand-in for the legacy engine's result set as its APIs answer it: rows of named columns, read
 * at the current row (the first until another is chosen).
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;

import oracle.iam.platform.Platform;

class ResultRows implements tcResultSet {
    private final String[] columns;
    private final List<String[]> rows;
    private int row;

    ResultRows(String[] columns, List<String[]> rows) {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * The rows of the table whose columns have the values that the filter gives the attributes (attribute name to
     * column, the first the key column, by which they are ordered), named by the attributes.
     */
    static ResultRows find(Map<String, String> columns, String table, Map<?, ?> filter) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT ").append(String.join(", ", columns.values()))
            .append(" FROM ").append(table).append(" WHERE 1 = 1");
        List<Object> values = new ArrayList<Object>();
        for (Map.Entry<?, ?> attribute : filter.entrySet()) {
            String column = columns.get(attribute.getKey());
            if (column == null) {
                throw new tcAPIException("Unknown attribute " + attribute.getKey(), "Unknown attribute " + attribute.getKey());
            }
            sql.append(" AND ").append(column).append(" = ?");
            values.add(attribute.getValue());
        }
        sql.append(" ORDER BY ").append(columns.values().iterator().next());
        return query(columns.keySet().toArray(new String[0]), sql.toString(), values.toArray());
    }

    /** The rows of the query with the values bound, its columns named as given (null: as the query names them). */
    static ResultRows query(String[] names, String sql, Object... values) throws tcAPIException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                int count = rs.getMetaData().getColumnCount();
                if (names == null) {
                    names = new String[count];
                    for (int i = 0; i < count; i++) {
                        names[i] = rs.getMetaData().getColumnLabel(i + 1);
                    }
                }
                List<String[]> rows = new ArrayList<String[]>();
                while (rs.next()) {
                    String[] row = new String[count];
                    for (int i = 0; i < count; i++) {
                        row[i] = rs.getString(i + 1);
                    }
                    rows.add(row);
                }
                return new ResultRows(names, rows);
            }
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    public int getRowCount() {
        return rows.size();
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }

    public String[] getColumnNames() {
        return columns.clone();
    }

    public void goToRow(int row) throws tcAPIException {
        if (row < 0 || row >= rows.size()) {
            throw new tcAPIException("No row " + row, "No row " + row);
        }
        this.row = row;
    }

    public String getStringValue(String column) throws tcAPIException, tcColumnNotFoundException {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].equalsIgnoreCase(column)) {
                if (row >= rows.size()) {
                    throw new tcAPIException("No row " + row, "No row " + row);
                }
                return rows.get(row)[i];
            }
        }
        throw new tcColumnNotFoundException(column);
    }

    public Timestamp getTimestamp(String column) throws tcAPIException, tcColumnNotFoundException {
        String value = getStringValue(column);
        return value == null ? null : Timestamp.valueOf(value);
    }
}
