/*
 * Starts a server fixture and inserts one password policy plus an organization that uses it. It
 * then drives User CREATE and CHANGE_PASSWORD orchestrations through the orchestration engine and
 * reads the resulting USR row back. create and change build the orchestrations that run hands to
 * the engine, and assertInDays checks stored timestamps against the current time. All tests share
 * one server and the organization row with key 7, so each test creates its own user under a
 * distinct login.
 */
package oracle.iam.transUI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The password-policy handlers of User CREATE and CHANGE_PASSWORD, under the policy of the user's organization. */
class PasswordPolicyHandlersTest {

    /**
     * One day in milliseconds (86,400,000); the long literal keeps the product long, so days * DAY
     * cannot overflow an int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("pwdhandlers");
        try (Connection conn = Platform.getOperationalDS().getConnection(); Statement st = conn.createStatement()) {
            // The test asserts the ages this row sets: 90 days to expiry, 80 to warning, 2 to
            // minimum age, with a length of 8, one digit and no first name.
            st.executeUpdate("INSERT INTO PWR (PWR_KEY, PWR_NAME, PWR_MIN_LENGTH, PWR_MIN_NUMBER, PWR_DISALLOW_FIRSTNAME,"
                    + " PWR_EXPIRE_DAYS, PWR_WARN_DAYS, PWR_MIN_AGE) VALUES (7, 'Strict', 8, 1, '1', 90, 80, 2)");
            // The organization with key 7 points at policy 7; create passes act_key 7, so every
            // user made here falls under it.
            st.executeUpdate("INSERT INTO ACT (ACT_KEY, ACT_NAME, ACT_STATUS, PWR_KEY) VALUES (7, 'Strict Org', 'Active', 7)");
        }
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    private static OrchestrationResult run(Orchestration orch) {
        return Platform.getService(OrchestrationEngine.class).orchestrate(orch);
    }

    private static OrchestrationResult create(String login, String password) {
        Orchestration orch = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        // Map.of gives an immutable map, so its entries are copied into a mutable HashMap of
        // Serializable values. First Name "Anna" is the name that one refused password contains.
        orch.setParameter(new HashMap<String, Serializable>(Map.of("User Login", login, "First Name", "Anna",
                "Last Name", "Strict", "act_key", 7L, "usr_password", password)));
        return run(orch);
    }

    private static OrchestrationResult change(String key, String password) throws Exception {
        Orchestration orch = new Orchestration("CHANGE_PASSWORD", true, new EntityOrchestration("User", key));
        // Unlike create, the new password goes in encrypted; the test later decrypts the stored
        // value with the same call shape to compare.
        orch.addParameter("usr_password", CryptoUtil.getEncryptedPassword(password.toCharArray(), null));
        return run(orch);
    }

    private static void assertInDays(int days, Object date) {
        long expected = System.currentTimeMillis() + days * DAY;
        // For example, days 90 expects now plus 7,776,000,000 ms, and the stored date passes
        // within 60,000 ms either side. A non-Timestamp value fails on the cast instead.
        assertTrue(Math.abs(((Timestamp) date).getTime() - expected) < 60000, date + " is not in " + days + " days");
    }

    @Test
    void createSetsTheMinimumAgeAndAChangeSetsExpiryWarningAndMinimumAge() throws Exception {
        // "Secret123" meets the policy: 9 characters, with digits, without "Anna".
        OrchestrationResult created = create("STRICT1", "Secret123");
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, created.getProcessStatus());
        // The completed create returns the new user's key as a String, which usr uses to read the
        // row.
        String key = (String) created.getResult();
        Map<String, Object> row = ServerFixture.usr(key);
        assertInDays(2, row.get("USR_PWD_MIN_AGE_DATE"));
        // Joining three columns checks them in one assertion; a null column would show as "null".
        assertEquals("1 0 0", row.get("USR_CHANGE_PWD_AT_NEXT_LOGON") + " " + row.get("USR_LOGIN_ATTEMPTS_CTR") + " "
                + row.get("USR_PWD_RESET_ATTEMPTS_CTR"));
        // on create the validation handler hands on the policy's key alone, so no expiry or warning date
        assertNull(row.get("USR_PWD_EXPIRE_DATE"));
        assertNull(row.get("USR_PWD_WARN_DATE"));

        // The change runs right after create and must still complete, although the minimum-age
        // date set at create lies two days ahead.
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, change(key, "Better456").getProcessStatus());
        row = ServerFixture.usr(key);
        assertEquals("Better456", new String(CryptoUtil.getDecryptedPassword((String) row.get("USR_PASSWORD"), null)));
        assertInDays(90, row.get("USR_PWD_EXPIRE_DATE"));
        assertInDays(80, row.get("USR_PWD_WARN_DATE"));
        assertInDays(2, row.get("USR_PWD_MIN_AGE_DATE"));
        assertEquals("0 0 0", row.get("USR_PWD_EXPIRED") + " " + row.get("USR_PWD_WARNED") + " "
                + row.get("USR_CHANGE_PWD_AT_NEXT_LOGON"));
    }

    @Test
    void refusesAChangeThatBreaksThePolicy() throws Exception {
        String key = (String) create("STRICT2", "Secret123").getResult();
        Object before = ServerFixture.usr(key).get("USR_PASSWORD");
        // too short, without a digit, with the first name: each breaks a rule of the organization's policy
        for (String refused : new String[] { "Short12", "Longenough", "Anna12345" }) {
            ValidationFailedException e = assertThrows(ValidationFailedException.class, () -> change(key, refused));
            assertTrue(e.getMessage().startsWith("Password Policy Failed:"), e.getMessage());
        }
        // A refused change must leave the stored password as create wrote it and still set no
        // expiry date.
        assertEquals(before, ServerFixture.usr(key).get("USR_PASSWORD"));
        assertNull(ServerFixture.usr(key).get("USR_PWD_EXPIRE_DATE"));
    }

    @Test
    void refusesANewUserWhosePasswordBreaksThePolicy() {
        // The policy applies on create as well: a 7-character password is refused before the user
        // exists.
        ValidationFailedException e = assertThrows(ValidationFailedException.class, () -> create("STRICT3", "Short12"));
        assertTrue(e.getMessage().startsWith("Password Policy Failed:"), e.getMessage());
    }
}
