/*
 * Stand-in for the legacy engine's data object that provisions a resource object to a user: a new
 * one makes the account's process instance (an ORC row) and its account (an OIU row of the user
 * and the object, with the object's status row "Provisioned") and sends the creation to the
 * target's connector; a known one saves the account's changed columns.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.thortech.xl.orb.dataaccess.tcError;

import targetsystem.TargetConnector;

public class tcUserProvisionObject extends tcTableRow {

    private String orcKey;

    public tcUserProvisionObject(tcDataBase database, String obiKey, String oiuKey, String objKey, String usrKey,
            byte[] obiRowVersion, byte[] oiuRowVersion) {
        super(database, "OIU", "OIU_KEY", oiuKey, "USR_KEY", usrKey);
        if (oiuKey == null) {
            setLong("OBJ_KEY", Long.parseLong(objKey));
        }
    }

    /** The same, for an account that a request (of that key) asked for; the request key is not kept. */
    public tcUserProvisionObject(tcDataBase database, String obiKey, String oiuKey, String objKey, String usrKey,
            byte[] obiRowVersion, byte[] oiuRowVersion, long requestKey) {
        this(database, obiKey, oiuKey, objKey, usrKey, obiRowVersion, oiuRowVersion);
    }

    @Override
    public boolean save() {
        if (getString("OIU_KEY") != null) {
            return super.save();
        }
        errors.clear();
        try (Connection conn = database.getConnection();
             PreparedStatement orc = conn.prepareStatement("INSERT INTO ORC (USR_KEY, ORC_STATUS) VALUES (?, ?)",
                 new String[] { "ORC_KEY" });
             PreparedStatement ost = conn.prepareStatement("SELECT OST_KEY FROM OST WHERE OBJ_KEY = ? AND OST_STATUS = ?")) {
            ost.setLong(1, Long.parseLong(getString("OBJ_KEY")));
            ost.setString(2, "Provisioned");
            try (ResultSet rs = ost.executeQuery()) {
                if (!rs.next()) {
                    errors.add(new tcError("DOBJ.NO_STATUS", "E", "No status Provisioned for object " + getString("OBJ_KEY")));
                    return false;
                }
                setLong("OST_KEY", rs.getLong(1));
            }
            orc.setLong(1, Long.parseLong(getString("USR_KEY")));
            orc.setString(2, "C");
            orc.executeUpdate();
            try (ResultSet rs = orc.getGeneratedKeys()) {
                rs.next();
                orcKey = rs.getString(1);
            }
        } catch (SQLException e) {
            errors.add(new tcError("DOBJ.SQL_ERROR", "E", e.getMessage()));
            return false;
        }
        setLong("ORC_KEY", Long.parseLong(orcKey));
        if (!super.save()) {
            return false;
        }
        TargetConnector.send("CREATE", getString("OIU_KEY"), values);
        return true;
    }

    /** The key of the process instance of the account (of table OIU) made by saving. */
    public String getOrcKey(String table) {
        return orcKey;
    }
}
