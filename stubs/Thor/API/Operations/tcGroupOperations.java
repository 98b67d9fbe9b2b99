/*
 * Stand-in for the legacy engine's role (group) API: roles are UGP rows, their members USG rows
 * and the access policies that a role is assigned to POG rows.
 */
package Thor.API.Operations;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import Thor.API.tcResultSet;
import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcGroupNotFoundException;
import Thor.API.Exceptions.tcUserNotFoundException;

import oracle.iam.platform.Platform;

/**
 * Each method first checks for the UGP row, raising tcGroupNotFoundException if it is missing,
 * then reads USG or POG rows or deletes the USG row directly.
 */
public class tcGroupOperations implements tcGroupOperationsIntf {

    public void removeMemberUser(long groupKey, long userKey)
        throws tcAPIException, tcUserNotFoundException, tcGroupNotFoundException {
        group(groupKey);
        if (ResultRows.query(null, "SELECT USR_KEY FROM USR WHERE USR_KEY = ?", userKey).isEmpty()) {
            throw new tcUserNotFoundException("No user " + userKey);
        }
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?")) {
            ps.setLong(1, groupKey);
            ps.setLong(2, userKey);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new tcAPIException(e.getMessage(), e.getMessage());
        }
    }

    public boolean isUserGroupMember(long groupKey, long userKey) throws tcAPIException, tcGroupNotFoundException {
        group(groupKey);
        return !ResultRows.query(null, "SELECT USR_KEY FROM USG WHERE UGP_KEY = ? AND USR_KEY = ?", groupKey, userKey).isEmpty();
    }

    public tcResultSet getAssignedProvisionPolicies(long groupKey) throws tcAPIException, tcGroupNotFoundException {
        group(groupKey);
        return ResultRows.query(new String[] { "Access Policies.Key", "Access Policies.Name" },
            "SELECT POL.POL_KEY, POL.POL_NAME FROM POL JOIN POG ON POG.POL_KEY = POL.POL_KEY WHERE POG.UGP_KEY = ? ORDER BY POL.POL_KEY",
            groupKey);
    }

    private static void group(long groupKey) throws tcAPIException, tcGroupNotFoundException {
        if (ResultRows.query(null, "SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ?", groupKey).isEmpty()) {
            throw new tcGroupNotFoundException("No role " + groupKey);
        }
    }
}
