/*
 * Stand-in for the legacy engine's IT resource instance API: instances are SVR rows, found by the
 * attributes "IT Resources.Key" (SVR_KEY) and "IT Resources.Name" (SVR_NAME).
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;

import oracle.iam.platform.Platform;

public class tcITResourceInstanceOperations implements tcITResourceInstanceOperationsIntf {

    private static final Map<String, String> COLUMNS = new LinkedHashMap<String, String>();
    static {
        COLUMNS.put("IT Resources.Key", "SVR_KEY");
        COLUMNS.put("IT Resources.Name", "SVR_NAME");
    }

    public tcResultSet findITResourceInstances(Map filter) throws tcAPIException {
        StringBuilder sql = new StringBuilder("SELECT SVR_KEY, SVR_NAME FROM SVR WHERE 1 = 1");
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
        List<String[]> rows = new ArrayList<String[]>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql.append(" ORDER BY SVR_KEY").toString())) {
            for (int i = 0; i < values.size(); i++) {
                ps.setObject(i + 1, values.get(i));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    rows.add(new String[] { rs.getString(1), rs.getString(2) });
                }
            }
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
        return new Rows(COLUMNS.keySet().toArray(new String[0]), rows);
    }

    /** The found rows, read at the current row. */
    static final class Rows implements tcResultSet {
        private final String[] columns;
        private final List<String[]> rows;
        private int row;

        Rows(String[] columns, List<String[]> rows) {
            this.columns = columns;
            this.rows = rows;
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
                if (columns[i].equals(column)) {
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
}
