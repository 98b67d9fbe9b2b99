/*
 * Stand-in for the legacy engine's data object of a role grant (a USG row): the user, the role,
 * the row version and the values set; notifyAuditor hands the change to the audit engine.
 */
package com.thortech.xl.dataobj;

import java.util.LinkedHashMap;
import java.util.Map;

import com.thortech.xl.audit.engine.AuditEngine;

public class tcUSG {

    private final tcDataBase database;
    private final String userKey;
    private final String roleKey;
    private final byte[] rowVersion;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public tcUSG(tcDataBase database, String userKey, String roleKey, byte[] rowVersion) {
        this.database = database;
        this.userKey = userKey;
        this.roleKey = roleKey;
        this.rowVersion = rowVersion;
    }

    public void setLong(String column, long value) {
        values.put(column, value);
    }

    /** Records the change (INSERT, UPDATE, DELETE) of this grant in the audit engine's transaction. */
    public void notifyAuditor(String operation) {
        values.put("usr_key", userKey);
        values.put("ugp_key", roleKey);
        values.put("rowver", new String(rowVersion));
        AuditEngine.getAuditEngine(database).record("USG", operation, values);
    }
}
