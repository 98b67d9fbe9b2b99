/*
 * Stand-in for the legacy engine's segregation-of-duties helper: no SoD server is reached; an
 * account (process instance) that exists gets a holder, and the accounts sent for a check are
 * kept in this JVM.
 */
package com.thortech.xl.dataobj.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import Thor.API.Exceptions.tcAPIException;

import com.thortech.xl.dataobj.tcDataBase;

public class SODUtils {

    private static final List<Long> CHECKED = Collections.synchronizedList(new ArrayList<Long>());

    private final tcDataBase database;

    public SODUtils(tcDataBase database, tcDataBase readDatabase) {
        this.database = database;
    }

    /** Whether the account's process instance exists to hold a check. */
    public boolean createHolderInstance(Long orcKey) throws tcAPIException {
        try (Connection conn = database.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT ORC_KEY FROM ORC WHERE ORC_KEY = ?")) {
            ps.setLong(1, orcKey);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage());
        }
    }

    public void createSODCheckerInstance(long orcKey) throws tcAPIException {
        CHECKED.add(orcKey);
    }
}
