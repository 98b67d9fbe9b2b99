/*
 * Runs bulk user creations through the orchestration kernel in a reconciliation context. It then
 * checks the login each user gets (generated from the email when none is given, with a suffix when
 * it is taken), the generated password, and the notification mails and audit entries. start
 * enables reconciliation notifications and adds the two mail templates. The tests take the mail
 * count before each call so that they judge only the new messages. The SSO system property is
 * process-wide, so each place that sets it clears it again.
 */
package oracle.iam.reconciliation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.thortech.xl.audit.engine.AuditEngine;

import mailserver.MailServer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Users that reconciliation creates get a login where they have none, and a password, with notifications. */
class ReconUserTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("reconuser");
        try (Connection conn = Platform.getOperationalDS().getConnection()) {
            // Sets Recon.SEND_NOTIFICATION to true in PTY, the setting under which the tests
            // expect reconciliation to send mail.
            conn.createStatement().executeUpdate("INSERT INTO PTY (PTY_KEYWORD, PTY_VALUE) VALUES ('Recon.SEND_NOTIFICATION', 'true')");
        }
        // Subject "Password of $userLoginId" and body "$password", so the mail body can be
        // compared with the decrypted password.
        ServerFixture.addTemplate("GeneratedPasswordNotification", "GeneratedPasswordNotification", "Password of $userLoginId", "$password");
        // Under single sign-on the user gets this template, whose body is the login.
        ServerFixture.addTemplate("CreateUserSelfServiceNotification", "CreateUserSelfServiceNotification", "Login", "$userLoginId");
    }

    @AfterAll
    static void stop() {
        // Cleared here as well in case a test left it set, since system properties outlive the
        // class.
        System.clearProperty("sso.ssoEnabled");
        Server.stop();
    }

    /** Reconciles the users (one event each, keys from 7 on) and answers their keys. */
    @SuppressWarnings("unchecked")
    static String[] reconcile(Map<String, Serializable>... users) {
        // Generic arrays cannot be created with a type argument, hence the raw array and the
        // unchecked suppression.
        HashMap<String, Serializable>[] params = new HashMap[users.length];
        for (int i = 0; i < users.length; i++) {
            params[i] = new HashMap<String, Serializable>(users[i]);
            // putAll runs after the caller's map is copied, so Status, act_key and re_key always
            // override the caller's values; re_key is 7 + i, so the second user's event key is 8.
            params[i].putAll(Map.of("Status", "Active", "act_key", 1L, "re_key", 7L + i));
        }
        // One bulk CREATE of User entities with no ids, carrying all the parameter maps in order.
        BulkOrchestration create = new BulkOrchestration("CREATE", true, new EntityOrchestration("User", new String[0]));
        create.setBulkParameters(params);
        OrchestrationEngine kernel = Platform.getService(OrchestrationEngine.class);
        // The kernel runs under a RECON context; it is popped in finally so that a failed
        // assertion does not leave it for the next test.
        ContextManager.pushContext(null, ContextManager.ContextTypes.RECON, null);
        try {
            OrchestrationResult result = kernel.orchestrate(create);
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
            // The action result is the array of new user keys, in the same order as the parameter
            // maps.
            return (String[]) kernel.getActionResult(result.getProcessId());
        } finally {
            ContextManager.popContext();
        }
    }

    @Test
    void reconciledUsersGetALoginAndAPassword() throws Exception {
        int mails = MailServer.messages().size();
        // Jane has no login but an email, and JSMITH has a login but no email.
        String[] keys = reconcile(Map.of("First Name", "Jane", "Last Name", "Roe", "Email", "jane@example.com"),
                Map.of("User Login", "JSMITH", "Last Name", "Smith"));
        Map<String, Object> jane = ServerFixture.usr(keys[0]);
        // The generated login is the email upper-cased.
        assertEquals("JANE@EXAMPLE.COM", jane.get("USR_LOGIN"));
        assertNull(jane.get("USR_UDF_NONMT_LOGIN"));
        assertEquals("JSMITH", ServerFixture.usr(keys[1]).get("USR_LOGIN"));
        // The password is stored encrypted; decrypting it with the DBSecretKey key in UTF-8 gives
        // the plain text that the mail carries.
        String password = CryptoUtil.decrypt((String) jane.get("USR_PASSWORD"), "DBSecretKey", "UTF-8");
        assertTrue(password.length() >= 6, password);
        // JSMITH, who came with his own login, still gets a password.
        assertTrue(ServerFixture.usr(keys[1]).get("USR_PASSWORD") != null);

        List<MailServer.Message> sent = MailServer.messages().subList(mails, MailServer.messages().size());
        // Only Jane has an email, so exactly one new message is expected.
        assertEquals(1, sent.size());
        assertEquals("jane@example.com", sent.get(0).recipient);
        assertEquals("Password of JANE@EXAMPLE.COM", sent.get(0).subject);
        assertEquals(password, sent.get(0).body.trim());

        // Keeps only the generated-login audit entries of these two users; both of them have one.
        List<Map<String, Object>> audited = AuditEngine.getEntries().stream()
                .filter(e -> "AuditGeneratedLogin".equals(e.get("action")) && List.of(keys).contains(e.get("key"))).collect(Collectors.toList());
        assertEquals(2, audited.size());
        // The audit entry records the login in the email's original case, while USR_LOGIN holds it
        // upper-cased.
        assertEquals("jane@example.com", audited.get(0).get("User Login"));
        // The reason key 7 is the event key that reconcile gave the first user.
        assertEquals(List.of("USR", "UPDATE", "Reconciliation", 7L, keys[0]), List.of(audited.get(0).get("table"),
                audited.get(0).get("operation"), audited.get(0).get("reason"), audited.get(0).get("reasonKey"), audited.get(0).get("key")));
    }

    @Test
    void singleSignOnAndTakenLogins() throws Exception {
        // A login that a user holds is not given again; with single sign-on on, the user is told the login and no password is generated.
        reconcile(Map.of("User Login", "ANN@EXAMPLE.COM", "Last Name", "Lee"));
        // Set inside the test and cleared in finally, so that the other test still runs without
        // single sign-on.
        System.setProperty("sso.ssoEnabled", "true");
        try {
            int mails = MailServer.messages().size();
            String[] keys = reconcile(Map.of("First Name", "Ann", "Last Name", "Lee", "Email", "ann@example.com"));
            List<MailServer.Message> sent = MailServer.messages().subList(mails, MailServer.messages().size());
            assertEquals("ann@example.com Login ann@example.com1", sent.get(0).recipient + " " + sent.get(0).subject + " " + sent.get(0).body.trim());
            // The taken login gets the suffix 1.
            assertEquals("ANN@EXAMPLE.COM1", ServerFixture.usr(keys[0]).get("USR_LOGIN"));
            assertNull(ServerFixture.usr(keys[0]).get("USR_PASSWORD"));
        } finally {
            System.clearProperty("sso.ssoEnabled");
        }
    }
}
