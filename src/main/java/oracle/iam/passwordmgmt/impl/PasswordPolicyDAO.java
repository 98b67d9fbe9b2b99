/*
 * Maps password policies to and from rows of table PWR over the operational data source. COLUMNS
 * fixes the column order that the INSERT and UPDATE statements list and that execute binds its
 * values in, while query reads each row back by column name into a PasswordPolicyInfo wrapped in a
 * PasswordPolicy. save and update first run check, which rejects length rules the character
 * minimums cannot fit and a priority already held by another policy. search turns a SearchCriteria
 * tree into a parameterized WHERE clause. Every method opens its own connection and turns
 * SQLException into SuperRuntimeException.
 */
package oracle.iam.passwordmgmt.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import oracle.iam.passwordmgmt.domain.PasswordPolicy;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.exception.NoSuchPasswordPolicyException;
import oracle.iam.passwordmgmt.exception.PasswordPriorityNotUniqueException;
import oracle.iam.passwordmgmt.resources.LRB;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;

/**
 * Password policies in table PWR, one row a policy.
 */
public class PasswordPolicyDAO {

    /**
     * The order must match the values array in execute one for one; a new column needs its value
     * at the same position there, before the trailing key.
     */
    private static final String[] COLUMNS = { "PWR_NAME", "PWR_DESC", "PWR_MIN_LENGTH", "PWR_MAX_LENGTH",
            "PWR_MIN_ALPHA", "PWR_MIN_NUMBER", "PWR_MIN_SPECIAL", "PWR_MIN_UPPERCASE", "PWR_MIN_LOWERCASE",
            "PWR_HISTORY", "PWR_EXPIRE_DAYS", "PWR_PRIORITY", "PWR_COMPLEX", "PWR_STARTS_WITH_ALPHA",
            "PWR_DISALLOW_FIRSTNAME", "PWR_DISALLOW_LASTNAME", "PWR_DISALLOW_USERID", "PWR_WARN_DAYS" };

    /** Search attributes (the info's property names) and their columns. */
    private static final String[][] SEARCHABLE = { { "name", "PWR_NAME" }, { "description", "PWR_DESC" },
            { "priority", "PWR_PRIORITY" } };

    public PasswordPolicyInfo save(PasswordPolicyInfo info) {
        check(info);
        // With the 18 columns this builds VALUES (? followed by 17 copies of ", ?", giving 18
        // markers; PWR_KEY is not among them.
        String sql = "INSERT INTO PWR (" + String.join(", ", COLUMNS) + ") VALUES (?"
                + ", ?".repeat(COLUMNS.length - 1) + ")";
        // A null key tells execute to bind only the column values, without the trailing key.
        execute(sql, info, null);
        // The generated key is read back with a lookup by name, which takes the first row having
        // that name.
        info.setId(getPolicyKey(info.getName()));
        return info;
    }

    public void update(PasswordPolicyInfo info) {
        // Without an id no row can be targeted, so this is reported as a missing policy under the
        // info's name.
        if (info.getId() == null) {
            throw noSuchPolicy(info.getName());
        }
        check(info);
        // Joining gives "PWR_NAME = ?, PWR_DESC = ?, ... PWR_WARN_DAYS = ?", and the WHERE marker
        // takes the key as the 19th bound value.
        execute("UPDATE PWR SET " + String.join(" = ?, ", COLUMNS) + " = ? WHERE PWR_KEY = ?", info, info.getId());
    }

    public void delete(PasswordPolicy policy) {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("DELETE FROM PWR WHERE PWR_KEY = ?")) {
            // The Long id is unboxed, so a policy whose info has no id throws NullPointerException
            // before any SQL runs.
            ps.setLong(1, policy.getInfo().getId());
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Static shortcut through a fresh DAO; null when no row has the name.
     */
    public static Long getPolicyKey(String name) {
        PasswordPolicy policy = new PasswordPolicyDAO().getDetails(name);
        return policy == null ? null : policy.getInfo().getId();
    }

    public PasswordPolicy getDetails(String name) {
        // When several rows share the name, the first one the database returns is used.
        List<PasswordPolicy> found = query("SELECT * FROM PWR WHERE PWR_NAME = ?", name);
        return found.isEmpty() ? null : found.get(0);
    }

    public PasswordPolicy getDetails(long key) {
        List<PasswordPolicy> found = query("SELECT * FROM PWR WHERE PWR_KEY = ?", key);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The policies that the criteria match: attribute EQUAL or BEGINS_WITH value, joined by AND / OR. */
    public Vector<PasswordPolicy> search(SearchCriteria criteria) {
        List<Object> values = new ArrayList<Object>();
        // Null criteria gives a condition that matches every row.
        String where = criteria == null ? "1 = 1" : where(criteria, values);
        // where appends values in the same left-to-right order as the markers it writes, so the
        // array binds them correctly.
        return new Vector<PasswordPolicy>(query("SELECT * FROM PWR WHERE " + where + " ORDER BY PWR_NAME", values.toArray()));
    }

    private String where(SearchCriteria criteria, List<Object> values) {
        switch (criteria.getOperator()) {
        case AND:
        case OR:
            // Both sides recurse and the result is parenthesized, so nested AND/OR keep their
            // grouping; the operator's string form goes into the SQL between them.
            return "(" + where((SearchCriteria) criteria.getFirstArgument(), values) + " " + criteria.getOperator()
                    + " " + where((SearchCriteria) criteria.getSecondArgument(), values) + ")";
        case EQUAL:
            values.add(criteria.getSecondArgument());
            return column(criteria.getFirstArgument()) + " = ?";
        case BEGINS_WITH:
            // Example: BEGINS_WITH on name with value Def binds "Def%", so a policy named
            // DefaultPolicy matches; a % or _ inside the value also acts as a LIKE wildcard.
            values.add(criteria.getSecondArgument() + "%");
            return column(criteria.getFirstArgument()) + " LIKE ?";
        // Any other operator is rejected with the criteria's text.
        default:
            throw new IllegalArgumentException(criteria.toString());
        }
    }

    /**
     * Only names listed in SEARCHABLE become column text, so attribute names never reach the SQL
     * directly; any other attribute throws.
     */
    private static String column(Object attribute) {
        for (String[] searchable : SEARCHABLE) {
            if (searchable[0].equals(attribute)) {
                return searchable[1];
            }
        }
        throw new IllegalArgumentException(String.valueOf(attribute));
    }

    /** Refuses rules that contradict each other and a priority that another policy holds. */
    private void check(PasswordPolicyInfo info) {
        // Characters the rules demand at least: the larger of the letter minimum and uppercase
        // plus lowercase, plus digits and specials, with null counted as 0. Example: alpha 4,
        // upper 2, lower 3, numbers 2, special 1 gives max(4, 5) + 2 + 1 = 8.
        int min = value(info.getMinLength());
        int chars = Math.max(value(info.getMinAlphabets()), value(info.getMinUppercase()) + value(info.getMinLowercase()))
                + value(info.getMinNumerals()) + value(info.getMinSpecialChars());
        Integer max = info.getMaxLength();
        // A null or non-positive maximum means no upper bound and skips the check; with maximum 7,
        // the example above (8) is refused, as is a minimum length of 10.
        if (max != null && max > 0 && (min > max || chars > max)) {
            InconsistentPasswordRulesException e = new InconsistentPasswordRulesException(
                    LRB.DEFAULT.getString("IAM-3053003", new Object[] { info.getName() }));
            e.setErrorCode("IAM-3053003");
            throw e;
        }
        if (info.getPriority() != null) {
            // Another row with the same priority is a conflict, while the policy's own row,
            // matched by id, is not, so an update can keep its priority. On save the id is null,
            // so any row holding the priority conflicts.
            for (PasswordPolicy other : query("SELECT * FROM PWR WHERE PWR_PRIORITY = ?", info.getPriority())) {
                if (!other.getInfo().getId().equals(info.getId())) {
                    PasswordPriorityNotUniqueException e = new PasswordPriorityNotUniqueException(
                            LRB.DEFAULT.getString("IAM-3053035", new Object[] { info.getPriority() }));
                    e.setErrorCode("IAM-3053035");
                    throw e;
                }
            }
        }
    }

    private static int value(Integer value) {
        // A rule left null counts as 0.
        return value == null ? 0 : value;
    }

    /**
     * Builds, but does not throw, the localized missing-policy error with its code; callers throw
     * it.
     */
    static NoSuchPasswordPolicyException noSuchPolicy(String name) {
        NoSuchPasswordPolicyException e = new NoSuchPasswordPolicyException(
                LRB.DEFAULT.getString("IAM-3053002", new Object[] { name }));
        e.setErrorCode("IAM-3053002");
        return e;
    }

    private void execute(String sql, PasswordPolicyInfo info, Long key) {
        Object[] values = { info.getName(), info.getDescription(), info.getMinLength(), info.getMaxLength(),
                info.getMinAlphabets(), info.getMinNumerals(), info.getMinSpecialChars(), info.getMinUppercase(),
                info.getMinLowercase(), info.getPasswordHistory(), info.getExpiresAfterDays(), info.getPriority(),
                flag(info.getComplexPolicy()), flag(info.getStartsWithAlphabet()), flag(info.isFirstNameDisallowed()),
                flag(info.isLastNameDisallowed()), flag(info.isUserIdDisallowed()), info.getWarningAfterDays(), key };
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            // The key is the last element of values and is bound only for UPDATE, whose SQL has
            // one marker more than INSERT's.
            int count = key == null ? values.length - 1 : values.length;
            for (int i = 0; i < count; i++) {
                if (values[i] == null) {
                    // Every null is bound with type VARCHAR, numeric columns included.
                    ps.setNull(i + 1, Types.VARCHAR);
                } else {
                    ps.setObject(i + 1, values[i]);
                }
            }
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Flags are stored as "1" or "0"; null stays null, and query reads anything but "1" as false,
     * so a null flag comes back false.
     */
    private static String flag(Boolean value) {
        return value == null ? null : (value ? "1" : "0");
    }

    private List<PasswordPolicy> query(String sql, Object... values) {
        List<PasswordPolicy> policies = new ArrayList<PasswordPolicy>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    PasswordPolicyInfo info = new PasswordPolicyInfo();
                    // Columns are read by name, so the column order of SELECT * does not matter.
                    info.setId(rs.getLong("PWR_KEY"));
                    info.setName(rs.getString("PWR_NAME"));
                    info.setDescription(rs.getString("PWR_DESC"));
                    info.setMinLength(integer(rs, "PWR_MIN_LENGTH"));
                    info.setMaxLength(integer(rs, "PWR_MAX_LENGTH"));
                    info.setMinAlphabets(integer(rs, "PWR_MIN_ALPHA"));
                    info.setMinNumerals(integer(rs, "PWR_MIN_NUMBER"));
                    info.setMinSpecialChars(integer(rs, "PWR_MIN_SPECIAL"));
                    info.setMinUppercase(integer(rs, "PWR_MIN_UPPERCASE"));
                    info.setMinLowercase(integer(rs, "PWR_MIN_LOWERCASE"));
                    info.setPasswordHistory(integer(rs, "PWR_HISTORY"));
                    info.setExpiresAfterDays(integer(rs, "PWR_EXPIRE_DAYS"));
                    info.setWarningAfterDays(integer(rs, "PWR_WARN_DAYS"));
                    info.setPriority(integer(rs, "PWR_PRIORITY"));
                    info.setComplexPolicy("1".equals(rs.getString("PWR_COMPLEX")));
                    info.setStartsWithAlphabet("1".equals(rs.getString("PWR_STARTS_WITH_ALPHA")));
                    info.setFirstNameDisallowed("1".equals(rs.getString("PWR_DISALLOW_FIRSTNAME")));
                    info.setLastNameDisallowed("1".equals(rs.getString("PWR_DISALLOW_LASTNAME")));
                    info.setUserIdDisallowed("1".equals(rs.getString("PWR_DISALLOW_USERID")));
                    policies.add(new PasswordPolicy(info));
                }
            }
        } catch (SQLException e) {
            throw new SuperRuntimeException(e.getMessage(), e);
        }
        return policies;
    }

    private static Integer integer(ResultSet rs, String column) throws SQLException {
        // getInt returns 0 for SQL NULL; wasNull restores the null so an unset rule stays distinct
        // from a rule of 0.
        int value = rs.getInt(column);
        return rs.wasNull() ? null : value;
    }
}
