/*
 * Starts a server named "lock"; before each test it signs in as SYSADMIN and creates two fresh
 * users held in instance fields, so no test sees another's lock state. The tests cover a single
 * lock, a bulk lock, and refusals by validation: locking oneself and locking a missing key. lock
 * asserts completion itself and returns the orchestration result, which the single-lock test
 * expects to be the user key.
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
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

/** The LOCK operation on users, run by the kernel through the registered handlers. */
class LockUserTest {

    private String first;
    private String second;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("lock");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void createUsers() throws Exception {
        // The sign-in is reset before every test because the refusal test signs in as one of its
        // users.
        Platform.signIn("SYSADMIN");
        first = ServerFixture.user();
        second = ServerFixture.user();
    }

    private static Object lock(String userKey) {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(new Orchestration("LOCK", true, new EntityOrchestration("User", userKey)));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        return result.getResult();
    }

    @Test
    void locksOneUserAndLeavesTheOther() throws Exception {
        assertEquals(first, lock(first));
        assertEquals("1", ServerFixture.usr(first).get("USR_LOCKED"));
        // A kernel LOCK sets USR_LOCKED and USR_LOCKED_ON but leaves USR_MANUALLY_LOCKED at "0";
        // the other user gets neither.
        assertEquals("0", ServerFixture.usr(first).get("USR_MANUALLY_LOCKED"));
        assertNotNull(ServerFixture.usr(first).get("USR_LOCKED_ON"));
        assertEquals("0", ServerFixture.usr(second).get("USR_LOCKED"));
        assertNull(ServerFixture.usr(second).get("USR_LOCKED_ON"));
    }

    @Test
    void bulkLockLocksEveryUser() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        BulkOrchestration orch = new BulkOrchestration("LOCK", true,
            new EntityOrchestration("User", new String[] { first, second }), new HashMap[] { new HashMap(), new HashMap() });
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, engine.orchestrate(orch).getProcessStatus());
        assertEquals("1", ServerFixture.usr(first).get("USR_LOCKED"));
        assertEquals("1", ServerFixture.usr(second).get("USR_LOCKED"));
    }

    @Test
    void validationRejectsSelfLockAndMissingUser() throws Exception {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        String login = (String) ServerFixture.usr(second).get("USR_LOGIN");
        // Signing in as the second user makes the LOCK below a lock of oneself.
        Platform.signIn(login);
        ValidationFailedException self = assertThrows(ValidationFailedException.class, () ->
            engine.orchestrate(new Orchestration("LOCK", true, new EntityOrchestration("User", second))));
        assertEquals("IAM-3050138", self.getErrorCode());

        ValidationFailedException missing = assertThrows(ValidationFailedException.class, () ->
            engine.orchestrate(new Orchestration("LOCK", true, new EntityOrchestration("User", "99999"))));
        // The outer code is IAM-3050027, and the message starts with the inner code IAM-3050006.
        assertEquals("IAM-3050027", missing.getErrorCode());
        assertTrue(missing.getMessage().startsWith("IAM-3050006"), missing.getMessage());
        // The refused self-lock left the second user unlocked.
        assertEquals("0", ServerFixture.usr(second).get("USR_LOCKED"));
    }
}
