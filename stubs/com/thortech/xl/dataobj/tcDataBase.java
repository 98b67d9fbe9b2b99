/*
 * Stand-in for the legacy engine's database handle: statements run on a connection of the
 * platform's operational data source, so that they join the running transaction.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.SQLException;

import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;

public class tcDataBase {

    public Connection getConnection() throws SQLException {
        return Platform.getOperationalDS().getConnection();
    }

    /** The key of the user this handle works for: the signed-in user. */
    public String getUser() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        return key == null ? null : key.toString();
    }

    public String getDatabaseProductName() throws tcDataAccessException {
        try (Connection conn = getConnection()) {
            return conn.getMetaData().getDatabaseProductName();
        } catch (SQLException e) {
            throw new tcDataAccessException(e.getMessage(), e);
        }
    }
}
