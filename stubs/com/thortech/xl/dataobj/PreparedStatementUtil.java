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

    public void setStatement(tcDataBase database, String statement) {
        this.database = database;
        this.statement = statement;
        values.clear();
    }

    public void setLong(int index, long value) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    public void setString(int index, String value) {
        while (values.size() < index) {
            values.add(null);
        }
        values.set(index - 1, value);
    }

    public void execute() throws tcDataAccessException {
        dataSet.execute(database, statement, values);
    }

    public tcDataSet getDataSet() {
        return dataSet;
    }
}
