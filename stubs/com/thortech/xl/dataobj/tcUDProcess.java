/*
 * Stand-in for the legacy engine's data object of a process form row: a row of the form's table
 * (key <form>_KEY) under the account's process instance (ORC_KEY); saving it sends the values to
 * the target's connector as a change of the account of that process instance. Audited, it tells
 * whether reconciliation changed it, whether it is a child-table row and whether it is deleted.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import targetsystem.TargetConnector;

public class tcUDProcess extends tcTableDataObj {

    private final String orcKey;

    public tcUDProcess(tcDataBase database, String formName, String orcKey, String keyName, String keyValue,
            String[] foreignKeyNames, String[] foreignKeyValues, byte[] rowVersion) {
        super(database, formName, keyName, keyValue, "ORC_KEY", keyValue == null ? orcKey : null);
        this.orcKey = orcKey;
    }

    public void setReconciliationFlag(boolean reconciliation) {
        flag("reconciliation", reconciliation);
    }

    public void setChildTableFlag(boolean child) {
        flag("childTable", child);
    }

    public void setDeletingFlagForAudit() {
        flag("deleting", true);
    }

    @Override
    public boolean save() {
        if (!super.save()) {
            return false;
        }
        try (Connection conn = database.getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT OIU_KEY FROM OIU WHERE ORC_KEY = ?")) {
            ps.setLong(1, Long.parseLong(orcKey));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    TargetConnector.send("MODIFY", rs.getString(1), values);
                }
            }
        } catch (SQLException e) {
            return false;
        }
        return true;
    }
}
