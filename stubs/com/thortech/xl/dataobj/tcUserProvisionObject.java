/*
 * Stand-in for the legacy engine's data object that provisions a resource object to a user: a new
 * one makes the account's process instance (an ORC row) and its account (an OIU row of the user
 * and the object, with the object's status row "Provisioned") and sends the creation to the
 * target's connector; an account that a policy gives (POL_KEY set) then gets its object's form row
 * under the new process instance from the policy's form data (POF); a known one saves the account's
 * changed columns.
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

import com.thortech.xl.orb.dataaccess.tcError;

import oracle.iam.accesspolicy.impl.util.AccessPolicyUtil;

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
        return getString("POL_KEY") == null || savePolicyForm();
    }

    /** Writes the form data that the policy gives the object into a new form row of the process instance. */
    private boolean savePolicyForm() {
        tcUDProcess form = null;
        try (Connection conn = database.getConnection();
             PreparedStatement pof = conn.prepareStatement(AccessPolicyUtil.getQuery("GET_POLICY_FORM_DATA"))) {
            pof.setLong(1, Long.parseLong(getString("POL_KEY")));
            pof.setLong(2, Long.parseLong(getString("OBJ_KEY")));
            try (ResultSet rs = pof.executeQuery()) {
                while (rs.next()) {
                    if (form == null) {
                        form = new tcUDProcess(database, rs.getString(1), orcKey, rs.getString(1) + "_KEY", null, null, null, null);
                    }
                    form.setString(rs.getString(2), rs.getString(3));
                }
            }
        } catch (SQLException e) {
            errors.add(new tcError("DOBJ.SQL_ERROR", "E", e.getMessage()));
            return false;
        }
        if (form != null && !form.save()) {
            errors.addAll(Arrays.asList(form.getErrors()));
            return false;
        }
        return true;
    }

    /** The key of the process instance of the account (of table OIU) made by saving. */
    public String getOrcKey(String table) {
        return orcKey;
    }
}
