package oracle.iam.provisioning;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.provisioning.api.ProvisioningService;
import oracle.iam.provisioning.vo.Account;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import targetsystem.TargetConnector;

/** Job 1: an account provisioned, its form data changed, disabled, enabled and revoked; a user without access refused. */
class AccountLifecycleTest {

    private static ProvisioningService service;
    private static ApplicationInstance app;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("provisioning");
        service = Platform.getService(ProvisioningService.class);
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1, 'Mail')");
            for (String status : new String[] { "Provisioned", "Disabled", "Enabled", "Revoked" }) {
                st.executeUpdate("INSERT INTO OST (OBJ_KEY, OST_STATUS) VALUES (1, '" + status + "')");
            }
            st.executeUpdate("CREATE TABLE UD_MAIL (UD_MAIL_KEY BIGINT AUTO_INCREMENT PRIMARY KEY, ORC_KEY BIGINT,"
                + " UD_MAIL_LOGIN VARCHAR(100), UD_MAIL_QUOTA VARCHAR(10))");
            st.executeUpdate("INSERT INTO SDK (SDK_KEY, SDK_NAME) VALUES (10, 'UD_MAIL')");
            st.executeUpdate("INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, APP_INSTANCE_NAME, DISPLAY_NAME, OBJ_KEY, SDK_KEY)"
                + " VALUES (1, 'MailServer', 'Mail Server', 1, 10)");
        }
        app = new ApplicationInstance(1, "MailServer", "Mail Server", "Mail", "UD_MAIL");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static String user(String login) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", "Tester");
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    private static List<Object> row(String sql, long key) throws Exception {
        List<Object> values = new ArrayList<Object>();
        try (Connection conn = Platform.getOperationalDS().getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setLong(1, key);
            try (ResultSet rs = ps.executeQuery()) {
                rs.next();
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    values.add(rs.getObject(i));
                }
            }
        }
        return values;
    }

    private static Object status(long account) throws Exception {
        return row("SELECT OST.OST_STATUS FROM OIU JOIN OST ON OST.OST_KEY = OIU.OST_KEY WHERE OIU.OIU_KEY = ?", account).get(0);
    }

    private static List<String> operations(long account) {
        List<String> ops = new ArrayList<String>();
        for (TargetConnector.Operation op : TargetConnector.sent(String.valueOf(account))) {
            ops.add(op.operation);
        }
        return ops;
    }

    @Test
    void accountLifecycle() throws Exception {
        String userKey = user("JMAIL");
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("UD_MAIL_LOGIN", "jmail");
        data.put("UD_MAIL_QUOTA", "1G");
        long account = service.provision(userKey, new Account(app, data));

        assertEquals(List.of(Long.valueOf(userKey), 1L, "Primary"),
            row("SELECT USR_KEY, APP_INSTANCE_KEY, ACCOUNT_TYPE FROM OIU WHERE OIU_KEY = ?", account));
        assertEquals("Provisioned", status(account));
        Account read = service.getAccountDetails(account);
        assertEquals("jmail", read.getAccountData().get("UD_MAIL_LOGIN"));
        assertEquals(userKey, read.getUserKey());

        service.modify(new Account(String.valueOf(account), app, Map.of("UD_MAIL_QUOTA", "5G")));
        assertEquals(List.of("jmail", "5G"), row("SELECT F.UD_MAIL_LOGIN, F.UD_MAIL_QUOTA FROM UD_MAIL F"
            + " JOIN OIU ON OIU.ORC_KEY = F.ORC_KEY WHERE OIU.OIU_KEY = ?", account));

        service.disable(account);
        assertEquals("Disabled", status(account));
        service.enable(account);
        assertEquals("Enabled", status(account));
        service.revoke(account);
        assertEquals("Revoked", status(account));
        assertEquals(List.of("CREATE", "MODIFY", "MODIFY", "DISABLE", "ENABLE", "REVOKE"), operations(account));
    }

    @Test
    void userWithoutAccessIsRefused() throws Exception {
        String owner = user("JNOACCESS");
        user("JOTHER");
        Platform.signIn("JOTHER");
        try {
            assertThrows(AccessDeniedException.class, () -> service.provision(owner, new Account(app, Map.of())));
        } finally {
            Platform.signIn("SYSADMIN");
        }
    }
}
