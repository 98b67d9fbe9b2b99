/*
 * Tests the forgotten-password and forgotten-user-name flows with nobody signed in, on a server
 * started on the "uself" database. userWithAnswers makes a user whose answers are "blue" and
 * "Paris". It signs in only to set those answers and signs out again, so each test's later calls
 * run unauthenticated. Wrong answers are counted on the user's USR row, and the third one locks
 * the account.
 */
package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import mailserver.MailServer;
import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.exception.PasswordResetAttemptsExceededException;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Forgotten password and user name, with nobody signed in. */
class UnauthenticatedSelfServiceTest {

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("uself");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static String userWithAnswers(String login) throws Exception {
        // The user's password is "Secret12" and its e-mail is the lower-cased login at
        // example.com.
        String key = SelfServiceTest.createUser(login, "Secret12");
        Platform.signIn(login);
        Platform.getService(ChallengeResponseService.class)
                .setChallengeResponsesForLoggedInUser(SelfServiceTest.answers("blue", "Paris"));
        // Signing out before returning makes the caller's service calls run with nobody signed in.
        Platform.signOut();
        return key;
    }

    private static Map<String, Object> answers(String color, String city) {
        // resetPassword takes the answers as a map of question id to answer, not as a Challenge
        // set.
        Map<String, Object> answers = new HashMap<String, Object>();
        answers.put(SelfServiceTest.COLOR, color);
        answers.put(SelfServiceTest.CITY, city);
        return answers;
    }

    @Test
    void resetsAForgottenPassword() throws Exception {
        String key = userWithAnswers("FORGETFUL");
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        String[] questions = service.getChallengeQuestions("FORGETFUL");
        Arrays.sort(questions);
        assertArrayEquals(new String[] { SelfServiceTest.CITY, SelfServiceTest.COLOR }, questions);
        // "Blue" and "paris" differ in case from the stored "blue" and "Paris" yet are accepted.
        // Afterwards USR_PASSWORD decrypts to the new password.
        assertTrue(service.resetPassword("FORGETFUL", answers("Blue", "paris"), "Again567".toCharArray()));
        assertEquals("Again567", new String(CryptoUtil.getDecryptedPassword((String) ServerFixture.usr(key).get("USR_PASSWORD"), null)));
    }

    @Test
    void wrongAnswersCountUpAndLockAtTheLimit() throws Exception {
        String key = userWithAnswers("GUESSER");
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // Attempts 1 and 2 each fail with a mismatch and raise USR_PWD_RESET_ATTEMPTS_CTR to the
        // attempt number; the column must read back as an Integer for the equality to hold.
        for (int attempt = 1; attempt < 3; attempt++) {
            assertThrows(NumberOfChallengesMismatchException.class,
                    () -> service.resetPassword("GUESSER", answers("red", "Rome"), "Again567".toCharArray()));
            assertEquals(attempt, ServerFixture.usr(key).get("USR_PWD_RESET_ATTEMPTS_CTR"));
        }
        // The third wrong attempt throws the attempts-exceeded exception instead, and sets
        // USR_LOCKED to "1".
        assertThrows(PasswordResetAttemptsExceededException.class,
                () -> service.resetPassword("GUESSER", answers("red", "Rome"), "Again567".toCharArray()));
        assertEquals("1", ServerFixture.usr(key).get("USR_LOCKED"));
        // Once locked, even the right answers are refused, with error code IAM-3040017.
        PasswordResetAttemptsExceededException locked = assertThrows(PasswordResetAttemptsExceededException.class,
                () -> service.resetPassword("GUESSER", answers("blue", "Paris"), "Again567".toCharArray()));
        assertEquals("IAM-3040017", locked.getErrorCode());
    }

    @Test
    void mailsAForgottenUserName() throws Exception {
        SelfServiceTest.createUser("NAMELESS", "Secret12");
        // $userLoginId renders here as "[NAMELESS]", in brackets, whereas the registration mail
        // shows the login bare.
        ServerFixture.addTemplate("ForgottenUsernameNotification", "ForgottenUsername", "Your user name", "Your login is $userLoginId.");
        Platform.signOut();

        // The user is found by the address that createUser derived from the login "NAMELESS".
        Platform.getService(UnauthenticatedSelfService.class).notifyForgottenUsername("nameless@example.com", new HashMap<>());
        MailServer.Message mail = MailServer.messages().stream().filter(m -> m.subject.equals("Your user name")).findFirst().get();
        assertEquals("nameless@example.com", mail.recipient);
        assertEquals("Your login is [NAMELESS].", mail.body.trim());
    }
}
