package oracle.iam.oimdataproviders.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.platform.entitymgr.vo.Entity;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;

/** The User entity through EntityManager and the user data provider, on H2 with db/schema.sql. */
class OIMUserDataProviderTest {

    private static HashMap<String, Object> user(String login, String lastName) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("First Name", "Test");
        attrs.put("Last Name", lastName);
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        return attrs;
    }

    @Test
    @SuppressWarnings("unchecked")
    void createsModifiesAndLooksUpUsers() throws Exception {
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:userdp;MODE=Oracle;DB_CLOSE_DELAY=-1");
        try (Connection c = ds.getConnection(); Statement s = c.createStatement()) {
            s.execute("RUNSCRIPT FROM 'classpath:/db/schema.sql'");
        }
        GenericApplicationContext context = new GenericApplicationContext();
        context.registerBean(EntityManager.class);
        context.refresh();
        Platform.start(ds, context);
        ContextManager.setUser("SYSADMIN", Map.of("usr_key", "1"));
        try {
            EntityManager em = Platform.getService(EntityManager.class);
            String first = em.createEntity("User", user("JDOE", "Doe")).getID();
            String second = em.createEntity("User", user("RROE", "Roe")).getID();
            em.modifyEntity("User", first, new HashMap<String, Object>(Map.of("Locked", "1")));

            Entity one = em.findEntity("User", first, Set.of("User Login", "Locked"));
            assertEquals("JDOE", one.getAttribute("User Login"));
            assertEquals("1", one.getAttribute("Locked"));
            Entity two = em.findEntity("User", second, null);
            assertEquals("Roe", two.getAttribute("Last Name"));
            assertEquals("0", two.getAttribute("Locked"));

            try (Connection c = ds.getConnection(); Statement s = c.createStatement();
                    ResultSet rs = s.executeQuery("SELECT USR_KEY, USR_LOGIN, USR_LOCKED, USR_CREATEBY, USR_UPDATEBY"
                            + " FROM USR WHERE USR_KEY > 1 ORDER BY USR_KEY")) {
                rs.next();
                assertEquals(first, rs.getString(1));
                assertEquals("JDOE 1 1 1", rs.getString(2) + " " + rs.getString(3) + " " + rs.getLong(4) + " " + rs.getLong(5));
                rs.next();
                assertEquals(second, rs.getString(1));
                assertEquals("RROE 0", rs.getString(2) + " " + rs.getString(3));
                assertFalse(rs.next());
            }
            ProviderException taken = assertThrows(ProviderException.class,
                    () -> em.createEntity("User", user("jdoe", "Other")));
            assertEquals("-20109", taken.getMessage());
            assertNotNull(em.findEntity("User", "1", Set.of("Status")));

            HashMap<String, Object> lock = new HashMap<String, Object>(Map.of("Locked", "1", "Locked On", new Date()));
            BulkResult bulk = em.modifyBulkEntity("User", new String[] { first, second }, new HashMap[] { lock, lock });
            assertEquals(2, bulk.getSuccessful().length);
            assertNotNull(em.findEntity("User", second, Set.of("Locked On")).getAttribute("Locked On"));
            bulk = em.modifyBulkEntity("User", new String[] { "999" }, new HashMap[] { lock });
            assertEquals("999", bulk.getFailed()[0].getId());
        } finally {
            ContextManager.clear();
            Platform.stop();
        }
    }
}
