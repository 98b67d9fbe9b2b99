/*
 * Shared static helpers for the role tests. roles() fetches the RoleManager from Platform on every
 * call. createRole and createUser make a role or user with a minimum of attributes and return the
 * new key. rows runs a query on the operational data source and returns each row as text. attrs
 * builds a map from alternating names and values. A server must already be started, for example by
 * ServerFixture.start, before any of these helpers is called.
 */
package oracle.iam.identity.rolemgmt;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

/** Roles and users for the role tests, and the rows of the role tables. */
public final class RoleFixture {

    /**
     * The private constructor keeps the class from being instantiated; it has only static members.
     */
    private RoleFixture() {
    }

    public static RoleManager roles() {
        return Platform.getService(RoleManager.class);
    }

    /**
     * Sets only the name; the null key makes the role service assign a new one, which is returned.
     */
    public static String createRole(String name) throws Exception {
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, name);
        return roles().create(role).getEntityId();
    }

    /**
     * Creates the user through the EntityManager with its login also used as its last name, and
     * returns the new ID.
     */
    public static String createUser(String login) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("act_key", "1");
        attrs.put("Status", "Active");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** The rows of the query, each its columns' values as texts joined by spaces. */
    public static List<String> rows(String sql, Object... args) throws Exception {
        List<String> rows = new ArrayList<String>();
        // Try-with-resources closes the statement and the connection even when the query fails.
        try (Connection conn = Platform.getOperationalDS().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameters count from 1, so args[0] fills the first "?".
                ps.setObject(i + 1, args[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    StringBuilder row = new StringBuilder();
                    for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                        // Columns are joined by one space, for example ("Finance", "Money roles")
                        // gives "Finance Money roles". A null column is appended as the text
                        // "null".
                        row.append(c > 1 ? " " : "").append(rs.getString(c));
                    }
                    rows.add(row.toString());
                }
            }
        }
        return rows;
    }

    /**
     * pairs alternate between a String name and a value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
     */
    static Map<String, Object> attrs(Object... pairs) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
