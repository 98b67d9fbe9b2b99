/*
 * Stand-in for the legacy engine's lookup API: lookup codes are LKU rows (LKU_TYPE_STRING_KEY), their
 * values LKV rows (encoded, decoded, language, country) of the code's LKU_KEY.
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcDuplicateLookupCodeException;
import Thor.API.Exceptions.tcInvalidLookupException;

import oracle.iam.platform.Platform;

/**
 * Each method resolves the code to its LKU_KEY with key on the same connection, where null means
 * no such code, before it inserts or reads LKV rows.
 */
public class tcLookupOperations implements tcLookupOperationsIntf {

    public void addLookupCode(String lookupCode) throws tcAPIException, tcDuplicateLookupCodeException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO LKU (LKU_TYPE_STRING_KEY) VALUES (?)")) {
            if (key(conn, lookupCode) != null) {
                throw new tcDuplicateLookupCodeException("Lookup code " + lookupCode + " exists");
            }
            ps.setString(1, lookupCode);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    public void addLookupValue(String lookupCode, String encoded, String decoded, String language, String country)
            throws tcAPIException, tcInvalidLookupException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(
                 "INSERT INTO LKV (LKU_KEY, LKV_ENCODED, LKV_DECODED, LKV_LANGUAGE, LKV_COUNTRY) VALUES (?, ?, ?, ?, ?)")) {
            Long key = key(conn, lookupCode);
            if (key == null) {
                throw new tcInvalidLookupException("No lookup code " + lookupCode);
            }
            ps.setLong(1, key);
            ps.setString(2, encoded);
            ps.setString(3, decoded);
            ps.setString(4, language);
            ps.setString(5, country);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    public tcResultSet getLookupValues(String lookupCode) throws tcAPIException, tcInvalidLookupException {
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            Long key = key(conn, lookupCode);
            if (key == null) {
                throw new tcInvalidLookupException("No lookup code " + lookupCode);
            }
            return ResultRows.query(new String[] { "Lookup Definition.Lookup Code Information.Code Key", "Lookup Definition.Lookup Code Information.Decode" },
                "SELECT LKV_ENCODED, LKV_DECODED FROM LKV WHERE LKU_KEY = ? ORDER BY LKV_KEY", key);
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    private static Long key(Connection conn, String lookupCode) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT LKU_KEY FROM LKU WHERE LKU_TYPE_STRING_KEY = ?")) {
            ps.setString(1, lookupCode);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getLong(1) : null;
            }
        }
    }
}
