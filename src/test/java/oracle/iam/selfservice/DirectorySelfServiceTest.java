/*
 * Starts the server with dataProviderMode set to DIRECTORY and checks challenge answers against
 * it. In each test a user is created through ServerFixture.run, signs in to store two answers with
 * the ChallengeResponseService, and signs out. One test then resets the password through the
 * unauthenticated service; the other reads the questions back with and without a sign-in. Answers
 * and question ids come from SelfServiceTest, so both classes must agree on them. Each test first
 * signs in as SYSADMIN, because the tests sign other users in and out.
 */
package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import ldapserver.DirectoryServer;
import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** With the directory the users' store (DIRECTORY), a user's challenge answers are kept on his entry, reset a forgotten password and name his questions. */
class DirectorySelfServiceTest {

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "DIRECTORY");
        ServerFixture.start("directoryselfservice", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    @BeforeEach
    void signIn() throws Exception {
        Platform.signIn("SYSADMIN");
    }

    @Test
    void answersResetAForgottenPassword() throws Exception {
        // The result of run is split on spaces, and its second word is kept as the user key later
        // passed to ServerFixture.usr.
        String key = ServerFixture.run("CREATE", null, Map.of("User Login", "FORGETFUL", "First Name", "Fay", "Last Name", "Gotten",
            "act_key", 1L, "usr_password", "Secret12")).split(" ")[1];
        // setChallengeResponsesForLoggedInUser works on the signed-in user, so the new user signs
        // in first and signs out again before the unauthenticated calls.
        Platform.signIn("FORGETFUL");
        Platform.getService(ChallengeResponseService.class).setChallengeResponsesForLoggedInUser(SelfServiceTest.answers("blue", "Paris"));
        Platform.signOut();

        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        // A wrong colour answer paired with the right city answer throws
        // NumberOfChallengesMismatchException.
        assertThrows(NumberOfChallengesMismatchException.class, () -> service.resetPassword("FORGETFUL",
            Map.of(SelfServiceTest.COLOR, "red", SelfServiceTest.CITY, "Paris"), "Again567".toCharArray()));
        assertTrue(service.resetPassword("FORGETFUL", Map.of(SelfServiceTest.COLOR, "blue", SelfServiceTest.CITY, "Paris"), "Again567".toCharArray()));
        Map<String, Object> row = ServerFixture.usr(key);
        // The new password is checked in both stores: decrypted from the USR_PASSWORD column, and
        // read as userPassword from the directory entry at the row's USR_LDAP_DN.
        assertEquals("Again567", new String(CryptoUtil.getDecryptedPassword((String) row.get("USR_PASSWORD"), null)));
        assertEquals("Again567", Platform.getBean(DirectoryServer.class).server().getEntry((String) row.get("USR_LDAP_DN")).getAttributeValue("userPassword"));
    }

    @Test
    void questionsReadBackFromTheEntry() throws Exception {
        ServerFixture.run("CREATE", null, Map.of("User Login", "QUIZZED", "First Name", "Quinn", "Last Name", "Asked", "act_key", 1L,
            "usr_password", "Secret12"));
        ChallengeResponseService challenges = Platform.getService(ChallengeResponseService.class);
        Platform.signIn("QUIZZED");
        challenges.setChallengeResponsesForLoggedInUser(SelfServiceTest.answers("green", "Oslo"));
        Set<String> questions = Set.of(SelfServiceTest.COLOR, SelfServiceTest.CITY);
        // Questions are compared as sets of challenge ids, so order does not matter; the same set
        // is expected while signed in and, after sign-out, when asking by login.
        assertEquals(questions, challenges.getChallengesForLoggedInUser(Locale.US).stream().map(Challenge::getId).collect(Collectors.toSet()));
        Platform.signOut();
        assertEquals(questions, challenges.getChallengesForUser("QUIZZED", Locale.US).stream().map(Challenge::getId).collect(Collectors.toSet()));
    }
}
