/*
 * Stores and checks users' former passwords as hashes in USR_PWD_HISTORY. add writes an entry
 * whose hash the caller has already made; isInHistory hashes the candidate with PasswordHasher,
 * passing the user key as second argument, and compares it with the user's newest stored hashes. A
 * match therefore needs the stored hash to have been made the same way with the same key. SQL
 * errors become SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.domain.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.domain.history.PasswordHistoryEntry;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * The passwords that users had, as hashes, in table USR_PWD_HISTORY.
 */
public class PasswordHistoryRepository {

    public void add(PasswordHistoryEntry entry) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "INSERT INTO USR_PWD_HISTORY (USR_KEY, UPH_PASSWORD, UPH_DATE) VALUES (?, ?, ?)")) {
            // The user key must be a decimal string; anything else throws NumberFormatException
            // before the insert runs.
            ps.setLong(1, Long.parseLong(entry.getUserKey()));
            ps.setString(2, entry.getPasswordHash());
            ps.setTimestamp(3, entry.getCreateDate());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /** Whether the password is one of the user's last count passwords. */
    public boolean isInHistory(String userKey, String password, int count) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "SELECT UPH_PASSWORD FROM USR_PWD_HISTORY WHERE USR_KEY = ? ORDER BY UPH_KEY DESC")) {
            ps.setLong(1, Long.parseLong(userKey));
            // Rows come newest first by UPH_KEY, so the limit keeps the latest ones: count 3
            // compares only the three most recent hashes. JDBC reads a limit of 0 as no limit, so
            // count 0 compares every stored row.
            ps.setMaxRows(count);
            String hash = new PasswordHasher().hash(password, userKey);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (hash.equals(rs.getString(1))) {
                        return true;
                    }
                }
            }
            return false;
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }
}
