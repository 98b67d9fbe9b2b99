/*
 * Reads users from table USR over the platform's operational data source into UserInfo objects
 * keyed by the user-management attribute ids. The one-argument getUserInfo delegates to the login
 * form; getUserAndManagerInfo first loads the user that way, then runs a second query that joins
 * USR to itself on the manager key to add e-mail addresses and the manager's login. Each query
 * opens its own connection and turns SQLException into SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.passwordmgmt.vo.UserInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Users from table USR.
 */
public class DBUserRepository implements UserRepository {

    @Override
    public UserInfo getUserInfo(String userLogin) {
        return getUserInfo(userLogin, true);
    }

    @Override
    public UserInfo getUserInfo(String userID, boolean isUserLogin) {
        // Example: with isUserLogin true the clause reads UPPER(USR_LOGIN) = UPPER(?), so login
        // jdoe finds a row stored as JDOE; with false the id is compared with USR_KEY as given.
        String sql = "SELECT USR_KEY, USR_LOGIN, USR_FIRST_NAME, USR_LAST_NAME, ACT_KEY FROM USR WHERE "
                + (isUserLogin ? "UPPER(USR_LOGIN) = UPPER(?)" : "USR_KEY = ?");
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // Both forms bind the id as a string.
            ps.setString(1, userID);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    // No matching row gives null rather than an exception, which
                    // getUserAndManagerInfo checks for.
                    return null;
                }
                Map<String, Object> attributes = new HashMap<String, Object>();
                attributes.put(AttributeName.USER_KEY.getId(), rs.getString(1));
                attributes.put(AttributeName.USER_LOGIN.getId(), rs.getString(2));
                attributes.put(AttributeName.FIRSTNAME.getId(), rs.getString(3));
                attributes.put(AttributeName.LASTNAME.getId(), rs.getString(4));
                // The organization key is kept as the driver's own object type;
                // PasswordPolicyDeterminer reads it through toString, so either a number or a
                // string works there.
                attributes.put(AttributeName.USER_ORGANIZATION.getId(), rs.getObject(5));
                return new UserInfo(attributes);
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    @Override
    public UserInfo getUserAndManagerInfo(String userLogin) {
        UserInfo info = getUserInfo(userLogin, true);
        if (info == null) {
            return null;
        }
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT U.USR_EMAIL, M.USR_LOGIN, M.USR_EMAIL FROM USR U"
                     + " LEFT JOIN USR M ON M.USR_KEY = U.USR_MANAGER_KEY WHERE U.USR_KEY = ?")) {
            // The key that getUserInfo stored as a string is parsed back to a long for binding.
            ps.setLong(1, Long.parseLong(info.getUserKey()));
            try (ResultSet rs = ps.executeQuery()) {
                // The user was just found by getUserInfo, so one row is expected here.
                rs.next();
                info.setUserEmailID(rs.getString(1));
                info.setManagerLoginID(rs.getString(2));
                info.setManagerEmailID(rs.getString(3));
                return info;
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
