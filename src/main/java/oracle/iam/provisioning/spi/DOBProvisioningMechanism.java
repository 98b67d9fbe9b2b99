/*
 * Carries out account and entitlement provisioning against the database. Account reads all go
 * through accounts(), which runs the ACCOUNT query with a caller's condition and builds Account
 * objects, optionally filled from the process form row by formData(). Account writes go through
 * the legacy data objects (tcUserProvisionObject, tcOIU, tcUDProcess); a save that returns false
 * becomes a GenericProvisioningException via failure(). Grants are ENT_ASSIGN rows read through
 * grants() and changed with direct SQL. Grants that take effect now are pushed to TargetConnector,
 * while Future_Grant rows stay local until grantEntitlementToTarget promotes them. Table and
 * column names spliced into SQL pass checkName or the ACCOUNT_COLUMNS map, and values go in as
 * bound parameters.
 */
package oracle.iam.provisioning.spi;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.thortech.xl.dataobj.tcOIU;
import com.thortech.xl.dataobj.tcUDProcess;
import com.thortech.xl.dataobj.tcUserProvisionObject;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ProvisioningConstants;
import oracle.iam.provisioning.exception.AccountNotFoundException;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementAlreadyProvisionedException;
import oracle.iam.provisioning.exception.EntitlementInstanceNotFoundException;
import oracle.iam.provisioning.exception.EntitlementNotProvisionedException;
import oracle.iam.provisioning.exception.GenericProvisioningException;
import oracle.iam.provisioning.exception.ImproperAccountStateException;
import oracle.iam.provisioning.exception.UserNotFoundException;
import oracle.iam.provisioning.resources.LRB;
import oracle.iam.provisioning.util.ApplicationInstanceUtil;
import oracle.iam.provisioning.util.ProvisioningUtil;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.Account.ACCOUNT_TYPE;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.Entitlement;
import oracle.iam.provisioning.vo.EntitlementInstance;

import targetsystem.TargetConnector;

/**
 * The default provisioning mechanism: accounts through the legacy engine's data objects (the
 * account, OIU, its process instance and process form row), entitlements as grants (ENT_ASSIGN
 * rows); what reaches the target goes to its connector.
 */
public class DOBProvisioningMechanism implements ProvisioningMechanismIntf {

    /**
     * accounts() reads the columns by index: 0 account key, 1 user key, 2 status, 3 account type,
     * 4 process instance key, then the application instance columns from index 5. SDK and OST are
     * outer joins, so the form name and the status can be null. Callers append the WHERE and ORDER
     * BY clauses.
     */
    private static final String ACCOUNT = "SELECT OIU.OIU_KEY, OIU.USR_KEY, OST.OST_STATUS, OIU.ACCOUNT_TYPE, OIU.ORC_KEY, "
        + "A.APP_INSTANCE_KEY, A.APP_INSTANCE_NAME, A.DISPLAY_NAME, OBJ.OBJ_NAME, SDK.SDK_NAME FROM OIU"
        + " JOIN APP_INSTANCE A ON A.APP_INSTANCE_KEY = OIU.APP_INSTANCE_KEY JOIN OBJ ON OBJ.OBJ_KEY = A.OBJ_KEY"
        + " LEFT JOIN SDK ON SDK.SDK_KEY = A.SDK_KEY LEFT JOIN OST ON OST.OST_KEY = OIU.OST_KEY";

    /**
     * The column order matches the indexes grants() reads. The inner join with ENT_LIST drops any
     * grant whose entitlement row is missing.
     */
    private static final String GRANT = "SELECT G.ENT_ASSIGN_KEY, G.ENT_LIST_KEY, E.ENT_DISPLAY_NAME, G.OIU_KEY, G.USR_KEY,"
        + " G.ENT_STATUS, G.VALID_FROM_DATE, G.VALID_TO_DATE FROM ENT_ASSIGN G JOIN ENT_LIST E ON E.ENT_LIST_KEY = G.ENT_LIST_KEY";

    /**
     * Formats the bundle's text for the code with the params, and also keeps the same params on
     * the exception.
     */
    private static GenericProvisioningException failure(String code, Serializable... params) {
        return new GenericProvisioningException(code, LRB.DEFAULT.getString(code, params), params);
    }

    /**
     * Reports only the first error's code and description, under IAM-4062114; an empty array gives
     * an empty detail string.
     */
    private static GenericProvisioningException failure(tcError[] errors) {
        return failure("IAM-4062114", errors.length == 0 ? "" : errors[0].isCode + " " + errors[0].isDescription);
    }

    /**
     * Null criteria, or a second argument of "*", means no filter. Any other second argument is
     * read by the callers as a key.
     */
    private static boolean all(SearchCriteria criteria) {
        return criteria == null || "*".equals(criteria.getSecondArgument());
    }

    /**
     * Throws UserNotFoundException for a null id or for an id with no USR row. The id must parse
     * as a long before the query can run.
     */
    private void checkUser(String userId) throws UserNotFoundException, GenericProvisioningException {
        if (userId == null || ProvisioningUtil.query("SELECT 1 FROM USR WHERE USR_KEY = ?", Long.valueOf(userId)).isEmpty()) {
            Serializable[] params = { userId };
            throw new UserNotFoundException("IAM-4062110", LRB.DEFAULT.getString("IAM-4062110", params), params);
        }
    }

    private List<Account> accounts(String where, boolean populateAccountData, Object... args)
            throws GenericProvisioningException {
        // The default order is by account key, so repeated calls return rows in the same order.
        return accounts(where, "OIU.OIU_KEY", populateAccountData, args);
    }

    /** The accounts that the condition finds, in the order (and the page) of the tail of the query. */
    private List<Account> accounts(String where, String orderBy, boolean populateAccountData, Object... args)
            throws GenericProvisioningException {
        List<Account> accounts = new ArrayList<Account>();
        // The where text is spliced in unchanged, so callers pass fixed conditions and put every
        // value in args, in placeholder order.
        for (Object[] row : ProvisioningUtil.query(ACCOUNT + " WHERE " + where + " ORDER BY " + orderBy, args)) {
            ApplicationInstance appInstance = ApplicationInstanceUtil.toAppInstance(row, 5);
            // Form data is read only when asked for and when the instance has a form. Otherwise
            // the account's data stays null, which confirmAccountPassword treats as no match.
            Map<String, Object> data = populateAccountData && appInstance.getFormName() != null
                ? formData(appInstance.getFormName(), row[4]) : null;
            Account account = new Account(row[0].toString(), appInstance, data);
            account.setUserKey(row[1].toString());
            account.setAccountStatus((String) row[2]);
            // The account type may be null in the row, which leaves it unset. A text that names no
            // ACCOUNT_TYPE constant makes valueOf throw IllegalArgumentException.
            if (row[3] != null) {
                account.setAccountType(ACCOUNT_TYPE.valueOf((String) row[3]));
            }
            accounts.add(account);
        }
        return accounts;
    }

    /** The process form row of the process instance: its columns but the keys. */
    private static Map<String, Object> formData(String form, Object orcKey) throws GenericProvisioningException {
        // LinkedHashMap keeps the table's column order in the returned data.
        Map<String, Object> data = new LinkedHashMap<String, Object>();
        // The form name is checked before it is concatenated into the SQL, and the process
        // instance key is bound. Connection and statement close via try-with-resources.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT * FROM " + checkName(form) + " WHERE ORC_KEY = ?")) {
            ps.setObject(1, orcKey);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                // Only the first row is read; with no row for the process instance the map stays
                // empty.
                if (rs.next()) {
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        String column = md.getColumnName(i);
                        // Skips the two key columns. For form F, the columns F_KEY and ORC_KEY are
                        // dropped, so only field values reach the Account.
                        if (!column.equalsIgnoreCase("ORC_KEY") && !column.equalsIgnoreCase(form + "_KEY")) {
                            data.put(column, rs.getObject(i));
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // SQL errors are wrapped, so callers only ever see GenericProvisioningException from
            // here.
            throw new GenericProvisioningException(e);
        }
        return data;
    }

    private static String checkName(String name) throws GenericProvisioningException {
        // Accepts a letter followed by letters, digits or underscores. For example, UD_LOGIN
        // passes, while "UD X" or "A;B" fails with IAM-4062114. The name is returned unchanged for
        // use in SQL text.
        if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            throw failure("IAM-4062114", name);
        }
        return name;
    }

    /** Writes the account's form data into the form row of the process instance (a new row without its key). */
    private static void saveForm(String form, String orcKey, Map<String, Object> data) throws GenericProvisioningException {
        // checkName runs while this string is built, so form is validated before its unchecked
        // reuse in the FROM clause. An existing row's key makes the save update that row.
        List<Object[]> rows = ProvisioningUtil.query("SELECT " + checkName(form) + "_KEY FROM " + form + " WHERE ORC_KEY = ?",
            Long.valueOf(orcKey));
        tcUDProcess row = new tcUDProcess(XLDatabase.getInstance(), form, orcKey, form + "_KEY",
            rows.isEmpty() ? null : rows.get(0)[0].toString(), null, null, null);
        for (Map.Entry<String, Object> field : data.entrySet()) {
            // Dates are written as timestamps. Every other value is written as its string form,
            // and null stays null. Each field name passes checkName first.
            if (field.getValue() instanceof java.util.Date) {
                row.setTimestamp(checkName(field.getKey()), new Timestamp(((java.util.Date) field.getValue()).getTime()));
            } else {
                row.setString(checkName(field.getKey()),
                    field.getValue() == null ? null : String.valueOf(field.getValue()));
            }
        }
        // A false save is turned into an exception carrying the data object's first error.
        if (!row.save()) {
            throw failure(row.getErrors());
        }
    }

    public long provision(String userId, Account account)
            throws UserNotFoundException, ApplicationInstanceNotFoundException, GenericProvisioningException {
        // The user is checked first, so an unknown user fails before the application instance is
        // looked up.
        checkUser(userId);
        long appInstanceKey = account.getAppInstance().getApplicationInstanceKey();
        // One query gives both the object key the data object needs and the form name. The outer
        // join leaves the form name null for an instance without a form.
        List<Object[]> found = ProvisioningUtil.query("SELECT A.OBJ_KEY, SDK.SDK_NAME FROM APP_INSTANCE A"
            + " LEFT JOIN SDK ON SDK.SDK_KEY = A.SDK_KEY WHERE A.APP_INSTANCE_KEY = ?", appInstanceKey);
        if (found.isEmpty()) {
            Serializable[] params = { appInstanceKey };
            throw new ApplicationInstanceNotFoundException("IAM-40700015", LRB.DEFAULT.getString("IAM-40700015", params), params);
        }
        tcUserProvisionObject provisioning = new tcUserProvisionObject(XLDatabase.getInstance(), null, null,
            found.get(0)[0].toString(), userId, null, null);
        provisioning.setLong("APP_INSTANCE_KEY", appInstanceKey);
        // The account type is stored as its enum name, the same text accounts() turns back with
        // valueOf.
        provisioning.setString("ACCOUNT_TYPE", account.getAccountType().name());
        if (!provisioning.save()) {
            throw failure(provisioning.getErrors());
        }
        // The form row is written only after the save, because it is keyed by the process instance
        // key read from the saved object, and only when the instance has a form.
        if (found.get(0)[1] != null) {
            saveForm((String) found.get(0)[1], provisioning.getOrcKey("OIU"), account.getAccountData());
        }
        // The new account's key is read back from the saved data object.
        return Long.parseLong(provisioning.getString("OIU_KEY"));
    }

    public void modify(Account account) throws AccountNotFoundException, GenericProvisioningException {
        // Throws AccountNotFoundException when the id has no OIU row. The stored account, not the
        // passed one, decides which form is written.
        Account existing = getAccountDetails(Long.parseLong(account.getAccountID()), false);
        // getAccountDetails has just found this OIU row, so get(0) has a row to read.
        String orcKey = ProvisioningUtil.query("SELECT ORC_KEY FROM OIU WHERE OIU_KEY = ?",
            Long.valueOf(existing.getAccountID())).get(0)[0].toString();
        // Only form data changes; status, type and instance stay as they are. An instance without
        // a form makes the call do nothing.
        if (existing.getAppInstance().getFormName() != null) {
            saveForm(existing.getAppInstance().getFormName(), orcKey, account.getAccountData());
        }
    }

    private static void checkState(Account account, String action, String... allowed) throws ImproperAccountStateException {
        // Tests the status on the passed Account, not a reread one. A null status matches none of
        // the allowed values and throws. Example: disabling a Disabled account gives IAM-4062113
        // with the id, "Disabled" and "DISABLE".
        if (!Arrays.asList(allowed).contains(account.getAccountStatus())) {
            Serializable[] params = { account.getAccountID(), account.getAccountStatus(), action };
            throw new ImproperAccountStateException("IAM-4062113", LRB.DEFAULT.getString("IAM-4062113", params), params);
        }
    }

    private static tcOIU accountObject(Account account) {
        // The data object is opened on the account key alone.
        return new tcOIU(XLDatabase.getInstance(), account.getAccountID(), null);
    }

    public void disable(Account account) throws ImproperAccountStateException, GenericProvisioningException {
        // Disabling is allowed only from Provisioned or Enabled.
        checkState(account, "DISABLE", "Provisioned", "Enabled");
        tcOIU oiu = accountObject(account);
        if (!oiu.disableObjectInstance()) {
            throw failure(oiu.getErrors());
        }
    }

    public void enable(Account account) throws ImproperAccountStateException, GenericProvisioningException {
        // Enabling is allowed only from Disabled.
        checkState(account, "ENABLE", "Disabled");
        tcOIU oiu = accountObject(account);
        if (!oiu.enableObjectInstance()) {
            throw failure(oiu.getErrors());
        }
    }

    public void revoke(Account account) throws ImproperAccountStateException, GenericProvisioningException {
        // Revoking is allowed from any of the three live states, but not from Revoked or an
        // unknown status.
        checkState(account, "REVOKE", "Provisioned", "Enabled", "Disabled");
        tcOIU oiu = accountObject(account);
        if (!oiu.revokeObjectInstance()) {
            throw failure(oiu.getErrors());
        }
    }

    public void changeAccountType(long accountId, ACCOUNT_TYPE accountType) throws GenericProvisioningException {
        // There is no state check here: the type is written straight to the account row, and a
        // failed save reports the data object's first error.
        tcOIU oiu = new tcOIU(XLDatabase.getInstance(), String.valueOf(accountId), null);
        oiu.setString("ACCOUNT_TYPE", accountType.name());
        if (!oiu.save()) {
            throw failure(oiu.getErrors());
        }
    }

    public Account getAccountDetails(long accountId, boolean populateAccountData)
            throws AccountNotFoundException, GenericProvisioningException {
        // Only the first match is returned, and no match raises IAM-4062112.
        List<Account> found = accounts("OIU.OIU_KEY = ?", populateAccountData, accountId);
        if (found.isEmpty()) {
            Serializable[] params = { accountId };
            throw new AccountNotFoundException("IAM-4062112", LRB.DEFAULT.getString("IAM-4062112", params), params);
        }
        return found.get(0);
    }

    public List<Account> getAccountsProvisionedToUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams, boolean populateAccountData)
            throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // Without a filter, all the user's accounts come back, revoked ones included. Otherwise
        // the criteria's second argument is taken as an application instance key.
        return all(criteria) ? accounts("OIU.USR_KEY = ?", populateAccountData, Long.valueOf(userId))
            : accounts("OIU.USR_KEY = ? AND A.APP_INSTANCE_KEY = ?", populateAccountData, Long.valueOf(userId),
                Long.valueOf(criteria.getSecondArgument().toString()));
    }

    public List<Account> getUserAccountDetailsInApplicationInstance(String userId, ApplicationInstance appInstance,
            boolean populateAccountData) throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // Returns every account of the user on the instance, revoked ones too.
        return accounts("OIU.USR_KEY = ? AND A.APP_INSTANCE_KEY = ?", populateAccountData, Long.valueOf(userId),
            appInstance.getApplicationInstanceKey());
    }

    public boolean isApplicationInstanceProvisionedToUser(String userId, long appInstanceKey)
            throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // Revoked accounts don't count. Because the status is outer-joined and compared with <>,
        // accounts with a null status don't count either.
        return !accounts("OIU.USR_KEY = ? AND A.APP_INSTANCE_KEY = ? AND OST.OST_STATUS <> 'Revoked'", false,
            Long.valueOf(userId), appInstanceKey).isEmpty();
    }

    /** The user's accounts that are not revoked and whose form has a password field. */
    public List<Account> getPasswordResettableAccountsForUser(String userId, boolean populateAccountData)
            throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // As in isApplicationInstanceProvisionedToUser, the <> test also leaves out accounts whose
        // status is null.
        return accounts("OIU.USR_KEY = ? AND OST.OST_STATUS <> 'Revoked' AND EXISTS (SELECT 1 FROM SDC"
            + " WHERE SDC.SDK_KEY = A.SDK_KEY AND SDC.SDC_FIELD_TYPE = 'PasswordField')", populateAccountData, Long.valueOf(userId));
    }

    /** The column of an account search attribute (ProvisioningConstants.AccountSearchAttribute). */
    private static final Map<String, String> ACCOUNT_COLUMNS = Map.of(
        ProvisioningConstants.AccountSearchAttribute.APPINST_KEY.getId(), "A.APP_INSTANCE_KEY",
        ProvisioningConstants.AccountSearchAttribute.ACCOUNT_STATUS.getId(), "OST.OST_STATUS");

    /**
     * The accounts of the application instances that are not revoked and meet the criteria (of
     * account search attributes; "*" for any value), sorted by configParams' SORTEDBY (an account
     * search attribute; else the account's key) in SORTORDER (DESCENDING, else ascending), rows
     * STARTROW to ENDROW (from 1; all when not given or ENDROW is -1).
     */
    public List<Account> getAccountsForAppInstance(List<String> appInstanceKeys, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws GenericProvisioningException {
        // Values are collected in the order their placeholders appear: instance keys, then
        // criteria values, then the offset and fetch counts.
        List<Object> args = new ArrayList<Object>();
        StringBuilder where = new StringBuilder("A.APP_INSTANCE_KEY IN (");
        // Example: keys ["3", "7"] build A.APP_INSTANCE_KEY IN (?, ?) with args 3 and 7.
        for (String key : appInstanceKeys) {
            where.append(args.isEmpty() ? "?" : ", ?");
            // Each key must parse as a long. An empty list leaves args empty, and the next step
            // writes IN (NULL), which is valid SQL and matches no row. COALESCE keeps accounts
            // whose status is null.
            args.add(Long.valueOf(key));
        }
        where.append(args.isEmpty() ? "NULL" : "").append(") AND COALESCE(OST.OST_STATUS, '') <> 'Revoked'");
        // Null criteria add no condition.
        if (criteria != null) {
            where.append(" AND ").append(filter(criteria, args));
        }
        // Missing config params act as an empty map, which gives key order and all rows.
        Map<String, Object> params = configParams == null ? Map.of() : configParams;
        StringBuilder orderBy = new StringBuilder();
        // The sort column goes through column(), so only the two mapped attributes can be used.
        // Any SORTORDER other than DESCENDING sorts ascending.
        if (params.get("SORTEDBY") != null && !params.get("SORTEDBY").toString().isEmpty()) {
            orderBy.append(column(params.get("SORTEDBY").toString()))
                .append("DESCENDING".equals(String.valueOf(params.get("SORTORDER"))) ? " DESC" : "").append(", ");
        }
        // The account key always ends the order, breaking ties on the sort column.
        orderBy.append("OIU.OIU_KEY");
        // Rows count from 1. Without STARTROW paging starts at the first row, and without ENDROW,
        // or with -1, no limit is added.
        long start = params.get("STARTROW") == null ? 1 : Long.parseLong(params.get("STARTROW").toString());
        long end = params.get("ENDROW") == null ? -1 : Long.parseLong(params.get("ENDROW").toString());
        orderBy.append(" OFFSET ? ROWS");
        // The offset is STARTROW - 1, never below 0. Example: STARTROW 11 with ENDROW 20 gives
        // OFFSET 10 and FETCH NEXT 10; STARTROW 0 acts as 1.
        args.add(Math.max(0, start - 1));
        if (end >= 0) {
            orderBy.append(" FETCH NEXT ? ROWS ONLY");
            // The fetch count is the inclusive range length, floored at 0. ENDROW below STARTROW
            // returns no rows, and ENDROW 0 with STARTROW 1 gives FETCH NEXT 0.
            args.add(Math.max(0, end - Math.max(1, start) + 1));
        }
        // Form data is requested for every account here.
        return accounts(where.toString(), orderBy.toString(), true, args.toArray());
    }

    private static String column(String attribute) throws GenericProvisioningException {
        // Maps an account search attribute id to its SQL column. An unmapped id fails with
        // IAM-4062114 and never reaches the SQL.
        String column = ACCOUNT_COLUMNS.get(attribute);
        if (column == null) {
            throw failure("IAM-4062114", attribute);
        }
        return column;
    }

    /** The SQL condition of the criteria over the account search attributes, its values added to args. */
    private static String filter(SearchCriteria criteria, List<Object> args) throws GenericProvisioningException {
        SearchCriteria.Operator operator = criteria.getOperator();
        // AND and OR recurse into both arguments, left first, so their values land in args in
        // placeholder order. Each level is parenthesized to keep its grouping.
        if (operator == SearchCriteria.Operator.AND || operator == SearchCriteria.Operator.OR) {
            return "(" + filter((SearchCriteria) criteria.getFirstArgument(), args) + " " + operator + " "
                + filter((SearchCriteria) criteria.getSecondArgument(), args) + ")";
        }
        // The attribute is checked before the value, so an unknown attribute fails even when the
        // value is "*".
        String column = column(String.valueOf(criteria.getFirstArgument()));
        Object value = criteria.getSecondArgument();
        // A "*" value adds an always-true condition and no argument.
        if ("*".equals(value)) {
            return "1 = 1";
        }
        switch (operator) {
            case EQUAL:
            case NOT_EQUAL:
                // Both sides compare as text: the column is cast to VARCHAR and the value is
                // passed as its string, so a key of 42 matches "42".
                args.add(String.valueOf(value));
                return "CAST(" + column + " AS VARCHAR) " + (operator == SearchCriteria.Operator.EQUAL ? "=" : "<>") + " ?";
            case BEGINS_WITH:
                // Example: the value ab gives LIKE ? with the argument "ab%".
                args.add(value + "%");
                return "CAST(" + column + " AS VARCHAR) LIKE ?";
            case IN:
                // Starting the list with NULL keeps it valid SQL when the collection is empty.
                // NULL equals nothing, so [a, b] gives IN (NULL, ?, ?) and matches only a or b.
                StringBuilder in = new StringBuilder("CAST(" + column + " AS VARCHAR) IN (NULL");
                for (Object v : (java.util.Collection<?>) value) {
                    in.append(", ?");
                    args.add(String.valueOf(v));
                }
                return in.append(")").toString();
            default:
                // Any other operator fails with IAM-4062114 naming the operator.
                throw failure("IAM-4062114", operator.toString());
        }
    }

    /** The name of the account form's password field, null without one. */
    private static String passwordField(Account account) throws GenericProvisioningException {
        // Takes the first PasswordField of the instance's form. With several such fields, the
        // order is whatever the database returns, since no ORDER BY is given.
        List<Object[]> fields = ProvisioningUtil.query("SELECT SDC.SDC_NAME FROM SDC JOIN APP_INSTANCE A ON A.SDK_KEY = SDC.SDK_KEY"
            + " WHERE A.APP_INSTANCE_KEY = ? AND SDC.SDC_FIELD_TYPE = 'PasswordField'",
            account.getAppInstance().getApplicationInstanceKey());
        return fields.isEmpty() ? null : (String) fields.get(0)[0];
    }

    /** Whether the value of the password field of the account's form is the given one. */
    public boolean confirmAccountPassword(long accountId, char[] password)
            throws AccountNotFoundException, GenericProvisioningException {
        // Form data is loaded so that the stored password value can be read.
        Account account = getAccountDetails(accountId, true);
        String field = passwordField(account);
        if (account.getAccountData() == null) {
            return false;
        }
        for (Map.Entry<String, Object> value : account.getAccountData().entrySet()) {
            // Field names match case-insensitively. With no password field, field is null and
            // equalsIgnoreCase(null) is false for every key, so the method returns false.
            if (value.getKey().equalsIgnoreCase(field)) {
                // Matches only when the stored value is a String equal to the given characters.
                return new String(password).equals(value.getValue());
            }
        }
        return false;
    }

    /** Writes the password into the password field of the account's form, which sends it to the target. */
    public void changeAccountPassword(long accountId, char[] password)
            throws AccountNotFoundException, GenericProvisioningException {
        // Form data isn't needed here; the instance alone locates the password field.
        Account account = getAccountDetails(accountId, false);
        String field = passwordField(account);
        if (field == null) {
            // An account whose form has no password field fails with IAM-4065014.
            throw failure("IAM-4065014", accountId);
        }
        // The new Account carries just the password field, so modify updates only that column of
        // the existing form row.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put(field, new String(password));
        modify(new Account(account.getAccountID(), account.getAppInstance(), data));
    }

    /**
     * Package-private so DOBProvisioningUtil can reuse it. The where text is spliced in unchanged,
     * values go in args, and rows come back ordered by grant key.
     */
    List<EntitlementInstance> grants(String where, Object... args) throws GenericProvisioningException {
        List<EntitlementInstance> grants = new ArrayList<EntitlementInstance>();
        for (Object[] row : ProvisioningUtil.query(GRANT + " WHERE " + where + " ORDER BY G.ENT_ASSIGN_KEY", args)) {
            // Keys arrive as whatever Number type the driver returns, hence longValue(); the user
            // key is kept as its string.
            EntitlementInstance grant = new EntitlementInstance(new Entitlement(((Number) row[1]).longValue(), (String) row[2]));
            grant.setEntitlementInstanceKey(((Number) row[0]).longValue());
            grant.setAccountKey(((Number) row[3]).longValue());
            grant.setUsrKey(row[4].toString());
            grant.setStatus((String) row[5]);
            grant.setValidFromDate((java.util.Date) row[6]);
            grant.setValidToDate((java.util.Date) row[7]);
            grants.add(grant);
        }
        return grants;
    }

    /**
     * Converts null to null; shared with DOBProvisioningUtil for its date update.
     */
    static Timestamp timestamp(java.util.Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    /** Grants the entitlement on the account; one not granted in the future goes to the target. */
    public void grantEntitlement(EntitlementInstance instance)
            throws EntitlementAlreadyProvisionedException, GenericProvisioningException {
        long entitlementKey = instance.getEntitlement().getEntitlementKey();
        // Any existing grant of this entitlement on the account blocks a new one, whatever its
        // status, Future_Grant included.
        if (!grants("G.OIU_KEY = ? AND G.ENT_LIST_KEY = ?", instance.getAccountKey(), entitlementKey).isEmpty()) {
            Serializable[] params = { instance.getEntitlement().getDisplayName(), instance.getAccountKey() };
            throw new EntitlementAlreadyProvisionedException("IAM-4062115", LRB.DEFAULT.getString("IAM-4062115", params), params);
        }
        // Only Future_Grant is kept as given. Any other status, null included, is stored as
        // Provisioned.
        String status = "Future_Grant".equals(instance.getStatus()) ? instance.getStatus() : "Provisioned";
        // The user and account keys are copied from the account row, so a grant's user matches its
        // account's. With no account row for the key, nothing is inserted.
        ProvisioningUtil.update("INSERT INTO ENT_ASSIGN (USR_KEY, OIU_KEY, ENT_LIST_KEY, ENT_STATUS, VALID_FROM_DATE, VALID_TO_DATE)"
            + " SELECT USR_KEY, OIU_KEY, ?, ?, ?, ? FROM OIU WHERE OIU_KEY = ?", entitlementKey, status,
            timestamp(instance.getValidFromDate()), timestamp(instance.getValidToDate()), instance.getAccountKey());
        // Future grants stay local; grantEntitlementToTarget sends them once they are due.
        if (!"Future_Grant".equals(status)) {
            send("GRANT", instance);
        }
    }

    private static void send(String operation, EntitlementInstance instance) {
        // The target receives the operation, the account key as text and one value, the
        // entitlement's display name.
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("entitlement", instance.getEntitlement().getDisplayName());
        TargetConnector.send(operation, String.valueOf(instance.getAccountKey()), values);
    }

    /** Grants a future grant that has come due on the target. */
    public void grantEntitlementToTarget(EntitlementInstance instance)
            throws EntitlementAlreadyProvisionedException, GenericProvisioningException {
        // The status test is part of the UPDATE, so a grant flips from Future_Grant to Provisioned
        // once. A missing grant, or one already Provisioned, updates zero rows and throws before
        // anything is sent.
        if (ProvisioningUtil.update("UPDATE ENT_ASSIGN SET ENT_STATUS = ? WHERE ENT_ASSIGN_KEY = ? AND ENT_STATUS = ?",
                "Provisioned", instance.getEntitlementInstanceKey(), "Future_Grant") == 0) {
            Serializable[] params = { instance.getEntitlement().getDisplayName(), instance.getAccountKey() };
            throw new EntitlementAlreadyProvisionedException("IAM-4062115", LRB.DEFAULT.getString("IAM-4062115", params), params);
        }
        send("GRANT", instance);
    }

    public void updateEntitlement(EntitlementInstance instance) throws GenericProvisioningException {
        // Only the validity dates change, matched by grant key. A missing key updates nothing and
        // raises no error.
        ProvisioningUtil.update("UPDATE ENT_ASSIGN SET VALID_FROM_DATE = ?, VALID_TO_DATE = ? WHERE ENT_ASSIGN_KEY = ?",
            timestamp(instance.getValidFromDate()), timestamp(instance.getValidToDate()), instance.getEntitlementInstanceKey());
    }

    public void revokeEntitlement(EntitlementInstance instance)
            throws EntitlementNotProvisionedException, GenericProvisioningException {
        // A future grant is deleted first, and the method returns without telling the target,
        // which never received it.
        if (ProvisioningUtil.update("DELETE FROM ENT_ASSIGN WHERE OIU_KEY = ? AND ENT_LIST_KEY = ? AND ENT_STATUS = ?",
                instance.getAccountKey(), instance.getEntitlement().getEntitlementKey(), "Future_Grant") > 0) {
            return;
        }
        // Otherwise any grant of the entitlement on the account is deleted. None found raises
        // IAM-4062116, and only a real deletion is sent as REVOKE.
        if (ProvisioningUtil.update("DELETE FROM ENT_ASSIGN WHERE OIU_KEY = ? AND ENT_LIST_KEY = ?", instance.getAccountKey(),
                instance.getEntitlement().getEntitlementKey()) == 0) {
            Serializable[] params = { instance.getEntitlement().getDisplayName(), instance.getAccountKey() };
            throw new EntitlementNotProvisionedException("IAM-4062116", LRB.DEFAULT.getString("IAM-4062116", params), params);
        }
        send("REVOKE", instance);
    }

    public List<EntitlementInstance> getEntitlementsForUser(String userId, SearchCriteria criteria,
            HashMap<String, Object> configParams) throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // Without a filter, the user's grants come back in every status. Otherwise the criteria's
        // second argument is taken as an entitlement key.
        return all(criteria) ? grants("G.USR_KEY = ?", Long.valueOf(userId))
            : grants("G.USR_KEY = ? AND G.ENT_LIST_KEY = ?", Long.valueOf(userId),
                Long.valueOf(criteria.getSecondArgument().toString()));
    }

    public EntitlementInstance getEntitlementInstance(long entitlementInstanceKey)
            throws EntitlementInstanceNotFoundException, GenericProvisioningException {
        // The grant key picks at most the first matching row, and no match raises IAM-4062117.
        List<EntitlementInstance> found = grants("G.ENT_ASSIGN_KEY = ?", entitlementInstanceKey);
        if (found.isEmpty()) {
            Serializable[] params = { entitlementInstanceKey };
            throw new EntitlementInstanceNotFoundException("IAM-4062117", LRB.DEFAULT.getString("IAM-4062117", params), params);
        }
        return found.get(0);
    }

    public boolean isEntitlementProvisionedToUser(String userId, Entitlement entitlement)
            throws UserNotFoundException, GenericProvisioningException {
        checkUser(userId);
        // Only Provisioned grants count, so a Future_Grant not yet sent gives false.
        return !grants("G.USR_KEY = ? AND G.ENT_LIST_KEY = ? AND G.ENT_STATUS = 'Provisioned'", Long.valueOf(userId),
            entitlement.getEntitlementKey()).isEmpty();
    }
}
