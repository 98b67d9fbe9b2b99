/*
 * Stand-in for the legacy engine's result set: rows of named columns, read at the current row.
 */
package Thor.API;

import java.sql.Timestamp;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcColumnNotFoundException;

public interface tcResultSet {

    int getRowCount() throws tcAPIException;

    boolean isEmpty() throws tcAPIException;

    String[] getColumnNames() throws tcAPIException;

    void goToRow(int row) throws tcAPIException;

    String getStringValue(String column) throws tcAPIException, tcColumnNotFoundException;

    Timestamp getTimestamp(String column) throws tcAPIException, tcColumnNotFoundException;

    default long getLongValue(String column) throws tcAPIException, tcColumnNotFoundException {
        return Long.parseLong(getStringValue(column));
    }
}
