/*
 * Tests self-registration with nobody signed in, against a server started on the "registration"
 * in-memory database for this class and stopped after its last test. The e-mail check is probed
 * with a taken, an unused and a malformed address. One test checks that a submit leaves no
 * "createuserinitiator" value in the context. The main test follows a registration request through
 * two approvals, then checks the USR, PCQ and request tables, the challenge questions and the
 * welcome mail. All tests share one server, so each uses a login of its own.
 */
package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mailserver.MailServer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.request.impl.ApprovalManager;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Self-registration: the e-mail check, and a registration submitted with nobody signed in and approved. */
class RegistrationTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("registration");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @Test
    void checksTheRegistrationEmail() throws Exception {
        SelfServiceTest.createUser("TAKEN", "Secret12");
        Platform.signOut();
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // A taken address must fail, an unused one pass and text that is no address fail.
        assertFalse(service.validateSelfRegistrationEmail("taken@example.com", new HashMap<>()));
        assertTrue(service.validateSelfRegistrationEmail("fresh@example.com", new HashMap<>()));
        assertFalse(service.validateSelfRegistrationEmail("not an address", new HashMap<>()));
    }

    @Test
    void leavesNoSelfRegistrationMarkOnTheThread() throws Exception {
        Platform.signOut();
        // Map.of gives an unmodifiable map, so the data is wrapped in a HashMap before it is
        // passed.
        Platform.getService(UnauthenticatedSelfService.class).submitRegistrationRequest(new HashMap<String, Object>(Map.of(
                "User Login", "LATECOMER", "Last Name", "Latecomer", "act_key", 1L, "usr_password", "Welcome12")),
                new HashMap<String, Object>(), "Self-Register User", null);
        // Once the submit has returned, the context holds no "createuserinitiator" value.
        assertNull(ContextManager.getValue("createuserinitiator"));
    }

    /** The first column of the query's first row, as text. */
    private static String first(String sql, Object arg) throws Exception {
        // Each call opens and closes its own connection and binds the single argument as parameter
        // 1. A value goes through String.valueOf, so a COUNT(*) of zero reads "0"; a query with no
        // row returns null.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement(sql)) {
            ps.setObject(1, arg);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? String.valueOf(rs.getObject(1)) : null;
            }
        }
    }

    @Test
    void registersThroughARequestThatAnAdministratorApproves() throws Exception {
        // The template has to exist before the approvals, since the welcome mail is rendered from
        // it: with First Name "Nina" the subject becomes "Welcome Nina" and the body "Your login
        // is NEWCOMER.".
        ServerFixture.addTemplate("CreateUserSelfServiceNotification", "CreateUserSelfServiceNotification", "Welcome $firstName", "Your login is $userLoginId.");

        Platform.signOut();
        Map<String, Object> data = new HashMap<String, Object>(Map.of("User Login", "NEWCOMER", "First Name", "Nina",
                "Last Name", "Newcomer", "Email", "nina@example.com", "act_key", 1L, "usr_password", "Welcome12"));
        Map<String, Object> answers = new HashMap<String, Object>(Map.of(SelfServiceTest.COLOR, "green", SelfServiceTest.CITY, "Oslo"));
        String requestId = Platform.getService(UnauthenticatedSelfService.class)
                .submitRegistrationRequest(data, answers, "Self-Register User", null);
        // Submitting only files a request, so no USR row for NEWCOMER exists yet.
        assertEquals("0", first("SELECT COUNT(*) FROM USR WHERE USR_LOGIN = ?", "NEWCOMER"));

        Platform.signIn("SYSADMIN");
        WorkflowService workflow = Platform.getService(WorkflowService.class);
        // Task 0 of the request is completed first, as SYSADMIN.
        ApprovalManager.getInstance().approvalInstanceComplete(workflow.getTasks(requestId).get(0).id, "approved");
        // a request of nobody is approved at the operation level too
        assertEquals("0", first("SELECT COUNT(*) FROM USR WHERE USR_LOGIN = ?", "NEWCOMER"));
        // Only the second task's approval finishes the request: its stage then reads "Request
        // Completed" and the user row exists.
        ApprovalManager.getInstance().approvalInstanceComplete(workflow.getTasks(requestId).get(1).id, "approved");
        assertEquals("Request Completed", first("SELECT S.STAGE_NAME FROM REQUEST R JOIN REQUEST_STAGES S"
                + " ON S.STAGE_KEY = R.REQUEST_STAGE WHERE R.REQUEST_ID = ?", requestId));
        String userKey = first("SELECT USR_KEY FROM USR WHERE USR_LOGIN = ?", "NEWCOMER");
        assertEquals("nina@example.com", ServerFixture.usr(userKey).get("USR_EMAIL"));
        // Both answers given at registration are stored, one PCQ row each, so the count is "2";
        // the key read back as text is bound as a Long.
        assertEquals("2", first("SELECT COUNT(*) FROM PCQ WHERE USR_KEY = ?", Long.valueOf(userKey)));

        Platform.signOut();
        String[] questions = Platform.getService(UnauthenticatedSelfService.class).getChallengeQuestions("NEWCOMER");
        // The questions are sorted because their order is not part of the check; CITY ("What
        // c...") sorts before COLOR ("What i...").
        Arrays.sort(questions);
        assertArrayEquals(new String[] { SelfServiceTest.CITY, SelfServiceTest.COLOR }, questions);
        // get() fails the test if no mail with this subject was sent; trim drops whitespace around
        // the rendered body.
        MailServer.Message mail = MailServer.messages().stream().filter(m -> m.subject.equals("Welcome Nina")).findFirst().get();
        assertEquals("nina@example.com", mail.recipient);
        assertEquals("Your login is NEWCOMER.", mail.body.trim());
    }
}
