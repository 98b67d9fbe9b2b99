/*
 * Creates a user through EntityManager and checks the USR row the provider writes. It then checks
 * two failures: a login that differs only in case is refused with the message -20109, and a bulk
 * modify of a key no user has is reported in the result's failed list rather than thrown.
 */
package oracle.iam.oimdataproviders.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.BulkResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The User entity through EntityManager, the user data provider and its stored procedures. */
class OIMUserDataProviderTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("userdp");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static HashMap<String, Object> user(String login) {
        // Map.of is immutable, so the attributes are copied into a HashMap; act_key 1 places the
        // user in organization 1.
        return new HashMap<String, Object>(Map.of("User Login", login, "First Name", "Test", "Last Name", "Doe",
            "Status", "Active", "act_key", "1"));
    }

    @Test
    @SuppressWarnings("unchecked")
    void createsUsersAndRejectsATakenLoginAndAMissingKey() throws Exception {
        EntityManager em = Platform.getService(EntityManager.class);
        String key = em.createEntity("User", user("JDOE")).getID();
        Map<String, Object> row = ServerFixture.usr(key);
        // Both audit columns, creator and updater, hold 1 after creation.
        assertEquals("JDOE Doe 1 1", row.get("USR_LOGIN") + " " + row.get("USR_LAST_NAME") + " "
            + row.get("USR_CREATEBY") + " " + row.get("USR_UPDATEBY"));
        assertEquals("JDOE", em.findEntity("User", key, Set.of("User Login")).getAttribute("User Login"));

        ProviderException taken = assertThrows(ProviderException.class, () -> em.createEntity("User", user("jdoe")));
        assertEquals("-20109", taken.getMessage());

        HashMap<String, Object> lock = new HashMap<String, Object>(Map.of("Locked", "1"));
        BulkResult bulk = em.modifyBulkEntity("User", new String[] { "999" }, new HashMap[] { lock });
        // Key 999 matches no user, and the failure comes back in the BulkResult under that id.
        assertEquals("999", bulk.getFailed()[0].getId());
    }
}
