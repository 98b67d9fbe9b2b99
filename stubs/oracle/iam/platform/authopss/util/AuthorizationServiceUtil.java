/*
 * Stand-in for the authorization service's helpers: whether a user (by key) holds the seeded
 * administrators role, read from the database.
 */
package oracle.iam.platform.authopss.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

public final class AuthorizationServiceUtil {

    private AuthorizationServiceUtil() {
    }

    public static boolean subjectHasSysAdminRole(String userKey) {
        if (userKey == null) {
            return false;
        }
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT 1 FROM USG JOIN UGP ON UGP.UGP_KEY = USG.UGP_KEY WHERE USG.USR_KEY = ? AND UGP.UGP_NAME = ?")) {
            ps.setString(1, userKey);
            ps.setString(2, "SYSTEM ADMINISTRATORS");
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
