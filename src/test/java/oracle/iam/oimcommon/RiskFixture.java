/*
 * Builds one application instance named Mail in the operational database, with every row its
 * account and entitlement queries join through, and adds accounts and entitlement grants for users
 * on demand. The constructor must run first: account and grant use the keys it keeps in the public
 * fields and in obj and tos. Every write goes through insert, which opens a connection per
 * statement and returns the generated key, so each helper chains keys from one row into the next.
 */
package oracle.iam.oimcommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;

/**
 * An application instance "Mail" (its object, statuses, IT resource, account form UD_MAIL whose
 * account name is UD_MAIL_LOGIN, entitlement form UD_MAIL_GRP) with two entitlements, and catalog
 * entries; accounts and entitlement grants of users.
 */
public final class RiskFixture {

    /**
     * Keys of the Mail instance, its two entitlements and its two account statuses, which tests
     * use to build accounts and to state expected results.
     */
    public long app, admins, readers, provisioned, disabled;
    /**
     * The resource object, and the TOS row that ties each new ORC row to the account form.
     */
    private long obj, tos;

    public RiskFixture() throws Exception {
        // The account form's table is created here under the form's own name; UD_MAIL_LOGIN is the
        // column flagged AccountName below.
        run("CREATE TABLE UD_MAIL (ORC_KEY BIGINT, UD_MAIL_LOGIN VARCHAR(100), REQUEST_KEY BIGINT)");
        obj = insert("INSERT INTO OBJ (OBJ_NAME) VALUES ('Mail')");
        provisioned = insert("INSERT INTO OST (OBJ_KEY, OST_STATUS) VALUES (?, 'Provisioned')", obj);
        disabled = insert("INSERT INTO OST (OBJ_KEY, OST_STATUS) VALUES (?, 'Disabled')", obj);
        // The inner insert runs first, so the IT resource receives the key of its new type row.
        long svr = insert("INSERT INTO SVR (SVR_NAME, SVD_KEY) VALUES ('MailServer', ?)", insert("INSERT INTO SVD (SVD_SVR_TYPE) VALUES ('Mail Server')"));
        long form = form("UD_MAIL", "UD_MAIL_LOGIN", "AccountName");
        long groups = form("UD_MAIL_GRP", "UD_MAIL_GRP_NAME", "Entitlement");
        tos = insert("INSERT INTO TOS (SDK_KEY) VALUES (?)", form);
        // The instance points to the object, the account form and the IT resource made above.
        app = insert("INSERT INTO APP_INSTANCE (APP_INSTANCE_NAME, DISPLAY_NAME, OBJ_KEY, SDK_KEY, ITRESOURCE_KEY) VALUES ('Mail', 'Mail', ?, ?, ?)", obj, form, svr);
        // form made a single column for UD_MAIL_GRP, so the first SDC row is its entitlement
        // column.
        long sdc = Long.parseLong(RoleFixture.rows("SELECT SDC_KEY FROM SDC WHERE SDK_KEY = ?", groups).get(0));
        // ENT_CODE joins the IT resource key and the entitlement name with a tilde.
        admins = insert("INSERT INTO ENT_LIST (APP_INSTANCE_KEY, ENT_DISPLAY_NAME, ENT_CODE, OBJ_KEY, SDK_KEY, SDC_KEY) VALUES (?, 'Admins', ?, ?, ?, ?)", app, svr + "~Admins", obj, groups, sdc);
        readers = insert("INSERT INTO ENT_LIST (APP_INSTANCE_KEY, ENT_DISPLAY_NAME, ENT_CODE, OBJ_KEY, SDK_KEY, SDC_KEY) VALUES (?, 'Readers', ?, ?, ?, ?)", app, svr + "~Readers", obj, groups, sdc);
        // Mail and Readers go in unrated and Admins at 7, the ratings the risk tests expect.
        catalog("ApplicationInstance", app, "Mail", null);
        catalog("Entitlement", admins, "Admins", 7);
        catalog("Entitlement", readers, "Readers", null);
    }

    /** A form (its table's name) whose one column has the property set to true. */
    private static long form(String table, String column, String property) throws Exception {
        long sdk = insert("INSERT INTO SDK (SDK_NAME, SDK_ACTIVE_VERSION) VALUES (?, 'v1')", table);
        long sdc = insert("INSERT INTO SDC (SDK_KEY, SDC_NAME, SDC_LABEL, SDC_VERSION) VALUES (?, ?, ?, 'v1')", sdk, column, column);
        // The property set to 'true' marks the column that plays that role in the form.
        insert("INSERT INTO SDP (SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE) VALUES (?, ?, 'true')", sdc, property);
        return sdk;
    }

    /** The item of the entity with the risk: a role's, which its creation made, is rated; another is added. */
    static void catalog(String type, long key, String name, Integer risk) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE CATALOG SET ITEM_RISK = ? WHERE ENTITY_TYPE = ? AND ENTITY_KEY = ?")) {
            ps.setObject(1, risk);
            ps.setString(2, type);
            ps.setString(3, String.valueOf(key));
            // A count of 0 means no catalog item exists yet, so the insert below adds one; the
            // entity key is stored as text either way.
            if (ps.executeUpdate() > 0) {
                return;
            }
        }
        insert("INSERT INTO CATALOG (ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, ENTITY_DISPLAY_NAME, ITEM_RISK) VALUES (?, ?, ?, ?, ?)",
            type, String.valueOf(key), name, name, risk);
    }

    /** An account of the user in "Mail" with the status and the way it was provisioned. */
    public long account(long user, String login, long status, String mechanism) throws Exception {
        // ORC comes first; both the form row and the account row point to its key.
        long orc = insert("INSERT INTO ORC (USR_KEY, TOS_KEY, ORC_CREATE) VALUES (?, ?, ?)", user, tos, new Timestamp(System.currentTimeMillis()));
        insert("INSERT INTO UD_MAIL (ORC_KEY, UD_MAIL_LOGIN) VALUES (?, ?)", orc, login);
        return insert("INSERT INTO OIU (USR_KEY, OBJ_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY, OIU_PROV_MECHANISM) VALUES (?, ?, ?, ?, ?, ?)",
            user, obj, app, orc, status, mechanism);
    }

    /**
     * Grants are always made with status Provisioned; the returned ENT_ASSIGN key is what the risk
     * queries read.
     */
    public static long grant(long user, long account, long entitlement, String mechanism) throws Exception {
        return insert("INSERT INTO ENT_ASSIGN (USR_KEY, OIU_KEY, ENT_LIST_KEY, ENT_STATUS, ENT_ASSIGN_PROV_MECHANISM) VALUES (?, ?, ?, 'Provisioned', ?)",
            user, account, entitlement, mechanism);
    }

    /**
     * Parameters bind in order from index 1; when the statement yields no generated key the result
     * is 0.
     */
    public static long insert(String sql, Object... args) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : 0;
            }
        }
    }

    /**
     * Same as insert with the key dropped, as for the CREATE TABLE and the certification-decision
     * row.
     */
    static void run(String sql, Object... args) throws Exception {
        insert(sql, args);
    }
}
