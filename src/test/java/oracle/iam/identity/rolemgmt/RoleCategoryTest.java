/*
 * Runs create, modify and delete of role categories as orchestrations on the entity "RoleCategory"
 * through run(), and checks the ROS rows after each step. A category that a role refers to by
 * ROLE_CATEGORY_KEY cannot be deleted: the delete throws ValidationFailedException with error code
 * IAM-3056147 and the row stays. An unused category is deleted and reports COMPLETED.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.Serializable;
import java.util.List;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Role categories created, changed and deleted through the kernel; one in use stays. */
class RoleCategoryTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("rolecategory");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * params alternate between a parameter name and its value. An odd count throws
     * ArrayIndexOutOfBoundsException. A name that is not a String, or a value that is not
     * Serializable, throws ClassCastException.
     */
    static OrchestrationResult run(String operation, String key, Object... params) {
        Orchestration orch = new Orchestration(operation, true, new EntityOrchestration("RoleCategory", key));
        for (int i = 0; i < params.length; i += 2) {
            orch.addParameter((String) params[i], (Serializable) params[i + 1]);
        }
        // The engine's result carries the new key for a create, which getResult returns as a
        // String, and the process status.
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    @Test
    void createsModifiesAndDeletesCategories() throws Exception {
        String finance = (String) run("CREATE", null, RoleManagerConstants.ROLE_CATEGORY_NAME, "Finance").getResult();
        assertEquals(List.of("Finance"), RoleFixture.rows("SELECT ROS_NAME FROM ROS WHERE ROS_KEY = ?", finance));
        // A modify passes only the description; the name read on the next line is unchanged.
        run("MODIFY", finance, RoleManagerConstants.ROLE_CATEGORY_DESCRIPTION, "Money roles");
        assertEquals(List.of("Finance Money roles"), RoleFixture.rows("SELECT ROS_NAME, ROS_DESCRIPTION FROM ROS WHERE ROS_KEY = ?", finance));

        String legal = (String) run("CREATE", null, RoleManagerConstants.ROLE_CATEGORY_NAME, "Legal").getResult();
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, "Counsel");
        // The role refers to the Legal category by its key, converted from the String result to a
        // Long.
        role.setAttribute(RoleManagerConstants.ROLE_CATEGORY_KEY, Long.valueOf(legal));
        RoleFixture.roles().create(role);
        // The delete is refused while Counsel still uses Legal.
        ValidationFailedException used = assertThrows(ValidationFailedException.class,
            () -> run("DELETE", legal));
        assertEquals("IAM-3056147", used.getErrorCode());

        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, run("DELETE", finance).getProcessStatus());
        // Of the two keys, only Legal's row remains.
        assertEquals(List.of("Legal"), RoleFixture.rows("SELECT ROS_NAME FROM ROS WHERE ROS_KEY IN (?, ?)", finance, legal));
    }
}
