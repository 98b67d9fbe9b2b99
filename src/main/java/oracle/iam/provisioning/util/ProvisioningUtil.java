/*
 * Provides JDBC helpers on the operational data source. query and update bind positional values
 * and open and close their own connection on each call. first reduces a result to the first column
 * of its first row, as a string. The look-ups build on these: each binds a key and returns the
 * column, or null (0 for the long variants) when nothing matches. SQL errors become
 * GenericProvisioningException, except in the two user look-ups, which rethrow them as
 * AccessDeniedException.
 */
package oracle.iam.provisioning.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.vo.EntitlementInstance;

/**
 * Look-ups of accounts (OIU), entitlement grants (ENT_ASSIGN) and users behind the provisioning
 * services.
 */
public final class ProvisioningUtil {

    private ProvisioningUtil() {
    }

    /** The rows that the query with the given values finds, each as its columns' values. */
    public static List<Object[]> query(String sql, Object... args) throws GenericProvisioningException {
        // Each call borrows a connection and releases it through try-with-resources, so nothing
        // carries over between calls.
        List<Object[]> rows = new ArrayList<Object[]>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // Values are bound 1-based in argument order; their count must match the "?" count in
            // sql.
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                // Each row is an Object[] as wide as the result's column count, holding values as
                // the driver returns them. For this reason callers cast through Number or use
                // toString.
                int n = rs.getMetaData().getColumnCount();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            throw new GenericProvisioningException(e);
        }
        return rows;
    }

    /** Runs the statement with the given values; answers the rows it changed. */
    public static int update(String sql, Object... args) throws GenericProvisioningException {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new GenericProvisioningException(e);
        }
    }

    private static String first(List<Object[]> rows) {
        // Returns null when there are no rows or the first value is null; otherwise the value is
        // converted with toString, so a numeric key 42 becomes "42".
        return rows.isEmpty() || rows.get(0)[0] == null ? null : rows.get(0)[0].toString();
    }

    public static String getUserIdFromAccountId(String accountId) throws GenericProvisioningException {
        // Long.valueOf throws NumberFormatException for a null or non-numeric accountId.
        return first(query("SELECT USR_KEY FROM OIU WHERE OIU_KEY = ?", Long.valueOf(accountId)));
    }

    public static String getUserLoginFromUserKey(String userKey) {
        try {
            // A null userKey answers null without querying.
            return userKey == null ? null : first(query("SELECT USR_LOGIN FROM USR WHERE USR_KEY = ?", Long.valueOf(userKey)));
        } catch (GenericProvisioningException e) {
            throw new AccessDeniedException(e.getMessage(), e);
        }
    }

    public static List<String> getUserMembershipRoleNames(String userKey) {
        List<String> names = new ArrayList<String>();
        try {
            for (Object[] row : query("SELECT UGP.UGP_NAME FROM USG JOIN UGP ON UGP.UGP_KEY = USG.UGP_KEY WHERE USG.USR_KEY = ?",
                    userKey == null ? null : Long.valueOf(userKey))) {
                names.add((String) row[0]);
            }
        } catch (GenericProvisioningException e) {
            throw new AccessDeniedException(e.getMessage(), e);
        }
        return names;
    }

    /** A grant names its entitlement, and its validity does not end before it begins. */
    public static boolean isEntitlementInstanceValid(EntitlementInstance instance) {
        // A null entitlement fails. A missing date on either end passes. A window of 10 to 5
        // fails, and equal dates pass, since only "to before from" is rejected.
        return instance.getEntitlement() != null && (instance.getValidFromDate() == null
            || instance.getValidToDate() == null || !instance.getValidToDate().before(instance.getValidFromDate()));
    }

    /** Gives an account without them the application instance of its resource object and the primary type. */
    public static void updateAccountWithAppInstanceAndType(long accountId) throws GenericProvisioningException {
        // COALESCE keeps values already set. A missing instance takes the lowest APP_INSTANCE_KEY
        // among the instances of the account's resource object, and stays null when there are
        // none. A missing type takes "Primary", the name of Account's default type.
        update("UPDATE OIU SET APP_INSTANCE_KEY = COALESCE(APP_INSTANCE_KEY, (SELECT MIN(APP_INSTANCE_KEY) FROM APP_INSTANCE"
            + " WHERE APP_INSTANCE.OBJ_KEY = OIU.OBJ_KEY)), ACCOUNT_TYPE = COALESCE(ACCOUNT_TYPE, ?) WHERE OIU_KEY = ?",
            "Primary", accountId);
    }

    public static String getUserIdFromEntitlementInstanceKey(String entitlementInstanceKey) throws GenericProvisioningException {
        return first(query("SELECT USR_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", Long.valueOf(entitlementInstanceKey)));
    }

    public static String getEntitlementKeyFromEntitlementInstanceKey(String entitlementInstanceKey)
            throws GenericProvisioningException {
        return first(query("SELECT ENT_LIST_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", Long.valueOf(entitlementInstanceKey)));
    }

    public static long getAccountKeyFromEntitlementInstanceKey(long entitlementInstanceKey) throws GenericProvisioningException {
        String key = first(query("SELECT OIU_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = ?", entitlementInstanceKey));
        // 0 stands for "no grant with that key".
        return key == null ? 0L : Long.parseLong(key);
    }

    public static long getEntitlementInstanceKey(long accountId, long entitlementKey) throws GenericProvisioningException {
        // If more than one row matches the pair, the key is taken from whichever row the database
        // returns first.
        String key = first(query("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE OIU_KEY = ? AND ENT_LIST_KEY = ?",
            accountId, entitlementKey));
        return key == null ? 0L : Long.parseLong(key);
    }
}
