/*
 * Checks, once for each store mode, that a role whose name is too long for its container is
 * refused with error code IAM-3056104 and leaves no UGP row, while a name one character shorter is
 * accepted. Each run starts and stops its own server, whose name includes the mode.
 */
package oracle.iam.identity.rolemgmt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Properties;

import oracle.iam.identity.exception.RoleCreateException;
import oracle.iam.server.Server;
import oracle.iam.server.ServerFixture;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** With roles kept in the directory (store modes LDAP and DIRECTORY), a role's name and its container's DN pass no 255 characters. */
class DirectoryRoleNameTest {

    @ParameterizedTest
    @ValueSource(strings = { "LDAP", "DIRECTORY" })
    void refusesANameTooLongForItsContainer(String mode) throws Exception {
        Properties settings = new Properties();
        settings.setProperty("dataProviderMode", mode);
        // Adding the mode to the server name keeps the two runs on separate servers.
        ServerFixture.start("rolename" + mode, settings);
        try {
            // 227 characters under ou=Roles,dc=security,dc=local (29): 256
            String name = "R".repeat(227);
            RoleCreateException tooLong = assertThrows(RoleCreateException.class, () -> RoleFixture.createRole(name));
            assertEquals("IAM-3056104", tooLong.getErrorCode());
            // COUNT(*) comes back as the text "0", which shows the refused create left no row.
            assertEquals(List.of("0"), RoleFixture.rows("SELECT COUNT(*) FROM UGP WHERE UGP_NAME = ?", name));
            // 226 + 29 = 255, the longest name that fits, so this create must succeed.
            RoleFixture.createRole("R".repeat(226));
        } finally {
            // Stops the server in finally, so the run for the next mode can start even after a
            // failed assertion.
            Server.stop();
        }
    }
}
