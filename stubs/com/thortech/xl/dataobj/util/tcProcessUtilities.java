/*
 * Stand-in for the legacy engine's process utilities: enabling, disabling or cancelling a process
 * instance sets the status of its ORC row.
 */
package com.thortech.xl.dataobj.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import com.thortech.xl.dataobj.tcDataBase;

public class tcProcessUtilities {

    private final tcDataBase database;

    public tcProcessUtilities(tcDataBase database) {
        this.database = database;
    }

    public boolean enableProcess(String orcKey) {
        return setStatus(orcKey, "C") == 1;
    }

    public boolean disableProcess(String orcKey) {
        return setStatus(orcKey, "D") == 1;
    }

    /** The number of process instances cancelled, -1 on a database error. */
    public int cancelORC(String orcKey) {
        return setStatus(orcKey, "X");
    }

    private int setStatus(String orcKey, String status) {
        try (Connection conn = database.getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE ORC SET ORC_STATUS = ? WHERE ORC_KEY = ?")) {
            ps.setString(1, status);
            ps.setLong(2, Long.parseLong(orcKey));
            return ps.executeUpdate();
        } catch (SQLException e) {
            return -1;
        }
    }
}
