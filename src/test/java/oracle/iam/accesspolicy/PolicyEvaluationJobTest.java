/*
 * Starts a server, schedules the shipped Evaluate User Policies task to repeat every second, gives
 * a new role a policy for one object, and grants that role to two new users. It then waits up to a
 * minute for both users' pending evaluations to clear, and checks that each user has one
 * policy-based OIU row for that object.
 */
package oracle.iam.accesspolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.Trigger;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job: a started server with a job of the shipped task "Evaluate User Policies" applies a new role's
 * policy to the role's members by itself.
 */
class PolicyEvaluationJobTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("policyjob");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void scheduledEvaluationProvisionsNewRolesPolicyAccounts() throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        Trigger every = new Trigger();
        every.setName("Policies");
        every.setStartTime(new Date());
        // Fires starting now and repeats every 1000 ms, so runs after the grant below can still
        // pick up the new members.
        every.setRepeatCount(-1);
        every.setRepeatInterval(1000);
        scheduler.scheduleJob(new JobDetails(scheduler.lookupScheduledTask("Evaluate User Policies"), "Policies",
            new HashMap<String, JobParameter>()), every);

        String roleKey = RoleFixture.createRole("Drivers");
        // The policy rows are inserted before the users get the role, so the policy is already in
        // place when evaluation runs.
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (1, 'Drivers fleet', 1)");
            // Links policy 1 to the new role; roleKey is concatenated into the SQL as a bare
            // number.
            st.executeUpdate("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (1, " + roleKey + ")");
            st.executeUpdate("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (1, 'Fleet')");
            st.executeUpdate("INSERT INTO OST (OBJ_KEY, OST_STATUS) VALUES (1, 'Provisioned')");
            st.executeUpdate("INSERT INTO POP (POL_KEY, OBJ_KEY, POP_REVOKE) VALUES (1, 1, '1')");
        }
        String first = RoleFixture.createUser("JDRIVER1"), second = RoleFixture.createUser("JDRIVER2");
        RoleFixture.roles().grantRole(roleKey, Set.of(first, second));

        String accounts = "SELECT OIU.USR_KEY, OIU.OBJ_KEY, OIU.OIU_POLICY_BASED FROM OIU WHERE OIU.USR_KEY IN (?, ?) ORDER BY OIU.USR_KEY";
        AccessPolicyServiceInternal policies = Platform.getService(AccessPolicyServiceInternal.class);
        // Polls every 100 ms for up to 60 s, stopping early once neither user has an evaluation
        // pending.
        long end = System.currentTimeMillis() + 60000;
        while ((policies.isPolicyEvaluationPending(first) || policies.isPolicyEvaluationPending(second))
                && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(policies.isPolicyEvaluationPending(first) || policies.isPolicyEvaluationPending(second));
        // Expects one row per user, in the order set by ORDER BY USR_KEY, each being the user's
        // key followed by OBJ_KEY 1 and OIU_POLICY_BASED 1.
        assertEquals(List.of(first + " 1 1", second + " 1 1"), RoleFixture.rows(accounts, Long.valueOf(first), Long.valueOf(second)));
    }
}
