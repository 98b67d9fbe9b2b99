/*
 * Stand-in for the legacy engine's choice of the user that a resource object's reconciliation
 * events go to: a member of the object's administrator groups (OBA rows, each with its priority,
 * 1 the highest), the one with the fewest events assigned (RECON_EVENTS.USR_KEY), or one of the
 * group of the highest priority. None found: an error.
 */
package com.thortech.xl.dataobj.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import com.thortech.xl.dataobj.tcDataBase;

public class tcGroupUserChoiceUtil {

    private static final String LEAST_LOAD = "SELECT USG.USR_KEY FROM OBA JOIN USG ON USG.UGP_KEY = OBA.UGP_KEY WHERE OBA.OBJ_KEY = ?"
            + " ORDER BY (SELECT COUNT(*) FROM RECON_EVENTS RE WHERE RE.USR_KEY = USG.USR_KEY), USG.USR_KEY";
    private static final String HIGHEST_PRIORITY = "SELECT USG.USR_KEY FROM OBA JOIN USG ON USG.UGP_KEY = OBA.UGP_KEY"
            + " WHERE OBA.OBJ_KEY = ? ORDER BY OBA.OBA_PRIORITY, USG.USR_KEY";

    private final tcDataBase database;

    public tcGroupUserChoiceUtil(tcDataBase database) {
        this.database = database;
    }

    public String getAdminWithLeastReconciliationLoad(String objKey) throws Exception {
        return first(LEAST_LOAD, objKey);
    }

    public String getAuthorizerWithLeastReconciliationLoad(String objKey) throws Exception {
        return first(LEAST_LOAD, objKey);
    }

    public String getAuthorizerWithHighestPriority(String objKey) throws Exception {
        return first(HIGHEST_PRIORITY, objKey);
    }

    private String first(String sql, String objKey) throws Exception {
        try (Connection conn = database.getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, Long.parseLong(objKey));
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    throw new Exception("No administrator of resource object " + objKey);
                }
                return rs.getString(1);
            }
        }
    }
}
