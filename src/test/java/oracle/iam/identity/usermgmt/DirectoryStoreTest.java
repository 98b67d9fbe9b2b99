/*
 * Starts a server named "directorystore" with dataProviderMode DIRECTORY, so that user operations
 * run through the directory handlers. An in-process DirectoryServer holds the entries. Operations
 * go through ServerFixture.run: its result string is the status, and for CREATE its second
 * space-separated token is the new user key. entryOf finds a user's entry from the USR_LDAP_DN
 * column, so every check reads the row before the entry. The tests compare the entry with the row
 * across create, modify, lock, unlock, disable, enable, password reset and delete. They also
 * follow a manager link through a rename and check that changes are refused when the entry is
 * gone.
 */
package oracle.iam.identity.usermgmt;

import static oracle.iam.server.ServerFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import com.unboundid.ldap.sdk.Entry;

import ldapserver.DirectoryServer;
import oracle.iam.passwordmgmt.api.PasswordMgmtService;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * With the directory the users' store (store mode DIRECTORY), the directory's user handlers
 * create and change a user, and the user's entry holds each state.
 */
class DirectoryStoreTest {

    @BeforeAll
    static void start() throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", "DIRECTORY");
        ServerFixture.start("directorystore", settings);
    }

    @AfterAll
    static void stop() {
        Server.stop();
    }

    static Entry entryOf(String userKey) throws Exception {
        // The DN is read from the row on each call, so after a rename the entry is found at its
        // new DN; a missing entry gives null, which the delete check relies on.
        return Platform.getBean(DirectoryServer.class).server().getEntry((String) ServerFixture.usr(userKey).get("USR_LDAP_DN"));
    }

    @Test
    void keepsTheUserInTheDirectory() throws Exception {
        String key = run("CREATE", null, Map.of("User Login", "JDOE", "First Name", "John", "Last Name", "Doe",
            "act_key", 1L, "usr_password", "Secret12", "usr_manager_key", "1")).split(" ")[1];
        Entry entry = entryOf(key);
        // The entry's DN is built from first and last name under ou=People.
        assertEquals("cn=John Doe,ou=People,dc=security,dc=local", entry.getDN());
        assertEquals("JDOE", entry.getAttributeValue("uid"));
        // The directory entry holds the password exactly as given in the create.
        assertEquals("Secret12", entry.getAttributeValue("userPassword"));
        assertEquals("1", entry.getAttributeValue("orclaccountenabled"));
        assertEquals("Active", ServerFixture.usr(key).get("USR_STATUS"));
        // The row's USR_LDAP_GUID equals the entry's entryUUID, which links the two stores.
        assertEquals(ServerFixture.usr(key).get("USR_LDAP_GUID"), entry.getAttributeValue("entryUUID"));
        // the manager by its name in the directory, by its key in the row
        assertEquals("cn=SYSADMIN,ou=People,dc=security,dc=local", entry.getAttributeValue("manager"));
        // The manager key passed as the text "1" is stored in the row as the number 1L.
        assertEquals(1L, ServerFixture.usr(key).get("USR_MANAGER_KEY"));

        assertEquals("COMPLETED", run("MODIFY", key, Map.of("First Name", "Johnny")));
        // Renaming moves the DN: cn follows the new first name and the row's DN is updated with
        // it, so entryOf still finds the entry.
        assertEquals("cn=Johnny Doe,ou=People,dc=security,dc=local", ServerFixture.usr(key).get("USR_LDAP_DN"));
        assertEquals("Johnny", entryOf(key).getAttributeValue("givenName"));

        assertEquals("COMPLETED", run("LOCK", key, Map.of()));
        // LOCK adds pwdAccountLockedTime to the entry and sets USR_LOCKED; UNLOCK removes the
        // attribute.
        assertTrue(entryOf(key).hasAttribute("pwdAccountLockedTime"));
        assertEquals("1", ServerFixture.usr(key).get("USR_LOCKED"));
        assertEquals("COMPLETED", run("UNLOCK", key, Map.of()));
        assertFalse(entryOf(key).hasAttribute("pwdAccountLockedTime"));
        assertEquals("COMPLETED", run("DISABLE", key, Map.of()));
        // DISABLE and ENABLE toggle orclaccountenabled between "0" and "1".
        assertEquals("0", entryOf(key).getAttributeValue("orclaccountenabled"));
        assertEquals("COMPLETED", run("ENABLE", key, Map.of()));
        assertEquals("1", entryOf(key).getAttributeValue("orclaccountenabled"));

        Platform.getService(PasswordMgmtService.class).resetPassword("JDOE");
        // The reset is by login; the new password is decrypted from the row with a null second
        // argument and must differ from the old one and match the entry's userPassword.
        String reset = String.valueOf(CryptoUtil.getDecryptedPassword((String) ServerFixture.usr(key).get("USR_PASSWORD"), null));
        assertNotEquals("Secret12", reset);
        assertEquals(reset, entryOf(key).getAttributeValue("userPassword"));

        assertEquals("COMPLETED", run("DELETE", key, Map.of()));
        assertNull(entryOf(key));
    }

    @Test
    void keepsAManagerAfterARename() throws Exception {
        // The boss is created first so that its key can be given as the report's usr_manager_key.
        String boss = run("CREATE", null, Map.of("User Login", "MBOSS", "First Name", "Mary", "Last Name", "Boss", "act_key", 1L)).split(" ")[1];
        String report = run("CREATE", null, Map.of("User Login", "RWORK", "First Name", "Rob", "Last Name", "Work",
            "act_key", 1L, "usr_manager_key", boss)).split(" ")[1];
        assertEquals("COMPLETED", run("MODIFY", boss, Map.of("Last Name", "Chief")));
        // Renaming the boss changes its DN, and the report's manager attribute must follow the
        // change.
        assertEquals("cn=Mary Chief,ou=People,dc=security,dc=local", entryOf(report).getAttributeValue("manager"));
        UserManagementChainable chain = Platform.getService(EntityManager.class).getEntityCapability("LDAPUser", UserManagementChainable.class);
        // The "LDAPUser" chain works on GUIDs, not user keys: the report's chain is just the
        // boss's GUID.
        assertEquals(List.of(ServerFixture.usr(boss).get("USR_LDAP_GUID")), chain.getManagementChainForUser((String) ServerFixture.usr(report).get("USR_LDAP_GUID")));
    }

    @Test
    void refusals() throws Exception {
        String key = run("CREATE", null, Map.of("User Login", "ANN", "First Name", "Ann", "Last Name", "Lee", "act_key", 1L)).split(" ")[1];
        // a user whose entry is gone from the directory is changed neither there nor in its row
        Platform.getBean(DirectoryServer.class).server().delete(entryOf(key).getDN());
        // Both MODIFY and LOCK report FAILED, and the row's last name and lock flag stay as they
        // were.
        assertEquals("FAILED", run("MODIFY", key, Map.of("Last Name", "Li")));
        assertEquals("Lee", ServerFixture.usr(key).get("USR_LAST_NAME"));
        assertEquals("FAILED", run("LOCK", key, Map.of()));
        assertEquals("0", ServerFixture.usr(key).get("USR_LOCKED"));
    }
}
