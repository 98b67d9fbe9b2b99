package oracle.iam.identity.usermgmt.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Makes a login for a user who has none: the e-mail address, else first name and last name joined
 * by a dot (the last name alone without a first name), followed by the lowest number that makes it
 * a login no user has (logins compared without case).
 */
public final class UserNameGenerationUtil {

    private static final UserNameGenerationUtil INSTANCE = new UserNameGenerationUtil();

    private UserNameGenerationUtil() {
    }

    public static UserNameGenerationUtil getInstance() {
        return INSTANCE;
    }

    public String generateUserName(Map<String, String> userData) {
        String email = userData.get(AttributeName.EMAIL.getId());
        String first = userData.get(AttributeName.FIRSTNAME.getId());
        String name = email != null ? email
                : (first == null ? "" : first + ".") + userData.get(AttributeName.LASTNAME.getId());
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT COUNT(*) FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?)")) {
            String login = name;
            for (int n = 1; taken(ps, login); n++) {
                login = name + n;
            }
            return login;
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    private static boolean taken(PreparedStatement ps, String login) throws SQLException {
        ps.setString(1, login);
        try (ResultSet rs = ps.executeQuery()) {
            return rs.next() && rs.getInt(1) > 0;
        }
    }
}
