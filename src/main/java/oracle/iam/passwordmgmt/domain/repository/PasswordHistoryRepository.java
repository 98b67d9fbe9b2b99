package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

/**
 * The passwords that users had, encrypted, in table USR_PWD_HISTORY.
 */
public class PasswordHistoryRepository {

    public void add(String userKey, String password, Timestamp createDate) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "INSERT INTO USR_PWD_HISTORY (USR_KEY, UPH_PASSWORD, UPH_DATE) VALUES (?, ?, ?)")) {
            ps.setLong(1, Long.parseLong(userKey));
            ps.setString(2, CryptoUtil.encrypt(password, "DBSecretKey", "UTF-8"));
            ps.setTimestamp(3, createDate);
            ps.executeUpdate();
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /** Whether the password is one of the user's last count passwords. */
    public boolean isInHistory(String userKey, String password, int count) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT UPH_PASSWORD FROM USR_PWD_HISTORY WHERE USR_KEY = ? ORDER BY UPH_KEY DESC")) {
            ps.setLong(1, Long.parseLong(userKey));
            ps.setMaxRows(count);
            String encrypted = CryptoUtil.encrypt(password, "DBSecretKey", "UTF-8");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (encrypted.equals(rs.getString(1))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        } catch (Exception e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
