/*
 * Stand-in for the legacy engine's data object of an account, a row of table OIU (key oiu_key):
 * disabling, enabling and revoking it give it its resource object's status row (OST) of that
 * name and send the operation to the target's connector. A reconciliation event's change of it is
 * audited with the event's key.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.thortech.xl.orb.dataaccess.tcError;

import targetsystem.TargetConnector;

public class tcOIU extends tcTableDataObj {

    public tcOIU(tcDataBase database, String oiuKey, byte[] rowVersion) {
        super(database, "OIU", "OIU_KEY", oiuKey, null, null);
    }

    public void setReconciliationEvent(boolean reconciliation) {
        flag("reconciliation", reconciliation);
    }

    public void setReconciliationEventKey(String eventKey) {
        flag("reconEventKey", eventKey);
    }

    public boolean disableObjectInstance() {
        return changeStatus("Disabled", "DISABLE");
    }

    public boolean enableObjectInstance() {
        return changeStatus("Enabled", "ENABLE");
    }

    public boolean revokeObjectInstance() {
        return changeStatus("Revoked", "REVOKE");
    }

    private boolean changeStatus(String status, String operation) {
        String ostKey = statusKey(database, getString("OIU_KEY"), status);
        if (ostKey == null) {
            errors.clear();
            errors.add(new tcError("DOBJ.NO_STATUS", "E", "No status " + status + " for account " + getString("OIU_KEY")));
            return false;
        }
        setLong("OST_KEY", Long.parseLong(ostKey));
        if (!save()) {
            return false;
        }
        TargetConnector.send(operation, getString("OIU_KEY"), null);
        return true;
    }

    /** The key of the status row of that name of the account's resource object. */
    static String statusKey(tcDataBase database, String oiuKey, String status) {
        try (Connection conn = database.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT OST.OST_KEY FROM OIU JOIN OST ON OST.OBJ_KEY = OIU.OBJ_KEY WHERE OIU.OIU_KEY = ? AND OST.OST_STATUS = ?")) {
            ps.setLong(1, Long.parseLong(oiuKey));
            ps.setString(2, status);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            return null;
        }
    }
}
