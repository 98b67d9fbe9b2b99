package oracle.iam.oimdataproviders.impl.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.h2.tools.SimpleResultSet;

/**
 * The role procedures of schema OIM_ROLE_MGMT, registered by db/schema.sql as database functions:
 * grants of roles to users (table USG) and pending grants (table PUG). Each answers one row whose
 * column N holds the value of the call's placeholder N, the outputs last. Return code 0 is
 * success; -20120 a role or user that is not there, or a grant that is there already (create) or
 * not there (modify, delete); -20110 a failed write.
 */
public final class OIMRoleMgmtProcedures {

	private OIMRoleMgmtProcedures() {
	}

	/** Grants roles[i] to users[i], a rule key making it rule-based; the dates and request apply to all. */
	public static ResultSet bulkRolesMemCreate(Connection conn, Long[] roles, Long[] users, Long[] rules, Long requestKey,
			String requestId, Timestamp startDate, Timestamp endDate, Long userKey, String commit, Long returnCodeOut,
			String errorOut) throws SQLException {
		SimpleResultSet rs = result("p_arRoleKey", "p_arUserKeys", "p_arRuleKeys", "p_requestKey", "p_requestId",
				"p_startDate", "p_endDate", "p_intUserKey", "p_isCommit", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		String error = null;
		for (int i = 0; i < roles.length && error == null; i++) {
			Long rule = rules == null || rules.length <= i ? null : rules[i];
			error = insert(conn, "USG", roles[i], users[i], "RUL_KEY, USG_RULE_BASED, USG_START_DATE, USG_END_DATE, REQ_KEY, REQ_ID, USG_CREATEBY, USG_UPDATEBY",
					rule, rule == null ? "0" : "1", startDate, endDate, requestKey, requestId, userKey, userKey);
			if (error == null) {
				try (PreparedStatement ps = conn.prepareStatement("DELETE FROM PUG WHERE UGP_KEY = ? AND USR_KEY = ?")) {
					ps.setObject(1, roles[i]);
					ps.setObject(2, users[i]);
					ps.executeUpdate();
				}
			}
		}
		rs.addRow(null, null, null, requestKey, requestId, startDate, endDate, userKey, commit, code(error), error);
		return rs;
	}

	/** Revokes roles[i] from users[i]. */
	public static ResultSet bulkRolesMemDelete(Connection conn, Long[] roles, Long[] users, Long userKey, String commit,
			Long returnCodeOut, String errorOut) throws SQLException {
		return delete(conn, "USG", roles, users, userKey, commit, true);
	}

	/** Sets the columns to the values on the grant of the role to the user. */
	public static ResultSet singleRoleMemModify(Connection conn, Long roleKey, Long childUserKey, String[] columns,
			String[] values, Long userKey, String commit, Long returnCodeOut, String errorOut) throws SQLException {
		return modify(conn, "USG", "USG_UPDATEBY", roleKey, childUserKey, columns, values, userKey, commit, true);
	}

	/** Keeps the grants roles[i] to users[i] as pending between the dates, for the request (each may be null). */
	public static ResultSet bulkPendingRolesMemCreate(Connection conn, Long[] roles, Long[] users, Long requestKey,
			String requestId, Timestamp startDate, Timestamp endDate, Long userKey, String commit, Long returnCodeOut,
			String errorOut) throws SQLException {
		SimpleResultSet rs = result("p_arRoleKey", "p_arUserKeys", "p_requestKey", "p_requestId", "p_startDate",
				"p_endDate", "p_intUserKey", "p_isCommit", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		String error = null;
		for (int i = 0; i < roles.length && error == null; i++) {
			error = insert(conn, "PUG", roles[i], users[i], "PUG_REQ_KEY, PUG_REQ_ID, PUG_START_DATE, PUG_END_DATE, PUG_CREATEBY, PUG_UPDATEBY",
					requestKey, requestId, startDate, endDate, userKey, userKey);
		}
		rs.addRow(null, null, requestKey, requestId, startDate, endDate, userKey, commit, code(error), error);
		return rs;
	}

	public static ResultSet bulkPendingRolesMemDelete(Connection conn, Long[] roles, Long[] users, Long userKey,
			String commit, Long returnCodeOut, String errorOut) throws SQLException {
		return delete(conn, "PUG", roles, users, userKey, commit, false);
	}

	public static ResultSet singlePendingRoleMemModify(Connection conn, Long roleKey, Long childUserKey, String[] columns,
			String[] values, Long userKey, String commit, Long returnCodeOut, String errorOut) throws SQLException {
		return modify(conn, "PUG", "PUG_UPDATEBY", roleKey, childUserKey, columns, values, userKey, commit, false);
	}

	/** Inserts the row of the role and the user with the other columns' values; the failure's text, or null. */
	private static String insert(Connection conn, String table, Long role, Long user, String columns, Object... values)
			throws SQLException {
		if (!exists(conn, "SELECT 1 FROM UGP WHERE UGP_KEY = ?", role) || !exists(conn, "SELECT 1 FROM USR WHERE USR_KEY = ?", user)) {
			return "Role " + role + " or user " + user + " is not there";
		}
		if (exists(conn, "SELECT 1 FROM " + table + " WHERE UGP_KEY = ? AND USR_KEY = ?", role, user)) {
			return "Role " + role + " is granted to user " + user + " already";
		}
		StringBuilder marks = new StringBuilder("?, ?");
		for (int i = 0; i < values.length; i++) {
			marks.append(", ?");
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO " + table + " (UGP_KEY, USR_KEY, " + columns + ") VALUES (" + marks + ")")) {
			ps.setObject(1, role);
			ps.setObject(2, user);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 3, values[i]);
			}
			ps.executeUpdate();
		}
		return null;
	}

	private static ResultSet delete(Connection conn, String table, Long[] roles, Long[] users, Long userKey, String commit,
			boolean strict) throws SQLException {
		SimpleResultSet rs = result("p_arRoleKey", "p_arUserKeys", "p_intUserKey", "p_isCommit", "p_intReturnCode_out",
				"p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		String error = null;
		for (int i = 0; i < roles.length && error == null; i++) {
			try (PreparedStatement ps = conn.prepareStatement("DELETE FROM " + table + " WHERE UGP_KEY = ? AND USR_KEY = ?")) {
				ps.setObject(1, roles[i]);
				ps.setObject(2, users[i]);
				if (ps.executeUpdate() == 0 && strict) {
					error = "Role " + roles[i] + " is not granted to user " + users[i];
				}
			}
		}
		rs.addRow(null, null, userKey, commit, code(error), error);
		return rs;
	}

	private static ResultSet modify(Connection conn, String table, String updateBy, Long role, Long user, String[] columns,
			String[] values, Long userKey, String commit, boolean strict) throws SQLException {
		SimpleResultSet rs = result("p_intParentRoleKey", "p_intChildUserKey", "p_arColumnlist", "p_arColumnValue",
				"p_intUserKey", "p_isCommit", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		String error = null;
		StringBuilder set = new StringBuilder(updateBy + " = ?");
		for (Object column : columns) {
			if (!String.valueOf(column).matches("[A-Za-z_]+")) {
				error = "Not a column: " + column;
			}
			set.append(", ").append(column).append(" = ?");
		}
		if (error == null) {
			try (PreparedStatement ps = conn.prepareStatement(
					"UPDATE " + table + " SET " + set + " WHERE UGP_KEY = ? AND USR_KEY = ?")) {
				ps.setObject(1, userKey);
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 2, values[i]);
				}
				ps.setObject(values.length + 2, role);
				ps.setObject(values.length + 3, user);
				if (ps.executeUpdate() == 0 && strict) {
					error = "Role " + role + " is not granted to user " + user;
				}
			} catch (SQLException e) {
				return answer(rs, role, user, userKey, commit, -20110L, e.getMessage());
			}
		}
		return answer(rs, role, user, userKey, commit, code(error), error);
	}

	private static ResultSet answer(SimpleResultSet rs, Long role, Long user, Long userKey, String commit, Long code,
			String error) {
		rs.addRow(role, user, null, null, userKey, commit, code, error);
		return rs;
	}

	private static Long code(String error) {
		return error == null ? 0L : -20120L;
	}

	private static boolean exists(Connection conn, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next();
			}
		}
	}

	/** The answer's columns, named after the placeholders. */
	private static SimpleResultSet result(String... names) {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : names) {
			rs.addColumn(name, name.startsWith("p_int") || name.equals("p_requestKey")
					? Types.BIGINT : name.endsWith("Date") ? Types.TIMESTAMP : Types.VARCHAR, 0, 0);
		}
		return rs;
	}

	/** True when the database calls only to learn the answer's columns: the procedure must not run. */
	private static boolean isColumnList(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().equals("jdbc:columnlist:connection");
	}
}
