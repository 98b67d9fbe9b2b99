/*
 * Stand-in for the legacy engine's data object of a form field definition, a row of table SDC
 * (key sdc_key) under its form, an SDK row whose name is the table that holds the field's column.
 * Saving a new field adds its column sdc_name to that table (of the SQL type of sdc_variant_type
 * and sdc_sql_length), saving a known one changes the column's type, deleting one drops the
 * column and the field's properties (SDP rows). A column name other than a letter followed by
 * letters, digits and underscores is refused (DOBJ.CONTAINS_INVALID_CHARS).
 */
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.thortech.xl.orb.dataaccess.tcError;

public class tcSDC extends tcTableRow {

    public tcSDC(tcDataBase database, String sdcKey, String sdkKey, byte[] rowVersion) {
        super(database, "SDC", "sdc_key", sdcKey, "sdk_key", sdkKey);
    }

    @Override
    public boolean save() {
        String name = getString("sdc_name");
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            errors.clear();
            errors.add(new tcError("DOBJ.CONTAINS_INVALID_CHARS", "E", "Invalid characters in the field name " + name));
            return false;
        }
        String type = getString("sdc_variant_type");
        String length = getString("sdc_sql_length");
        String sqlType = "String".equals(type) ? "VARCHAR(" + length + ")" : "boolean".equals(type) ? "VARCHAR(1)"
                : "int".equals(type) || "long".equals(type) ? "NUMBER(19)" : "double".equals(type) ? "FLOAT"
                : "Date".equals(type) ? "TIMESTAMP" : null;
        boolean added = getString("sdc_key") == null;
        return super.save()
                && ddl(getString("sdk_key"), null, (added ? " ADD COLUMN " : " MODIFY ") + name + " " + sqlType);
    }

    @Override
    public boolean delete() {
        String key = getString("sdc_key");
        String[] field = new String[2];
        try (Connection conn = database.getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT SDC.SDC_NAME, SDK.SDK_NAME FROM SDC JOIN SDK ON SDK.SDK_KEY = SDC.SDK_KEY WHERE SDC.SDC_KEY = ?");
             PreparedStatement sdp = conn.prepareStatement("DELETE FROM SDP WHERE SDC_KEY = ?")) {
            ps.setLong(1, Long.parseLong(key));
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    field[0] = rs.getString(1);
                    field[1] = rs.getString(2);
                }
            }
            sdp.setLong(1, Long.parseLong(key));
            sdp.executeUpdate();
        } catch (SQLException e) {
            errors.add(new tcError("DOBJ.SQL_ERROR", "E", e.getMessage()));
            return false;
        }
        return super.delete() && (field[0] == null || ddl(null, field[1], " DROP COLUMN IF EXISTS " + field[0]));
    }

    /** ALTER TABLE table change, on the table given or else the one that the form (SDK row) names. */
    private boolean ddl(String sdkKey, String table, String change) {
        try (Connection conn = database.getConnection(); PreparedStatement ps = conn.prepareStatement(
                "SELECT SDK_NAME FROM SDK WHERE SDK_KEY = ?")) {
            if (table == null) {
                ps.setLong(1, Long.parseLong(sdkKey));
                try (ResultSet rs = ps.executeQuery()) {
                    table = rs.next() ? rs.getString(1) : null;
                }
            }
            conn.createStatement().execute("ALTER TABLE " + table + change);
            return true;
        } catch (SQLException e) {
            errors.add(new tcError("DOBJ.SQL_ERROR", "E", e.getMessage()));
            return false;
        }
    }
}
