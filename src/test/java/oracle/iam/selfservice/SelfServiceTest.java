/*
 * Tests a signed-in user's challenge answers and password changes against a server started on the
 * "selfservice" database for the class. The package-level helpers createUser and answers are also
 * used by the registration and forgotten-password tests. createUser makes an active user with an
 * encrypted password. answers builds the two-question set in a fixed order. Each test makes a user
 * with its own login and signs in as that user before its calls. Results are checked through the
 * services and through direct reads of USR and USR_PWD_HISTORY.
 */
package oracle.iam.selfservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.domain.PasswordHasher;
import oracle.iam.passwordmgmt.exception.ChallengeResponseException;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.ValidationFailedException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A signed-in user's challenge answers, change of password and expired password. */
class SelfServiceTest {

    /**
     * The question text itself serves as the question's id; the tests read it back through
     * Challenge::getId.
     */
    static final String COLOR = "What is your favorite color?";
    static final String CITY = "What city were you born in?";

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("selfservice");
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static String createUser(String login, String password) throws Exception {
        Platform.signIn("SYSADMIN");
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("First Name", "Self");
        attrs.put("Last Name", "Tester");
        attrs.put("Email", login.toLowerCase() + "@example.com");
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        attrs.put("usr_password", CryptoUtil.getEncryptedPassword(password.toCharArray(), null));
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    static Set<Challenge> answers(String first, String second) {
        // A LinkedHashSet keeps COLOR before CITY; the set stays modifiable, so a caller can add a
        // third challenge.
        Set<Challenge> answers = new LinkedHashSet<Challenge>();
        answers.add(new Challenge(COLOR, first));
        answers.add(new Challenge(CITY, second));
        return answers;
    }

    @Test
    void setsAndReadsChallengeAnswers() throws Exception {
        createUser("ASKER", "Secret12");
        ChallengeResponseService challenges = Platform.getService(ChallengeResponseService.class);
        // For Locale.US the server offers these three questions in this order, and the display
        // value of the first equals its id.
        assertEquals(List.of(COLOR, CITY, "What is your pet's name?"), challenges.getChallenges(Locale.US).stream()
                .map(Challenge::getId).collect(Collectors.toList()));
        assertEquals(COLOR, challenges.getChallenges(Locale.US).iterator().next().getDisplayValue());

        // The answers are set as ASKER, not as SYSADMIN, who is still signed in from createUser.
        Platform.signIn("ASKER");
        challenges.setChallengeResponsesForLoggedInUser(answers("blue", "Paris"));
        assertEquals(Set.of(COLOR, CITY), challenges.getChallengesForLoggedInUser(Locale.US).stream()
                .map(Challenge::getId).collect(Collectors.toSet()));
        // The answers come back as stored, keyed by question id, with their case kept.
        assertEquals(Map.of(COLOR, "blue", CITY, "Paris"),
                Platform.getService(AuthenticatedSelfService.class).getChallengeValuesForSelf());
        // Looking the questions up by login gives the same two.
        assertEquals(2, challenges.getChallengesForUser("ASKER", Locale.US).size());
    }

    @Test
    void setsChallengeAnswersFromAnyMap() throws Exception {
        createUser("ANYMAP", "Secret12");
        Platform.signIn("ANYMAP");
        AuthenticatedSelfService service = Platform.getService(AuthenticatedSelfService.class);
        // A plain Map of question to answer, with no set order, is accepted as well as the ordered
        // Challenge set.
        service.setChallengeValues(Map.of(COLOR, "blue", CITY, "Paris"));
        assertEquals(Map.of(COLOR, "blue", CITY, "Paris"), service.getChallengeValuesForSelf());
    }

    @Test
    void refusesTooFewShortDuplicateOrUnknownAnswers() throws Exception {
        createUser("REFUSED", "Secret12");
        Platform.signIn("REFUSED");
        ChallengeResponseService challenges = Platform.getService(ChallengeResponseService.class);
        Set<Challenge> one = new LinkedHashSet<Challenge>();
        one.add(new Challenge(COLOR, "blue"));
        // One answer is too few.
        assertThrows(ChallengeResponseException.class, () -> challenges.setChallengeResponsesForLoggedInUser(one));
        // "b" is refused as too short.
        assertThrows(ChallengeResponseException.class, () -> challenges.setChallengeResponsesForLoggedInUser(answers("b", "Paris")));
        // The same answer to both questions is refused.
        assertThrows(ChallengeResponseException.class, () -> challenges.setChallengeResponsesForLoggedInUser(answers("same", "same")));
        Set<Challenge> unknown = answers("blue", "Paris");
        // A third challenge whose question the server does not offer makes the whole set fail.
        unknown.add(new Challenge("Who are you?", "me"));
        assertThrows(ChallengeResponseException.class, () -> challenges.setChallengeResponsesForLoggedInUser(unknown));
        // None of the four refused calls stored any answer, so the user still has none.
        assertEquals(0, challenges.getChallengesForLoggedInUser(Locale.US).size());
    }

    @Test
    void changesAnExpiredPassword() throws Exception {
        String key = createUser("EXPIRED", "Secret12");
        // The test expires the password directly in USR, setting both dates to now, instead of
        // waiting for an expiry.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE USR SET USR_PWD_EXPIRED = '1', USR_PWD_EXPIRE_DATE = CURRENT_TIMESTAMP,"
                     + " USR_PWD_WARN_DATE = CURRENT_TIMESTAMP WHERE USR_KEY = ?")) {
            ps.setLong(1, Long.parseLong(key));
            ps.executeUpdate();
        }
        // The encrypted password from before the change, compared below.
        Object before = ServerFixture.usr(key).get("USR_PASSWORD");
        Platform.signIn("EXPIRED");
        // The one-argument form takes only the new password, with no old password or confirmation.
        Platform.getService(AuthenticatedSelfService.class).changePassword("Renewed34".toCharArray());
        Map<String, Object> row = ServerFixture.usr(key);
        assertNotEquals(before, row.get("USR_PASSWORD"));
        // The change clears the expired flag, the expiry date and the warning date.
        assertNull(row.get("USR_PWD_EXPIRED"));
        assertNull(row.get("USR_PWD_EXPIRE_DATE"));
        assertNull(row.get("USR_PWD_WARN_DATE"));
        // kept encrypted, with its history row; the user then signs in with it to set his answers
        assertEquals("Renewed34", new String(CryptoUtil.getDecryptedPassword((String) row.get("USR_PASSWORD"), null)));
        // History holds a hash of the password made with the user's key, not the encrypted text.
        // The list has exactly one element, so the password the user was created with left no
        // history row.
        assertEquals(List.of(new PasswordHasher().hash("Renewed34", key)), history(key));
        Platform.signOut();
        // The unauthenticated call proves the user by login and the new password, which also shows
        // the new password took effect.
        Platform.getService(UnauthenticatedSelfService.class).setChallengeValues("EXPIRED", "Renewed34".toCharArray(),
                Map.of(COLOR, "green", CITY, "Oslo"));
        Platform.signIn("EXPIRED");
        assertEquals(Map.of(COLOR, "green", CITY, "Oslo"),
                Platform.getService(AuthenticatedSelfService.class).getChallengeValuesForSelf());
    }

    /** The hashes of the user's past passwords, the latest first. */
    static List<String> history(String userKey) throws Exception {
        // UPH_KEY descending puts the highest key first, taken as the latest; a user without
        // history gives an empty list, and a key that is no number makes parseLong throw.
        List<String> hashes = new java.util.ArrayList<String>();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT UPH_PASSWORD FROM USR_PWD_HISTORY WHERE USR_KEY = ? ORDER BY UPH_KEY DESC")) {
            ps.setLong(1, Long.parseLong(userKey));
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    hashes.add(rs.getString(1));
                }
            }
        }
        return hashes;
    }

    @Test
    void changesAPassword() throws Exception {
        String key = createUser("CHANGER", "Secret12");
        Object before = ServerFixture.usr(key).get("USR_PASSWORD");
        Platform.signIn("CHANGER");
        AuthenticatedSelfService self = Platform.getService(AuthenticatedSelfService.class);
        // the default policy wants at least 6 characters and a digit
        assertThrows(ValidationFailedException.class, () -> self.changePassword("Secret12".toCharArray(),
                "short".toCharArray(), "short".toCharArray()));
        // The refused change left the stored password as it was.
        assertEquals(before, ServerFixture.usr(key).get("USR_PASSWORD"));
        Platform.signIn("CHANGER"); // the call leaves its initiator in the session's context
        // The three-argument form takes the old password, the new one and its confirmation.
        self.changePassword("Secret12".toCharArray(), "Better34".toCharArray(), "Better34".toCharArray());
        assertEquals("Better34", new String(CryptoUtil.getDecryptedPassword((String) ServerFixture.usr(key).get("USR_PASSWORD"), null)));
        assertNotEquals(before, ServerFixture.usr(key).get("USR_PASSWORD"));
        // After one successful change there is exactly one history row, the hash of "Better34",
        // and none for "Secret12" or the refused "short".
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("SELECT UPH_PASSWORD FROM USR_PWD_HISTORY WHERE USR_KEY = ?")) {
            ps.setLong(1, Long.parseLong(key));
            try (ResultSet rs = ps.executeQuery()) {
                assertTrue(rs.next());
                assertEquals(new PasswordHasher().hash("Better34", key), rs.getString(1));
                assertFalse(rs.next());
            }
        }
    }
}
