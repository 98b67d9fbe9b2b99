/*
 * Starts a server named "modify" and creates a user through CreateUserTest.create, then changes
 * two of its attributes with a MODIFY orchestration and checks the USR columns. It then writes
 * Status "Deleted" directly through EntityManager.modifyEntity, outside any orchestration. It
 * expects the next MODIFY to end FAILED without throwing, with a failure reason recorded under its
 * process id and the last name left unchanged.
 */
package oracle.iam.identity.usermgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The MODIFY operation on users, run by the kernel through the registered handlers. */
class ModifyUserTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("modify");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static OrchestrationResult modify(String userKey, Map<String, Serializable> attrs) {
        Orchestration orch = new Orchestration("MODIFY", true, new EntityOrchestration("User", userKey));
        // Map.of results are immutable; the copy gives the orchestration a modifiable HashMap of
        // its own.
        orch.setParameter(new HashMap<String, Serializable>(attrs));
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    @Test
    void modifiesTheUserAndRefusesADeletedOne() throws Exception {
        String key = (String) CreateUserTest.create(Map.of("User Login", "MOD1", "Last Name", "Before", "act_key", 1L))
            .getResult();
        OrchestrationResult result = modify(key, Map.of("Last Name", "After", "Email", "mod1@example.com"));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        // Both changed attributes are read back from the USR row.
        assertEquals("After mod1@example.com", ServerFixture.usr(key).get("USR_LAST_NAME") + " "
            + ServerFixture.usr(key).get("USR_EMAIL"));

        Platform.getService(EntityManager.class).modifyEntity("User", key,
            new HashMap<String, Object>(Map.of("Status", "Deleted")));
        OrchestrationResult deleted = modify(key, Map.of("Last Name", "Again"));
        // A MODIFY of a deleted user does not throw; the refusal shows as FAILED status, and the
        // engine returns its reason by process id.
        assertEquals(OrchestrationEngine.ProcessStatus.FAILED, deleted.getProcessStatus());
        assertNotNull(Platform.getService(OrchestrationEngine.class).getFailureReason(deleted.getProcessId()));
        // The failed modify left the last name from the earlier change.
        assertEquals("After", ServerFixture.usr(key).get("USR_LAST_NAME"));
    }
}
