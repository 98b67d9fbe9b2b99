/*
 * Runs the password-management service on one server shared by every test, reached through a
 * static field set once in start. Policies are created through the service, or in the last test
 * through PasswordPolicyDAO directly. They are tied to users through the top organization's ACT
 * row, another organization's row or a resource object's OBJ row, or made the system default
 * through a configuration property. Tests then validate, describe, reset or generate passwords and
 * check rule keys or USR columns. Because the server and its tables outlive each test, every test
 * that sets the top organization's policy or the default undoes it in finally, so the others still
 * see the default policy.
 */
package oracle.iam.passwordmgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.exception.InconsistentPasswordRulesException;
import oracle.iam.passwordmgmt.exception.PasswordPriorityNotUniqueException;
import oracle.iam.passwordmgmt.impl.PasswordPolicyDAO;
import oracle.iam.passwordmgmt.internal.api.RandomPasswordGenerator;
import oracle.iam.passwordmgmt.vo.PasswordPolicyDescription;
import oracle.iam.passwordmgmt.vo.PasswordPolicyInfo;
import oracle.iam.passwordmgmt.vo.ValidationResult;
import oracle.iam.passwordmgmt.vo.rules.PasswordRuleDescription;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Validation against policies, their descriptions, their upkeep, reset and generation of passwords. */
class PasswordPolicyTest {

    /**
     * Set once in start and used by all tests, which share the same server.
     */
    private static PasswordMgmtService service;

    @BeforeAll
    static void start() throws Exception {
        ServerFixture.start("passwords");
        service = Platform.getService(PasswordMgmtService.class);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * act_key 1 puts the user in the top organization, whose policy organizationPolicy sets; the
     * returned string is the new user's key.
     */
    static String createUser(String login, String first) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("First Name", first);
        attrs.put("Last Name", "Tester");
        attrs.put("Status", "Active");
        attrs.put("act_key", "1");
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** Names the default policy through the system configuration service. */
    static void defaultPolicy(String name) throws Exception {
        SystemConfigurationService conf = Platform.getService(SystemConfigurationService.class);
        // The property OIM.DefaultPasswordPolicy holds a policy name; tests that change it put
        // Default Policy back afterwards.
        SystemProperty property = conf.getSystemProperty("OIM.DefaultPasswordPolicy");
        property.setPtyValue(name);
        conf.updateSystemProperty(property, null);
    }

    /** Gives the top organization the policy of the key (none for null). */
    private static void organizationPolicy(Long key) throws Exception {
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("UPDATE ACT SET PWR_KEY = ? WHERE ACT_KEY = 1")) {
            ps.setObject(1, key);
            ps.executeUpdate();
        }
    }

    /**
     * Only the name and the lengths are set; every other rule keeps whatever PasswordPolicyInfo
     * starts with.
     */
    private static PasswordPolicyInfo policy(String name, int minLength, int maxLength) {
        PasswordPolicyInfo info = new PasswordPolicyInfo();
        info.setName(name);
        info.setMinLength(minLength);
        info.setMaxLength(maxLength);
        return info;
    }

    private static List<String> broken(ValidationResult result) {
        // Lists the resource bundle keys of the violated rules, in the order the service reports
        // them.
        return result.getPolicyViolationsDescription().getPasswordRulesDescription().stream()
                .map(PasswordRuleDescription::getResourceBundleKey).collect(Collectors.toList());
    }

    @Test
    void validatesAndDescribesApplicableAndDefaultPolicies() throws Exception {
        createUser("JANE", "Jane");
        // Strict allows 8 to 12 characters, needs one uppercase letter and forbids the first name;
        // it becomes the top organization's policy, and JANE is in that organization.
        PasswordPolicyInfo strict = policy("Strict", 8, 12);
        strict.setMinUppercase(1);
        strict.setFirstNameDisallowed(true);
        organizationPolicy(service.create(strict).getId());
        try {
            // Secret123 has 9 characters, an uppercase S and no jane, so it passes.
            assertTrue(service.validatePasswordAgainstPolicy("Secret123".toCharArray(), "JANE", Locale.US).isPasswordValid());
            // Sec1 has 4 characters and breaks a single rule.
            assertEquals(List.of("IAM-3053010"), broken(service.validatePasswordAgainstPolicy("Sec1".toCharArray(), "JANE", Locale.US)));
            // xjane12345 has 10 characters but no uppercase letter and contains the first name, so
            // two rules break.
            ValidationResult noUpper = service.validatePasswordAgainstPolicy("xjane12345".toCharArray(), "JANE", Locale.US);
            assertEquals(List.of("IAM-3053015", "IAM-3053018"), broken(noUpper));
            // The display value appends the rule's setting in brackets, here the 1 given to
            // setMinUppercase.
            assertEquals("IAM-3053015 [1]", noUpper.getPolicyViolationsDescription().getPasswordRulesDescription().get(0).getDisplayValue());
            PasswordPolicyDescription applicable = service.getApplicablePasswordPolicyDescription("JANE", Locale.US);
            // The description lists all four rules; the bracketed 8, 12 and 1 are Strict's
            // settings, and the first-name rule carries none.
            assertEquals(List.of("IAM-3053010 [8]", "IAM-3053011 [12]", "IAM-3053015 [1]", "IAM-3053018"),
                    applicable.getPasswordRulesDescription().stream().map(PasswordRuleDescription::getDisplayValue).collect(Collectors.toList()));

            // The user has no key yet, so only the default policy can apply to it.
            User newUser = new User(null);
            newUser.setAttribute("User Login", "NEW");
            assertTrue(service.validatePasswordAgainstDefaultPolicy("abc123".toCharArray(), newUser, Locale.US).isPasswordValid());
            assertEquals(List.of("IAM-3053010"), broken(service.validatePasswordAgainstDefaultPolicy("ab1".toCharArray(), newUser, Locale.US)));
            // abcdefg has seven letters and no digit: long enough, but it breaks the default's
            // other rule.
            assertEquals(List.of("IAM-3053013"), broken(service.validatePasswordAgainstDefaultPolicy("abcdefg".toCharArray(), newUser, Locale.US)));
            assertEquals(List.of("IAM-3053010 [6]", "IAM-3053013 [1]"), service.getSystemDefaultPolicyDescription(Locale.US)
                    .getPasswordRulesDescription().stream().map(PasswordRuleDescription::getDisplayValue).collect(Collectors.toList()));
        } finally {
            // Undone in finally so later tests find the top organization without a policy.
            organizationPolicy(null);
            service.delete("Strict");
        }
    }

    @Test
    void createsUpdatesReadsSearchesAndDeletesPolicies() {
        PasswordPolicyInfo branch = policy("Branch Policy", 7, 20);
        branch.setWarningAfterDays(5);
        PasswordPolicyInfo created = service.create(branch);
        PasswordPolicyInfo read = service.getDetails("Branch Policy");
        assertEquals(created.getId(), read.getId());
        // The complex-policy setting was never given and reads back as FALSE.
        assertEquals(Boolean.FALSE, read.getComplexPolicy());
        assertEquals(5, read.getWarningAfterDays());

        // With the id cleared, the update still lands on Branch Policy, as the read by name below
        // shows.
        read.setId(null);
        read.setMinNumerals(2);
        read.setDescription("changed");
        service.update(read);
        assertEquals(2, service.getDetails("Branch Policy").getMinNumerals());

        service.create(policy("Branch Other", 6, 10));
        List<String> names = service.search(new SearchCriteria("name", "Branch", SearchCriteria.Operator.BEGINS_WITH))
                .stream().map(PasswordPolicyInfo::getName).collect(Collectors.toList());
        // Branch Other was created second yet comes first, so results are in name order.
        assertEquals(List.of("Branch Other", "Branch Policy"), names);
        // The search finds Branch Policy by the description set in the update.
        assertEquals(1, service.search(new SearchCriteria("description", "changed", SearchCriteria.Operator.EQUAL)).size());

        service.delete("Branch Policy");
        service.delete("Branch Other");
        assertNull(service.getDetails("Branch Policy"));
    }

    @Test
    void resetsAndGeneratesPasswords() throws Exception {
        String key = createUser("RESETME", "Reset");
        String other = createUser("RESETTOO", "Other");
        // Each reset stores a new password for the login, read back below through PasswordManager.
        service.resetPassword("RESETME", new HashMap<String, Object>());
        service.resetPassword("RESETTOO", new HashMap<String, Object>());
        String password = new PasswordManager().getUserPasswordFromDB("RESETME", true);
        // The stored password satisfies the policy that applies to RESETME.
        assertTrue(service.validatePasswordAgainstPolicy(password.toCharArray(), "RESETME", Locale.US).isPasswordValid());
        // Two users reset one after the other get different passwords.
        assertNotEquals(password, new PasswordManager().getUserPasswordFromDB("RESETTOO", true));
        // the administrator's reset runs as User RESET_PASSWORD: its handlers ask for a change at next logon
        assertEquals("1", ServerFixture.usr(key).get("USR_CHANGE_PWD_AT_NEXT_LOGON"));
        assertEquals("1", ServerFixture.usr(other).get("USR_CHANGE_PWD_AT_NEXT_LOGON"));
        service.resetPassword("RESETME", new HashMap<String, Object>());
        String again = new PasswordManager().getUserPasswordFromDB("RESETME", true);
        // A second reset of the same user replaces the password.
        assertNotEquals(password, again);

        // Rich requires exactly 10 characters, 2 special, 3 uppercase and a leading letter. Made
        // the default, it applies to this user, whose top organization has no policy of its own.
        PasswordPolicyInfo rich = policy("Rich", 10, 10);
        rich.setMinSpecialChars(2);
        rich.setMinUppercase(3);
        rich.setStartsWithAlphabet(true);
        service.create(rich);
        defaultPolicy("Rich");
        try {
            char[] generated = Platform.getBean(RandomPasswordGenerator.class).generatePassword(new User(key));
            // Minimum and maximum are both 10, so the length is exactly 10.
            assertEquals(10, generated.length);
            assertTrue(service.validatePasswordAgainstPolicy(generated, key, Locale.US, false).isPasswordValid());
        } finally {
            // Restored in finally so the other tests keep Default Policy as the default.
            defaultPolicy("Default Policy");
        }
        service.delete("Rich");
    }

    @Test
    void datesAResetByTheUsersOrganizationsPolicy() throws Exception {
        PasswordPolicyInfo monthly = policy("Monthly", 8, 16);
        monthly.setExpiresAfterDays(30);
        monthly.setWarningAfterDays(25);
        // Organization 30 is inserted with Monthly as its policy: expiry after 30 days, warning
        // after 25.
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO ACT (ACT_KEY, ACT_NAME, ACT_STATUS, PWR_KEY) VALUES (30, 'Monthly', 'Active', ?)")) {
            ps.setLong(1, service.create(monthly).getId());
            ps.executeUpdate();
        }
        // Both users are created in organization 30; ELSEWHERE goes to organization 1, which has
        // no policy of its own here.
        String[] users = { ServerFixture.createUser("MONTHLY1", "Tester", 30L), ServerFixture.createUser("MONTHLY2", "Tester", 30L) };
        String elsewhere = createUser("ELSEWHERE", "Else");
        for (String login : new String[] { "MONTHLY1", "MONTHLY2", "ELSEWHERE" }) {
            service.resetPassword(login);
        }
        // One day is 86,400,000 ms, so the expected expiry is now plus 2,592,000,000 ms; both
        // dates are checked to within 60,000 ms to allow for the time the resets took.
        long day = 24L * 60 * 60 * 1000;
        for (String key : users) {
            Map<String, Object> row = ServerFixture.usr(key);
            assertTrue(Math.abs(((Timestamp) row.get("USR_PWD_EXPIRE_DATE")).getTime() - System.currentTimeMillis() - 30 * day) < 60000);
            assertTrue(Math.abs(((Timestamp) row.get("USR_PWD_WARN_DATE")).getTime() - System.currentTimeMillis() - 25 * day) < 60000);
        }
        // the default policy gives no expiry or warning
        assertNull(ServerFixture.usr(elsewhere).get("USR_PWD_EXPIRE_DATE"));
        assertNull(ServerFixture.usr(elsewhere).get("USR_PWD_WARN_DATE"));
    }

    @Test
    void generatesANewUsersPasswordByHisOrganizationsPolicy() throws Exception {
        // Organization Strict allows 14 to 16 characters, needs 2 special and 3 uppercase, and
        // forbids the last name, which for the new user is Tester.
        PasswordPolicyInfo strict = policy("Organization Strict", 14, 16);
        strict.setMinSpecialChars(2);
        strict.setMinUppercase(3);
        strict.setLastNameDisallowed(true);
        organizationPolicy(service.create(strict).getId());
        try {
            // Created straight into organization 1, the user gets a password generated by its
            // organization's policy.
            String key = ServerFixture.createUser("GENERATED", "Tester", 1L);
            String password = new PasswordManager().getUserPasswordFromDB("GENERATED", true);
            // The password itself is the failure message, shown if the check fails.
            assertTrue(password.length() >= 14, password);
            assertTrue(service.validatePasswordAgainstPolicy(password.toCharArray(), "GENERATED", Locale.US).isPasswordValid(), password);
            assertEquals("1", ServerFixture.usr(key).get("USR_PWD_GENERATED"));
        } finally {
            organizationPolicy(null);
            service.delete("Organization Strict");
        }
    }

    @Test
    void validatesAndDescribesByTheResourceObjectsOwnPolicy() throws Exception {
        String key = createUser("MAILER", "Mail");
        Long mailPolicy = service.create(policy("Mail Policy", 10, 20)).getId();
        try (Connection conn = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = conn.prepareStatement("INSERT INTO OBJ (OBJ_KEY, OBJ_NAME, PWR_KEY) VALUES (?, ?, ?)");
             PreparedStatement instance = conn.prepareStatement("INSERT INTO APP_INSTANCE (APP_INSTANCE_NAME, OBJ_KEY) VALUES (?, ?)")) {
            // Each row gives the object key, the object name, its policy key (null for Wiki) and
            // the name of the application instance that points to it.
            for (Object[] object : new Object[][] { { 1L, "Mail", mailPolicy, "MailBox" }, { 2L, "Wiki", null, "WikiPage" } }) {
                ps.setObject(1, object[0]);
                ps.setObject(2, object[1]);
                ps.setObject(3, object[2]);
                ps.executeUpdate();
                instance.setObject(1, object[3]);
                instance.setObject(2, object[0]);
                instance.executeUpdate();
            }
        }
        User user = new User(key);
        // abc123 has 6 characters, below Mail Policy's 10, although it meets the user's own
        // policy, as the WikiPage checks show.
        assertEquals(List.of("IAM-3053010"), broken(service.validatePasswordAgainstPolicy("abc123".toCharArray(), user, "MailBox", Locale.US)));
        // Ten characters meet Mail Policy's minimum.
        assertTrue(service.validatePasswordAgainstPolicy("abcdef1234".toCharArray(), user, "MailBox", Locale.US).isPasswordValid());
        assertEquals(List.of("IAM-3053010 [10]", "IAM-3053011 [20]"), service.getApplicablePasswordPolicyDescription("MAILER", "MailBox", Locale.US)
                .getPasswordRulesDescription().stream().map(PasswordRuleDescription::getDisplayValue).collect(Collectors.toList()));
        // an object without a policy of its own: the user's
        assertTrue(service.validatePasswordAgainstPolicy("abc123".toCharArray(), user, "WikiPage", Locale.US).isPasswordValid());
        // These are the default policy's rules, since MAILER's organization has none.
        assertEquals(List.of("IAM-3053010 [6]", "IAM-3053013 [1]"), service.getApplicablePasswordPolicyDescription("MAILER", "WikiPage", Locale.US)
                .getPasswordRulesDescription().stream().map(PasswordRuleDescription::getDisplayValue).collect(Collectors.toList()));
    }

    @Test
    void changesTheDefaultPolicyThroughTheConfiguration() throws Exception {
        service.create(policy("Long", 12, 20));
        defaultPolicy("Long");
        try {
            assertEquals("Long", Platform.getService(SystemConfigurationService.class)
                    .getSystemProperty("OIM.DefaultPasswordPolicy").getPtyValue());
            // The default description now comes from Long, with 12 and 20.
            assertEquals(List.of("IAM-3053010 [12]", "IAM-3053011 [20]"), service.getSystemDefaultPolicyDescription(Locale.US)
                    .getPasswordRulesDescription().stream().map(PasswordRuleDescription::getDisplayValue).collect(Collectors.toList()));
        } finally {
            defaultPolicy("Default Policy");
        }
        service.delete("Long");
    }

    @Test
    void refusesContradictoryRulesAndSharedPriorities() {
        // A minimum of 10 over a maximum of 8 is refused with its error code.
        PasswordPolicyInfo shortMax = policy("Contradictory", 10, 8);
        InconsistentPasswordRulesException minOverMax = assertThrows(InconsistentPasswordRulesException.class,
                () -> service.create(shortMax));
        assertEquals("IAM-3053003", minOverMax.getErrorCode());
        PasswordPolicyInfo tooManyChars = policy("Too many", 4, 6);
        // 4 numerals plus 3 special characters need 7 characters, more than the maximum of 6, so
        // this is refused too.
        tooManyChars.setMinNumerals(4);
        tooManyChars.setMinSpecialChars(3);
        assertThrows(InconsistentPasswordRulesException.class, () -> service.create(tooManyChars));
        // The contradictory policy was not stored.
        assertTrue(service.search(new SearchCriteria("name", "Contradictory", SearchCriteria.Operator.EQUAL)).isEmpty());

        // The DAO is used directly and refuses a shared priority on its own, without the service.
        PasswordPolicyDAO dao = new PasswordPolicyDAO();
        PasswordPolicyInfo first = policy("First", 6, 10);
        first.setPriority(5);
        dao.save(first);
        PasswordPolicyInfo second = policy("Second", 6, 10);
        second.setPriority(5);
        PasswordPriorityNotUniqueException shared = assertThrows(PasswordPriorityNotUniqueException.class, () -> dao.save(second));
        assertEquals("IAM-3053035", shared.getErrorCode());
        // First stays, and only Second was refused.
        assertFalse(service.getDetails("First") == null);
        assertNull(service.getDetails("Second"));
        service.delete("First");
    }
}
