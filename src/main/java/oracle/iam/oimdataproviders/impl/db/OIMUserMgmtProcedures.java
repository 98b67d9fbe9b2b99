package oracle.iam.oimdataproviders.impl.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;

import org.h2.api.ErrorCode;
import org.h2.tools.SimpleResultSet;

/**
 * The user procedures of schema OIM_USER_MGMT, registered by db/schema.sql as database functions.
 * Each answers one row whose column N holds the value of the call's placeholder N, the outputs at
 * the places of the output arguments. Return code 0 is success; -20109 a login that another user
 * (not deleted) has; -20110 a failed write, the message starting "ORA-01400" when a required
 * column has no value; -20111 a column that USR does not have, a user key that is not there or
 * whose user is deleted, or locale values (USR has none). Create and modify keep the user's
 * membership in the home organization (ORG_USER_MEMBERSHIPS) in step with USR.ACT_KEY; a modify
 * that sets the password adds it to the password history.
 */
public final class OIMUserMgmtProcedures {

	/** The text form of dates that the data provider sends. */
	private static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss";

	private OIMUserMgmtProcedures() {
	}

	/** Inserts one user from the column names and their values, with its policy-evaluation profile (UPP); answers the new key. */
	public static ResultSet singleUserCreate(Connection conn, String[] columns, String[] values,
			String[] mlsValues, Long userKey, Long newKeyOut, Long returnCodeOut, String errorOut) throws SQLException {
		SimpleResultSet rs = result("p_arColumnlist", "p_arColumnValue", "p_arMLSColLocaleValue", "p_intUserKey",
				"p_intNewUserKey_out", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		Map<String, Object> row = new HashMap<String, Object>();
		Long newKey = null;
		long code = 0;
		String error = null;
		try {
			Map<String, Object> attrs = toColumns(conn, columns, values, mlsValues);
			String login = (String) attrs.get("USR_LOGIN");
			if (login != null && loginTaken(conn, login)) {
				code = -20109;
				error = "User login " + login + " is taken";
			} else {
				attrs.put("USR_CREATEBY", userKey);
				attrs.put("USR_UPDATEBY", attrs.containsKey("USR_UPDATEBY") ? attrs.get("USR_UPDATEBY") : userKey);
				Timestamp now = new Timestamp(System.currentTimeMillis());
				attrs.put("USR_CREATE", now);
				attrs.put("USR_UPDATE", now);
				List<String> names = new ArrayList<String>(attrs.keySet());
				String sql = "INSERT INTO USR (" + String.join(", ", names) + ") VALUES ("
						+ String.join(", ", Collections.nCopies(names.size(), "?")) + ")";
				try (PreparedStatement ps = conn.prepareStatement(sql, new String[] { "USR_KEY" })) {
					bind(ps, names, attrs, 1);
					ps.executeUpdate();
					try (ResultSet keys = ps.getGeneratedKeys()) {
						keys.next();
						newKey = keys.getLong(1);
					}
				}
				moveHomeMembership(conn, newKey.longValue(), null, attrs.get("ACT_KEY"));
				// a new user's access policies are to be evaluated: the user's policy-evaluation profile
				try (PreparedStatement ps = conn.prepareStatement(
						"INSERT INTO UPP (USR_KEY, POLICY_EVAL_NEEDED, POLICY_EVAL_IN_PROGRESS) VALUES (?, '1', '0')")) {
					ps.setLong(1, newKey.longValue());
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			code = e.getErrorCode() == 0 ? -20111 : -20110;
			error = (e.getErrorCode() == ErrorCode.NULL_NOT_ALLOWED ? "ORA-01400: " : "") + e.getMessage();
		}
		rs.addRow(null, null, null, userKey, newKey, code, error);
		return rs;
	}

	/** Sets the same columns of every listed user. */
	public static ResultSet bulkUserModify(Connection conn, Long userKey, Long[] users, String[] columns,
			String[] values, String[] mlsValues, Long returnCodeOut, String errorOut) throws SQLException {
		SimpleResultSet rs = result("p_intUserKey", "p_arUSRList", "p_arColumnlist", "p_arColumnValue",
				"p_arMLSColLocaleValue", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		long code = 0;
		String error = null;
		try {
			Map<String, Object> attrs = toColumns(conn, columns, values, mlsValues);
			attrs.remove("USR_KEY");
			if (!attrs.containsKey("USR_UPDATEBY"))
				attrs.put("USR_UPDATEBY", userKey);
			attrs.put("USR_UPDATE", new Timestamp(System.currentTimeMillis()));
			checkUsers(conn, users);
			List<String> names = new ArrayList<String>(attrs.keySet());
			String sql = "UPDATE USR SET " + String.join(" = ?, ", names) + " = ? WHERE USR_KEY = ?";
			try (PreparedStatement ps = conn.prepareStatement(sql)) {
				for (Long user : users) {
					Object oldHome = attrs.containsKey("ACT_KEY") ? homeOrganization(conn, user) : null;
					bind(ps, names, attrs, 1);
					ps.setObject(names.size() + 1, user);
					ps.executeUpdate();
					if (attrs.containsKey("ACT_KEY")) {
						moveHomeMembership(conn, user, oldHome, attrs.get("ACT_KEY"));
					}
					if (attrs.get("USR_PASSWORD") != null) {
						addPasswordHistory(conn, user, String.valueOf(attrs.get("USR_PASSWORD")));
					}
				}
			}
		} catch (SQLException e) {
			code = e.getErrorCode() == 0 ? -20111 : -20110;
			error = (e.getErrorCode() == ErrorCode.NULL_NOT_ALLOWED ? "ORA-01400: " : "") + e.getMessage();
		}
		rs.addRow(userKey, null, null, null, null, code, error);
		return rs;
	}

	/**
	 * A new password enters the user's password history (USR_PWD_HISTORY), as the hash that the
	 * password policies compare: on the database store the change handler leaves this to the store.
	 */
	private static void addPasswordHistory(Connection conn, long user, String encryptedPassword) throws SQLException {
		String password;
		try {
			password = new String(CryptoUtil.getDecryptedPassword(encryptedPassword, null));
		} catch (CryptoException e) {
			throw new SQLException(e.getMessage(), e);
		}
		try (PreparedStatement ps = conn.prepareStatement(
				"INSERT INTO USR_PWD_HISTORY (USR_KEY, UPH_PASSWORD, UPH_DATE) VALUES (?, ?, ?)")) {
			ps.setLong(1, user);
			ps.setString(2, new PasswordHasher().hash(password, String.valueOf(user)));
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			ps.executeUpdate();
		}
	}

	/** The user's home organization (USR.ACT_KEY). */
	private static Object homeOrganization(Connection conn, Long user) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("SELECT ACT_KEY FROM USR WHERE USR_KEY = ?")) {
			ps.setObject(1, user);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getObject(1) : null;
			}
		}
	}

	/**
	 * Keeps the user's membership in the home organization (ORG_USER_MEMBERSHIPS, not rule based) in
	 * step with USR.ACT_KEY: the old home organization's is removed, the new one's added.
	 */
	private static void moveHomeMembership(Connection conn, long user, Object oldHome, Object newHome) throws SQLException {
		if (oldHome != null && !String.valueOf(oldHome).equals(String.valueOf(newHome))) {
			try (PreparedStatement ps = conn.prepareStatement(
					"DELETE FROM ORG_USER_MEMBERSHIPS WHERE ACT_KEY = ? AND USR_KEY = ? AND OUM_RULE_BASED = '0'")) {
				ps.setObject(1, oldHome);
				ps.setLong(2, user);
				ps.executeUpdate();
			}
		}
		if (newHome != null) {
			try (PreparedStatement ps = conn.prepareStatement(
					"MERGE INTO ORG_USER_MEMBERSHIPS (ACT_KEY, USR_KEY, OUM_RULE_BASED) KEY (ACT_KEY, USR_KEY) VALUES (?, ?, '0')")) {
				ps.setObject(1, newHome);
				ps.setLong(2, user);
				ps.executeUpdate();
			}
		}
	}

	/** Marks every listed user Deleted. */
	public static ResultSet bulkUserDelete(Connection conn, Long userKey, Long[] users, Long returnCodeOut,
			String errorOut) throws SQLException {
		SimpleResultSet rs = result("p_intUserKey", "p_arUSRList", "p_intReturnCode_out", "p_strErrMessage_out");
		if (isColumnList(conn)) {
			return rs;
		}
		long code = 0;
		String error = null;
		try {
			checkUsers(conn, users);
			try (PreparedStatement ps = conn.prepareStatement(
					"UPDATE USR SET USR_STATUS = 'Deleted', USR_UPDATEBY = ?, USR_UPDATE = ? WHERE USR_KEY = ?")) {
				for (Long user : users) {
					ps.setObject(1, userKey);
					ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
					ps.setObject(3, user);
					ps.executeUpdate();
				}
			}
		} catch (SQLException e) {
			code = e.getErrorCode() == 0 ? -20111 : -20110;
			error = e.getMessage();
		}
		rs.addRow(userKey, null, code, error);
		return rs;
	}

	/**
	 * The answer's columns, named after the placeholders: the database binds a named argument to
	 * the placeholder of the column of that name (case-sensitive).
	 */
	private static SimpleResultSet result(String... names) {
		SimpleResultSet rs = new SimpleResultSet();
		for (String name : names) {
			rs.addColumn(name, name.startsWith("p_int") ? Types.BIGINT : Types.VARCHAR, 0, 0);
		}
		return rs;
	}

	/** True when the database calls only to learn the answer's columns: the procedure must not run. */
	private static boolean isColumnList(Connection conn) throws SQLException {
		return conn.getMetaData().getURL().equals("jdbc:columnlist:connection");
	}

	/**
	 * USR's column (upper case) to value, from the names and the texts in the same places; an
	 * empty text is null and a date column's text is read in DATE_FORMAT.
	 */
	private static Map<String, Object> toColumns(Connection conn, String[] columns, String[] values, String[] mlsValues)
			throws SQLException {
		if (mlsValues != null && mlsValues.length > 0)
			throw new SQLException("USR holds no locale values: " + Arrays.toString(mlsValues));
		Map<String, Integer> types = new HashMap<String, Integer>();
		try (ResultSet rs = conn.getMetaData().getColumns(null, null, "USR", null)) {
			while (rs.next())
				types.put(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"));
		}
		Map<String, Object> attrs = new LinkedHashMap<String, Object>();
		for (int i = 0; i < columns.length; i++) {
			String column = columns[i].toUpperCase();
			Integer type = types.get(column);
			if (type == null)
				throw new SQLException("USR has no column " + columns[i]);
			Object value = values[i] == null || values[i].isEmpty() ? null : values[i];
			if (value != null && (type == Types.TIMESTAMP || type == Types.DATE)) {
				try {
					value = new Timestamp(new SimpleDateFormat(DATE_FORMAT).parse(value.toString()).getTime());
				} catch (ParseException e) {
					throw new SQLException("Column " + column + ": " + e.getMessage());
				}
			}
			attrs.put(column, value);
		}
		return attrs;
	}

	private static void bind(PreparedStatement ps, List<String> names, Map<String, Object> attrs, int first)
			throws SQLException {
		for (int i = 0; i < names.size(); i++)
			ps.setObject(first + i, attrs.get(names.get(i)));
	}

	private static boolean loginTaken(Connection conn, String login) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM USR WHERE UPPER(USR_LOGIN) = UPPER(?) AND USR_STATUS <> 'Deleted'")) {
			ps.setString(1, login);
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getLong(1) > 0;
			}
		}
	}

	/** Fails when a listed key has no USR row. */
	private static void checkUsers(Connection conn, Long[] users) throws SQLException {
		Set<Long> keys = new LinkedHashSet<Long>(Arrays.asList(users));
		try (PreparedStatement ps = conn.prepareStatement(
				"SELECT COUNT(*) FROM USR WHERE USR_KEY = ? AND USR_STATUS <> 'Deleted'")) {
			for (Long key : keys) {
				ps.setObject(1, key);
				try (ResultSet rs = ps.executeQuery()) {
					rs.next();
					if (rs.getLong(1) == 0)
						throw new SQLException("No user with key " + key + " that is not deleted");
				}
			}
		}
	}
}
