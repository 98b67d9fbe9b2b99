package oracle.iam.accesspolicy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import oracle.iam.accesspolicy.api.AccessPolicyServiceInternal;
import oracle.iam.accesspolicy.exception.AccessPolicyServiceException;
import oracle.iam.accesspolicy.exception.UserNotActiveException;
import oracle.iam.identity.rolemgmt.RoleFixture;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Job 5: a policy gives the members of a role accounts of three objects (revoked, disabled or kept when
 * it no longer applies); the user's evaluation, in the scheduler's context, provisions them, and after
 * the role's revocation changes them as the policy says, and after a new grant enables or provisions them
 * again, while the lifecycle flags move.
 */
class AccessPolicyEvaluationTest {

    private static AccessPolicyServiceInternal policies;
    private static RoleManager roles;
    private static String roleKey;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("accesspolicy");
        policies = Platform.getService(AccessPolicyServiceInternal.class);
        roles = Platform.getService(RoleManager.class);
        roleKey = RoleFixture.createRole("Staff");
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO POL (POL_KEY, POL_NAME, POL_PRIORITY) VALUES (1, 'Staff accounts', 1)");
            st.executeUpdate("INSERT INTO POG (POL_KEY, UGP_KEY) VALUES (1, " + roleKey + ")");
            String[] objects = { "Mail", "Wiki", "Print" };
            for (int obj = 1; obj <= 3; obj++) {
                st.executeUpdate("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (" + obj + ", '" + objects[obj - 1] + "')");
                for (String status : new String[] { "Provisioned", "Disabled", "Enabled", "Revoked" }) {
                    st.executeUpdate("INSERT INTO OST (OBJ_KEY, OST_STATUS) VALUES (" + obj + ", '" + status + "')");
                }
                // Mail is revoked, Wiki disabled, Print kept when the policy no longer applies
                st.executeUpdate("INSERT INTO POP (POL_KEY, OBJ_KEY, POP_REVOKE) VALUES (1, " + obj + ", '" + (obj % 3) + "')");
            }
            // Mail's instance is the one of the IT resource that the policy gives Mail's form
            st.executeUpdate("INSERT INTO SVR (SVR_KEY, SVR_NAME) VALUES (2, 'MailHost')");
            st.executeUpdate("INSERT INTO SDK (SDK_KEY, SDK_NAME) VALUES (10, 'UD_MAIL')");
            st.executeUpdate("INSERT INTO SDC (SDK_KEY, SDC_NAME, SDC_FIELD_TYPE) VALUES (10, 'UD_MAIL_SERVER', 'ITResourceLookupField')");
            st.executeUpdate("INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, APP_INSTANCE_NAME, OBJ_KEY, SDK_KEY, ITRESOURCE_KEY) VALUES (1, 'Mail', 1, 10, 2)");
            st.executeUpdate("INSERT INTO POF (POL_KEY, OBJ_KEY, SDK_KEY, POF_FIELD_NAME, POF_FIELD_VALUE) VALUES (1, 1, 10, 'UD_MAIL_SERVER', '2')");
        }
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static void evaluateAsScheduler(String userKey) throws Exception {
        ContextManager.pushContext();
        try {
            ContextManager.setValue("operationInitiator", new ContextAwareString("scheduler"));
            policies.evaluatePoliciesForUser(userKey);
        } finally {
            ContextManager.popContext();
        }
    }

    private static List<String> accounts(String userKey) throws Exception {
        return RoleFixture.rows("SELECT OIU.OBJ_KEY, OST.OST_STATUS, OIU.OIU_POLICY_BASED, OIU.POL_KEY, OIU.APP_INSTANCE_KEY FROM OIU"
            + " JOIN OST ON OST.OST_KEY = OIU.OST_KEY WHERE OIU.USR_KEY = ? ORDER BY OIU.OBJ_KEY, OIU.OIU_KEY", Long.valueOf(userKey));
    }

    private static String user(String login, String status) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", "Policy");
        attrs.put("act_key", "1");
        attrs.put("Status", status);
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    @Test
    void roleMembersGetAndLoseTheirPolicyAccounts() throws Exception {
        String user = user("JPOLICY", "Active");
        roles.grantRole(roleKey, Set.of(user));
        assertTrue(policies.isPolicyEvaluationPending(user));

        // outside the scheduler's context the evaluation does nothing
        policies.evaluatePoliciesForUser(user);
        assertEquals(List.of(), accounts(user));
        assertTrue(policies.isPolicyEvaluationPending(user));

        evaluateAsScheduler(user);
        assertEquals(List.of("1 Provisioned 1 1 1", "2 Provisioned 1 1 null", "3 Provisioned 1 1 null"), accounts(user));
        assertFalse(policies.isPolicyEvaluationPending(user));
        assertFalse(policies.isPolicyEvaluationInProgress(user));

        roles.revokeRoleGrant(roleKey, Set.of(user));
        assertTrue(policies.isPolicyEvaluationPending(user));
        evaluateAsScheduler(user);
        assertEquals(List.of("1 Revoked 1 1 1", "2 Disabled 1 1 null", "3 Provisioned 1 1 null"), accounts(user));
        assertFalse(policies.isPolicyEvaluationPending(user));

        // granted again: the disabled account is enabled, the revoked one provisioned anew
        roles.grantRole(roleKey, Set.of(user));
        evaluateAsScheduler(user);
        assertEquals(List.of("1 Revoked 1 1 1", "1 Provisioned 1 1 1", "2 Enabled 1 1 null", "3 Provisioned 1 1 null"), accounts(user));
    }

    @Test
    void disabledAndUnknownUsersAreRefused() throws Exception {
        String disabled = user("JDISABLED", "Disabled");
        assertThrows(UserNotActiveException.class, () -> evaluateAsScheduler(disabled));
        assertThrows(AccessPolicyServiceException.class, () -> evaluateAsScheduler("99999"));
    }
}
