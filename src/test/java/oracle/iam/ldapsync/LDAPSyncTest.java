/*
 * Starts the server with dataProviderMode set to LDAP and checks that each user operation run
 * through ServerFixture.run is mirrored on the user's entry in the in-memory directory, found
 * through the USR_LDAP_DN column. CREATE returns text whose second space-separated word is the new
 * key, while the other operations return a status word such as "COMPLETED" or "FAILED". Password
 * changes made by the user, by an administrator and through challenge answers are checked in both
 * the database and the entry, and role membership and refusals are covered too. Tests that sign in
 * as another user sign back in as SYSADMIN in a finally block, so later tests keep administrator
 * rights.
 */
package oracle.iam.ldapsync;

import static oracle.iam.server.ServerFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.sdk.Entry;

import ldapserver.DirectoryServer;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.passwordmgmt.api.ChallengeResponseService;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.passwordmgmt.domain.PasswordManager;
import oracle.iam.passwordmgmt.vo.Challenge;
import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.selfservice.exception.NumberOfChallengesMismatchException;
import oracle.iam.selfservice.self.selfmgmt.api.AuthenticatedSelfService;
import oracle.iam.selfservice.uself.uselfmgmt.api.UnauthenticatedSelfService;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs 1 and 2: with the users kept in the directory too (store mode LDAP), each user's entry follows
 * the user through its life, and the synchronization's checks hold; the database serves the users'
 * challenge answers, a role's members and a user's memberships.
 */
class LDAPSyncTest {

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "LDAP");
        ServerFixture.start("ldapsync", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    /**
     * The directory comes from the DirectoryServer bean on each call, so callers always query the
     * running server.
     */
    static InMemoryDirectoryServer directory() {
        return Platform.getBean(DirectoryServer.class).server();
    }

    /**
     * Looks the entry up by the DN stored on the user's row; the directory returns null once no
     * entry has that DN, which the rename and delete checks rely on.
     */
    static Entry entryOf(String userKey) throws Exception {
        return directory().getEntry((String) ServerFixture.usr(userKey).get("USR_LDAP_DN"));
    }

    @Test
    void keepsTheDirectoryInStep() throws Exception {
        // The result text is split on spaces and word 1 taken, so a result of the form "X 42"
        // gives key "42".
        String key = run("CREATE", null, Map.of("User Login", "JDOE", "First Name", "John", "Last Name", "Doe",
            "act_key", 1L, "usr_password", "Secret12")).split(" ")[1];
        // The common name in the DN is built from first and last name: "John" and "Doe" give
        // cn=John Doe under ou=People.
        assertEquals("cn=John Doe,ou=People,dc=security,dc=local", ServerFixture.usr(key).get("USR_LDAP_DN"));
        Entry entry = entryOf(key);
        assertEquals("JDOE", entry.getAttributeValue("uid"));
        assertEquals("Secret12", entry.getAttributeValue("userPassword"));
        // The row keeps the entry's entryUUID as USR_LDAP_GUID, which links row and entry.
        assertEquals(ServerFixture.usr(key).get("USR_LDAP_GUID"), entry.getAttributeValue("entryUUID"));

        // a new first name gives a new common name, which renames the entry
        assertEquals("COMPLETED", run("MODIFY", key, Map.of("First Name", "Johnny")));
        assertEquals("Johnny Doe", ServerFixture.usr(key).get("USR_COMMON_NAME"));
        // The old DN no longer resolves, so the entry was renamed rather than copied.
        assertNull(directory().getEntry("cn=John Doe,ou=People,dc=security,dc=local"));
        assertEquals("Johnny", entryOf(key).getAttributeValue("givenName"));

        assertEquals("COMPLETED", run("LOCK", key, Map.of()));
        // The directory shows a lock through pwdAccountLockedTime and a disable through
        // orclaccountenabled set to "0".
        assertTrue(entryOf(key).hasAttribute("pwdAccountLockedTime"));
        assertEquals("1", ServerFixture.usr(key).get("USR_LOCKED"));
        assertEquals("COMPLETED", run("UNLOCK", key, Map.of()));
        assertFalse(entryOf(key).hasAttribute("pwdAccountLockedTime"));
        assertEquals("COMPLETED", run("DISABLE", key, Map.of()));
        assertEquals("0", entryOf(key).getAttributeValue("orclaccountenabled"));
        assertEquals("COMPLETED", run("ENABLE", key, Map.of()));
        assertEquals("1", entryOf(key).getAttributeValue("orclaccountenabled"));

        // changePassword acts on the signed-in user, so JDOE signs in; the finally restores
        // SYSADMIN even if the change throws.
        Platform.signIn("JDOE");
        try {
            Platform.getService(AuthenticatedSelfService.class).changePassword("Secret12".toCharArray(),
                "Better34".toCharArray(), "Better34".toCharArray());
        } finally {
            Platform.signIn("SYSADMIN");
        }
        assertEquals("Better34", entryOf(key).getAttributeValue("userPassword"));

        assertEquals("COMPLETED", run("DELETE", key, Map.of()));
        // After DELETE the DN still stored on the row resolves to no entry.
        assertNull(entryOf(key));
    }

    @Test
    void anAdministratorsResetReachesTheEntry() throws Exception {
        String key = run("CREATE", null, Map.of("User Login", "RESETLDAP", "First Name", "Rita", "Last Name", "Reset",
            "act_key", 1L, "usr_password", "Secret12")).split(" ")[1];
        // The reset with no parameters sets a new password, read back from the database, which
        // differs from the old one, is the entry's userPassword, and must be changed at next
        // logon.
        Platform.getService(PasswordMgmtService.class).resetPassword("RESETLDAP", new HashMap<String, Object>());
        String password = new PasswordManager().getUserPasswordFromDB("RESETLDAP", true);
        assertNotEquals("Secret12", password);
        assertEquals(password, entryOf(key).getAttributeValue("userPassword"));
        assertEquals("1", ServerFixture.usr(key).get("USR_CHANGE_PWD_AT_NEXT_LOGON"));
    }

    @Test
    void challengeAnswersResetAForgottenPassword() throws Exception {
        String key = run("CREATE", null, Map.of("User Login", "FORGOT", "First Name", "Fay", "Last Name", "Forgot",
            "act_key", 1L, "usr_password", "Secret12")).split(" ")[1];
        Platform.signIn("FORGOT");
        // Answers are set while signed in as FORGOT; the LinkedHashSet keeps the two challenges in
        // the order given.
        Platform.getService(ChallengeResponseService.class).setChallengeResponsesForLoggedInUser(new LinkedHashSet<Challenge>(
            List.of(new Challenge("What is your favorite color?", "blue"), new Challenge("What city were you born in?", "Paris"))));
        // Signing out makes the reset run with no signed-in user.
        Platform.signOut();
        UnauthenticatedSelfService service = Platform.getService(UnauthenticatedSelfService.class);
        try {
            // One wrong answer out of two makes the reset throw
            // NumberOfChallengesMismatchException, while both right answers make it return true.
            assertThrows(NumberOfChallengesMismatchException.class, () -> service.resetPassword("FORGOT",
                Map.of("What is your favorite color?", "red", "What city were you born in?", "Paris"), "Again567".toCharArray()));
            assertTrue(service.resetPassword("FORGOT",
                Map.of("What is your favorite color?", "blue", "What city were you born in?", "Paris"), "Again567".toCharArray()));
        } finally {
            Platform.signIn("SYSADMIN");
        }
        // The database keeps USR_PASSWORD encrypted, so it is decrypted before comparison with the
        // entry's clear userPassword.
        assertEquals("Again567", new String(CryptoUtil.getDecryptedPassword((String) ServerFixture.usr(key).get("USR_PASSWORD"), null)));
        assertEquals("Again567", entryOf(key).getAttributeValue("userPassword"));
    }

    @Test
    void roleMembersAndMemberships() throws Exception {
        String ada = run("CREATE", null, Map.of("User Login", "ADA", "Last Name", "Ada", "act_key", 1L)).split(" ")[1];
        String bob = run("CREATE", null, Map.of("User Login", "BOB", "Last Name", "Bob", "act_key", 1L)).split(" ")[1];
        RoleManager roles = Platform.getService(RoleManager.class);
        // A role built with a null key is created, and create's result gives the new role's key.
        Role role = new Role((String) null);
        role.setAttribute(RoleManagerConstants.ROLE_NAME, "Editors");
        String editors = roles.create(role).getEntityId();
        roles.grantRole(editors, new HashSet<String>(Set.of(ada, bob)));

        // Members and memberships are compared as sets of keys, so result order does not matter.
        assertEquals(Set.of(ada, bob), roles.getRoleMembers(editors, false).stream().map(User::getEntityId).collect(Collectors.toSet()));
        for (String user : List.of(ada, bob)) {
            assertEquals(Set.of(editors), roles.getUserMemberships(user, false).stream().map(Role::getEntityId).collect(Collectors.toSet()));
        }
    }

    @Test
    void refusals() throws Exception {
        String ann = run("CREATE", null, Map.of("User Login", "ANN", "First Name", "Ann", "Last Name", "Lee", "act_key", 1L)).split(" ")[1];
        // the common name of another user's entry
        assertThrows(ValidationFailedException.class, () -> run("CREATE", null,
            Map.of("User Login", "ANN2", "Last Name", "Lee", "Common Name", "Ann Lee", "act_key", 1L)));
        // a user whose entry is gone from the directory cannot be changed there
        directory().delete(entryOf(ann).getDN());
        assertEquals("FAILED", run("MODIFY", ann, Map.of("Last Name", "Li")));
        // a user that the filter excludes is left out of the directory
        try (Connection c = Platform.getOperationalDS().getConnection();
             PreparedStatement ps = c.prepareStatement("INSERT INTO PTY (PTY_KEYWORD, PTY_VALUE) VALUES (?, ?)")) {
            ps.setString(1, "excludeEntityFilter");
            ps.setString(2, "User Login=SVC*");
            ps.executeUpdate();
        }
        String service = run("CREATE", null, Map.of("User Login", "SVC1", "Last Name", "Service", "act_key", 1L)).split(" ")[1];
        // SVC1 gets no stored DN, and no entry with uid SVC1 exists under ou=People.
        assertNull(ServerFixture.usr(service).get("USR_LDAP_DN"));
        assertEquals(0, directory().search("ou=People,dc=security,dc=local", com.unboundid.ldap.sdk.SearchScope.SUB, "(uid=SVC1)").getEntryCount());
    }
}
