/*
 * Stand-in for the legacy engine's prepared statement: a query with bound values whose rows land
 * in a data set.
 */
package com.thortech.xl.dataobj;

import java.util.ArrayList;
import java.util.List;

import com.thortech.xl.orb.dataaccess.tcDataAccessException;

public class PreparedStatementUtil {

    private tcDataBase database;
    private String statement;
    private final List<Object> values = new ArrayList<Object>();
    private final tcDataSet dataSet = new tcDataSet();
    private String keyColumn;
    private int rowsUpdated;
    private int generatedKey;

    public void setStatement(tcDataBase database, String statement) {
        this.database = database;
        this.statement = statement;
        values.clear();
        keyColumn = null;
        rowsUpdated = 0;
    }

    public void setLong(int index, long value) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    public void setString(int index, String value) {
        set(index, value);
    }

    public void setInt(int index, int value) {
        set(index, value);
    }

    public void setDate(int index, java.sql.Date value) {
        set(index, value);
    }

    /** The key column at that place is left to the database, which generates it. */
    public void setPrimaryKey(int index, String column) {
        keyColumn = column;
        set(index, null);
    }

    private void set(int index, Object value) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    public void executeUpdate() throws tcDataAccessException {
        String sql = statement;
        List<Object> bound = new ArrayList<Object>(values);
        if (keyColumn != null) {
            // the insert names the key column first; it is dropped so that the database fills it
            int at = values.indexOf(null);
            bound.remove(at);
            sql = sql.replaceFirst("(?i)\\(\\s*" + keyColumn + "\\s*,", "(").replaceFirst("\\(\\s*\\?\\s*,", "(");
        }
        try (java.sql.Connection conn = database.getConnection();
             java.sql.PreparedStatement ps = keyColumn == null ? conn.prepareStatement(sql)
                     : conn.prepareStatement(sql, new String[] { keyColumn.toUpperCase() })) {
            for (int i = 0; i < bound.size(); i++) {
                ps.setObject(i + 1, bound.get(i));
            }
            rowsUpdated = ps.executeUpdate();
            if (keyColumn != null) {
                try (java.sql.ResultSet rs = ps.getGeneratedKeys()) {
                    generatedKey = rs.next() ? rs.getInt(1) : 0;
                }
            }
        } catch (java.sql.SQLException e) {
            throw new tcDataAccessException(e.getMessage(), e);
        }
    }

    public int getRowsUpdated() {
        return rowsUpdated;
    }

    public int getGeneratedPrimaryKey() {
        return generatedKey;
    }

    public void execute() throws tcDataAccessException {
        dataSet.execute(database, statement, values);
    }

    /** Runs the query, failing when it takes more than the seconds given. */
    public void execute(int timeoutSeconds) throws tcDataAccessException {
        dataSet.execute(database, statement, values, timeoutSeconds);
    }

    public tcDataSet getDataSet() {
        return dataSet;
    }
}
