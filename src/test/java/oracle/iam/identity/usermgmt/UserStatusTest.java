/*
 * Runs ENABLE, DISABLE, LOCK, UNLOCK and DELETE on users through the orchestration engine, singly
 * and in bulk, and checks each user's USR columns through ServerFixture.usr. Before each test the
 * code signs in as SYSADMIN and creates two fresh users, so a change to the first can be checked
 * against the untouched second. The run and runBulk helpers build the orchestrations, and
 * assertStatus reads USR_STATUS and USR_DISABLED together. The delayed-delete test changes a PTY
 * setting shared by the whole server and puts it back in a finally block, so later tests see the
 * default.
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The ENABLE, DISABLE, UNLOCK and DELETE operations on users, run by the kernel. */
class UserStatusTest {

    /**
     * Keys of the two users that are created anew before each test.
     */
    private String first;
    private String second;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("status");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void createUsers() throws Exception {
        // The sign-in comes first, so the user creation and every orchestration in the test run as
        // SYSADMIN.
        Platform.signIn("SYSADMIN");
        first = ServerFixture.user();
        second = ServerFixture.user();
    }

    /**
     * Orchestrates one User entity; tests read the result's process status, result and process id.
     */
    private static OrchestrationResult run(String operation, String userKey) {
        return Platform.getService(OrchestrationEngine.class).orchestrate(
            new Orchestration(operation, true, new EntityOrchestration("User", userKey)));
    }

    @SuppressWarnings("unchecked")
    private static OrchestrationResult runBulk(String operation, String... userKeys) {
        // The bulk orchestration takes one parameter map per key, so two keys give two empty maps.
        // Java forbids creating generic arrays, which is why the array is raw and the unchecked
        // warning is suppressed.
        HashMap<String, Serializable>[] params = new HashMap[userKeys.length];
        for (int i = 0; i < params.length; i++) {
            params[i] = new HashMap<String, Serializable>();
        }
        return Platform.getService(OrchestrationEngine.class).orchestrate(
            new BulkOrchestration(operation, true, new EntityOrchestration("User", userKeys), params));
    }

    /**
     * The row is read afresh for each assertion; status and disabled flag must match together,
     * e.g. "Disabled" with "1" or "Active" with "0".
     */
    private static void assertStatus(String status, String disabled, String userKey) throws Exception {
        assertEquals(status, ServerFixture.usr(userKey).get("USR_STATUS"));
        assertEquals(disabled, ServerFixture.usr(userKey).get("USR_DISABLED"));
    }

    @Test
    void disablesAndEnablesOneUser() throws Exception {
        OrchestrationResult disabled = run("DISABLE", first);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, disabled.getProcessStatus());
        // For a single entity the result is the user's key; for a bulk run it is the list of keys
        // in the order given.
        assertEquals(first, disabled.getResult());
        assertStatus("Disabled", "1", first);
        // The second user stays Active, which shows that DISABLE touched only the key it was
        // given.
        assertStatus("Active", "0", second);

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, run("ENABLE", first).getProcessStatus());
        assertStatus("Active", "0", first);
    }

    @Test
    void disablesAndEnablesUsersInBulk() throws Exception {
        OrchestrationResult disabled = runBulk("DISABLE", first, second);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, disabled.getProcessStatus());
        assertEquals(java.util.List.of(first, second), disabled.getResult());
        assertStatus("Disabled", "1", first);
        assertStatus("Disabled", "1", second);

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, runBulk("ENABLE", first, second).getProcessStatus());
        assertStatus("Active", "0", first);
        assertStatus("Active", "0", second);
    }

    @Test
    void unlocksLockedUsers() throws Exception {
        // Both users are locked in bulk so that unlocking the first can be shown to leave the
        // second locked.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, runBulk("LOCK", first, second).getProcessStatus());
        assertEquals("1", ServerFixture.usr(first).get("USR_LOCKED"));
        assertNotNull(ServerFixture.usr(first).get("USR_LOCKED_ON"));

        OrchestrationResult unlocked = run("UNLOCK", first);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, unlocked.getProcessStatus());
        assertEquals(first, unlocked.getResult());
        // Unlocking clears the lock flag, the lock time and the manual-lock flag together.
        assertEquals("0", ServerFixture.usr(first).get("USR_LOCKED"));
        assertNull(ServerFixture.usr(first).get("USR_LOCKED_ON"));
        assertEquals("0", ServerFixture.usr(first).get("USR_MANUALLY_LOCKED"));
        assertEquals("1", ServerFixture.usr(second).get("USR_LOCKED"));

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, runBulk("UNLOCK", second).getProcessStatus());
        assertEquals("0", ServerFixture.usr(second).get("USR_LOCKED"));
        assertNull(ServerFixture.usr(second).get("USR_LOCKED_ON"));
    }

    @Test
    void deletesWithoutDelayByDefault() throws Exception {
        // With the delete delay at '0', DELETE marks the user Deleted at once.
        OrchestrationResult deleted = run("DELETE", first);
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, deleted.getProcessStatus());
        assertEquals(first, deleted.getResult());
        assertEquals("Deleted", ServerFixture.usr(first).get("USR_STATUS"));
        assertEquals("Active", ServerFixture.usr(second).get("USR_STATUS"));

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, runBulk("DELETE", second).getProcessStatus());
        assertEquals("Deleted", ServerFixture.usr(second).get("USR_STATUS"));
    }

    @Test
    void deletesWithADelayByDisablingFirst() throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            // A delay of 5 in XL.UserDeleteDelayPeriod turns DELETE into a disable, so the user
            // ends Disabled, not Deleted. The finally resets the value to '0' even if the
            // assertion fails, so other tests on this server keep immediate deletion.
            conn.createStatement().executeUpdate("UPDATE PTY SET PTY_VALUE = '5' WHERE PTY_KEYWORD = 'XL.UserDeleteDelayPeriod'");
            try {
                assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, run("DELETE", first).getProcessStatus());
            } finally {
                conn.createStatement().executeUpdate("UPDATE PTY SET PTY_VALUE = '0' WHERE PTY_KEYWORD = 'XL.UserDeleteDelayPeriod'");
            }
        }
        // Checked after the connection is closed and the delay reset; the user stays Disabled.
        assertStatus("Disabled", "1", first);
    }

    @Test
    void failuresAsTheHandlersHaveThem() throws Exception {
        // No handler checks the status before enabling: enabling an active user completes.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, run("ENABLE", first).getProcessStatus());
        assertStatus("Active", "0", first);

        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        // Each operation on key 99999, which names no user here, must end FAILED with a failure
        // reason stored under its process id; the operation name is the assertion message, so a
        // failure shows which one broke.
        for (String operation : new String[] { "ENABLE", "DISABLE", "UNLOCK", "DELETE" }) {
            OrchestrationResult missing = run(operation, "99999");
            assertEquals(OrchestrationEngine.ProcessStatus.FAILED, missing.getProcessStatus(), operation);
            assertNotNull(engine.getFailureReason(missing.getProcessId()), operation);
        }
    }
}
